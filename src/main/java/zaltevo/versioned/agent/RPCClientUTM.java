/*
 * Carries RPC requests through a UTMDevice opened from a descriptor rather than over a socket.
 * transact hands the encoded request to the device and returns the device's reply. It applies one
 * timeout to every procedure. The caller must call close when done. finalize closes the device
 * only if close was never called, because close sets the reference to null.
 */
package zaltevo.versioned.agent;

import zaltevo.versioned.jrpc.RPCClientGeneric;
import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRMessageIOV;
import zaltevo.versioned.symbol.ProcedureTimeout;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class RPCClientUTM extends RPCClientGeneric
{
    private UTMDevice m_UTMDevice = null;
    /**
     * The same value is used for every transaction, since transact ignores its procedure number;
     * setTimeout changes it for later calls.
     */
    private int m_Timeout = ProcedureTimeout.DEFAULT_TIMEOUT;

    public RPCClientUTM( UTMDeviceDescriptor utmDescriptor, int program, int version )
                       throws RPCError, IOException
    {
        super( program, version );
        m_UTMDevice = new UTMDevice( utmDescriptor );
    }
  
    
    /**
     * Closes the associated utmDevice. The client must call this to
     * free the utm handles!!
     */
    public void close() { m_UTMDevice.close(); m_UTMDevice = null; }

    /** Finalize method, will be called by the Garbage Collector */
    protected void finalize() throws Throwable
    {
        if( m_UTMDevice != null )
            m_UTMDevice.close();
    }

    public InetAddress getLocalAddress()
    {
        InetAddress localAddress = null;
        
        try
        {
            localAddress = InetAddress.getLocalHost();
        }
        catch( UnknownHostException uhe )
        {
            try
            {
                // Falls back to the wildcard address when the local host name cannot be resolved;
                // the method returns null only if that lookup fails too.
                localAddress = InetAddress.getByName( "0.0.0.0" );
            }
            catch( UnknownHostException uhe2 ) {}
        }

        return( localAddress );
    }

    public void setTimeout( int timeout ) throws IOException
    {
        m_Timeout = timeout;
    }

    public XDRMessageIOV transact( XDRMessageIOV reqMsg, int procNumber ) throws RPCError, IOException
    {
        XDRMessageIOV replyMsg = null;

        replyMsg = m_UTMDevice.doUTMTransaction( reqMsg, m_Timeout );

        return( replyMsg );
    }
    
}

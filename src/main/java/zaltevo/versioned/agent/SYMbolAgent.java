/*
 * Serves one accepted TCP connection in a loop. Each message is decoded as an RPC call and checked
 * against the expected program and version, then answered locally or forwarded to a controller.
 * Procedure 1 returns AgentServer's discovery response. Procedure 2 binds the session by opening a
 * UTMDevice for each path AgentServer lists. Every other procedure is relayed over those paths, so
 * a bind must come first; forwarding with no paths ends the session. On exit it closes the channel
 * and then the paths it holds.
 */
package zaltevo.versioned.agent;

import zaltevo.trace.Trace;
import zaltevo.versioned.jrpc.RPCAcceptedReply;
import zaltevo.versioned.jrpc.RPCAcceptedStatus;
import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.RPCMsg;
import zaltevo.versioned.jrpc.TCPChannel;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDRMessageIOV;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.symbol.ControllerDescriptor;
import zaltevo.versioned.symbol.DiscoveryResponse;
import zaltevo.versioned.symbol.ProcedureTimeout;
import zaltevo.versioned.symbol.ReturnCode;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

public class SYMbolAgent implements Runnable
{
    final static int TIMEOUT_SECONDS = 300; // 5 minutes
    AgentServer      m_AgentServer   = null;
    Socket           m_Socket;
    TCPChannel       m_TCPChannel;
    boolean          m_Abort         = false;
    /**
     * Paths to the bound controller, in preference order: index 0 is tried first, and a path that
     * succeeds is moved there. This stays null until a bind finds at least one listed path.
     */
    Vector           m_UTMDevice     = null;
    /**
     * Supplies the per-procedure timeout used when forwarding.
     */
    ProcedureTimeout m_ProcedureTimeout = null;

    public SYMbolAgent( Socket socket, AgentServer agentServer,
                        ProcedureTimeout procedureTimeout ) throws IOException
    {
        m_AgentServer   = agentServer;
        m_ProcedureTimeout = procedureTimeout;
        m_Socket        = socket;
        m_TCPChannel    = new TCPChannel( socket );

        m_TCPChannel.setTimeout( TIMEOUT_SECONDS );
    }

    /**
     * Only sets the flag that the loop tests before each receive, so it does not cut short a
     * receive that is already waiting.
     */
    public void abort() { m_Abort = true; }

    /**
     * Decodes a ControllerDescriptor from the call arguments and asks AgentServer for its paths.
     * If there is at least one path, any paths from an earlier bind are closed, with close errors
     * ignored, and a new list is opened. If there are none, the reply carries
     * RETCODE_ILLEGAL_PARAM and the old paths stay. The prepared reply header is written before
     * the return code.
     */
    private void bindToController( XDRInputStream requestStream, RPCMsg rpcMsg )
                                 throws RPCError, IOException
    {
        XDROutputStream outputStream = null;

        UTMDeviceDescriptor[] utmDeviceDescriptors = null;
        ReturnCode            returnCode           = null;
        ControllerDescriptor  controllerDescriptor = null;

        controllerDescriptor = new ControllerDescriptor();
        controllerDescriptor.xdrDecode( requestStream );

        utmDeviceDescriptors = m_AgentServer.getUTMDeviceDescriptors( controllerDescriptor );
        if( utmDeviceDescriptors.length != 0 )
        {
            Trace.println( 2, "UTMDevice name = " + utmDeviceDescriptors[0].getUTMDeviceName() );
            returnCode = new ReturnCode( ReturnCode.RETCODE_OK );

            UTMDevice element = null;
            if( m_UTMDevice != null )
            {
                for( Enumeration e = m_UTMDevice.elements(); e.hasMoreElements(); )
                {
                    element = (UTMDevice)e.nextElement();

                    try
                    {
                        element.close();
                    }
                    catch( Exception ee ) {}
                }
            }
				
            m_UTMDevice = new Vector( utmDeviceDescriptors.length );
            for( int i=0; i < utmDeviceDescriptors.length; i++ )
            {
                // A path that fails to open is skipped. The error is rethrown only when it comes
                // from the last descriptor and nothing has opened. For example, if all three of
                // three descriptors fail, the third's IOException escapes and no reply is sent. If
                // any one opens, the bind succeeds.
                try
                {
                    m_UTMDevice.addElement( new UTMDevice( utmDeviceDescriptors[i] ) );
                }
                catch( IOException ioe )
                {
                    // If the last one fails and we have no paths, throw from here
                    if( ( i == utmDeviceDescriptors.length - 1 ) && m_UTMDevice.size() == 0 )
                        throw ioe;
                }
            }
			
            Trace.println( 3, "There are " + m_UTMDevice.size() + " paths to controller " +
                                              Trace.bytesToString( controllerDescriptor.getControllerRef().getRefToken() ) );
        }
        else
        {
            Trace.println( 2, "Invalid ControllerDescriptor, ControllerRef=" +
                                            Trace.bytesToString( controllerDescriptor.getControllerRef().getRefToken() ) +
                                            ", SaID=" + Trace.bytesToString( controllerDescriptor.getSaId().getWorldWideName() ) );
            returnCode = new ReturnCode( ReturnCode.RETCODE_ILLEGAL_PARAM );
        }

        outputStream = new XDROutputStream();
        rpcMsg.xdrEncode( outputStream );
        returnCode.xdrEncode( outputStream );

        m_TCPChannel.sendMsg( outputStream.getMessage() );
    }


    /**
     * Sends the prepared reply header followed by AgentServer's current discovery response; the
     * call's own arguments are not read.
     */
    private void discoverControllers( RPCMsg rpcMsg ) throws RPCError, IOException
    {
        DiscoveryResponse discoveryResponse = null;
        XDROutputStream   outputStream       = null;

        discoveryResponse = m_AgentServer.getDiscoveryResponse();
        outputStream = new XDROutputStream();
        rpcMsg.xdrEncode( outputStream );
        discoveryResponse.xdrEncode( outputStream );

        m_TCPChannel.sendMsg( outputStream.getMessage() );
    }


    /**
     * Tries each path in order, using the timeout ProcedureTimeout gives for this procedure, and
     * sends the first reply back to the client. Without a bind it sends nothing and marks the
     * session to end after this call.
     */
    private void passRequestToController( XDRMessageIOV requestMessage, int procNum )
                                        throws RPCError, IOException
    {
        XDRMessageIOV replyMessage = null;
        UTMDevice utmDevice = null;
	
        if( m_UTMDevice == null )
        {
            Trace.println( 2, "m_UTMDevice is null" );
            m_Abort = true;
            return;
        }
        
        for( int i=0; i < m_UTMDevice.size(); i++ )
        {
            utmDevice = (UTMDevice)m_UTMDevice.elementAt(i);

            try
            {
                replyMessage = utmDevice.doUTMTransaction( requestMessage, m_ProcedureTimeout.getProcTimeout(procNum) );
                m_TCPChannel.sendMsg( replyMessage );

                // Move the good path to the front
                if( i != 0 )
                {
                    try
                    {
                        // Example: if the path at index 2 of three answers, the order becomes 2,
                        // 0, 1, so the next request tries it first.
                        m_UTMDevice.removeElementAt(i);
                        m_UTMDevice.insertElementAt(utmDevice,0);
                    }
                    catch ( ArrayIndexOutOfBoundsException aioobe )
                    {
                        // This should never happen but be defensive
                        Trace.println( 2, "SymbolAgent caught ArrayIndexOutOfBoundsException when moving path to head of queue." );
                        Trace.printStackTrace( 2, aioobe );
                    }
                }
                return;
            }
            catch( IOException ioe )
            {
                // Once the controller has answered, the failure is the client's: do not reissue the call
                if( replyMessage != null || i == m_UTMDevice.size() - 1)
                {
                    throw ioe;
                }
            }
            catch( Exception badStuff )
            {
                // Any other failure is logged and the next path is tried. After the last path, the
                // loop ends and the IOException below is thrown.
                Trace.println( 2, "SymbolAgent caught Exception" );
                Trace.printStackTrace( 2, badStuff );
            }
        }

        Trace.println( 2, "Unable to pass request to controller" );
        // This IOException has no message, so run treats it as fatal and ends the session.
        throw( new IOException() );
    }


    /**
     * Loops until aborted or until an error it treats as fatal. Each reply echoes the call's xid
     * and verifier, with status SUCCESS unless verifyHeader picks another.
     */
    public void run()
    {
        RPCMsg         rpcReplyMsg = null;
        RPCMsg         rpcMsg = null;
        XDRMessageIOV  sio = null;
        XDROutputStream theStream = null;
        int             procedure = 0;
		
        while( !m_Abort )
        {
            try
            {
                Trace.println( 2, "SYMbolAgent ready to receive RPC request" );
                sio = m_TCPChannel.receiveMsg();
                XDRInputStream inputStream = new XDRInputStream( sio );
				
                rpcMsg = new RPCMsg();
                rpcMsg.xdrDecode( inputStream );
                // Ignore anything that is not an RPC version 2 call
                if( rpcMsg.getBody().getMsgType().getValue() != 0 ||
                    rpcMsg.getBody().getCallMsg().getRpcVersion() != 2 )
                {
                    // Such messages get no reply at all; in the ONC RPC standard, message type 0
                    // is a call.
                    continue;
                }

                rpcReplyMsg = new RPCMsg();
                RPCAcceptedReply acceptedReply = rpcReplyMsg.getBody().getReplyMsg().getAcceptedReply();
                RPCAcceptedStatus status = acceptedReply.getBody().getStatus();
                rpcReplyMsg.setXid( rpcMsg.getXid() );
                // Type 1 marks the message as a reply.
                rpcReplyMsg.getBody().getMsgType().setValue( 1 );
                status.setValue( RPCAcceptedStatus.SUCCESS );
                acceptedReply.setVerifier( rpcMsg.getBody().getCallMsg().getVerifier() );

                // A header error still produces an accepted reply, carrying PROG_UNAVAIL or
                // PROG_MISMATCH instead of a result.
                int headerCheckStatus = verifyHeader( rpcMsg, acceptedReply );

                if( headerCheckStatus != RPCAcceptedStatus.SUCCESS )
                {
                    // Reject the call with the status from verifyHeader
                    status.setValue(headerCheckStatus);
                    theStream = new XDROutputStream();
                    rpcReplyMsg.xdrEncode( theStream );
                    m_TCPChannel.sendMsg( theStream.getMessage() );
                }
                else
                {
                    procedure = rpcMsg.getBody().getCallMsg().getProcedure();
                    Trace.println( 2, "SYMbolAgent received RPC request from " + m_Socket.getInetAddress() + ", proc: " + procedure );
                    // Procedures 1 and 2 are answered by the agent; all others, including 0, go to
                    // the bound controller.
                    switch( procedure )
                    {
                        case 1:
                            discoverControllers( rpcReplyMsg );
                            break;

                        case 2:
                            // inputStream has already been read past the RPC header, so the bind
                            // decodes only its arguments.
                            bindToController( inputStream, rpcReplyMsg );
                            Trace.println( 2, "Returned for bindToController " );
                            break;

                        default:
                            // The whole received message, RPC header included, is relayed rather
                            // than the partly read input stream.
                            passRequestToController( sio, procedure );
                    }
                }
            }
            catch( SocketException se )
            {
                // SocketException is a subclass of IOException, so this handler must come first; a
                // socket failure always ends the session.
                Trace.println( 2, "SocketException generated - breaking" );
                Trace.printStackTrace( 2, se );
                break;
            }
            catch( IOException eio )
            {
                // Only an IOException whose message is exactly "Native IOException" lets the loop
                // go on; any other, including one with no message, ends the session.
                if( eio.getMessage() != null )
                {
                    if( eio.getMessage().equals( "Native IOException" ) )
                    {
                        Trace.println( 2, "IOException generated - continuing" );
                        Trace.printStackTrace( 2, eio );
                        continue;
                    }
                }
                break;
            }
            catch( RPCError rpce2 )
            {
                Trace.println( 2, "RPCError generated" );
                Trace.printStackTrace( 2, rpce2 );
                break;
            }
            catch( Exception badStuff )
            {
                // Other exceptions end the session after the trace and the active thread count are
                // logged.
                Trace.printStackTrace( 2, badStuff );
                System.gc();
                Trace.println(2,"Thread count = "+Thread.activeCount());
                break;
            }
        }

        Trace.println( 2, "SymbolAgent caught exception and closing" );
        try
        {
            // The channel is closed first, then each path still held; any error during cleanup is
            // ignored.
            m_TCPChannel.close();

            if( m_UTMDevice != null )
            {
                for( Enumeration e = m_UTMDevice.elements(); e.hasMoreElements(); )
                {
                    ((UTMDevice)e.nextElement()).close();
                }
            }
        }
        catch( Exception ignore ) {}
    }


    /**
     * The program number is checked before the version, so a call that is wrong in both gets
     * PROG_UNAVAIL. The accepted values are the same ones DiscoveryServer registers.
     */
    private int verifyHeader( RPCMsg rpcMsg, RPCAcceptedReply replyMsg )
    {
        int status = RPCAcceptedStatus.SUCCESS;

        if( rpcMsg.getBody().getCallMsg().getProgramNo() != 1398361410 )
        {
            status = RPCAcceptedStatus.PROG_UNAVAIL;
        }
        else if( rpcMsg.getBody().getCallMsg().getVersionNo() != 1 )
        {
            // On a version mismatch the reply reports the supported range, with lowest and highest
            // both 1.
            replyMsg.getBody().getVersions().setLow( 1 );
            replyMsg.getBody().getVersions().setHigh( 1 );
            status = RPCAcceptedStatus.PROG_MISMATCH;
        }

        return( status );
    }

}

/*
 * Answers RPC discovery traffic over UDP on the agent port, under the same program number and
 * version 1 that SYMbolAgent's header check expects. Only procedure 0 gets an empty reply, and any
 * other procedure number returns null.
 */
package zaltevo.versioned.agent;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.RPCServer;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDRType;
import zaltevo.versioned.jrpc.XDRvoid;
import zaltevo.versioned.symbol.SYMbolAPIConstants;

import java.io.IOException;

public class DiscoveryServer extends RPCServer implements SYMbolAPIConstants
{
    public DiscoveryServer() throws RPCError, IOException
    {
        super( 1398361410, 1 );
        // Listening starts inside the constructor, so creating the object is enough to begin
        // serving.
        startUDP( AgentServer.AGENT_PORT );
    }

    public XDRType processCall( int procedure, XDRInputStream input ) throws RPCError
    {
        XDRvoid ret_val = null;

        if( procedure == 0 )
        {
            ret_val = new XDRvoid();
        }

        return( ret_val );
    }

    public int startTCP( int port ) throws IOException
    {
        // Discovery is offered over UDP alone, so any attempt to open a TCP listener fails.
        throw new IOException( "TCP protocol not supported for discovery" );
    }
}

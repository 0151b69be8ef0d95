/*
 * Starts one AgentServer thread for the whole class, on a device data file that marks /dev/sdc as
 * failing, and talks to it over TCP through SYMbolClient. Name-ascending order makes
 * stopEndsRunAndFreesThePort run after every other test, so the shared server stays up until then.
 * One test builds its own SYMbolAgent on a fake socket instead of going through the server.
 * Another builds raw RPC headers to check how the agent answers a wrong program or version.
 */
package zaltevo.versioned.agent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import zaltevo.versioned.jrpc.RPCAcceptedReply;
import zaltevo.versioned.jrpc.RPCAcceptedStatus;
import zaltevo.versioned.jrpc.RPCMsg;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDRMessageIOV;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRvoid;
import zaltevo.versioned.symbol.ControllerDescriptor;
import zaltevo.versioned.symbol.DiscoveryResponse;
import zaltevo.versioned.symbol.ProcedureTimeout;
import zaltevo.versioned.symbol.ReturnCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import static org.junit.Assert.*;

/** The agent on the sample data, with the first path to controller A (/dev/sdc) failing */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class AgentServerTest
{
    private static Thread m_Server;

    @BeforeClass
    public static void startAgent() throws Exception
    {
        // The property must be set before the agent starts, because the stub library reads the
        // data file it names. The data file is the sample file plus the line "failing /dev/sdc",
        // which makes every buffer read or write on that device throw.
        System.setProperty( "smagent.devices", SYMbolClient.dataFile( null, "failing /dev/sdc" ).getPath() );
        // The server runs on its own thread. Clients do not wait on it directly: SYMbolClient
        // retries the connection every 100 ms, up to 200 times.
        m_Server = new Thread( new AgentServer( new String[0] ) );
        m_Server.start();
    }

    private static ControllerDescriptor[] discover( SYMbolClient client ) throws Exception
    {
        DiscoveryResponse response = new DiscoveryResponse();
        // Procedure 1 takes no argument and its reply decodes into a DiscoveryResponse.
        client.call( 1, new XDRvoid(), response );
        return( response.getControllers() );
    }

    private static int call( SYMbolClient client, int procedure, ControllerDescriptor argument ) throws Exception
    {
        ReturnCode returnCode = new ReturnCode();
        // A null argument is sent as XDRvoid.
        client.call( procedure, argument == null ? new XDRvoid() : argument, returnCode );
        return( returnCode.getValue() );
    }

    @Test
    public void discoverNamesEachControllerOnce() throws Exception
    {
        ControllerDescriptor[] controllers = discover( new SYMbolClient( SYMbolClient.PROGRAM, 1 ) );

        assertEquals( 2, controllers.length );
        // Byte 19 of each controller's reference token is 1 for the first controller and 2 for the
        // second, so this checks both the order and that each controller appears once.
        assertEquals( 1, controllers[0].getControllerRef().getRefToken()[19] );
        assertEquals( 2, controllers[1].getControllerRef().getRefToken()[19] );
        assertEquals( "600a0b80002fc07400000000498a1b2c",
                      DeviceIdentifier.toHexNoSpaces( controllers[1].getSaId().getWorldWideName() ) );
    }

    @Test
    public void bindPassesCallsToTheController() throws Exception
    {
        SYMbolClient client = new SYMbolClient( SYMbolClient.PROGRAM, 1 );
        ControllerDescriptor unknown = new ControllerDescriptor();

        // A blank descriptor matches no discovered controller, so binding (procedure 2) answers
        // ILLEGAL_PARAM. Binding to the second controller then succeeds, and procedure 30 is
        // answered through it.
        assertEquals( ReturnCode.RETCODE_ILLEGAL_PARAM, call( client, 2, unknown ) );
        assertEquals( ReturnCode.RETCODE_OK, call( client, 2, discover( client )[1] ) );
        assertEquals( ReturnCode.RETCODE_OK, call( client, 30, null ) );
    }

    @Test
    public void callFailsOverToTheOtherPath() throws Exception
    {
        SYMbolClient client = new SYMbolClient( SYMbolClient.PROGRAM, 1 );

        // Per the class comment, the first controller's first path is /dev/sdc, which the stub
        // makes fail. The bind and both later calls still answer OK, so the agent must reach that
        // controller by another device.
        assertEquals( ReturnCode.RETCODE_OK, call( client, 2, discover( client )[0] ) );
        assertEquals( ReturnCode.RETCODE_OK, call( client, 30, null ) );
        assertEquals( ReturnCode.RETCODE_OK, call( client, 31, null ) );
    }

    @Test
    public void answeredCallIsNotReissuedWhenTheClientFails() throws Exception
    {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        byte[] call = callMessage( SYMbolClient.PROGRAM, 1, 30 ).getBytes();
        // Record mark: the high bit flags the last fragment and the low bits hold the length. A
        // 40-byte call would be framed as 0x80000028.
        new DataOutputStream( record ).writeInt( 0x80000000 | call.length );
        record.write( call );

        // A client that sends the call and is gone before the answer
        final InputStream input = new ByteArrayInputStream( record.toByteArray() );
        // The socket is never connected. Its input replays the one record and then ends, while
        // every write throws, so the agent can read the call but cannot send the reply.
        Socket client = new Socket() {
            public InputStream getInputStream() { return( input ); }
            public OutputStream getOutputStream() { return( new OutputStream() {
                public void write( int b ) throws IOException { throw new IOException( "Broken pipe" ); } } ); }
        };
        // A one-element array lets the anonymous subclasses below increment a shared counter.
        final int[] passed = { 0 };
        SYMbolAgent agent = new SYMbolAgent( client, null, new ProcedureTimeout() );
        // The agent's device list is replaced by two devices that count each transaction before
        // passing it to the real UTMDevice.
        agent.m_UTMDevice = new Vector();
        for( String path : new String[] { "/dev/sdg", "/dev/sdf" } )
            agent.m_UTMDevice.addElement( new UTMDevice( new UTMDeviceDescriptor( path ) ) {
                public XDRMessageIOV doUTMTransaction( XDRMessageIOV message, int timeout ) throws IOException
                {
                    passed[0]++;
                    return( super.doUTMTransaction( message, timeout ) );
                }
            } );
        // run is called on the test thread, so the count below is read only after it returns.
        agent.run();

        // Exactly one transaction means the call went to one device only and was not repeated on
        // the second device after the reply write failed.
        assertEquals( 1, passed[0] );
    }

    @Test
    public void callBeforeBindClosesTheConnection() throws Exception
    {
        final SYMbolClient client = new SYMbolClient( SYMbolClient.PROGRAM, 1 );

        // Procedure 30 on a fresh connection, without a bind, makes the agent close the
        // connection, so the client's receive throws.
        assertThrows( IOException.class, () -> call( client, 30, null ) );
    }

    /** A call header, with no arguments */
    private static XDRMessageIOV callMessage( int program, int version, int procedure ) throws Exception
    {
        RPCMsg request = new RPCMsg();
        XDROutputStream out = new XDROutputStream();

        request.getBody().getCallMsg().setProgramNo( program );
        request.getBody().getCallMsg().setVersionNo( version );
        request.getBody().getCallMsg().setProcedure( procedure );
        request.xdrEncode( out );
        return( out.getMessage() );
    }

    private static RPCAcceptedReply ask( int program, int version ) throws Exception
    {
        SYMbolClient client = new SYMbolClient( program, version );
        RPCMsg reply = new RPCMsg();

        // transact sends the bare header and returns the raw reply, so the accepted-reply status
        // can be read even when no ReturnCode follows.
        reply.xdrDecode( new XDRInputStream( client.transact( callMessage( program, version, 1 ), 1 ) ) );
        return( reply.getBody().getReplyMsg().getAcceptedReply() );
    }

    @Test
    public void headerRulesRejectOtherProgramsAndVersions() throws Exception
    {
        // Any program number other than the agent's gets PROG_UNAVAIL.
        assertEquals( RPCAcceptedStatus.PROG_UNAVAIL, ask( 100003, 1 ).getBody().getStatus().getValue() );

        // A wrong version of the right program gets PROG_MISMATCH, with the supported range given
        // as 1 to 1.
        RPCAcceptedReply mismatch = ask( SYMbolClient.PROGRAM, 2 );
        assertEquals( RPCAcceptedStatus.PROG_MISMATCH, mismatch.getBody().getStatus().getValue() );
        assertEquals( 1, mismatch.getBody().getVersions().getLow() );
        assertEquals( 1, mismatch.getBody().getVersions().getHigh() );
    }

    /** Runs last (the names sort): stops the agent */
    @Test
    public void stopEndsRunAndFreesThePort() throws Exception
    {
        // The flag alone does not stop the server. The throwaway connection wakes its accept so
        // the flag is seen.
        AgentServer.m_STOP = true;
        new Socket( "127.0.0.1", AgentServer.AGENT_PORT ).close();
        m_Server.join( 10000 );

        assertFalse( m_Server.isAlive() );
        // Binding the port succeeds only if the agent closed its listener; otherwise this throws.
        new ServerSocket( AgentServer.AGENT_PORT ).close();
    }
}

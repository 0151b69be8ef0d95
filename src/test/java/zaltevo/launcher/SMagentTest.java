/*
 * Runs the agent's Windows service entry point as a child process and checks it from outside. The
 * first test makes a discovery call over RPC, looks at the trace file, sends "stop" on the process
 * input, and checks the printed service states, the exit value and that the port is free again.
 * The second test starts it with a filtered data file and expects a nonzero exit with specific
 * service exit codes.
 */
package zaltevo.launcher;

import org.junit.Test;
import zaltevo.versioned.agent.SYMbolClient;
import zaltevo.versioned.jrpc.XDRvoid;
import zaltevo.versioned.symbol.DiscoveryResponse;

import java.io.File;
import java.net.ServerSocket;

import static org.junit.Assert.*;

/** The Windows service, run by the service host stand-in as a user starts it */
public class SMagentTest
{
    @Test
    public void startsServesAndStops() throws Exception
    {
        File dir = SYMbolClient.tempDir();
        Process service = SYMbolClient.start( dir, SYMbolClient.dataFile( null ), "com.ms.service.Service",
                                              "zaltevo.launcher.SMagent", "SMagent=-t,svc" );
        DiscoveryResponse response = new DiscoveryResponse();
        SYMbolClient client = new SYMbolClient( SYMbolClient.PROGRAM, 1 );

        // Procedure 1 takes void arguments, and its reply decodes into the DiscoveryResponse,
        // whose controller list must hold two entries.
        client.call( 1, new XDRvoid(), response );
        client.m_Channel.close();
        assertEquals( 2, response.getControllers().length );
        // The "-t,svc" argument is expected to make the service trace to svc.trc, as
        // Trace.enableComponents writes sessionId.trc into the working directory.
        assertTrue( new File( dir, "svc.trc" ).length() > 0 );

        service.getOutputStream().write( "stop\n".getBytes() );
        service.getOutputStream().flush();
        String output = SYMbolClient.output( service );
        assertEquals( output, 0, service.exitValue() );
        assertTrue( output, output.contains( "SERVICE: running\n" ) );
        assertTrue( output, output.contains( "SERVICE: stopped, Win32ExitCode 0" ) );
        // Binding port 2463 throws if something still holds it, so this fails if the stopped
        // service kept its port open.
        new ServerSocket( 2463 ).close();
    }

    @Test
    public void withoutControllersTheServiceStops() throws Exception
    {
        Process service = SYMbolClient.start( SYMbolClient.tempDir(), SYMbolClient.dataFile( ".* 31$" ),
                                              "com.ms.service.Service", "zaltevo.launcher.SMagent" );
        String output = SYMbolClient.output( service );

        assertNotEquals( 0, service.exitValue() );
        assertTrue( output, output.contains( "SERVICE: stopped, Win32ExitCode 1066, ServiceSpecificExitCode 100" ) );
    }
}

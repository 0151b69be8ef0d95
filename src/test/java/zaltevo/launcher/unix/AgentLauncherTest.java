/*
 * Starts the UNIX launcher as a child process while a UDP socket on port 514 receives its syslog
 * messages. With the full data file, the first datagram must be an info message naming port 2463
 * and two controllers, and a discovery call and the trace file must then work. With a filtered
 * data file, it must be an error message carrying the NO_CONTROLLERS_FOUND text, followed by a
 * nonzero exit.
 */
package zaltevo.launcher.unix;

import org.junit.Test;
import zaltevo.logger.unix.UNIXSyslogTest;
import zaltevo.versioned.agent.AgentResource;
import zaltevo.versioned.agent.SYMbolClient;
import zaltevo.versioned.jrpc.XDRvoid;
import zaltevo.versioned.symbol.DiscoveryResponse;

import java.io.File;
import java.net.DatagramSocket;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** The UNIX start, logging to a syslog port of this host */
public class AgentLauncherTest
{
    @Test
    public void logsToSyslogAndServes() throws Exception
    {
        // Port 514 is the standard syslog UDP port; it is bound before the agent starts because
        // datagrams sent to an unbound port are dropped.
        DatagramSocket syslogd = new DatagramSocket( 514 );
        File dir = SYMbolClient.tempDir();
        Process agent = SYMbolClient.start( dir, SYMbolClient.dataFile( null ), "zaltevo.launcher.unix.AgentLauncher", "-t", "agent" );
        try
        {
            // Each receive blocks for at most 20 seconds, so a silent agent fails the test instead
            // of hanging it.
            syslogd.setSoTimeout( 20000 );
            // <30> is the syslog priority, facility times 8 plus severity: 3*8+6, severity 6 being
            // info as SystemLogger uses it; the message ends with a NUL byte.
            assertEquals( "<30>SMagent: SYMbol agent listening on port 2463, serving 2 controller(s)\0", UNIXSyslogTest.receive( syslogd ) );

            DiscoveryResponse response = new DiscoveryResponse();
            new SYMbolClient( SYMbolClient.PROGRAM, 1 ).call( 1, new XDRvoid(), response );
            assertEquals( 2, response.getControllers().length );
            assertTrue( new File( dir, "agent.trc" ).length() > 0 );
        }
        finally
        {
            // The agent serves until killed, so destroy() and waitFor() keep it from outliving the
            // test.
            agent.destroy();
            agent.waitFor();
            syslogd.close();
        }
    }

    @Test
    public void withoutUTMDevicesLogsAndExits() throws Exception
    {
        DatagramSocket syslogd = new DatagramSocket( 514 );
        try
        {
            Process agent = SYMbolClient.start( SYMbolClient.tempDir(), SYMbolClient.dataFile( ".* 31$" ),
                                                "zaltevo.launcher.unix.AgentLauncher" );
            syslogd.setSoTimeout( 20000 );
            // <27> is 3*8+3, so the same facility with severity 3, which SystemLogger calls error.
            assertEquals( "<27>SMagent: " + AgentResource.getString( "NO_CONTROLLERS_FOUND" ) + "\0", UNIXSyslogTest.receive( syslogd ) );
            // waitFor with a timeout returns false if the agent is still running after 20 seconds.
            assertTrue( agent.waitFor( 20, TimeUnit.SECONDS ) );
            assertNotEquals( 0, agent.exitValue() );
        }
        finally
        {
            syslogd.close();
        }
    }
}

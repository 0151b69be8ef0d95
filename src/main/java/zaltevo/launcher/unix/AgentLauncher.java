/*
 * UNIX entry point that chooses where the agent server logs before starting it. The constructor
 * tries to open a UDP syslog logger aimed at the local host and, on either failure, prints the
 * reason and flags console logging. launch then installs the chosen logger and hands the arguments
 * to AgentServer.main.
 */
package zaltevo.launcher.unix;

import zaltevo.launcher.LauncherResource;
import zaltevo.logger.ConsoleLogger;
import zaltevo.logger.unix.UNIXSyslog;
import zaltevo.logger.unix.UNIXSyslogException;
import zaltevo.versioned.agent.AgentServer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;

public class AgentLauncher
{
    private UNIXSyslog m_UNIXSyslog         = null;

    private boolean m_CreateConsoleLogger   = false;

    //-------------------------------------------------------------------------
    private AgentLauncher() {

        Object [] msgArgs = new Object[2];
        String errorMsg = null;

        try {
            InetAddress address = InetAddress.getLocalHost();
            // Facility is LOG_DAEMON and messages are not echoed to standard error; an empty
            // AGENT_LOG_NAME string makes the syslog fall back to the current thread's name.
            m_UNIXSyslog = new UNIXSyslog(address, UNIXSyslog.LOG_DAEMON,
										  LauncherResource.getString("AGENT_LOG_NAME"),
										  false);
        } catch ( UnknownHostException uke ) {
            msgArgs[0] =  LauncherResource.getString("AGENT_LOG_NAME");
            msgArgs[1] = LauncherResource.getString("NO_IP_ADD");

            errorMsg = MessageFormat.format( LauncherResource.getString("ERROR_MSG_FRAME") ,
											 msgArgs );

            System.out.println(errorMsg);

            // Both failure paths set this flag, which launch reads to pick a ConsoleLogger instead
            // of the syslog field, which stays null here.
            m_CreateConsoleLogger = true;

        } catch ( UNIXSyslogException uee) {
            msgArgs[0] =  LauncherResource.getString("AGENT_LOG_NAME");
            msgArgs[1] = uee.getMessage();

            errorMsg = MessageFormat.format( LauncherResource.getString("ERROR_MSG_FRAME") ,
											 msgArgs );

            System.out.println(errorMsg);

            m_CreateConsoleLogger = true;
        }

        // A failed syslog setup therefore prints two lines: the specific cause and this generic
        // notice.
        if (m_CreateConsoleLogger) {
            msgArgs[0] =  LauncherResource.getString("AGENT_LOG_NAME");
            msgArgs[1] = LauncherResource.getString("SYSLOG_CREATION_FAILED");

            errorMsg = MessageFormat.format( LauncherResource.getString("ERROR_MSG_FRAME") ,
											 msgArgs );

            System.out.println( errorMsg );
        }
    }

    private void launch(String [] args) {

        if (m_CreateConsoleLogger) {
            AgentServer.setLogger(new ConsoleLogger());
        } else {
            AgentServer.setLogger(m_UNIXSyslog);

        }

        // Runs on the calling thread, after the logger is installed so AgentServer already has it.
        AgentServer.main(args);

    }

    /**
       Entry point on UNIX. Sets up the syslog (or console) logger and then
       starts the AgentServer with the given arguments.

       @param args[] string array of the arguments passed in to the AgentServer
                     via the command line
     */
    public static void main( String args[] ) {
        AgentLauncher agentLauncher = new AgentLauncher();

        agentLauncher.launch(args);
    }
}

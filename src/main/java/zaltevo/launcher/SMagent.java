/*
 * Runs the agent server as a Windows service: the constructor installs a console logger, rewrites
 * the arguments, builds the AgentServer and either starts it on a thread or reports a
 * service-specific error and exits. Stop and shutdown share one path that raises the server's
 * static stop flag, connects to its local port, waits, then drops the references.
 */
package zaltevo.launcher;

import com.ms.service.Service;
import com.ms.service.ServiceStatus;

import zaltevo.logger.ConsoleLogger;
import zaltevo.versioned.agent.AgentServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

public class SMagent extends Service
{
	/**
	 * Reported as the service-specific exit code when the server has no controllers.
	 */
	private static final int NO_CONTROLLERS = 100;

	private AgentServer m_AgentServer       = null;

	private Thread m_AgentServerThread      = null;

	private String [] m_newArgs 			= null;

	private static ConsoleLogger m_NTServiceLogger;

	//----------------------------------------------------------------------------
	public SMagent(String[] args) {

		CheckPoint (1000);
		setRunning(1);

		m_NTServiceLogger = new ConsoleLogger();

		m_newArgs = parseArgs(args);

		// Set before the AgentServer is built, so the logger is in place for its constructor and
		// for the server thread.
		AgentServer.setLogger(m_NTServiceLogger);
		m_AgentServer = new AgentServer(m_newArgs);

		if ( AgentServer.m_Controllers) {
			m_AgentServerThread = new Thread (m_AgentServer);
			m_AgentServerThread.start();
		} else {
			//
			// Exit Service
			//
			this.CheckPoint(3000);
			ServiceStatus serviceStatus = this.getServiceStatus();
			serviceStatus.ServiceSpecificExitCode = NO_CONTROLLERS;
			serviceStatus.Win32ExitCode = 1066;  // ERROR_SERVICE_SPECIFIC_ERROR
			this.setServiceStatus(serviceStatus);
			this.setStopped();
			// Ends the JVM once the stopped status is reported, so the constructor does not return
			// in this case.
			System.exit(-2);
		}
	}

	//----------------------------------------------------------------------------
	protected boolean handleShutdown() {
		return this.handleStop();
	}

	//----------------------------------------------------------------------------
	protected boolean handleStop() {

		Socket s 		 = null;

		try {

			// A fixed two-second wait follows instead of a join, and an interruption of that wait
			// lands in the outer catch.
			if ( m_AgentServerThread != null && m_AgentServerThread.isAlive() ) {

				try {
					// Set the stop flag and connect to the local agent port
					// so that a blocked accept() returns
					AgentServer.m_STOP = true;
					InetAddress addr 	 = InetAddress.getByName ("127.0.0.1");
					s	 			     = new Socket ( addr,
													    AgentServer.AGENT_PORT );
				} catch (IOException ioe) {
					m_NTServiceLogger.log ( ioe.toString(),
										  3 );
				}
				//
				// Lets give this the benefit of the doubt and allow the agent thread to finish.
				//
				Thread.sleep (2000);
			}
		} catch (Exception exception) {
			m_NTServiceLogger.log ( exception.toString(),
								    3 );

		}
		// References are cleared even if signalling failed; the socket is closed only after the
		// wait.
		m_AgentServerThread = null;
		m_AgentServer = null;

		try {
			if (s != null)
				s.close();
		} catch (IOException ioe) {
			m_NTServiceLogger.log (ioe.toString(),
								   3);
		}

		return true;
	}

    private String[] parseArgs(String[] args) {

        String argToken  = null;
        int tokenCount   = 0;

        Vector strToken = new Vector();

        //
        // find if arg = value,value,value
        //
        for (int i = 0; i < args.length; i++) {

            StringTokenizer token = new StringTokenizer(args[i], "=,", false);

            tokenCount = token.countTokens();

            // stop at the first argument that carries no value list
            if ( tokenCount <= 1 ) {
                // An argument without an '=' or ',' value list ends the scan, and any later
                // arguments are ignored.
                break;
            }

            // The name before the first separator is dropped, so "opts=-t,+d" adds "-t" and "+d".
            argToken   = token.nextToken();

            for ( int j = 0; j < (tokenCount - 1); j++) {

                String uslcToken = token.nextToken();

                if (((uslcToken.equals("-t") || uslcToken.equals("+t")) && ((strToken.contains("-t") && strToken.contains("+t")) ))
                        || ((uslcToken.equals("-d") || uslcToken.equals("+d")) && ((strToken.contains("-t") && strToken.contains("+t")) )))
                    strToken.addElement(uslcToken);
                else  // adding them regardless of - or +
                    strToken.addElement(uslcToken);
            }
        }

        String[] newArgs = null;
        // tokenCount reflects the last argument examined, so the collected tokens replace args
        // only if no break happened; with {"a=b", "c"} or an empty array the original args are
        // returned.
        if ( tokenCount > 1) {
            newArgs = new String[strToken.size()];

            for ( int i = 0; i < strToken.size(); i++) {
                newArgs[i] = (String)strToken.elementAt(i);
            }
        } else {
            newArgs = args;
        }

        return newArgs;
    }

}

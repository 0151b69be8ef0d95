// A plain stand-in for Microsoft's com.ms.service class that a Windows host runs, so that zaltevo.launcher.SMagent starts and stops here.
package com.ms.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
   Base class of a service; each status change is printed to standard output.
 */
public abstract class Service
{
	/**
	   Current exit codes of the service
	 */
	private ServiceStatus m_Status = new ServiceStatus();

	/**
	   Number of the last checkpoint reported
	 */
	private int m_CheckPoint = 0;

	/**
	   True once the service reported running
	 */
	private boolean m_Running = false;

	/**
	   True once the service reported stopped
	 */
	private volatile boolean m_Stopped = false;

	/**
	   Reports progress of a pending start (or, once running, stop).
	 */
	protected void CheckPoint(int waitHint)
	{
		System.out.println("SERVICE: " + (m_Running ? "stop" : "start") +
						   " pending, checkpoint " + (++m_CheckPoint) +
						   ", wait hint " + waitHint + " ms");
	}

	/**
	   Reports the service running, accepting the given controls.
	 */
	protected void setRunning(int controlsAccepted)
	{
		m_Running = true;
		System.out.println("SERVICE: running");
	}

	/**
	   Returns the current status of the service.
	 */
	protected ServiceStatus getServiceStatus()
	{
		return m_Status;
	}

	/**
	   Sets the status of the service.
	 */
	protected void setServiceStatus(ServiceStatus status)
	{
		m_Status = status;
		System.out.println("SERVICE: status set, Win32ExitCode " + status.Win32ExitCode +
						   ", ServiceSpecificExitCode " + status.ServiceSpecificExitCode);
	}

	/**
	   Reports the service stopped, with its exit codes.
	 */
	protected void setStopped()
	{
		m_Stopped = true;
		System.out.println("SERVICE: stopped, Win32ExitCode " + m_Status.Win32ExitCode +
						   ", ServiceSpecificExitCode " + m_Status.ServiceSpecificExitCode);
	}

	/**
	   Called on a stop request; returns true if the service may stop.
	 */
	protected boolean handleStop()
	{
		return true;
	}

	/**
	   Called when the system shuts down; returns true if the service stopped.
	 */
	protected boolean handleShutdown()
	{
		return true;
	}

	/**
	   Runs the service class args[0] with the remaining arguments; a line
	   "stop" on standard input stops it, and so does the JVM's shutdown.
	 */
	public static void main(String[] args) throws Exception
	{
		final Service service = (Service) Class.forName(args[0])
			.getConstructor(String[].class)
			.newInstance((Object) Arrays.copyOfRange(args, 1, args.length));

		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				if (!service.m_Stopped && service.handleShutdown()) {
					service.setStopped();
				}
			}
		});
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.trim().equals("stop") && service.handleStop()) {
				service.setStopped();
				System.exit(0);
			}
		}
	}
}

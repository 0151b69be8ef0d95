// A plain stand-in for Microsoft's com.ms.service class that a Windows host runs, so that zaltevo.launcher.SMagent starts and stops here.
package com.ms.service;

/**
   Exit codes a service reports to its host.
 */
public class ServiceStatus
{
	/**
	   Service-specific exit code, read when Win32ExitCode is 1066
	   (ERROR_SERVICE_SPECIFIC_ERROR)
	 */
	public int ServiceSpecificExitCode = 0;

	/**
	   Win32 exit code of the service
	 */
	public int Win32ExitCode = 0;
}

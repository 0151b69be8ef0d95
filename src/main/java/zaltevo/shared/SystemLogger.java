package zaltevo.shared;

/**
   Destination of the agent's log messages.
 */
public interface SystemLogger
{
	/**
	   Logs a message with a syslog severity as priority (3 error, 6 info).
	 */
	void log(String msg, int priority);
}

package zaltevo.versioned.symbol;

/**
 * Number of seconds to wait for a controller's reply to a SYMbol
 * procedure. Every procedure uses the same default.
 */
public class ProcedureTimeout
{

	/** Reply timeout, in seconds, used for every procedure. */
	public static final int DEFAULT_TIMEOUT = 40;

	public ProcedureTimeout()
	{
	}

	/**
	 * Returns the number of seconds to wait for a controller's reply to
	 * the given procedure.
	 */
	public int getProcTimeout(int procedure)
	{
		return DEFAULT_TIMEOUT;
	}
}

/*
 * Holds the accept status of an accepted RPC reply as a plain int, read and written by RPCMsg.
 */
package zaltevo.versioned.jrpc;

/**
 * The accept_stat of an accepted RPC reply (RFC 5531).
 */
public class RPCAcceptedStatus
{
	public static final int SUCCESS = 0;
	public static final int PROG_UNAVAIL = 1;
	public static final int PROG_MISMATCH = 2;
	public static final int PROC_UNAVAIL = 3;
	public static final int GARBAGE_ARGS = 4;
	public static final int SYSTEM_ERR = 5;

	/**
	 * Defaults to 0, which is SUCCESS.
	 */
	private int m_Value;

	public int getValue()
	{
		return m_Value;
	}

	public void setValue(int value)
	{
		m_Value = value;
	}
}

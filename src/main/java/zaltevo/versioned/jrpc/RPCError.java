package zaltevo.versioned.jrpc;

/**
 * Failure to encode, decode or complete an RPC message.
 */
public class RPCError extends Exception
{
	public RPCError(String message)
	{
		super(message);
	}
}

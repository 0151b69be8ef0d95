package zaltevo.versioned.jrpc;

/**
 * The XDR void type: encodes to nothing.
 */
public class XDRvoid
	implements XDRType
{
	public void xdrEncode(XDROutputStream xout) throws RPCError
	{
	}

	public void xdrDecode(XDRInputStream xin) throws RPCError
	{
	}
}

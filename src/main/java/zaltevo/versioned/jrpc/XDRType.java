package zaltevo.versioned.jrpc;

/**
 * A value that can be written to and read from an XDR stream.
 */
public interface XDRType
{
	void xdrEncode(XDROutputStream xout) throws RPCError;

	void xdrDecode(XDRInputStream xin) throws RPCError;
}

/*
 * Base of the reference types: a token of exactly 20 bytes, sent as fixed opaque with no length
 * word.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class SYMbolRef
	implements XDRType, SYMbolAPIConstants
{

	public static final int REF_TOKEN_LENGTH = 20;
	private byte[] refToken;

	public SYMbolRef()
	{
	}

	public SYMbolRef(SYMbolRef that)
	{
		this.refToken = that.refToken;
	}

	public byte[] getRefToken()
	{
		return refToken;
	}

	public void setRefToken(byte[] refToken)
	{
		this.refToken = refToken;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		refToken = xin.getFixedOpaque(REF_TOKEN_LENGTH);
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		// A null or short token is zero-filled to 20 bytes and a longer one is cut to 20, so
		// decoding always yields a 20-byte array.
		xout.putFixedOpaque(refToken, REF_TOKEN_LENGTH);
	}
}

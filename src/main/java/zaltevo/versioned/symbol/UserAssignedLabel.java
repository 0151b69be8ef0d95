/*
 * A label held as exactly 60 bytes of fixed opaque with no length word; it has no accessors.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class UserAssignedLabel
	implements XDRType, SYMbolAPIConstants
{

	private byte[] value;

	public UserAssignedLabel()
	{
	}

	public UserAssignedLabel(UserAssignedLabel that)
	{
		this.value = that.value;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		value = xin.getFixedOpaque(60);
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		// A null or shorter value is zero-filled to 60 bytes and a longer one is cut; 60 is a
		// multiple of four, so no padding follows.
		xout.putFixedOpaque(value, 60);
	}
}

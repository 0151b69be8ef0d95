/*
 * Wraps an integer code for the kind of metadata volume, sent on the wire as a single int;
 * REMOTE_MIRROR is the only named code.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class MetadataVolType
	implements XDRType, SYMbolAPIConstants
{

	public static final int REMOTE_MIRROR = 1;
	private int value;

	/**
	 * A default instance holds 0, which matches no named code.
	 */
	public MetadataVolType()
	{
	}

	public MetadataVolType(int that)
	{
		this.value = that;
	}

	public MetadataVolType(MetadataVolType that)
	{
		this.value = that.value;
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		// Stores any int as read; nothing limits it to the named codes.
		value = xin.getInt();
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		xout.putInt(value);
	}
}

/*
 * Wraps an integer code telling host-side from drive-side minihubs, sent as a single int.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class MinihubType
	implements XDRType, SYMbolAPIConstants
{

	public static final int MINIHUB_TYPE_HOSTSIDE = 1;
	public static final int MINIHUB_TYPE_DRIVESIDE = 2;
	/**
	 * Holds 0 by default, and decode stores whatever int arrives; MinihubTypeData decides what
	 * follows on the wire from this value.
	 */
	private int value;

	public MinihubType()
	{
	}

	public MinihubType(int that)
	{
		this.value = that;
	}

	public MinihubType(MinihubType that)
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
		value = xin.getInt();
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		xout.putInt(value);
	}
}

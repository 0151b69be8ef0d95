/*
 * Wraps an integer speed code sent on the wire as a single int.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class MinihubSpeed
	implements XDRType, SYMbolAPIConstants
{

	/**
	 * These are codes, not rates: the 4-gig speed is 3, so getValue() cannot be read as a gigabit
	 * count.
	 */
	public static final int MHM_1_GIG = 1;
	public static final int MHM_2_GIG = 2;
	public static final int MHM_4_GIG = 3;
	private int value;

	/**
	 * The default value 0 matches none of the codes.
	 */
	public MinihubSpeed()
	{
	}

	public MinihubSpeed(int that)
	{
		this.value = that;
	}

	public MinihubSpeed(MinihubSpeed that)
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

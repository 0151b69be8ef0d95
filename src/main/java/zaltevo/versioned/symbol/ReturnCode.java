/*
 * Wraps one int status code, encoded as a single XDR word.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class ReturnCode
	implements XDRType, SYMbolAPIConstants
{

	/**
	 * Decoding stores any int it reads, without checking it against these constants; a
	 * default-constructed code holds 0, which matches neither.
	 */
	public static final int RETCODE_OK = 1;
	public static final int RETCODE_ILLEGAL_PARAM = 4;
	private int value;

	public ReturnCode()
	{
	}

	public ReturnCode(int that)
	{
		this.value = that;
	}

	public ReturnCode(ReturnCode that)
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

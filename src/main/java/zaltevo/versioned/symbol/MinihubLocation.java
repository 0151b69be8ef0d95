/*
 * Locates a minihub by its type code, channel and controller slot, encoded as the type followed by
 * two ints.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class MinihubLocation
	implements XDRType, SYMbolAPIConstants
{

	private MinihubType minihubType;
	private int channel;
	private int controllerSlot;

	public MinihubLocation()
	{
		// The type is created up front since xdrDecode fills it in place; channel and
		// controllerSlot default to 0.
		minihubType = new MinihubType();
	}

	public MinihubLocation(MinihubLocation that)
	{
		// Shares the MinihubType object with that, so calling setValue on either one's type
		// changes both.
		this.minihubType = that.minihubType;
		this.channel = that.channel;
		this.controllerSlot = that.controllerSlot;
	}

	public int getChannel()
	{
		return channel;
	}

	public int getControllerSlot()
	{
		return controllerSlot;
	}

	public MinihubType getMinihubType()
	{
		return minihubType;
	}

	public void setChannel(int channel)
	{
		this.channel = channel;
	}

	public void setControllerSlot(int controllerSlot)
	{
		this.controllerSlot = controllerSlot;
	}

	public void setMinihubType(MinihubType minihubType)
	{
		this.minihubType = minihubType;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		// Order must mirror xdrEncode; channel and controllerSlot are both ints, so swapping them
		// would still decode without error but exchange their values.
		minihubType.xdrDecode(xin);
		channel = xin.getInt();
		controllerSlot = xin.getInt();
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		minihubType.xdrEncode(xout);
		xout.putInt(channel);
		xout.putInt(controllerSlot);
	}
}

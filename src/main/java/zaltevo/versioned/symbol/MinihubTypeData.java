/*
 * Encodes a minihub type together with data that depends on it: the parent controller is on the
 * wire only for host-side minihubs. Both methods handle the type first, then switch on its value
 * to decide whether the controller follows.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class MinihubTypeData
	implements XDRType, SYMbolAPIConstants
{

	private MinihubType minihubType;
	private ControllerRef parentController;

	public MinihubTypeData()
	{
		minihubType = new MinihubType();
		parentController = new ControllerRef();
	}

	public MinihubTypeData(MinihubTypeData that)
	{
		this.minihubType = that.minihubType;
		this.parentController = that.parentController;
	}

	public MinihubType getMinihubType()
	{
		return minihubType;
	}

	public ControllerRef getParentController()
	{
		return parentController;
	}

	public void setMinihubType(MinihubType minihubType)
	{
		this.minihubType = minihubType;
	}

	public void setParentController(ControllerRef parentController)
	{
		this.parentController = parentController;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		minihubType.xdrDecode(xin);
		// For code 1 (host-side) a controller is read next; for 2 (drive-side) or any other code
		// nothing more is read, and parentController keeps whatever it held before.
		switch (minihubType.getValue())
		{
			case MinihubType.MINIHUB_TYPE_HOSTSIDE:
				parentController.xdrDecode(xin);
				break;
		}
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		minihubType.xdrEncode(xout);
		// The controller is left out on encode for any type other than host-side, even if it was
		// set, so it does not survive a round trip.
		switch (minihubType.getValue())
		{
			case MinihubType.MINIHUB_TYPE_HOSTSIDE:
				parentController.xdrEncode(xout);
				break;
		}
	}
}

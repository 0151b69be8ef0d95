/*
 * Carries an array of controller descriptors, encoded as an int count followed by each descriptor
 * in turn.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;
import java.util.ArrayList;

public class DiscoveryResponse
	implements XDRType, SYMbolAPIConstants
{

	private ControllerDescriptor[] controllers;

	public DiscoveryResponse()
	{
	}

	public DiscoveryResponse(DiscoveryResponse that)
	{
		this.controllers = that.controllers;
	}

	public ControllerDescriptor[] getControllers()
	{
		return controllers;
	}

	public void setControllers(ControllerDescriptor[] controllers)
	{
		this.controllers = controllers;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		// The count comes from the message. A negative count gives an empty array, and a count
		// larger than the data ends in an RPCError once a descriptor read runs past the end.
		int controllers$count = xin.getInt();
		ArrayList decoded = new ArrayList();
		for (int i = 0; i < controllers$count; ++i)
		{
			ControllerDescriptor controller = new ControllerDescriptor();
			controller.xdrDecode(xin);
			decoded.add(controller);
		}
		controllers = (ControllerDescriptor[]) decoded.toArray(new ControllerDescriptor[decoded.size()]);
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		// A null array is written as count zero, so it decodes back as an empty array rather than
		// null.
		int controllers$count = (controllers == null ) ? 0 : controllers.length;
		xout.putInt(controllers$count);
		for (int i = 0; i < controllers$count; ++i)
		{
			controllers[i].xdrEncode(xout);
		}
	}
}

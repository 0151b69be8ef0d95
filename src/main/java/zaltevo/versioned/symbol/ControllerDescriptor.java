/*
 * Pairs a controller reference with an SAIdentifier, encoded in that order: a 20-byte token, then
 * a length-prefixed opaque. Decoding must keep the same order.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class ControllerDescriptor
	implements XDRType, SYMbolAPIConstants
{

	private ControllerRef controllerRef;
	private SAIdentifier saId;

	public ControllerDescriptor()
	{
		controllerRef = new ControllerRef();
		saId = new SAIdentifier();
	}

	/**
	 * Shares the other descriptor's two objects rather than copying them, so xdrDecode on either
	 * descriptor changes both.
	 */
	public ControllerDescriptor(ControllerDescriptor that)
	{
		this.controllerRef = that.controllerRef;
		this.saId = that.saId;
	}

	public ControllerRef getControllerRef()
	{
		return controllerRef;
	}

	public SAIdentifier getSaId()
	{
		return saId;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		controllerRef.xdrDecode(xin);
		saId.xdrDecode(xin);
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		controllerRef.xdrEncode(xout);
		saId.xdrEncode(xout);
	}
}

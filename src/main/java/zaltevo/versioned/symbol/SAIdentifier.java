/*
 * Holds the worldWideName bytes as a length-prefixed XDR opaque.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class SAIdentifier
	implements XDRType, SYMbolAPIConstants
{

	private byte[] worldWideName;

	public SAIdentifier()
	{
	}

	/**
	 * Shares the same array with the source, so changes to its contents show in both.
	 */
	public SAIdentifier(SAIdentifier that)
	{
		this.worldWideName = that.worldWideName;
	}

	public byte[] getWorldWideName()
	{
		return worldWideName;
	}

	public void setWorldWideName(byte[] worldWideName)
	{
		this.worldWideName = worldWideName;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		// Accepts whatever length the message states. A null value encodes as length zero and
		// decodes back as an empty array.
		worldWideName = xin.getVariableOpaque();
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		xout.putVariableOpaque(worldWideName);
	}
}

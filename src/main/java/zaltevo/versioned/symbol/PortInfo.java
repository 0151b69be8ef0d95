/*
 * A port number and a bypass flag, encoded as two XDR words, 8 bytes in all.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class PortInfo
	implements XDRType, SYMbolAPIConstants
{

	private int portNumber;
	private boolean bypassed;

	public PortInfo()
	{
	}

	public PortInfo(PortInfo that)
	{
		this.portNumber = that.portNumber;
		this.bypassed = that.bypassed;
	}

	public boolean getBypassed()
	{
		return bypassed;
	}

	public int getPortNumber()
	{
		return portNumber;
	}

	public void setBypassed(boolean bypassed)
	{
		this.bypassed = bypassed;
	}

	public void setPortNumber(int portNumber)
	{
		this.portNumber = portNumber;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		portNumber = xin.getInt();
		// Any nonzero word decodes as true, but encoding writes only 1 or 0, so a received 2 reads
		// as true and goes back out as 1.
		bypassed = xin.getBoolean();
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		xout.putInt(portNumber);
		xout.putBoolean(bypassed);
	}
}

/*
 * An array of PortInfo encoded as an int count, then each 8-byte entry in order.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;
import java.util.ArrayList;

public class PortInfoList
	implements XDRType, SYMbolAPIConstants
{

	private PortInfo[] ports;

	public PortInfoList()
	{
	}

	public PortInfoList(PortInfoList that)
	{
		this.ports = that.ports;
	}

	public PortInfo[] getPorts()
	{
		return ports;
	}

	public void setPorts(PortInfo[] ports)
	{
		this.ports = ports;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		// A negative count yields an empty array. A count beyond the data throws RPCError when a
		// port read passes the end of the message.
		int ports$count = xin.getInt();
		ArrayList decoded = new ArrayList();
		for (int i = 0; i < ports$count; ++i)
		{
			PortInfo port = new PortInfo();
			port.xdrDecode(xin);
			decoded.add(port);
		}
		ports = (PortInfo[]) decoded.toArray(new PortInfo[decoded.size()]);
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		// A null array is written as count zero and decodes back as an empty array, not null.
		int ports$count = (ports == null ) ? 0 : ports.length;
		xout.putInt(ports$count);
		for (int i = 0; i < ports$count; ++i)
		{
			ports[i].xdrEncode(xout);
		}
	}
}

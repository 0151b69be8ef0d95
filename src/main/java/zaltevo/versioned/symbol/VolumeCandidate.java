/*
 * A capacity long and a RAID level int, 12 bytes on the wire; with no setters, values arrive only
 * by decoding or copying.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class VolumeCandidate
	implements XDRType, SYMbolAPIConstants
{

	private long capacity;
	private int raidLevel;

	public VolumeCandidate()
	{
	}

	public VolumeCandidate(VolumeCandidate that)
	{
		this.capacity = that.capacity;
		this.raidLevel = that.raidLevel;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		// Capacity is read first, matching xdrEncode's order.
		capacity = xin.getLong();
		raidLevel = xin.getInt();
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		xout.putLong(capacity);
		xout.putInt(raidLevel);
	}
}

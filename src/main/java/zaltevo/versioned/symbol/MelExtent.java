/*
 * Carries a pair of sequence numbers, a start and an end, written and read as two longs in that
 * fixed order.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class MelExtent
	implements XDRType, SYMbolAPIConstants
{

	private long startingSeqNum;
	private long endingSeqNum;

	public MelExtent()
	{
	}

	public MelExtent(MelExtent that)
	{
		this.startingSeqNum = that.startingSeqNum;
		this.endingSeqNum = that.endingSeqNum;
	}

	public long getEndingSeqNum()
	{
		return endingSeqNum;
	}

	public long getStartingSeqNum()
	{
		return startingSeqNum;
	}

	public void setEndingSeqNum(long endingSeqNum)
	{
		this.endingSeqNum = endingSeqNum;
	}

	public void setStartingSeqNum(long startingSeqNum)
	{
		this.startingSeqNum = startingSeqNum;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		// Start must be read before end because xdrEncode writes them in that order; swapping one
		// side would exchange the two values on the other, and nothing here checks that start is
		// at most end.
		startingSeqNum = xin.getLong();
		endingSeqNum = xin.getLong();
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		xout.putLong(startingSeqNum);
		xout.putLong(endingSeqNum);
	}
}

/*
 * An entry made of two longs and an int, 20 bytes on the wire: sequence number, time stamp, event
 * type. Decoding and encoding use the same field order.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class MelEntry
	implements XDRType, SYMbolAPIConstants
{

	private long sequenceNumber;
	private long timeStamp;
	private int eventType;

	public MelEntry()
	{
	}

	/**
	 * All three fields are primitives, so the copy is fully independent of the source entry.
	 */
	public MelEntry(MelEntry that)
	{
		this.sequenceNumber = that.sequenceNumber;
		this.timeStamp = that.timeStamp;
		this.eventType = that.eventType;
	}

	public int getEventType()
	{
		return eventType;
	}

	public long getSequenceNumber()
	{
		return sequenceNumber;
	}

	public long getTimeStamp()
	{
		return timeStamp;
	}

	public void setEventType(int eventType)
	{
		this.eventType = eventType;
	}

	public void setSequenceNumber(long sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	public void setTimeStamp(long timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		// Each long is read as two big-endian words, high word first, matching putLong; reordering
		// these three reads would misplace every field.
		sequenceNumber = xin.getLong();
		timeStamp = xin.getLong();
		eventType = xin.getInt();
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		xout.putLong(sequenceNumber);
		xout.putLong(timeStamp);
		xout.putInt(eventType);
	}
}

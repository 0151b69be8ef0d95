/*
 * Holds a sequence of MelEntry records and carries it through an XDR stream as a count followed by
 * each entry, encoded in order.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;
import java.util.ArrayList;

public class MelEntryList
	implements XDRType, SYMbolAPIConstants
{

	private MelEntry[] events;

	public MelEntryList()
	{
	}

	public MelEntryList(MelEntryList that)
	{
		// Shares the same array with that, so replacing an element through either list is seen by
		// both.
		this.events = that.events;
	}

	public MelEntry[] getEvents()
	{
		return events;
	}

	public void setEvents(MelEntry[] events)
	{
		this.events = events;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		int events$count = xin.getInt();
		ArrayList decoded = new ArrayList();
		for (int i = 0; i < events$count; ++i)
		{
			MelEntry entry = new MelEntry();
			entry.xdrDecode(xin);
			decoded.add(entry);
		}
		// A count of zero or below leaves the loop unrun and stores an empty array, so after
		// decoding the field is never null.
		events = (MelEntry[]) decoded.toArray(new MelEntry[decoded.size()]);
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		// A null array is written as count 0, so it comes back from decode as an empty array, not
		// null; every element must be non-null or encoding throws.
		int events$count = (events == null ) ? 0 : events.length;
		xout.putInt(events$count);
		for (int i = 0; i < events$count; ++i)
		{
			events[i].xdrEncode(xout);
		}
	}
}

/*
 * Holds an array of metadata volume references and carries it over XDR as a count followed by each
 * reference, each decoded into a freshly created MetadataVolRef.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;
import java.util.ArrayList;

public class MetadataVolRefList
	implements XDRType, SYMbolAPIConstants
{

	private MetadataVolRef[] metadataVolRef;

	public MetadataVolRefList()
	{
	}

	public MetadataVolRefList(MetadataVolRefList that)
	{
		// The array itself is shared with that, not copied.
		this.metadataVolRef = that.metadataVolRef;
	}

	public MetadataVolRef[] getMetadataVolRef()
	{
		return metadataVolRef;
	}

	public void setMetadataVolRef(MetadataVolRef[] metadataVolRef)
	{
		this.metadataVolRef = metadataVolRef;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		int metadataVolRef$count = xin.getInt();
		ArrayList decoded = new ArrayList();
		for (int i = 0; i < metadataVolRef$count; ++i)
		{
			MetadataVolRef ref = new MetadataVolRef();
			ref.xdrDecode(xin);
			decoded.add(ref);
		}
		// A count of zero or below gives an empty array, so after decoding the field is never
		// null.
		metadataVolRef = (MetadataVolRef[]) decoded.toArray(new MetadataVolRef[decoded.size()]);
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		// A null array is sent as count 0 and arrives on the other side as an empty array; for
		// three references the stream holds 3 followed by the three encodings.
		int metadataVolRef$count = (metadataVolRef == null ) ? 0 : metadataVolRef.length;
		xout.putInt(metadataVolRef$count);
		for (int i = 0; i < metadataVolRef$count; ++i)
		{
			// Every element must be non-null, or this call throws NullPointerException.
			metadataVolRef[i].xdrEncode(xout);
		}
	}
}

/*
 * Wraps one metadata volume reference and delegates both encoding and decoding to it, so its wire
 * form is exactly that reference's form.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class MetadataOffline
	implements XDRType, SYMbolAPIConstants
{

	private MetadataVolRef metadataVolume;

	public MetadataOffline()
	{
		metadataVolume = new MetadataVolRef();
	}

	public MetadataOffline(MetadataOffline that)
	{
		// Shares the reference object; because xdrDecode fills that object in place, decoding into
		// the copy also changes the original.
		this.metadataVolume = that.metadataVolume;
	}

	public MetadataVolRef getMetadataVolume()
	{
		return metadataVolume;
	}

	public void setMetadataVolume(MetadataVolRef metadataVolume)
	{
		this.metadataVolume = metadataVolume;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		// Fills the reference built by the default constructor in place rather than replacing it.
		metadataVolume.xdrDecode(xin);
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		metadataVolume.xdrEncode(xout);
	}
}

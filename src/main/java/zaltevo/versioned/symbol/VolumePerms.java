/*
 * Three permission flags encoded as three XDR words in a fixed order, 12 bytes; the fields are set
 * only by decoding or copying.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class VolumePerms
	implements XDRType, SYMbolAPIConstants
{

	private boolean mapToHostAllowed;
	private boolean snapAllowed;
	private boolean mirrorPrimaryAllowed;

	public VolumePerms()
	{
	}

	public VolumePerms(VolumePerms that)
	{
		this.mapToHostAllowed = that.mapToHostAllowed;
		this.snapAllowed = that.snapAllowed;
		this.mirrorPrimaryAllowed = that.mirrorPrimaryAllowed;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		// Any nonzero word counts as true while encoding writes 1 or 0; the order of these reads
		// must match xdrEncode.
		mapToHostAllowed = xin.getBoolean();
		snapAllowed = xin.getBoolean();
		mirrorPrimaryAllowed = xin.getBoolean();
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		xout.putBoolean(mapToHostAllowed);
		xout.putBoolean(snapAllowed);
		xout.putBoolean(mirrorPrimaryAllowed);
	}
}

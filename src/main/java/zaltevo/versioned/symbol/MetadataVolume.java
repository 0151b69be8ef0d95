/*
 * Describes one metadata volume: its reference, type code, associated volume, preferred
 * controller, permissions, offline flag and a reserved block. xdrDecode reads and xdrEncode writes
 * these in one fixed order, nested objects delegating to their own methods and simple fields going
 * straight to the stream, so any change to the order must be made on both sides.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class MetadataVolume
	implements XDRType, SYMbolAPIConstants
{

	private MetadataVolRef metadataVolRef;
	private MetadataVolType metadataVolType;
	private AbstractVolRef associatedVolume;
	private ControllerRef preferredManager;
	private VolumePerms perms;
	private boolean offline;
	/**
	 * Exactly 4 bytes on the wire; its contents are passed through without being read.
	 */
	private byte[] reserved1;

	public MetadataVolume()
	{
		// Nested objects are created here because decode fills them in place; reserved1 stays null
		// until set or decoded.
		metadataVolRef = new MetadataVolRef();
		metadataVolType = new MetadataVolType();
		associatedVolume = new AbstractVolRef();
		preferredManager = new ControllerRef();
		perms = new VolumePerms();
	}

	public MetadataVolume(MetadataVolume that)
	{
		// Shallow: nested objects and the reserved array are shared with that, so decoding into
		// either instance alters both.
		this.metadataVolRef = that.metadataVolRef;
		this.metadataVolType = that.metadataVolType;
		this.associatedVolume = that.associatedVolume;
		this.preferredManager = that.preferredManager;
		this.perms = that.perms;
		this.offline = that.offline;
		this.reserved1 = that.reserved1;
	}

	public AbstractVolRef getAssociatedVolume()
	{
		return associatedVolume;
	}

	public MetadataVolRef getMetadataVolRef()
	{
		return metadataVolRef;
	}

	public MetadataVolType getMetadataVolType()
	{
		return metadataVolType;
	}

	public boolean getOffline()
	{
		return offline;
	}

	public VolumePerms getPerms()
	{
		return perms;
	}

	public ControllerRef getPreferredManager()
	{
		return preferredManager;
	}

	public byte[] getReserved1()
	{
		return reserved1;
	}

	public void setAssociatedVolume(AbstractVolRef associatedVolume)
	{
		this.associatedVolume = associatedVolume;
	}

	public void setMetadataVolRef(MetadataVolRef metadataVolRef)
	{
		this.metadataVolRef = metadataVolRef;
	}

	public void setMetadataVolType(MetadataVolType metadataVolType)
	{
		this.metadataVolType = metadataVolType;
	}

	public void setOffline(boolean offline)
	{
		this.offline = offline;
	}

	public void setPerms(VolumePerms perms)
	{
		this.perms = perms;
	}

	public void setPreferredManager(ControllerRef preferredManager)
	{
		this.preferredManager = preferredManager;
	}

	public void setReserved1(byte[] reserved1)
	{
		this.reserved1 = reserved1;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		metadataVolRef.xdrDecode(xin);
		metadataVolType.xdrDecode(xin);
		associatedVolume.xdrDecode(xin);
		preferredManager.xdrDecode(xin);
		perms.xdrDecode(xin);
		offline = xin.getBoolean();
		// Reads exactly 4 bytes, matching the length given to putFixedOpaque in xdrEncode; the two
		// lengths must stay equal or later data in the stream is misread.
		reserved1 = xin.getFixedOpaque(4);
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		metadataVolRef.xdrEncode(xout);
		metadataVolType.xdrEncode(xout);
		associatedVolume.xdrEncode(xout);
		preferredManager.xdrEncode(xout);
		perms.xdrEncode(xout);
		xout.putBoolean(offline);
		xout.putFixedOpaque(reserved1, 4);
	}
}

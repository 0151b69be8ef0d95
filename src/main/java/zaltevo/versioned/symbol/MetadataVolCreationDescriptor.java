/*
 * Bundles what a request for a new metadata volume carries: a type code, two user-assigned labels
 * and a volume candidate. Each part encodes itself, and the class fixes only their order on the
 * wire: type, ctl0 label, ctl1 label, then candidate.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class MetadataVolCreationDescriptor
	implements XDRType, SYMbolAPIConstants
{

	private MetadataVolType metadataVolType;
	private UserAssignedLabel ctl0Label;
	private UserAssignedLabel ctl1Label;
	private VolumeCandidate candidate;

	public MetadataVolCreationDescriptor()
	{
		// All four parts are built up front because xdrDecode fills existing objects rather than
		// creating them; a part set to null would throw on decode or encode.
		metadataVolType = new MetadataVolType();
		ctl0Label = new UserAssignedLabel();
		ctl1Label = new UserAssignedLabel();
		candidate = new VolumeCandidate();
	}

	public MetadataVolCreationDescriptor(MetadataVolCreationDescriptor that)
	{
		// Copies references only, so the copy and the source share their type, labels and
		// candidate.
		this.metadataVolType = that.metadataVolType;
		this.ctl0Label = that.ctl0Label;
		this.ctl1Label = that.ctl1Label;
		this.candidate = that.candidate;
	}

	public VolumeCandidate getCandidate()
	{
		return candidate;
	}

	public UserAssignedLabel getCtl0Label()
	{
		return ctl0Label;
	}

	public UserAssignedLabel getCtl1Label()
	{
		return ctl1Label;
	}

	public MetadataVolType getMetadataVolType()
	{
		return metadataVolType;
	}

	public void setCandidate(VolumeCandidate candidate)
	{
		this.candidate = candidate;
	}

	public void setCtl0Label(UserAssignedLabel ctl0Label)
	{
		this.ctl0Label = ctl0Label;
	}

	public void setCtl1Label(UserAssignedLabel ctl1Label)
	{
		this.ctl1Label = ctl1Label;
	}

	public void setMetadataVolType(MetadataVolType metadataVolType)
	{
		this.metadataVolType = metadataVolType;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		// Must follow the same order as xdrEncode; the two labels share a type, so swapping them
		// would still decode but put each label in the other slot.
		metadataVolType.xdrDecode(xin);
		ctl0Label.xdrDecode(xin);
		ctl1Label.xdrDecode(xin);
		candidate.xdrDecode(xin);
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		metadataVolType.xdrEncode(xout);
		ctl0Label.xdrEncode(xout);
		ctl1Label.xdrEncode(xout);
		candidate.xdrEncode(xout);
	}
}

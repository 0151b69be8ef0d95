/*
 * Pairs a remote node's WWN, sent as variable-length opaque bytes, with a base volume reference;
 * decode and encode keep that order.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class MirrorCandidateDescriptor
	implements XDRType, SYMbolAPIConstants
{

	/**
	 * Its length is not fixed; the stream carries it with the bytes, and the array stays null
	 * until set or decoded.
	 */
	private byte[] remoteNodeWWN;
	private AbstractVolRef baseVolume;

	public MirrorCandidateDescriptor()
	{
		baseVolume = new AbstractVolRef();
	}

	public MirrorCandidateDescriptor(MirrorCandidateDescriptor that)
	{
		// Shares both the byte array and the volume reference with that.
		this.remoteNodeWWN = that.remoteNodeWWN;
		this.baseVolume = that.baseVolume;
	}

	public AbstractVolRef getBaseVolume()
	{
		return baseVolume;
	}

	public byte[] getRemoteNodeWWN()
	{
		return remoteNodeWWN;
	}

	public void setBaseVolume(AbstractVolRef baseVolume)
	{
		this.baseVolume = baseVolume;
	}

	public void setRemoteNodeWWN(byte[] remoteNodeWWN)
	{
		this.remoteNodeWWN = remoteNodeWWN;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		// The WWN is read first, and its length prefix decides where the base volume begins in the
		// stream.
		remoteNodeWWN = xin.getVariableOpaque();
		baseVolume.xdrDecode(xin);
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		xout.putVariableOpaque(remoteNodeWWN);
		baseVolume.xdrEncode(xout);
	}
}

/*
 * Encodes and decodes the RPC message header: the xid, the message type, then either the call body
 * or an accepted reply. For a call the body is rpc version, program, version, procedure,
 * credential and verifier; for a reply it is verifier, status, and a version range only on
 * PROG_MISMATCH. Body holds the call part and the reply part at once, and MsgType chooses which
 * one xdrEncode writes. xdrDecode fills the matching part and sets the type last. RPCClientGeneric
 * writes a call header and then its arguments into one stream, and reads a reply header before the
 * results.
 */
package zaltevo.versioned.jrpc;

/**
 * An RPC message header (RFC 5531), either a call or an accepted reply.
 * A new message is a call with rpcvers 2 and AUTH_NONE credential and
 * verifier, and also holds an accepted reply with status SUCCESS.
 * Only the header is encoded and decoded; call arguments and reply
 * results follow it in the same stream.
 */
public class RPCMsg
	implements XDRType
{
	/**
	 * Wire values of msg_type.
	 */
	private static final int CALL = 0;
	private static final int REPLY = 1;

	/**
	 * The only reply_stat this class handles: encoding always writes it, and decoding rejects any
	 * other value.
	 */
	private static final int MSG_ACCEPTED = 0;

	private int m_Xid;
	private Body m_Body = new Body();

	public int getXid()
	{
		return m_Xid;
	}

	public void setXid(int xid)
	{
		m_Xid = xid;
	}

	public Body getBody()
	{
		return m_Body;
	}

	public void xdrEncode(XDROutputStream xout) throws RPCError
	{
		// The field order is the wire order. For an unknown type, the xid and type are already in
		// the stream when RPCError is thrown.
		xout.putInt(m_Xid);
		int type = m_Body.m_MsgType.getValue();
		xout.putInt(type);
		if (type == CALL)
		{
			CallMsg call = m_Body.m_CallMsg;
			// Comes from the field's default of 2, since CallMsg has no setter for it.
			xout.putInt(call.m_RpcVersion);
			xout.putInt(call.m_ProgramNo);
			xout.putInt(call.m_VersionNo);
			xout.putInt(call.m_Procedure);
			call.m_Credential.xdrEncode(xout);
			call.m_Verifier.xdrEncode(xout);
		}
		else if (type == REPLY)
		{
			// Replies are always encoded as accepted, with the MSG_ACCEPTED word ahead of the
			// verifier.
			RPCAcceptedReply reply = m_Body.m_ReplyMsg.m_AcceptedReply;
			xout.putInt(MSG_ACCEPTED);
			reply.getVerifier().xdrEncode(xout);
			int status = reply.getBody().getStatus().getValue();
			xout.putInt(status);
			// Only PROG_MISMATCH adds the two version ints; status 0 writes nothing after the
			// status.
			if (status == RPCAcceptedStatus.PROG_MISMATCH)
			{
				xout.putInt(reply.getBody().getVersions().getLow());
				xout.putInt(reply.getBody().getVersions().getHigh());
			}
		}
		else
		{
			throw new RPCError("Unknown RPC message type " + type);
		}
	}

	public void xdrDecode(XDRInputStream xin) throws RPCError
	{
		// The existing CallMsg and ReplyMsg objects are filled in place rather than replaced.
		m_Xid = xin.getInt();
		int type = xin.getInt();
		if (type == CALL)
		{
			CallMsg call = m_Body.m_CallMsg;
			call.m_RpcVersion = xin.getInt();
			call.m_ProgramNo = xin.getInt();
			call.m_VersionNo = xin.getInt();
			call.m_Procedure = xin.getInt();
			// Fresh OpaqueAuth objects are decoded, so one obtained earlier from getVerifier keeps
			// its old contents.
			call.m_Credential = new OpaqueAuth();
			call.m_Credential.xdrDecode(xin);
			call.m_Verifier = new OpaqueAuth();
			call.m_Verifier.xdrDecode(xin);
		}
		else if (type == REPLY)
		{
			int replyStat = xin.getInt();
			// A denied reply throws here and leaves the rest of the reply unread.
			if (replyStat != MSG_ACCEPTED)
			{
				throw new RPCError("RPC call denied, reply_stat " + replyStat);
			}
			RPCAcceptedReply reply = m_Body.m_ReplyMsg.m_AcceptedReply;
			OpaqueAuth verifier = new OpaqueAuth();
			verifier.xdrDecode(xin);
			reply.setVerifier(verifier);
			int status = xin.getInt();
			// Any status value is stored as is, including values outside the known constants.
			reply.getBody().getStatus().setValue(status);
			if (status == RPCAcceptedStatus.PROG_MISMATCH)
			{
				reply.getBody().getVersions().setLow(xin.getInt());
				reply.getBody().getVersions().setHigh(xin.getInt());
			}
		}
		else
		{
			throw new RPCError("Unknown RPC message type " + type);
		}
		// Set only after the body decodes, so a throw leaves the previous type in place.
		m_Body.m_MsgType.setValue(type);
	}

	/** The message type and the call and reply parts. */
	public static class Body
	{
		/**
		 * All three parts always exist, and getters never return null.
		 */
		private MsgType m_MsgType = new MsgType();
		private CallMsg m_CallMsg = new CallMsg();
		private ReplyMsg m_ReplyMsg = new ReplyMsg();

		public MsgType getMsgType()
		{
			return m_MsgType;
		}

		public CallMsg getCallMsg()
		{
			return m_CallMsg;
		}

		public ReplyMsg getReplyMsg()
		{
			return m_ReplyMsg;
		}
	}

	/** The msg_type: CALL (0) or REPLY (1). */
	public static class MsgType
	{
		/**
		 * A new message therefore encodes as a call.
		 */
		private int m_Value = CALL;

		public int getValue()
		{
			return m_Value;
		}

		public void setValue(int value)
		{
			m_Value = value;
		}
	}

	/** The call_body of a call message. */
	public static class CallMsg
	{
		private int m_RpcVersion = 2;
		private int m_ProgramNo;
		private int m_VersionNo;
		private int m_Procedure;
		private OpaqueAuth m_Credential = new OpaqueAuth();
		private OpaqueAuth m_Verifier = new OpaqueAuth();

		public int getRpcVersion()
		{
			return m_RpcVersion;
		}

		public int getProgramNo()
		{
			return m_ProgramNo;
		}

		public void setProgramNo(int programNo)
		{
			m_ProgramNo = programNo;
		}

		public int getVersionNo()
		{
			return m_VersionNo;
		}

		public void setVersionNo(int versionNo)
		{
			m_VersionNo = versionNo;
		}

		public int getProcedure()
		{
			return m_Procedure;
		}

		public void setProcedure(int procedure)
		{
			m_Procedure = procedure;
		}

		public OpaqueAuth getVerifier()
		{
			return m_Verifier;
		}
	}

	/** The reply_body of a reply message; only accepted replies are held. */
	public static class ReplyMsg
	{
		private RPCAcceptedReply m_AcceptedReply = new RPCAcceptedReply();

		public RPCAcceptedReply getAcceptedReply()
		{
			return m_AcceptedReply;
		}
	}

	/** An opaque_auth credential or verifier; new instances are AUTH_NONE. */
	public static class OpaqueAuth
		implements XDRType
	{
		/**
		 * Flavor 0 with an empty body, the AUTH_NONE form used for new credentials and verifiers.
		 */
		private int m_Flavor = 0;
		private byte[] m_Body = new byte[0];

		public int getFlavor()
		{
			return m_Flavor;
		}

		public byte[] getBody()
		{
			return m_Body;
		}

		public void xdrEncode(XDROutputStream xout) throws RPCError
		{
			xout.putInt(m_Flavor);
			xout.putVariableOpaque(m_Body);
		}

		public void xdrDecode(XDRInputStream xin) throws RPCError
		{
			m_Flavor = xin.getInt();
			// Replaces the body array rather than copying into the old one.
			m_Body = xin.getVariableOpaque();
		}
	}
}

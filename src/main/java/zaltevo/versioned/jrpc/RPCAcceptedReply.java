package zaltevo.versioned.jrpc;

/**
 * An accepted RPC reply (RFC 5531): verifier, status and, for
 * PROG_MISMATCH, the supported version range. Encoded by RPCMsg.
 */
public class RPCAcceptedReply
{
	private RPCMsg.OpaqueAuth m_Verifier = new RPCMsg.OpaqueAuth();
	private Body m_Body = new Body();

	public RPCMsg.OpaqueAuth getVerifier()
	{
		return m_Verifier;
	}

	public void setVerifier(RPCMsg.OpaqueAuth verifier)
	{
		m_Verifier = verifier;
	}

	public Body getBody()
	{
		return m_Body;
	}

	/** The accept status and the version range that goes with PROG_MISMATCH. */
	public static class Body
	{
		private RPCAcceptedStatus m_Status = new RPCAcceptedStatus();
		private Versions m_Versions = new Versions();

		public RPCAcceptedStatus getStatus()
		{
			return m_Status;
		}

		public Versions getVersions()
		{
			return m_Versions;
		}
	}

	/** Lowest and highest supported program version. */
	public static class Versions
	{
		private int m_Low;
		private int m_High;

		public int getLow()
		{
			return m_Low;
		}

		public void setLow(int low)
		{
			m_Low = low;
		}

		public int getHigh()
		{
			return m_High;
		}

		public void setHigh(int high)
		{
			m_High = high;
		}
	}
}

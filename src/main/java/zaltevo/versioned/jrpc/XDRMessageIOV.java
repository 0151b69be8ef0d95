package zaltevo.versioned.jrpc;

/**
 * The bytes of one whole RPC message.
 */
public class XDRMessageIOV
{
	private byte[] m_Data;

	public XDRMessageIOV(byte[] data)
	{
		m_Data = data;
	}

	public byte[] getBytes()
	{
		return m_Data;
	}
}

/*
 * Decodes big-endian XDR values from the message bytes by moving one position forward. Every read
 * goes through require first, so a short message throws RPCError rather than an array index error.
 * getLong, getBoolean, getVariableOpaque and getString are built from getInt; getVariableOpaque
 * reads a length word and then calls getFixedOpaque.
 */
package zaltevo.versioned.jrpc;

import java.nio.charset.StandardCharsets;

/**
 * Reads XDR (RFC 4506) values from a message, with a cursor of its own;
 * the message itself is left unchanged.
 */
public class XDRInputStream
{
	private byte[] m_Data;
	private int m_Position;

	public XDRInputStream(XDRMessageIOV msg)
	{
		m_Data = msg.getBytes();
		m_Position = 0;
	}

	public int getInt() throws RPCError
	{
		require(4);
		int value = ((m_Data[m_Position] & 0xff) << 24)
			| ((m_Data[m_Position + 1] & 0xff) << 16)
			| ((m_Data[m_Position + 2] & 0xff) << 8)
			| (m_Data[m_Position + 3] & 0xff);
		m_Position += 4;
		return value;
	}

	public long getLong() throws RPCError
	{
		long high = getInt();
		// The low word is masked to unsigned so that its sign bit cannot fill the high half.
		long low = getInt() & 0xffffffffL;
		return (high << 32) | low;
	}

	public boolean getBoolean() throws RPCError
	{
		return getInt() != 0;
	}

	public String getString() throws RPCError
	{
		return new String(getVariableOpaque(), StandardCharsets.UTF_8);
	}

	public byte[] getFixedOpaque(int length) throws RPCError
	{
		if (length < 0)
		{
			throw new RPCError("XDR negative opaque length " + length);
		}
		// Rounds up to a multiple of four in long arithmetic, so a length near Integer.MAX_VALUE
		// cannot overflow; for example 5 becomes 8, and the three pad bytes are skipped but not
		// copied.
		long padded = ((long) length + 3) & ~3L;
		require(padded);
		byte[] value = new byte[length];
		System.arraycopy(m_Data, m_Position, value, 0, length);
		m_Position += (int) padded;
		return value;
	}

	public byte[] getVariableOpaque() throws RPCError
	{
		return getFixedOpaque(getInt());
	}

	/** Throws unless at least count bytes remain. */
	private void require(long count) throws RPCError
	{
		if (count > m_Data.length - m_Position)
		{
			throw new RPCError("XDR read of " + count + " bytes runs past end of message");
		}
	}
}

package zaltevo.versioned.jrpc;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes XDR (RFC 4506) values into a growing message.
 * A null string or null variable opaque is written as empty.
 */
public class XDROutputStream
{
	private ByteArrayOutputStream m_Buffer;

	public XDROutputStream()
	{
		m_Buffer = new ByteArrayOutputStream();
	}

	public void putInt(int value)
	{
		m_Buffer.write(value >>> 24);
		m_Buffer.write(value >>> 16);
		m_Buffer.write(value >>> 8);
		m_Buffer.write(value);
	}

	public void putLong(long value)
	{
		putInt((int) (value >>> 32));
		putInt((int) value);
	}

	public void putBoolean(boolean value)
	{
		putInt(value ? 1 : 0);
	}

	public void putString(String value)
	{
		putVariableOpaque(value == null ? null : value.getBytes(StandardCharsets.UTF_8));
	}

	/** Writes exactly length bytes of data, zero-filled past its end, then padding. */
	public void putFixedOpaque(byte[] data, int length)
	{
		int copied = (data == null) ? 0 : Math.min(data.length, length);
		if (copied > 0)
		{
			m_Buffer.write(data, 0, copied);
		}
		for (int i = copied; i < ((length + 3) & ~3); ++i)
		{
			m_Buffer.write(0);
		}
	}

	public void putVariableOpaque(byte[] data)
	{
		int length = (data == null) ? 0 : data.length;
		putInt(length);
		putFixedOpaque(data, length);
	}

	public XDRMessageIOV getMessage()
	{
		return new XDRMessageIOV(m_Buffer.toByteArray());
	}
}

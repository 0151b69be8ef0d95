package zaltevo.versioned.jrpc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * RPC messages over a TCP connection with record marking (RFC 5531):
 * each record is a series of fragments, each preceded by a four-byte
 * length whose top bit marks the last fragment.
 */
public class TCPChannel
{
	private static final int LAST_FRAGMENT = 0x80000000;

	private Socket m_Socket;
	private DataInputStream m_Input;
	private DataOutputStream m_Output;

	public TCPChannel(Socket socket) throws IOException
	{
		m_Socket = socket;
		m_Input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		m_Output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	/** Sets the read timeout in seconds. */
	public void setTimeout(int seconds) throws IOException
	{
		m_Socket.setSoTimeout(seconds * 1000);
	}

	/** Sends the message as a single last fragment. */
	public void sendMsg(XDRMessageIOV msg) throws IOException
	{
		byte[] data = msg.getBytes();
		m_Output.writeInt(LAST_FRAGMENT | data.length);
		m_Output.write(data);
		m_Output.flush();
	}

	/** Reads one whole record; end of stream throws EOFException. */
	public XDRMessageIOV receiveMsg() throws IOException
	{
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int header;
		do
		{
			header = m_Input.readInt();
			int remaining = header & ~LAST_FRAGMENT;
			while (remaining > 0)
			{
				int count = Math.min(remaining, chunk.length);
				m_Input.readFully(chunk, 0, count);
				record.write(chunk, 0, count);
				remaining -= count;
			}
		}
		while ((header & LAST_FRAGMENT) == 0);
		return new XDRMessageIOV(record.toByteArray());
	}

	public void close() throws IOException
	{
		m_Socket.close();
	}
}

package zaltevo.versioned.jrpc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

/**
 * Serves one RPC program and version over UDP. Subclasses answer the
 * procedures in processCall.
 */
public abstract class RPCServer
{
	private static final int MAX_DATAGRAM = 65535;

	private int m_Program;
	private int m_Version;

	public RPCServer(int program, int version)
	{
		m_Program = program;
		m_Version = version;
	}

	/**
	 * Binds a UDP socket to the port on all addresses and serves it on a
	 * daemon thread. Returns the bound local port.
	 */
	public int startUDP(int port) throws IOException
	{
		final DatagramSocket socket = new DatagramSocket(port);
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				serveUDP(socket);
			}
		}, "RPCServer UDP " + socket.getLocalPort());
		thread.setDaemon(true);
		thread.start();
		return socket.getLocalPort();
	}

	/**
	 * Returns the result of the procedure, decoding its arguments from
	 * input, or null when the procedure does not exist.
	 */
	public abstract XDRType processCall(int procedure, XDRInputStream input) throws RPCError;

	/** Answers datagrams until the socket fails. */
	private void serveUDP(DatagramSocket socket)
	{
		byte[] buffer = new byte[MAX_DATAGRAM];
		while (true)
		{
			DatagramPacket request = new DatagramPacket(buffer, buffer.length);
			try
			{
				socket.receive(request);
			}
			catch (IOException e)
			{
				socket.close();
				return;
			}
			try
			{
				byte[] data = Arrays.copyOfRange(buffer, request.getOffset(), request.getOffset() + request.getLength());
				XDRMessageIOV reply = handle(new XDRMessageIOV(data));
				if (reply != null)
				{
					byte[] replyData = reply.getBytes();
					socket.send(new DatagramPacket(replyData, replyData.length, request.getSocketAddress()));
				}
			}
			catch (RPCError e)
			{
			}
			catch (IOException e)
			{
			}
		}
	}

	/** Builds the reply to one message, or returns null to ignore it. */
	private XDRMessageIOV handle(XDRMessageIOV message) throws RPCError
	{
		XDRInputStream input = new XDRInputStream(message);
		RPCMsg call = new RPCMsg();
		call.xdrDecode(input);
		RPCMsg.CallMsg callMsg = call.getBody().getCallMsg();
		if (call.getBody().getMsgType().getValue() != 0 || callMsg.getRpcVersion() != 2)
		{
			return null;
		}

		RPCMsg reply = new RPCMsg();
		reply.setXid(call.getXid());
		reply.getBody().getMsgType().setValue(1);
		RPCAcceptedReply accepted = reply.getBody().getReplyMsg().getAcceptedReply();
		RPCAcceptedStatus status = accepted.getBody().getStatus();
		XDRType result = null;
		if (callMsg.getProgramNo() != m_Program)
		{
			status.setValue(RPCAcceptedStatus.PROG_UNAVAIL);
		}
		else if (callMsg.getVersionNo() != m_Version)
		{
			status.setValue(RPCAcceptedStatus.PROG_MISMATCH);
			accepted.getBody().getVersions().setLow(m_Version);
			accepted.getBody().getVersions().setHigh(m_Version);
		}
		else
		{
			try
			{
				result = processCall(callMsg.getProcedure(), input);
				status.setValue(result == null ? RPCAcceptedStatus.PROC_UNAVAIL : RPCAcceptedStatus.SUCCESS);
			}
			catch (RPCError e)
			{
				status.setValue(RPCAcceptedStatus.GARBAGE_ARGS);
			}
		}

		XDROutputStream output = new XDROutputStream();
		reply.xdrEncode(output);
		if (result != null)
		{
			result.xdrEncode(output);
		}
		return output.getMessage();
	}
}

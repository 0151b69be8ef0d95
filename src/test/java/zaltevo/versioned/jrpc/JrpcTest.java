/*
 * Tests the RPC and XDR layer. It covers encoding and decoding call and reply messages, joining
 * TCP record fragments into one message, and failure on truncated XDR input. It also checks the
 * DiscoveryServer's answers to UDP calls on port 2463.
 */
package zaltevo.versioned.jrpc;

import org.junit.Test;
import zaltevo.versioned.agent.DiscoveryServer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.*;

public class JrpcTest
{
	private static RPCMsg call(int program, int version, int procedure)
	{
		RPCMsg call = new RPCMsg();
		// A fixed xid lets ping check that each reply belongs to its call.
		call.setXid(77);
		call.getBody().getCallMsg().setProgramNo(program);
		call.getBody().getCallMsg().setVersionNo(version);
		call.getBody().getCallMsg().setProcedure(procedure);
		return call;
	}

	@Test
	public void callAndMismatchReplyDecodeBack() throws Exception
	{
		XDROutputStream out = new XDROutputStream();
		call(1398361410, 1, 2).xdrEncode(out);
		// Data written after the header must still be readable once the header is decoded, which
		// shows the header decode stops exactly at its own end.
		out.putString("args");
		XDRInputStream in = new XDRInputStream(out.getMessage());
		RPCMsg decoded = new RPCMsg();
		decoded.xdrDecode(in);
		RPCMsg.CallMsg callMsg = decoded.getBody().getCallMsg();
		assertEquals(77, decoded.getXid());
		// Message type 0 marks a call. The RPC version 2 checked below comes from RPCMsg itself,
		// since call() never sets it.
		assertEquals(0, decoded.getBody().getMsgType().getValue());
		assertEquals(2, callMsg.getRpcVersion());
		assertEquals(1398361410, callMsg.getProgramNo());
		assertEquals(1, callMsg.getVersionNo());
		assertEquals(2, callMsg.getProcedure());
		assertEquals("args", in.getString());

		RPCMsg reply = new RPCMsg();
		reply.setXid(78);
		// Message type 1 marks a reply. A PROG_MISMATCH body also carries the low and high
		// versions, here 1 and 3.
		reply.getBody().getMsgType().setValue(1);
		RPCAcceptedReply.Body body = reply.getBody().getReplyMsg().getAcceptedReply().getBody();
		body.getStatus().setValue(RPCAcceptedStatus.PROG_MISMATCH);
		body.getVersions().setLow(1);
		body.getVersions().setHigh(3);
		out = new XDROutputStream();
		reply.xdrEncode(out);
		decoded = new RPCMsg();
		decoded.xdrDecode(new XDRInputStream(out.getMessage()));
		body = decoded.getBody().getReplyMsg().getAcceptedReply().getBody();
		assertEquals(78, decoded.getXid());
		assertEquals(1, decoded.getBody().getMsgType().getValue());
		assertEquals(RPCAcceptedStatus.PROG_MISMATCH, body.getStatus().getValue());
		assertEquals(1, body.getVersions().getLow());
		assertEquals(3, body.getVersions().getHigh());
	}

	@Test
	public void recordInTwoFragmentsIsOneMessage() throws Exception
	{
		// Port 0 picks a free port. The pending connection waits in the backlog of 1 until accept
		// is called.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		TCPChannel channel = new TCPChannel(server.accept());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		// First fragment: a mark of 4 with the high bit clear means four bytes follow and more
		// fragments come. The mark 0x80000004 then flags the last fragment, also of four bytes.
		out.writeInt(4);
		out.writeInt(0x01020304);
		out.writeInt(0x80000004);
		out.writeInt(0x05060708);
		out.flush();

		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, channel.receiveMsg().getBytes());
		socket.close();
		// Once the peer has closed, the next receive finds end of stream and throws.
		assertThrows(IOException.class, channel::receiveMsg);
		server.close();
	}

	@Test
	public void truncatedInputThrowsRPCError() throws Exception
	{
		XDROutputStream out = new XDROutputStream();
		// The input holds only eight bytes. A length of 12 for variable opaque leaves too few
		// bytes, reading 12 fixed bytes also overruns, and decoding a full RPC message runs out
		// too. Each of these must raise RPCError.
		out.putInt(12);
		out.putInt(0);
		final XDRInputStream in = new XDRInputStream(out.getMessage());

		assertThrows(RPCError.class, in::getVariableOpaque);
		assertThrows(RPCError.class, () -> new XDRInputStream(out.getMessage()).getFixedOpaque(12));
		assertThrows(RPCError.class, () -> new RPCMsg().xdrDecode(new XDRInputStream(out.getMessage())));
	}

	private static RPCAcceptedReply.Body ping(DatagramSocket client, int program, int version, int procedure) throws Exception
	{
		XDROutputStream out = new XDROutputStream();
		call(program, version, procedure).xdrEncode(out);
		byte[] request = out.getMessage().getBytes();
		client.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), 2463));
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		client.receive(packet);
		RPCMsg reply = new RPCMsg();
		// The buffer is trimmed to the datagram's length before decoding.
		reply.xdrDecode(new XDRInputStream(new XDRMessageIOV(java.util.Arrays.copyOf(packet.getData(), packet.getLength()))));
		assertEquals(77, reply.getXid());
		return reply.getBody().getReplyMsg().getAcceptedReply().getBody();
	}

	@Test
	public void discoveryServerAnswersTheNullPing() throws Exception
	{
		// The server object is not kept. The test expects it to answer on port 2463 once
		// constructed.
		new DiscoveryServer();
		DatagramSocket client = new DatagramSocket();
		client.setSoTimeout(5000);

		// Procedure 0 succeeds and procedure 5 is PROC_UNAVAIL. Another program is PROG_UNAVAIL,
		// and version 2 is a mismatch with the supported range 1 to 1.
		assertEquals(RPCAcceptedStatus.SUCCESS, ping(client, 1398361410, 1, 0).getStatus().getValue());
		assertEquals(RPCAcceptedStatus.PROC_UNAVAIL, ping(client, 1398361410, 1, 5).getStatus().getValue());
		assertEquals(RPCAcceptedStatus.PROG_UNAVAIL, ping(client, 100003, 1, 0).getStatus().getValue());
		RPCAcceptedReply.Body mismatch = ping(client, 1398361410, 2, 0);
		assertEquals(RPCAcceptedStatus.PROG_MISMATCH, mismatch.getStatus().getValue());
		assertEquals(1, mismatch.getVersions().getLow());
		assertEquals(1, mismatch.getVersions().getHigh());
		client.close();
	}
}

package zaltevo.versioned.jrpc;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An RPC client for one program and version. Subclasses carry the
 * encoded messages in transact.
 */
public abstract class RPCClientGeneric
{
	private static final String[] STATUS_NAMES =
	{
		"SUCCESS", "PROG_UNAVAIL", "PROG_MISMATCH", "PROC_UNAVAIL", "GARBAGE_ARGS", "SYSTEM_ERR"
	};

	private int m_Program;
	private int m_Version;
	private AtomicInteger m_Xid = new AtomicInteger(new Random().nextInt());

	public RPCClientGeneric(int program, int version)
	{
		m_Program = program;
		m_Version = version;
	}

	/** Sends an encoded call and returns the encoded reply. */
	public abstract XDRMessageIOV transact(XDRMessageIOV request, int procNumber) throws RPCError, IOException;

	/**
	 * Calls the procedure with args and decodes its result into result.
	 * Throws RPCError when the reply does not match the call or does not
	 * report SUCCESS.
	 */
	public void call(int procedure, XDRType args, XDRType result) throws RPCError, IOException
	{
		int xid = m_Xid.incrementAndGet();
		RPCMsg request = new RPCMsg();
		request.setXid(xid);
		RPCMsg.CallMsg callMsg = request.getBody().getCallMsg();
		callMsg.setProgramNo(m_Program);
		callMsg.setVersionNo(m_Version);
		callMsg.setProcedure(procedure);
		XDROutputStream output = new XDROutputStream();
		request.xdrEncode(output);
		args.xdrEncode(output);

		XDRInputStream input = new XDRInputStream(transact(output.getMessage(), procedure));
		RPCMsg reply = new RPCMsg();
		reply.xdrDecode(input);
		if (reply.getXid() != xid)
		{
			throw new RPCError("RPC reply xid " + reply.getXid() + " does not match call xid " + xid);
		}
		if (reply.getBody().getMsgType().getValue() != 1)
		{
			throw new RPCError("RPC message is not a reply");
		}
		int status = reply.getBody().getReplyMsg().getAcceptedReply().getBody().getStatus().getValue();
		if (status != RPCAcceptedStatus.SUCCESS)
		{
			String name = (status >= 0 && status < STATUS_NAMES.length) ? STATUS_NAMES[status] : "unknown";
			throw new RPCError("RPC call failed with status " + name + " (" + status + ")");
		}
		result.xdrDecode(input);
	}
}

package zaltevo.trace;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

/**
   Writes the trace lines of the enabled components to standard error or to
   the trace file of a session.
 */
public class Trace
{
	/**
	   The single instance
	 */
	private static final Trace m_Trace = new Trace();

	/**
	   Components whose lines are written; none until enableComponents()
	 */
	private static volatile BitSet m_Enabled = new BitSet();

	/**
	   Destination of the trace lines
	 */
	private static PrintStream m_Out = System.err;

	/**
	   Held while a line is written and from startGroup() to endGroup()
	 */
	private static final ReentrantLock m_Lock = new ReentrantLock();

	/**
	   Timestamp format of the lines, used while m_Lock is held
	 */
	private static final SimpleDateFormat m_TimeFormat =
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	   Private constructor; the instance is obtained through getTrace().
	 */
	private Trace() {}

	/**
	   Returns the single Trace instance.
	 */
	public static Trace getTrace()
	{
		return m_Trace;
	}

	/**
	   Enables the given components (replacing those enabled before) and
	   sends the lines to the file sessionId.trc in the working directory,
	   or to standard error when sessionId is null or empty.

	   @throws IOException if the trace file cannot be created
	 */
	public void enableComponents(int[] components, String sessionId) throws IOException
	{
		PrintStream out = System.err;
		BitSet enabled = new BitSet();

		if (sessionId != null && sessionId.length() > 0) {
			out = new PrintStream(new FileOutputStream(sessionId + ".trc"), true);
		}
		for (int i = 0; i < components.length; i++) {
			if (components[i] >= 0) {
				enabled.set(components[i]);
			}
		}
		m_Lock.lock();
		try {
			if (m_Out != System.err) {
				m_Out.close();
			}
			m_Out		= out;
			m_Enabled	= enabled;
		} finally {
			m_Lock.unlock();
		}
	}

	/**
	   Returns true if lines of the component are written.
	 */
	private static boolean isEnabled(int component)
	{
		return component >= 0 && m_Enabled.get(component);
	}

	/**
	   Writes the text as one line with timestamp, thread name and component;
	   no line end is added when the text already ends with one.
	 */
	private static void write(int component, String text)
	{
		m_Lock.lock();
		try {
			m_Out.print(m_TimeFormat.format(new Date()) + " [" +
						Thread.currentThread().getName() + "] " +
						component + ": " + text);
			if (!text.endsWith("\n")) {
				m_Out.println();
			}
			m_Out.flush();
		} finally {
			m_Lock.unlock();
		}
	}

	/**
	   Writes a line for the component.
	 */
	public static void println(int component, String text)
	{
		if (isEnabled(component)) {
			write(component, String.valueOf(text));
		}
	}

	/**
	   Writes the String.format() result of format and args for the component.
	 */
	public static void printf(int component, String format, Object... args)
	{
		if (isEnabled(component)) {
			write(component, String.format(format, args));
		}
	}

	/**
	   Writes the stack trace of the throwable for the component.
	 */
	public static void printStackTrace(int component, Throwable throwable)
	{
		if (isEnabled(component)) {
			StringWriter text = new StringWriter();
			throwable.printStackTrace(new PrintWriter(text, true));
			write(component, text.toString());
		}
	}

	/**
	   Returns the bytes as lower-case hex without spaces, or "null".
	 */
	public static String bytesToString(byte[] bytes)
	{
		if (bytes == null) {
			return "null";
		}
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			hex.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
			hex.append(Character.forDigit(bytes[i] & 0xf, 16));
		}
		return hex.toString();
	}

	/**
	   Starts a group: until endGroup(), lines of other threads wait.
	 */
	public static void startGroup(int component)
	{
		if (isEnabled(component)) {
			m_Lock.lock();
		}
	}

	/**
	   Ends the group started by startGroup() in this thread.
	 */
	public static void endGroup(int component)
	{
		if (isEnabled(component) && m_Lock.isHeldByCurrentThread()) {
			m_Lock.unlock();
		}
	}

	/**
	   Writes the title line (when not empty), then a hex dump of the buffer
	   with 16 bytes per line, each line starting with its offset.
	 */
	public static void printBuffer(int component, String title, byte[] buffer)
	{
		if (!isEnabled(component)) {
			return;
		}
		m_Lock.lock();
		try {
			if (title != null && title.length() > 0) {
				write(component, title);
			}
			if (buffer == null) {
				write(component, "null");
			} else for (int offset = 0; offset < buffer.length; offset += 16) {
				StringBuilder line = new StringBuilder(String.format("%04x:", offset));
				for (int i = offset; i < buffer.length && i < offset + 16; i++) {
					line.append(String.format(" %02x", buffer[i] & 0xff));
				}
				write(component, line.toString());
			}
		} finally {
			m_Lock.unlock();
		}
	}
}

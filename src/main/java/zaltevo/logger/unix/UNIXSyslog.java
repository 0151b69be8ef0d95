/*
 * Sends log messages to a syslog daemon as UDP datagrams on the standard syslog port 514. The
 * constructor rejects a null address, opens a DatagramSocket and settles the name prefixed to each
 * message. log splits a message into lines and passes each non-empty one to logMsgToSyslog, which
 * builds a packet of the form <priority>name, separator, text and a zero byte, then sends it. A
 * send failure stops the remaining lines and is reported on standard output. The socket lives
 * until closeSyslog is called.
 */
package zaltevo.logger.unix;

import zaltevo.logger.LoggerResource;
import zaltevo.shared.SystemLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.MessageFormat;

public class UNIXSyslog implements SystemLogger
{
    /**
     * Syslog facility number; computeCode shifts it left by three bits before adding the severity.
     */
    public static final int LOG_DAEMON      = ( 3 );

    private final int DEFAULT_PORT          = ( 514 );

    private String m_LogName                = null;

    private boolean m_LogToError            = false;

    private int m_FacilityLevel             = LOG_DAEMON;

    private InetAddress m_BoundAddress      = null;

    private DatagramSocket m_Socket         = null;


    /**
     * Creates a logger that sends messages to the syslog daemon over UDP.
     *
     * @param addr          address of the syslog host
     * @param facilityLevel syslog facility
     * @param logname       name prefixed to every message; the current
     *                      thread name is used if null or empty
     * @param logToError    also echo every message to standard error
     * @throws UNIXSyslogException if addr is null or the UDP socket cannot
     *                      be created
     */
    public UNIXSyslog( InetAddress   addr,
                       int           facilityLevel,
                       String        logname,
                       boolean       logToError ) throws UNIXSyslogException {

        String errorMsg      = "";
        String msg           = "";
        Object [] msgArgs    = new Object[2];

        // A null address is rejected at once, before any socket is opened.
        if (addr == null) {
            errorMsg =  LoggerResource.getString("NULL_INETADDRESS") ;
            throw new UNIXSyslogException ( errorMsg );
        } else {
            m_BoundAddress = addr;
        }

        m_FacilityLevel = facilityLevel;

        try {
            // The no-argument constructor binds to any free local port.
            m_Socket = new DatagramSocket();
        } catch ( SocketException se ) {
            msgArgs[0] = LoggerResource.getString("ERROR_UDP_SOCKET");
            msgArgs[1] = se.getMessage();

            msg             = MessageFormat.format(LoggerResource.getString("ERROR_MSG_FRAME"),
												   msgArgs);
            errorMsg = msg;
            throw new UNIXSyslogException ( errorMsg );
        }

        if ( (logname == null) || logname.equals("") ){
            // This is the name of the thread running this constructor, not of the thread that
            // later logs.
            m_LogName = Thread.currentThread().getName();
        } else {
            m_LogName = logname;
        }

        m_LogToError = logToError;
    }

    public void closeSyslog() {

        // After closing, a later send fails with an IOException, which log reports on standard
        // output.
        if ( m_Socket != null )
            m_Socket.close();
    }

    /**
     * Calculates a priority code.
     */
    private int computeCode(int facilityLevel, int severityLevel) {

        // Example: facility 3 and severity 6 give (3 << 3) | 6 = 24 | 6 = 30; severity values
        // above 7 would overlap the facility bits.
        int result = (facilityLevel<<3) | severityLevel;
        return (result);
    }


    /**
     * Synchronized, so the lines of one message go out without another caller's lines in between.
     */
    public synchronized void log(String logMsg, int severityLevel) {

        String tempMsg                              = "";
        boolean more                                = true;
        Object [] msgArgs                           = new Object[2];
        String msg                                  = "";
        int lastCr                                  = 0;
        // The line separator comes from the resource bundle, not from the platform.
        String newLine                              = LoggerResource.getString("MESSAGE_NEW_LINE");

        // Send every non-empty line of the message as its own syslog packet
        while (more == true) {

            int crIndex = logMsg.indexOf(newLine, lastCr);
            if (crIndex != -1)  {
                tempMsg   = logMsg.substring ( lastCr, crIndex );

                // Skipping the whole separator lets multi-character separators work; with
                // separator S, "aSSb" sends "a" and "b" and skips the empty middle line.
                lastCr = crIndex + newLine.length();
            } else {
                tempMsg   = logMsg.substring ( lastCr);

                more = false;
            }

            if ( tempMsg.length() > 0 ) {
                try {
                    logMsgToSyslog( m_BoundAddress,
									DEFAULT_PORT,
									m_FacilityLevel,
									severityLevel,
									tempMsg);

                } catch ( UNIXSyslogException uee) {

                    msgArgs[0] =  m_LogName;
                    msgArgs[1] = uee.getMessage();

                    msg = MessageFormat.format( LoggerResource.getString("ERROR_MSG_FRAME") ,
												msgArgs );

                    System.out.println(msg);

                    // The second line reports the whole original message, including lines already
                    // sent; the return drops any lines not yet sent.
                    msgArgs[1] = logMsg;

                    msg = MessageFormat.format( LoggerResource.getString("ERROR_MSG_FRAME") ,
												msgArgs );

                    System.out.println( msg ) ;
                    return;
                }

            }
        }
    }

    private void logMsgToSyslog( InetAddress addr,
								 int port,
								 int facilityLevel,
								 int severityLevel,
								 String loggingMessage ) throws UNIXSyslogException {

        int packetPriority                          = 0;
        int currentPoint                            = 0;
        byte [] udpPacket                           = null;
        int udpPacketSize                           = 0;

        String msg                                  = "";
        Object [] msgArgs                           = new Object[2];

        packetPriority = computeCode( facilityLevel,
									  severityLevel );

        byte [] packetPriorityBytes = String.valueOf( packetPriority ).getBytes();

        // Counts the priority's decimal digits: 7 adds 1, 30 adds 2, 131 adds 3.
        if (packetPriority > 99) {
            udpPacketSize += 3;
        } else if (packetPriority > 9) {
            udpPacketSize += 2;
        } else {
            udpPacketSize += 1;
        }
        //
        // for the '<' and '>' around the priority.
		udpPacketSize += 2;

        udpPacketSize += m_LogName.length() + LoggerResource.getString("DATA_SEPARATOR").length();
        udpPacketSize += loggingMessage.length();
        //
        // for the last null character.
        udpPacketSize += 1;
        //
        // UNICODE - i.e. 2 bytes per character
        udpPacketSize *= 2;

        // The estimate doubles the character count; a 2-digit priority, 5-character name,
        // 1-character separator and 10-character message give (2+2+5+1+10+1)*2 = 42 bytes.
        udpPacket = new byte[udpPacketSize];

        udpPacket[currentPoint++] = 0x3C;

        System.arraycopy( packetPriorityBytes,
						  0,
						  udpPacket,
						  currentPoint,
						  packetPriorityBytes.length);

        currentPoint += packetPriorityBytes.length;

		udpPacket[currentPoint++] = 0x3E;

        StringBuffer buffer = new StringBuffer();

        buffer.append (m_LogName);
        buffer.append (LoggerResource.getString("DATA_SEPARATOR"));
        buffer.append (loggingMessage);

        // getBytes uses the platform default charset, so the byte count can differ from the
        // character count used in the estimate.
        byte [] bufferMsgBytes = buffer.toString().getBytes();

        // Grow the packet if the encoded text needs more than 2 bytes per character
        if ( currentPoint + bufferMsgBytes.length + 1 > udpPacket.length ) {
            byte [] largerPacket = new byte[currentPoint + bufferMsgBytes.length + 1];
            System.arraycopy( udpPacket, 0, largerPacket, 0, currentPoint );
            udpPacket = largerPacket;
        }

        System.arraycopy( bufferMsgBytes,
						  0,
						  udpPacket,
						  currentPoint,
						  bufferMsgBytes.length );

        currentPoint += bufferMsgBytes.length;

        udpPacket[currentPoint] = 0x00;

        // Only the first currentPoint + 1 bytes are sent, so spare space from the doubled estimate
        // never reaches the daemon; the last byte sent is the zero terminator.
        DatagramPacket packet = new DatagramPacket( udpPacket,
													( currentPoint + 1 ),
													addr,
													port );

        // The echo to standard error happens before the send, so it appears even when the send
        // then fails.
        if ( m_LogToError ) {
            msgArgs[0] = m_LogName;
            msgArgs[1] = loggingMessage ;

            msg = MessageFormat.format( LoggerResource.getString("ERROR_MSG_FRAME") ,
										msgArgs );
            System.err.println(msg);

        }

        try {
            m_Socket.send(packet);

        } catch (IOException ioe) {

            msgArgs[0] = LoggerResource.getString("QUOTE_SEPARATOR");
            msgArgs[1] = ioe.getMessage();
            String errorMsg = MessageFormat.format( LoggerResource.getString("SOCKET_SEND_MSG_FRAME") ,
													msgArgs );
            // Turned into UNIXSyslogException so log can report it and stop sending further lines.
            throw new UNIXSyslogException ( errorMsg );
        }
    }
}

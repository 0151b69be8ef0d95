/*
 * Tests the UNIX syslog sender against a local UDP socket bound on the syslog port. One test
 * splits a message into lines and checks that each line arrives as a separate datagram; the other
 * checks that a missing address is refused.
 */
package zaltevo.logger.unix;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import static org.junit.Assert.*;

public class UNIXSyslogTest
{
    /** The next datagram that arrives at a syslog port */
    public static String receive( DatagramSocket syslogd ) throws Exception
    {
        // The datagram is truncated to 2048 bytes, and getLength keeps the string to the bytes
        // actually received.
        DatagramPacket packet = new DatagramPacket( new byte[2048], 2048 );
        syslogd.receive( packet );
        return( new String( packet.getData(), 0, packet.getLength() ) );
    }

    @Test
    public void eachLineIsOneDatagram() throws Exception
    {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        DatagramSocket syslogd = new DatagramSocket( 514, loopback );
        // If nothing arrives, receive throws after five seconds instead of hanging the test.
        syslogd.setSoTimeout( 5000 );
        UNIXSyslog syslog = new UNIXSyslog( loopback, UNIXSyslog.LOG_DAEMON, "SMagent", false );

        syslog.log( "controller A found\n\ncontroller B found", 3 );
        // The blank line in the message does not yield its own datagram: the second receive
        // already gets controller B. Each datagram ends in a NUL byte.
        assertEquals( "<27>SMagent: controller A found\0", receive( syslogd ) );
        assertEquals( "<27>SMagent: controller B found\0", receive( syslogd ) );
        syslog.closeSyslog();
        syslogd.close();
    }

    @Test( expected = UNIXSyslogException.class )
    public void noAddressIsRefused() throws Exception
    {
        new UNIXSyslog( null, UNIXSyslog.LOG_DAEMON, "SMagent", false );
    }
}

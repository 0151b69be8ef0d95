/*
 * Runs DeviceIdentifier as a separate program, each time in a new JVM and a new temporary working
 * directory, on a chosen device data file. The tests check what it prints, its exit code and the
 * trace files it leaves in that directory.
 */
package zaltevo.versioned.agent;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** SMdevices, started as a user starts it */
public class DeviceIdentifierTest
{
    private File m_Dir;

    private String smdevices( File devices, String... args ) throws Exception
    {
        String[] command = new String[args.length + 1];
        command[0] = "zaltevo.versioned.agent.DeviceIdentifier";
        System.arraycopy( args, 0, command, 1, args.length );
        // Each call replaces m_Dir, so after a call it names that run's directory, which the
        // trace-file checks rely on.
        m_Dir = SYMbolClient.tempDir();
        Process process = SYMbolClient.start( m_Dir, devices, command );
        String output = SYMbolClient.output( process );
        // The exit code must be 0 when at least one volume line is printed and 1 otherwise. The
        // whole output serves as the failure message.
        assertEquals( output, output.contains( "[Storage Array" ) ? 0 : 1, process.exitValue() );
        return( output );
    }

    private static List<String> volumes( String output )
    {
        List<String> lines = new ArrayList<String>();
        for( String line : output.split( "\n" ) )
            if( line.contains( "[Storage Array" ) )
                lines.add( line );
        // Sorting lets two runs that list the devices in different orders compare equal.
        Collections.sort( lines );
        return( lines );
    }

    @Test
    public void listsTheVolumesOfTheDiskDevices() throws Exception
    {
        String output = smdevices( SYMbolClient.dataFile( null ) );

        assertTrue( output.startsWith( AgentResource.getString( "SMDEVICES" ) + "1.0.0\n" ) );
        // /dev/sdb and /dev/sdd show the same volume ID through controllers A and B, owned on one
        // path and not on the other. The LUN 31 line has no path or ownership part.
        assertTrue( output.contains( "/dev/sdb [Storage Array Payroll, Volume Ledger, LUN 0, " +
                    "Volume ID <600a0b80002fc07400000a1c498a1c01>, Preferred Path (Controller-A): Owned]\n" ) );
        assertTrue( output.contains( "/dev/sdd [Storage Array Payroll, Volume Ledger, LUN 0, " +
                    "Volume ID <600a0b80002fc07400000a1c498a1c01>, Alternate Path (Controller-B): Not owned]\n" ) );
        assertTrue( output.contains( "/dev/sdf [Storage Array Payroll, Volume Access, LUN 31, " +
                    "Volume ID <600a0b80002fc07400000a1e498a1c1f>]\n" ) );
        assertEquals( 6, volumes( output ).size() );
    }

    @Test
    public void withoutNativeInquiryTheVolumesComeThroughTheUTM() throws Exception
    {
        List<String> expected = volumes( smdevices( SYMbolClient.dataFile( null ) ) );
        // The data file turns native inquiry off, which makes the stub's inquiry throw, and -d utm
        // is passed. The same sorted volume lines must still come out.
        List<String> found = volumes( smdevices( SYMbolClient.dataFile( null, "native-inquiry off" ), "-d", "utm" ) );

        assertEquals( expected, found );
        // m_Dir is now the second run's directory. Its UTM trace shows that the volumes came
        // through UTMDevice.
        assertTrue( new String( Files.readAllBytes( new File( m_Dir, "utm.trc" ).toPath() ) )
                    .contains( "] 3: UTMDevice: Issuing the write command to token" ) );
    }

    @Test
    public void noArrayDevices() throws Exception
    {
        File devices = File.createTempFile( "devices", ".txt" );
        // The only device has "-" as its controller, so it is a plain disk with no array behind it
        // and yields no volume line.
        Files.write( devices.toPath(), "device /dev/sda - 0 0\n".getBytes() );

        assertTrue( smdevices( devices ).endsWith( AgentResource.getString( "NO_DEVICES_FOUND" ) + "\n" ) );
    }

    @Test
    public void sessionIdTracesOnlyWithTraceFlag() throws Exception
    {
        String warning = AgentResource.getString( "WARNING_TRACE_NOT_ENABLED" );

        // Without -t, a session ID only prints a warning and writes no trace. With -t, no warning
        // is printed and a trace file named after the ID appears.
        assertTrue( smdevices( SYMbolClient.dataFile( null ), "s1" ).contains( warning ) );
        assertFalse( new File( m_Dir, "s1.trc" ).exists() );
        assertFalse( smdevices( SYMbolClient.dataFile( null ), "-t", "s2" ).contains( warning ) );
        assertTrue( new File( m_Dir, "s2.trc" ).exists() );
    }
}

package zaltevo.versioned.agent;

import zaltevo.versioned.jrpc.RPCClientGeneric;
import zaltevo.versioned.jrpc.TCPChannel;
import zaltevo.versioned.jrpc.XDRMessageIOV;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A management client of the agent (SYMbol calls over TCP 2463), and the programs started as a
 * user starts them, in a JVM and working directory of their own, on a device data file.
 */
public class SYMbolClient extends RPCClientGeneric
{
    /**
     * This is the agent's program number; any other value gets PROG_UNAVAIL.
     */
    public static final int PROGRAM = 1398361410;

    public TCPChannel m_Channel;

    public SYMbolClient( int program, int version ) throws Exception
    {
        super( program, version );
        // The constructor makes up to 201 tries, 100 ms apart, about 20 s, for an agent still
        // starting; the last failure is rethrown.
        for( int tries = 0; m_Channel == null; tries++ )
        {
            try
            {
                m_Channel = new TCPChannel( new Socket( "127.0.0.1", AgentServer.AGENT_PORT ) );
            }
            catch( IOException ioe )
            {
                if( tries == 200 )
                    throw ioe;
                Thread.sleep( 100 );
            }
        }
        m_Channel.setTimeout( 10 );
    }

    public XDRMessageIOV transact( XDRMessageIOV request, int procNumber ) throws IOException
    {
        // transact sends one record and reads one back; procNumber is unused because the request
        // is already encoded.
        m_Channel.sendMsg( request );
        return( m_Channel.receiveMsg() );
    }

    /** The sample data file without the lines matching drop (null: none), plus extra lines */
    public static File dataFile( String drop, String... extra ) throws IOException
    {
        List<String> lines = new ArrayList<String>();
        // The path is relative, like target/classes below, so tests must run from the project
        // root.
        for( String line : Files.readAllLines( new File( "stubs/devices.txt" ).toPath() ) )
            if( drop == null || !line.matches( drop ) )
                lines.add( line );
        lines.addAll( Arrays.asList( extra ) );
        File file = File.createTempFile( "devices", ".txt" );
        Files.write( file.toPath(), lines );
        return( file );
    }

    /** Starts a main class with its arguments in a JVM of its own; standard error joins standard output */
    public static Process start( File dir, File devices, String... mainAndArgs ) throws IOException
    {
        // The child runs the same Java installation as the test, with only target/classes on its
        // class path, so the classes must be compiled first.
        List<String> command = new ArrayList<String>( Arrays.asList( System.getProperty( "java.home" ) + "/bin/java",
            "-Dsmagent.devices=" + devices.getAbsolutePath(), "-cp", new File( "target/classes" ).getAbsolutePath() ) );
        command.addAll( Arrays.asList( mainAndArgs ) );
        // Merging standard error lets output read everything from one stream, so the child cannot
        // block on an unread error pipe.
        return( new ProcessBuilder( command ).directory( dir ).redirectErrorStream( true ).start() );
    }

    /** All the output of a process, once it has ended */
    public static String output( Process process ) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop reads to end of stream before waitFor, so the child never blocks on a full
        // output pipe.
        for( int n; ( n = process.getInputStream().read( buf ) ) > 0; )
            out.write( buf, 0, n );
        process.waitFor();
        return( out.toString() );
    }

    public static File tempDir() throws IOException
    {
        return( Files.createTempDirectory( "smagent" ).toFile() );
    }
}

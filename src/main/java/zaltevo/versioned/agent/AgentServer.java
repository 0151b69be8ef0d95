/*
 * Finds the controllers reachable through the host's disk devices at construction, then serves
 * connections on AGENT_PORT. The constructor lists every disk device and keeps each UTM device as
 * a path. Paths are grouped by controller identity, which is the reference token plus the world
 * wide name taken from the device's inquiry page. m_ControllerDescriptors and m_Paths are parallel
 * vectors, so index i of one always matches index i of the other. run() hands each accepted socket
 * to its own SYMbolAgent thread, together with this server and one shared ProcedureTimeout; main()
 * runs the server only when a controller was found.
 */
package zaltevo.versioned.agent;

import zaltevo.logger.ConsoleLogger;
import zaltevo.shared.SystemLogger;
import zaltevo.trace.Trace;
import zaltevo.versioned.symbol.ControllerDescriptor;
import zaltevo.versioned.symbol.DiscoveryResponse;
import zaltevo.versioned.symbol.ProcedureTimeout;
import zaltevo.versioned.symbol.SYMbolRef;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The SYMbol agent: finds the RAID controllers behind the host's UTM devices and serves SYMbol
 * RPC for them on TCP port 2463, a SYMbolAgent thread per connection, with the RPC null ping on
 * UDP port 2463 (DiscoveryServer).
 */
public class AgentServer implements Runnable
{
    /**
     * The TCP port that run() listens on.
     */
    public final static int AGENT_PORT = 2463;

    /** Whether any controller was found */
    public static boolean m_Controllers = false;

    /** Set, then connect to AGENT_PORT, to end run() */
    public static boolean m_STOP = false;

    /**
     * Static and shared by all instances, so setLogger must be called before the constructor for
     * the constructor's messages to reach the new logger.
     */
    private static SystemLogger m_Logger   = new ConsoleLogger();
    /**
     * Filled by appendMessage and drained by outputAllMessages; shared by every caller in the
     * process.
     */
    private static Vector       m_Messages = new Vector();

    /**
     * Element i is the controller whose paths are element i of m_Paths; addPath appends to both
     * together, which keeps the indexes aligned.
     */
    private Vector           m_ControllerDescriptors = new Vector();
    private Vector           m_Paths                 = new Vector();   // a Vector of UTMDeviceDescriptors per controller
    /**
     * A single instance passed to every SYMbolAgent that run() starts.
     */
    private ProcedureTimeout m_ProcedureTimeout      = new ProcedureTimeout();

    public static void setLogger( SystemLogger logger ) { m_Logger = logger; }

    /** Shows a message at once */
    public static void displayMessage( int msgType, String msg ) { System.out.println( msg ); }

    /** Keeps a message for outputAllMessages */
    public static void appendMessage( int msgType, String msg ) { m_Messages.addElement( msg ); }

    /** Shows the messages kept so far */
    public static void outputAllMessages()
    {
        // Prints in the order the messages were appended.
        for( Enumeration e = m_Messages.elements(); e.hasMoreElements(); )
            System.out.println( e.nextElement() );
        // Cleared after printing, so a later call shows only newer messages.
        m_Messages.removeAllElements();
    }

    /**
     * Reads the trace arguments (-t, -d and a session id) and finds the controllers: each
     * UTM device is one path to the controller that its inquiry data names.
     */
    public AgentServer( String[] args )
    {
        DeviceIdentifier.parseArgs( args );
        // Any messages kept while the arguments were read are shown before device discovery
        // starts.
        outputAllMessages();

        try
        {
            // When the library fails to load, no device is listed and the controller count stays
            // zero.
            UTMDevice.loadAgentLibrary();
            String[] devices = UTMDevice.nativeGetAllDiskDevices();
            for( int i = 0; i < devices.length; i++ )
                addPath( devices[i] );
        }
        catch( IOException ioe )
        {
            m_Logger.log( MessageFormat.format( AgentResource.getString( "AGENT_ERROR" ), new Object[] { ioe.toString() } ), 3 );
        }

        // main() reads this flag to exit with status 1 when no device led to a controller.
        m_Controllers = m_ControllerDescriptors.size() > 0;
        if( !m_Controllers )
            m_Logger.log( AgentResource.getString( "NO_CONTROLLERS_FOUND" ), 3 );
    }

    private void addPath( String devName )
    {
        byte[] inquiryData = new byte[512];

        try
        {
            // Devices that are not UTM devices, and devices whose inquiry fails, add no path;
            // failures are traced on component 2.
            if( !UTMDevice.isUTMDevice( devName, inquiryData ) )
                return;
        }
        catch( IOException ioe )
        {
            Trace.println( 2, devName + " is not a UTM device: " + ioe );
            return;
        }

        ControllerDescriptor controller = new ControllerDescriptor();
        // The identity comes from two slices of the inquiry page: REF_TOKEN_LENGTH bytes at
        // CONTROLLERREF_OFFSET, and a world wide name whose length is the byte at
        // SAUNIQUEIDLENGTH_OFFSET; a length byte of 16 takes bytes 90 through 105.
        controller.getControllerRef().setRefToken( Arrays.copyOfRange( inquiryData, UTMDevice.CONTROLLERREF_OFFSET,
                                                   UTMDevice.CONTROLLERREF_OFFSET + SYMbolRef.REF_TOKEN_LENGTH ) );
        controller.getSaId().setWorldWideName( Arrays.copyOfRange( inquiryData, UTMDevice.SAUNIQUEID_OFFSET,
                                               UTMDevice.SAUNIQUEID_OFFSET + inquiryData[UTMDevice.SAUNIQUEIDLENGTH_OFFSET] ) );
        // A second device that names a known controller adds a path to the existing entry. For
        // example, two devices that see the same controller give one descriptor with two paths.
        int index = indexOf( controller );
        if( index < 0 )
        {
            index = m_ControllerDescriptors.size();
            m_ControllerDescriptors.addElement( controller );
            m_Paths.addElement( new Vector() );
        }
        ((Vector)m_Paths.elementAt( index )).addElement( new UTMDeviceDescriptor( devName ) );
        Trace.println( 2, "UTM device " + devName + " leads to controller " +
                          Trace.bytesToString( controller.getControllerRef().getRefToken() ) );
    }

    /**
     * A linear search that compares both identity byte arrays by content; a controller built
     * elsewhere with equal bytes matches, and -1 means no match.
     */
    private int indexOf( ControllerDescriptor controller )
    {
        for( int i = 0; i < m_ControllerDescriptors.size(); i++ )
        {
            ControllerDescriptor known = (ControllerDescriptor)m_ControllerDescriptors.elementAt( i );
            if( Arrays.equals( known.getControllerRef().getRefToken(), controller.getControllerRef().getRefToken() ) &&
                Arrays.equals( known.getSaId().getWorldWideName(), controller.getSaId().getWorldWideName() ) )
                return( i );
        }
        return( -1 );
    }

    /** The paths to a controller, or an empty array for a controller this agent does not reach */
    public UTMDeviceDescriptor[] getUTMDeviceDescriptors( ControllerDescriptor controller )
    {
        int index = indexOf( controller );
        // An unknown controller yields an empty array, never null.
        Vector paths = ( index < 0 ) ? new Vector() : (Vector)m_Paths.elementAt( index );
        UTMDeviceDescriptor[] descriptors = new UTMDeviceDescriptor[paths.size()];

        // The array is new, but its descriptors are the same objects held in m_Paths.
        paths.copyInto( descriptors );
        return( descriptors );
    }

    public DiscoveryResponse getDiscoveryResponse()
    {
        // Lists every controller found, in the order its first path was seen.
        ControllerDescriptor[] controllers = new ControllerDescriptor[m_ControllerDescriptors.size()];
        DiscoveryResponse response = new DiscoveryResponse();

        m_ControllerDescriptors.copyInto( controllers );
        response.setControllers( controllers );
        return( response );
    }

    /** Serves until m_STOP is set and the port is touched */
    public void run()
    {
        ServerSocket serverSocket = null;

        try
        {
            // Started before the TCP socket is opened; a failure here or in binding the port is
            // caught below and logged.
            new DiscoveryServer();
            serverSocket = new ServerSocket( AGENT_PORT );
            m_Logger.log( MessageFormat.format( AgentResource.getString( "AGENT_STARTED" ), new Object[] {
                          String.valueOf( AGENT_PORT ), String.valueOf( m_ControllerDescriptors.size() ) } ), 6 );

            while( !m_STOP )
            {
                // accept() blocks, so m_STOP is seen only once a connection arrives; the stopping
                // connection is closed without starting an agent.
                Socket socket = serverSocket.accept();
                if( m_STOP )
                {
                    socket.close();
                    break;
                }
                new Thread( new SYMbolAgent( socket, this, m_ProcedureTimeout ) ).start();
            }
        }
        catch( Exception e )
        {
            // Any exception ends the accept loop; it is traced and logged once.
            Trace.printStackTrace( 2, e );
            m_Logger.log( MessageFormat.format( AgentResource.getString( "AGENT_ERROR" ), new Object[] { e.toString() } ), 3 );
        }

        try
        {
            // Reached on both normal and failed exits; an error while closing is ignored.
            if( serverSocket != null )
                serverSocket.close();
        }
        catch( IOException ioe ) {}
    }

    public static void main( String[] args )
    {
        AgentServer agentServer = new AgentServer( args );

        // Exits before opening any port when discovery found nothing.
        if( !m_Controllers )
            System.exit( 1 );
        agentServer.run();
    }
}

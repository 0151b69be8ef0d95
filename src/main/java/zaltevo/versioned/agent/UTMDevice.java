package zaltevo.versioned.agent;

import zaltevo.trace.Trace;
import zaltevo.versioned.jrpc.XDRMessageIOV;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * A disk device opened for SCSI inquiry and for the UTM (Universal Xport) exchange with the
 * RAID controller behind it. The device I/O itself is done by the agent's native disk library.
 *
 * A UTM exchange writes 512-byte blocks headed by the magic cookie and a host tag: first
 * "Get UTM Token Value" to TOKEN_REQUEST_ID, whose reply carries the token, then a command to
 * that token, whose reply is read back from the same token.
 */
public class UTMDevice
{
    static final String MAGIC_COOKIE = "|MagicCookieEnablesfeaturesforRAIDManagement| " +
                                       "|tnemeganaMDIARrofserutaefselbanEeikooCcigaM| " +
                                       "UTM UTM UTM UTM   " +
                                       " MTU MTU MTU MTU " +
                                       "$";
    static final String TOKEN_FUNCTION   = "Get UTM Token Value";
    static final String RPC_FUNCTION     = "Transact RPC Message";
    static final int    TOKEN_REQUEST_ID = 0x201;
    static final int    BLOCK_SIZE       = 512;

    // Offsets in a reply block
    static final int STATUS_OFFSET       = 40;   // 0 when the reply is complete
    static final int SCSI_STATUS_OFFSET  = 44;
    static final int LENGTH_OFFSET       = 48;   // length of an RPC reply
    static final int DATA_OFFSET         = 52;   // token, inquiry data or RPC reply

    // Offsets in a command block; an RPC message follows the command block
    static final int HOST_TAG_OFFSET     = 160;
    static final int LUN_OFFSET          = 164;  // the LUN, or the length of an RPC message
    static final int CDB_OFFSET          = 168;
    static final int FUNCTION_OFFSET     = 184;

    // Controller identity in the extended device ID page that isUTMDevice fills
    static final int SAUNIQUEIDLENGTH_OFFSET = 89;
    static final int SAUNIQUEID_OFFSET       = 90;
    static final int CONTROLLERREF_OFFSET    = 176;

    /** Polling interval (ms) while waiting for an RPC reply */
    private static final int POLL_INTERVAL = 100;

    private static int m_HostTag = (int)System.currentTimeMillis();

    private String m_DeviceName;
    private Object m_Handle;

    /**
     * Opens a disk device.
     *
     * @param devName        OS name of the device
     * @param findOutOfBand  whether the caller looks for arrays beyond the UTM devices
     */
    public UTMDevice( String devName, boolean findOutOfBand ) throws IOException
    {
        m_DeviceName = devName;
        m_Handle     = AgentLibrary.open( devName );
    }

    public UTMDevice( UTMDeviceDescriptor descriptor ) throws IOException
    {
        this( descriptor.getUTMDeviceName(), false );
    }

    public static void loadAgentLibrary() throws IOException { AgentLibrary.load(); }

    public static String[] nativeGetAllDiskDevices() { return( AgentLibrary.getAllDiskDevices() ); }

    public static synchronized int generateHostTag() { return( ++m_HostTag ); }

    public static void setAsciiBytes( String value, byte[] buf, int offset )
    {
        for( int i = 0; i < value.length(); i++ )
            buf[offset + i] = (byte)value.charAt( i );
    }

    /** Writes value big-endian into the 4 bytes at offset */
    public static void intTo4Bytes( int value, byte[] buf, int offset )
    {
        for( int i = 0; i < 4; i++ )
            buf[offset + i] = (byte)( value >> ( 24 - 8 * i ) );
    }

    /** Reads the big-endian int in the 4 bytes at offset */
    public static int bytesToInt( byte[] buf, int offset )
    {
        int value = 0;
        for( int i = 0; i < 4; i++ )
            value = ( value << 8 ) | ( buf[offset + i] & 0xFF );
        return( value );
    }

    /**
     * Tells whether devName is a controller's UTM access LUN. If so, detailedVPDInquiryBuf
     * receives its extended device ID page, which names the storage array and the controller.
     * Where native inquiry is not available the access LUN is looked for through the UTM.
     */
    public static boolean isUTMDevice( String devName, byte[] detailedVPDInquiryBuf ) throws IOException
    {
        byte[] stdInqCdb  = { DeviceIdentifier.STD_INQUIRY, 0, 0, 0, DeviceIdentifier.STD_INQUIRY_LENGTH, 0 };
        byte[] vpdInqCdb  = { DeviceIdentifier.STD_INQUIRY, DeviceIdentifier.EVPD_ON, (byte)DeviceIdentifier.EXTENDED_ID_PAGE,
                              0, (byte)DeviceIdentifier.EXTENDED_ID_PAGE_LENGTH, 0 };
        byte[] stdInqData = new byte[DeviceIdentifier.STD_INQUIRY_LENGTH];
        byte[] vpdData    = new byte[DeviceIdentifier.EXTENDED_ID_PAGE_LENGTH];
        UTMDevice device  = new UTMDevice( devName, false );

        try
        {
            try
            {
                device.doSCSIInquiry( stdInqCdb, stdInqData, 0 );
                if( !isUniversalXport( stdInqData ) )
                    return( false );
                device.doSCSIInquiry( vpdInqCdb, vpdData, 0 );
            }
            catch( NoSuchAlgorithmException nsae )
            {
                int lun = -1;
                do
                {
                    if( ++lun > DeviceIdentifier.MAX_LUN_SUPPORTED )
                        return( false );
                    DeviceIdentifier.getInquiryDataThruUTM( devName, stdInqCdb, stdInqData, device, lun );
                } while( !isUniversalXport( stdInqData ) );
                DeviceIdentifier.getInquiryDataThruUTM( devName, vpdInqCdb, vpdData, device, lun );
            }
            System.arraycopy( vpdData, 0, detailedVPDInquiryBuf, 0, vpdData.length );
            return( true );
        }
        finally
        {
            device.close();
        }
    }

    private static boolean isUniversalXport( byte[] stdInqData )
    {
        return( new String( stdInqData, DeviceIdentifier.PRODUCTID_OFFSET, DeviceIdentifier.PRODUCTID_LENGTH )
                .equals( DeviceIdentifier.UNIVERSALXPORT ) );
    }

    public void close() { AgentLibrary.close( m_Handle ); }

    /** Writes blocks of 512 bytes to a UTM buffer (a token) */
    public void write( int token, byte[] buf, int blocks ) throws IOException
    {
        AgentLibrary.writeBuffer( m_Handle, token, buf, blocks * BLOCK_SIZE );
    }

    /** Reads blocks of 512 bytes from a UTM buffer (a token) */
    public void read( int token, byte[] buf, int blocks ) throws IOException
    {
        AgentLibrary.readBuffer( m_Handle, token, buf, blocks * BLOCK_SIZE );
    }

    /**
     * Sends an inquiry CDB to the device itself.
     *
     * @throws NoSuchAlgorithmException where native inquiry is not available
     */
    public void doSCSIInquiry( byte[] cdb, byte[] data, int lun ) throws IOException, NoSuchAlgorithmException
    {
        AgentLibrary.inquiry( m_Handle, cdb, data, lun );
    }

    /** The OS device that shows the volume volumeId at lun on the path of devName, or "" */
    public String getOSNameForLUN( int lun, String devName, String volumeId )
    {
        return( AgentLibrary.getOSNameForLUN( lun, devName, volumeId ) );
    }

    /**
     * Passes an RPC message to the controller through the UTM and returns its reply.
     *
     * @throws IOException when the device fails or no reply comes within timeoutSeconds
     */
    public XDRMessageIOV doUTMTransaction( XDRMessageIOV request, int timeoutSeconds ) throws IOException
    {
        byte[] message  = request.getBytes();
        byte[] txBuf    = newBuffer( 1 );
        byte[] rxBuf    = new byte[BLOCK_SIZE];
        long   deadline = System.currentTimeMillis() + timeoutSeconds * 1000L;

        setAsciiBytes( TOKEN_FUNCTION, txBuf, FUNCTION_OFFSET );
        write( TOKEN_REQUEST_ID, txBuf, 1 );
        read( TOKEN_REQUEST_ID, rxBuf, 1 );
        int token = bytesToInt( rxBuf, DATA_OFFSET );

        txBuf = newBuffer( 1 + ( message.length + BLOCK_SIZE - 1 ) / BLOCK_SIZE );
        intTo4Bytes( message.length, txBuf, LUN_OFFSET );
        setAsciiBytes( RPC_FUNCTION, txBuf, FUNCTION_OFFSET );
        System.arraycopy( message, 0, txBuf, BLOCK_SIZE, message.length );
        Trace.println( 3, "UTMDevice: passing " + message.length + " bytes to token 0x" +
                          Integer.toHexString( token ) + " on " + m_DeviceName );
        write( token, txBuf, txBuf.length / BLOCK_SIZE );

        read( token, rxBuf, 1 );
        while( bytesToInt( rxBuf, STATUS_OFFSET ) != 0 )
        {
            if( System.currentTimeMillis() > deadline )
                throw new IOException( "No reply through " + m_DeviceName + " in " + timeoutSeconds + " seconds" );
            try
            {
                Thread.sleep( POLL_INTERVAL );
            }
            catch( InterruptedException ie ) {}
            read( token, rxBuf, 1 );
        }

        int length = bytesToInt( rxBuf, LENGTH_OFFSET );
        if( DATA_OFFSET + length > BLOCK_SIZE )
        {
            rxBuf = new byte[( DATA_OFFSET + length + BLOCK_SIZE - 1 ) / BLOCK_SIZE * BLOCK_SIZE];
            read( token, rxBuf, rxBuf.length / BLOCK_SIZE );
        }
        return( new XDRMessageIOV( Arrays.copyOfRange( rxBuf, DATA_OFFSET, DATA_OFFSET + length ) ) );
    }

    /** A buffer of the given number of blocks headed by the magic cookie and a new host tag */
    private static byte[] newBuffer( int blocks )
    {
        byte[] buf = new byte[blocks * BLOCK_SIZE];

        setAsciiBytes( MAGIC_COOKIE, buf, 0 );
        intTo4Bytes( generateHostTag(), buf, HOST_TAG_OFFSET );
        return( buf );
    }
}

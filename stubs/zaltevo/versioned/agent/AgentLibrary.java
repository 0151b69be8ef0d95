/*
 * Stand-in for the agent's native disk library and for the RAID array behind the host's disk
 * devices, which this machine does not have. It reads the devices, the array, its controllers
 * and its volumes from a plain data file (system property smagent.devices, default
 * stubs/devices.txt) and answers inquiries, UTM exchanges and SYMbol calls as they would.
 */
package zaltevo.versioned.agent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class AgentLibrary
{
    /** A volume of the array: label (null for the UTM access LUN), world-wide name, owning and preferred controller */
    static class Volume
    {
        String m_Label;
        byte[] m_WWN;
        String m_Owner;
        String m_Preferred;
    }

    /** A disk device of this host: the controller ("-" for none) and host path it goes through, its LUN */
    static class Device
    {
        String  m_Name;
        String  m_Controller;
        String  m_Path;
        int     m_Lun;
        boolean m_Failing;

        Volume volume() { return( m_Controller.equals( "-" ) ? null : m_Volumes.get( m_Lun ) ); }
    }

    /** An open device: its UTM token and the replies waiting in its buffers */
    static class Handle
    {
        Device                m_Device;
        int                   m_Token = -1;
        Map<Integer, byte[]>  m_Replies = new HashMap<Integer, byte[]>();
    }

    private static String               m_ArrayLabel;
    private static byte[]               m_ArrayWWN;
    private static Map<String, byte[]>  m_ControllerRefs;
    private static Map<Integer, Volume> m_Volumes;
    private static Map<String, Device>  m_Devices;
    private static boolean              m_NativeInquiry;
    private static int                  m_LastToken = 0x1000;

    /**
     * Reads the data file. Lines: "array label wwn", "controller A|B reftoken",
     * "volume lun label wwn owner preferred", "access lun wwn", "device name controller path lun",
     * "native-inquiry off", "failing name"; hex for wwn and ref tokens, # starts a comment.
     */
    static synchronized void load() throws IOException
    {
        String file = System.getProperty( "smagent.devices", "stubs/devices.txt" );
        BufferedReader in = new BufferedReader( new FileReader( file ) );
        String line;

        m_ControllerRefs = new HashMap<String, byte[]>();
        m_Volumes        = new HashMap<Integer, Volume>();
        m_Devices        = new LinkedHashMap<String, Device>();
        m_NativeInquiry  = true;
        try
        {
            while( ( line = in.readLine() ) != null )
            {
                String[] w = line.replaceAll( "#.*", "" ).trim().split( "\\s+" );
                if( w[0].equals( "array" ) )
                {
                    m_ArrayLabel = w[1];
                    m_ArrayWWN   = hex( w[2] );
                }
                else if( w[0].equals( "controller" ) )
                    m_ControllerRefs.put( w[1], hex( w[2] ) );
                else if( w[0].equals( "volume" ) || w[0].equals( "access" ) )
                {
                    Volume v = new Volume();
                    boolean access = w[0].equals( "access" );
                    v.m_Label     = access ? null : w[2];
                    v.m_WWN       = hex( w[access ? 2 : 3] );
                    v.m_Owner     = access ? "-" : w[4];
                    v.m_Preferred = access ? "-" : w[5];
                    m_Volumes.put( Integer.valueOf( w[1] ), v );
                }
                else if( w[0].equals( "device" ) )
                {
                    Device d = new Device();
                    d.m_Name       = w[1];
                    d.m_Controller = w[2];
                    d.m_Path       = w[3];
                    d.m_Lun        = Integer.parseInt( w[4] );
                    m_Devices.put( d.m_Name, d );
                }
                else if( w[0].equals( "native-inquiry" ) )
                    m_NativeInquiry = !w[1].equals( "off" );
                else if( w[0].equals( "failing" ) )
                    m_Devices.get( w[1] ).m_Failing = true;
                else if( w[0].length() > 0 )
                    throw new IOException( file + ": cannot read \"" + line + "\"" );
            }
        }
        finally
        {
            in.close();
        }
    }

    private static byte[] hex( String digits )
    {
        byte[] bytes = new byte[digits.length() / 2];
        for( int i = 0; i < bytes.length; i++ )
            bytes[i] = (byte)Integer.parseInt( digits.substring( 2 * i, 2 * i + 2 ), 16 );
        return( bytes );
    }

    static synchronized String[] getAllDiskDevices()
    {
        return( m_Devices.keySet().toArray( new String[0] ) );
    }

    static synchronized Object open( String devName ) throws IOException
    {
        Handle h = new Handle();
        h.m_Device = m_Devices.get( devName );
        if( h.m_Device == null )
            throw new IOException( "Cannot open " + devName );
        return( h );
    }

    /**
     * This stub's close does nothing and leaves the handle and its waiting replies usable, whereas
     * the native library's close releases the device opened by open.
     */
    static void close( Object handle ) {}

    /** Native inquiry to the device itself */
    static synchronized void inquiry( Object handle, byte[] cdb, byte[] data, int lun )
                                    throws IOException, NoSuchAlgorithmException
    {
        Device d = ((Handle)handle).m_Device;
        if( !m_NativeInquiry )
            throw new NoSuchAlgorithmException( "Native inquiry is not available" );

        byte[] page = d.m_Controller.equals( "-" ) ? diskPage( cdb ) : inquiryPage( d.m_Controller, d.m_Lun, cdb );
        if( page == null )
            throw new IOException( "Native IOException" );
        System.arraycopy( page, 0, data, 0, Math.min( data.length, page.length ) );
    }

    /** A disk with no array behind it: a standard inquiry only */
    private static byte[] diskPage( byte[] cdb )
    {
        if( ( cdb[1] & DeviceIdentifier.EVPD_ON ) != 0 )
            return( null );
        byte[] page = new byte[256];
        UTMDevice.setAsciiBytes( "ATA     Host Disk       1.00", page, 8 );
        return( page );
    }

    /** What the controller answers to an inquiry CDB for a LUN, or null for CHECK CONDITION */
    private static byte[] inquiryPage( String controller, int lun, byte[] cdb )
    {
        Volume v = m_Volumes.get( lun );
        byte[] page = new byte[256];
        ByteBuffer b = ByteBuffer.wrap( page );

        if( ( cdb[1] & DeviceIdentifier.EVPD_ON ) == 0 )
        {
            if( v == null )
                page[0] = 0x7F;   // no volume at this LUN
            else
                UTMDevice.setAsciiBytes( "ZALTEVO " + ( v.m_Label == null ? DeviceIdentifier.UNIVERSALXPORT + " " : "INF-01-00       " ) +
                                         "0760", page, 8 );
            return( page );
        }
        if( v == null )
            return( null );

        page[1] = cdb[2];
        switch( cdb[2] & 0xFF )
        {
            case DeviceIdentifier.HW_VERSION_VPD_PAGE:
                UTMDevice.setAsciiBytes( DeviceIdentifier.S4HWSTAMP, page, DeviceIdentifier.STAMP_OFFSET );
                break;
            case DeviceIdentifier.FW_VERSION_VPD_PAGE:
                UTMDevice.setAsciiBytes( DeviceIdentifier.S4FWSTAMP, page, DeviceIdentifier.STAMP_OFFSET );
                break;
            case DeviceIdentifier.SW_VERSION_VPD_PAGE:
                UTMDevice.setAsciiBytes( DeviceIdentifier.S4SWSTAMP, page, DeviceIdentifier.STAMP_OFFSET );
                break;
            case DeviceIdentifier.VAC_VPD_PAGE:
                UTMDevice.setAsciiBytes( DeviceIdentifier.VACCSTAMP, page, DeviceIdentifier.STAMP_OFFSET );
                page[DeviceIdentifier.VOLOWNED_OFFSET] = (byte)( v.m_Owner.equals( controller ) ? 1 : 0 );
                page[DeviceIdentifier.VOLPREFPATHPRIORITY_OFFSET] = (byte)( v.m_Preferred.equals( controller ) ? 1 : 2 );
                break;
            case DeviceIdentifier.SBS_VPD_PAGE:
                page[DeviceIdentifier.SLOT_ID_OFFSET + 1] = (byte)( controller.equals( "A" ) ? '1' : '2' );
                break;
            case DeviceIdentifier.EXTENDED_ID_PAGE:
                byte[] volLabel = ( v.m_Label == null ? "" : v.m_Label ).getBytes( java.nio.charset.StandardCharsets.UTF_8 );
                byte[] saLabel  = m_ArrayLabel.getBytes( java.nio.charset.StandardCharsets.UTF_8 );
                page[DeviceIdentifier.VOLUNIQUEIDLENGTH_OFFSET] = (byte)v.m_WWN.length;
                System.arraycopy( v.m_WWN, 0, page, DeviceIdentifier.VOLUNIQUEID_OFFSET, v.m_WWN.length );
                page[DeviceIdentifier.VOLUSRLABELLENGTH_OFFSET] = (byte)volLabel.length;
                System.arraycopy( volLabel, 0, page, DeviceIdentifier.VOLUSRLABEL_OFFSET, volLabel.length );
                page[UTMDevice.SAUNIQUEIDLENGTH_OFFSET] = (byte)m_ArrayWWN.length;
                System.arraycopy( m_ArrayWWN, 0, page, UTMDevice.SAUNIQUEID_OFFSET, m_ArrayWWN.length );
                page[DeviceIdentifier.SAUSRLABELLENGTH_OFFSET] = (byte)saLabel.length;
                System.arraycopy( saLabel, 0, page, DeviceIdentifier.SAUSRLABEL_OFFSET, saLabel.length );
                b.putLong( DeviceIdentifier.LUN_OFFSET, lun );
                byte[] ref = m_ControllerRefs.get( controller );
                System.arraycopy( ref, 0, page, UTMDevice.CONTROLLERREF_OFFSET, ref.length );
                break;
            default:
                return( null );
        }
        return( page );
    }

    /**
     * A UTM buffer written to the controller: only a UTM access LUN takes them. A token request
     * gets a new token; a command to that token is an inquiry for a LUN or a SYMbol call.
     */
    static synchronized void writeBuffer( Object handle, int bufferId, byte[] buf, int length ) throws IOException
    {
        Handle h = (Handle)handle;
        Device d = h.m_Device;
        Volume v = d.volume();

        if( d.m_Failing || v == null || v.m_Label != null ||
            !new String( buf, 0, UTMDevice.MAGIC_COOKIE.length() ).equals( UTMDevice.MAGIC_COOKIE ) )
            throw new IOException( "Native IOException" );

        String function = new String( buf, UTMDevice.FUNCTION_OFFSET, 20 );
        ByteBuffer reply;
        if( bufferId == UTMDevice.TOKEN_REQUEST_ID && function.startsWith( UTMDevice.TOKEN_FUNCTION ) )
        {
            h.m_Token = ++m_LastToken;
            reply = ByteBuffer.allocate( UTMDevice.BLOCK_SIZE ).putInt( UTMDevice.DATA_OFFSET, h.m_Token );
        }
        else if( bufferId != h.m_Token )
            throw new IOException( "Native IOException" );
        else if( function.startsWith( UTMDevice.RPC_FUNCTION ) )
        {
            // The controller accepts the SYMbol call and answers ReturnCode 1 (OK) to its xid
            int[] answer = { UTMDevice.bytesToInt( buf, UTMDevice.BLOCK_SIZE ), 1, 0, 0, 0, 0, 1 };
            reply = ByteBuffer.allocate( UTMDevice.BLOCK_SIZE ).putInt( UTMDevice.LENGTH_OFFSET, 4 * answer.length );
            for( int i = 0; i < answer.length; i++ )
                reply.putInt( UTMDevice.DATA_OFFSET + 4 * i, answer[i] );
        }
        else
        {
            byte[] cdb  = java.util.Arrays.copyOfRange( buf, UTMDevice.CDB_OFFSET, UTMDevice.CDB_OFFSET + 6 );
            byte[] page = inquiryPage( d.m_Controller, UTMDevice.bytesToInt( buf, UTMDevice.LUN_OFFSET ), cdb );
            reply = ByteBuffer.allocate( UTMDevice.BLOCK_SIZE );
            if( page == null )
                reply.putInt( UTMDevice.SCSI_STATUS_OFFSET, 2 );   // CHECK CONDITION
            else
                System.arraycopy( page, 0, reply.array(), UTMDevice.DATA_OFFSET, page.length );
        }
        h.m_Replies.put( bufferId, reply.array() );
    }

    /** Reads a UTM buffer back: the reply to what was written to it, or status 1 while there is none */
    static synchronized void readBuffer( Object handle, int bufferId, byte[] buf, int length ) throws IOException
    {
        Handle h = (Handle)handle;
        if( h.m_Device.m_Failing )
            throw new IOException( "Native IOException" );

        byte[] reply = h.m_Replies.get( bufferId );
        if( reply == null )
            UTMDevice.intTo4Bytes( 1, buf, UTMDevice.STATUS_OFFSET );
        else
            System.arraycopy( reply, 0, buf, 0, Math.min( length, reply.length ) );
    }

    /** The device on the same controller and host path as devName that shows volumeId at lun, or "" */
    static synchronized String getOSNameForLUN( int lun, String devName, String volumeId )
    {
        Device u = m_Devices.get( devName );
        for( Device d : m_Devices.values() )
        {
            if( d.m_Controller.equals( u.m_Controller ) && d.m_Path.equals( u.m_Path ) && d.m_Lun == lun &&
                DeviceIdentifier.toHexNoSpaces( d.volume().m_WWN ).equalsIgnoreCase( volumeId ) )
                return( d.m_Name );
        }
        return( "" );
    }
}

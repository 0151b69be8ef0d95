package zaltevo.versioned.agent;

/**
 * One path to a controller: the OS device through which its UTM access LUN is seen.
 */
public class UTMDeviceDescriptor
{
    private String m_UTMDeviceName;

    public UTMDeviceDescriptor( String utmDeviceName )
    {
        m_UTMDeviceName = utmDeviceName;
    }

    public String getUTMDeviceName() { return( m_UTMDeviceName ); }
}

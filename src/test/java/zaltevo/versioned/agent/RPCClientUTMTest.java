/*
 * Sends a SYMbol call through one UTM device, directly with RPCClientUTM and without the agent
 * server. The data file marks /dev/sdc failing, so it shows both a working device and a failing
 * one.
 */
package zaltevo.versioned.agent;

import org.junit.BeforeClass;
import org.junit.Test;
import zaltevo.versioned.jrpc.XDRvoid;
import zaltevo.versioned.symbol.ReturnCode;

import java.io.IOException;

import static org.junit.Assert.*;

public class RPCClientUTMTest
{
    @BeforeClass
    public static void loadDevices() throws Exception
    {
        // The property names the data file the stub library reads. It is set before the library is
        // loaded.
        System.setProperty( "smagent.devices", SYMbolClient.dataFile( null, "failing /dev/sdc" ).getPath() );
        UTMDevice.loadAgentLibrary();
    }

    @Test
    public void callReachesTheControllerThroughTheUTMDevice() throws Exception
    {
        RPCClientUTM client = new RPCClientUTM( new UTMDeviceDescriptor( "/dev/sdf" ), SYMbolClient.PROGRAM, 1 );
        ReturnCode returnCode = new ReturnCode();

        // Procedure 30 returns OK through /dev/sdf. The client is closed before the assertion so
        // it is released even if the check fails.
        client.call( 30, new XDRvoid(), returnCode );
        client.close();
        assertEquals( ReturnCode.RETCODE_OK, returnCode.getValue() );
    }

    @Test
    public void callThroughAFailingDeviceThrows() throws Exception
    {
        final RPCClientUTM client = new RPCClientUTM( new UTMDeviceDescriptor( "/dev/sdc" ), SYMbolClient.PROGRAM, 1 );

        // Every buffer read or write on a failing device throws, and the call passes that
        // IOException up.
        assertThrows( IOException.class, () -> client.call( 30, new XDRvoid(), new ReturnCode() ) );
    }
}

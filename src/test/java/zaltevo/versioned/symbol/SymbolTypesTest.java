/*
 * Checks that SYMbol structures survive an XDR encode and decode. Each round trip also re-encodes
 * the decoded copy and compares it byte for byte with the original, so a dropped or reordered
 * field fails even when no assertion reads it. The last test shows that a host-side minihub
 * encodes its parent controller and a drive-side one does not.
 */
package zaltevo.versioned.symbol;

import org.junit.Test;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

import static org.junit.Assert.*;

public class SymbolTypesTest
{
	private static byte[] encode(XDRType value) throws Exception
	{
		XDROutputStream out = new XDROutputStream();
		value.xdrEncode(out);
		return out.getMessage().getBytes();
	}

	/**
	 * Decodes into the given fresh instance and returns it typed, after requiring that its
	 * re-encoding equals the original's bytes.
	 */
	private static <T extends XDRType> T decodeBack(XDRType value, T into) throws Exception
	{
		XDROutputStream out = new XDROutputStream();
		value.xdrEncode(out);
		into.xdrDecode(new XDRInputStream(out.getMessage()));
		assertArrayEquals(encode(value), encode(into));
		return into;
	}

	private static byte[] ref(int last)
	{
		// Tokens from different calls differ only in their last byte, which keeps the low eight
		// bits of last. The fixed first byte keeps every token from being all zeros.
		byte[] token = new byte[SYMbolRef.REF_TOKEN_LENGTH];
		token[0] = 7;
		token[token.length - 1] = (byte)last;
		return token;
	}

	@Test
	public void metadataVolumeDecodesBack() throws Exception
	{
		MetadataVolume volume = new MetadataVolume();
		volume.getMetadataVolRef().setRefToken(ref(1));
		volume.getMetadataVolType().setValue(MetadataVolType.REMOTE_MIRROR);
		volume.getAssociatedVolume().setRefToken(ref(2));
		volume.getPreferredManager().setRefToken(ref(3));
		// The boolean and the four reserved bytes come last, so a fault in earlier fields would
		// shift them and show up here.
		volume.setOffline(true);
		volume.setReserved1(new byte[] { 1, 2, 3, 4 });

		MetadataVolume decoded = decodeBack(volume, new MetadataVolume());
		assertArrayEquals(ref(1), decoded.getMetadataVolRef().getRefToken());
		assertEquals(MetadataVolType.REMOTE_MIRROR, decoded.getMetadataVolType().getValue());
		assertArrayEquals(ref(2), decoded.getAssociatedVolume().getRefToken());
		assertArrayEquals(ref(3), decoded.getPreferredManager().getRefToken());
		assertTrue(decoded.getOffline());
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, decoded.getReserved1());
	}

	@Test
	public void minihubInfoDecodesBack() throws Exception
	{
		MinihubInfo info = new MinihubInfo();
		PortInfo[] ports = { new PortInfo(), new PortInfo() };
		ports[0].setPortNumber(1);
		ports[1].setPortNumber(2);
		ports[1].setBypassed(true);
		info.getPortInfo().setPorts(ports);
		// Host-side type, so the parent controller set next is encoded too (see the last test).
		info.getMinihubData().getMinihubType().setValue(MinihubType.MINIHUB_TYPE_HOSTSIDE);
		info.getMinihubData().getParentController().setRefToken(ref(9));
		info.getMinihubSpeed().setValue(MinihubSpeed.MHM_2_GIG);
		info.setChannel(3);
		info.setVendorName("Zaltevo");
		info.setPartNumber("MH-2");
		info.setSerialNumber("S1");
		info.setFruType("minihub");
		info.setManufacturerDate(1234567890123L);
		// Three reserved bytes, not a multiple of four, must still decode back to exactly three
		// bytes.
		info.setReserved(new byte[] { 9, 8, 7 });

		MinihubInfo decoded = decodeBack(info, new MinihubInfo());
		assertEquals(2, decoded.getPortInfo().getPorts().length);
		assertEquals(2, decoded.getPortInfo().getPorts()[1].getPortNumber());
		assertTrue(decoded.getPortInfo().getPorts()[1].getBypassed());
		assertArrayEquals(ref(9), decoded.getMinihubData().getParentController().getRefToken());
		assertEquals(MinihubSpeed.MHM_2_GIG, decoded.getMinihubSpeed().getValue());
		assertEquals(3, decoded.getChannel());
		assertEquals("Zaltevo", decoded.getVendorName());
		assertEquals("minihub", decoded.getFruType());
		assertEquals(1234567890123L, decoded.getManufacturerDate());
		assertArrayEquals(new byte[] { 9, 8, 7 }, decoded.getReserved());
	}

	@Test
	public void melEntryListDecodesBack() throws Exception
	{
		MelEntry[] events = { new MelEntry(), new MelEntry() };
		events[0].setSequenceNumber(41);
		events[1].setSequenceNumber(42);
		// Only the second event gets a timestamp and event type, so the check also shows the list
		// keeps its order.
		events[1].setTimeStamp(1700000000L);
		events[1].setEventType(0x2001);
		MelEntryList list = new MelEntryList();
		list.setEvents(events);

		MelEntry[] decoded = decodeBack(list, new MelEntryList()).getEvents();
		assertEquals(2, decoded.length);
		assertEquals(41, decoded[0].getSequenceNumber());
		assertEquals(42, decoded[1].getSequenceNumber());
		assertEquals(1700000000L, decoded[1].getTimeStamp());
		assertEquals(0x2001, decoded[1].getEventType());
	}

	@Test
	public void onlyHostSideMinihubsCarryTheirController() throws Exception
	{
		MinihubTypeData data = new MinihubTypeData();
		data.getParentController().setRefToken(ref(5));

		data.getMinihubType().setValue(MinihubType.MINIHUB_TYPE_HOSTSIDE);
		// The host-side encoding is the 4-byte type followed by the whole reference token.
		// Drive-side is the type alone, so the controller set above is not written.
		assertEquals(4 + SYMbolRef.REF_TOKEN_LENGTH, encode(data).length);
		data.getMinihubType().setValue(MinihubType.MINIHUB_TYPE_DRIVESIDE);
		assertEquals(4, encode(data).length);
	}
}

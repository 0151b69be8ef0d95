/*
 * Gathers data on one minihub: its type with an optional parent controller, a speed code, channel,
 * port info list, vendor, part, serial and FRU strings, a manufacture date as a long, and two
 * reserved byte blocks. Decode and encode walk the fields in the same order, delegating nested
 * types and putting strings, numbers and opaque data directly on the stream; both sides must keep
 * this order.
 */
package zaltevo.versioned.symbol;

import zaltevo.versioned.jrpc.RPCError;
import zaltevo.versioned.jrpc.XDRInputStream;
import zaltevo.versioned.jrpc.XDROutputStream;
import zaltevo.versioned.jrpc.XDRType;

public class MinihubInfo
	implements XDRType, SYMbolAPIConstants
{

	private MinihubTypeData minihubData;
	private MinihubSpeed minihubSpeed;
	private int channel;
	private PortInfoList portInfo;
	private String vendorName;
	private String partNumber;
	private String serialNumber;
	private String fruType;
	private long manufacturerDate;
	/**
	 * A fixed block of 12 bytes on the wire.
	 */
	private byte[] reserved1;
	/**
	 * Variable-length block; XDR carries its length along with the bytes, so its size can differ
	 * between messages.
	 */
	private byte[] reserved;

	public MinihubInfo()
	{
		// Only nested objects are created; the strings and both reserved arrays start as null
		// until set or decoded.
		minihubData = new MinihubTypeData();
		minihubSpeed = new MinihubSpeed();
		portInfo = new PortInfoList();
	}

	public MinihubInfo(MinihubInfo that)
	{
		// Shallow copy: nested objects and arrays are shared with that, while the shared strings
		// are immutable.
		this.minihubData = that.minihubData;
		this.minihubSpeed = that.minihubSpeed;
		this.channel = that.channel;
		this.portInfo = that.portInfo;
		this.vendorName = that.vendorName;
		this.partNumber = that.partNumber;
		this.serialNumber = that.serialNumber;
		this.fruType = that.fruType;
		this.manufacturerDate = that.manufacturerDate;
		this.reserved1 = that.reserved1;
		this.reserved = that.reserved;
	}

	public int getChannel()
	{
		return channel;
	}

	public String getFruType()
	{
		return fruType;
	}

	public long getManufacturerDate()
	{
		return manufacturerDate;
	}

	public MinihubTypeData getMinihubData()
	{
		return minihubData;
	}

	public MinihubSpeed getMinihubSpeed()
	{
		return minihubSpeed;
	}

	public String getPartNumber()
	{
		return partNumber;
	}

	public PortInfoList getPortInfo()
	{
		return portInfo;
	}

	public byte[] getReserved()
	{
		return reserved;
	}

	public byte[] getReserved1()
	{
		return reserved1;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public String getVendorName()
	{
		return vendorName;
	}

	public void setChannel(int channel)
	{
		this.channel = channel;
	}

	public void setFruType(String fruType)
	{
		this.fruType = fruType;
	}

	public void setManufacturerDate(long manufacturerDate)
	{
		this.manufacturerDate = manufacturerDate;
	}

	public void setMinihubData(MinihubTypeData minihubData)
	{
		this.minihubData = minihubData;
	}

	public void setMinihubSpeed(MinihubSpeed minihubSpeed)
	{
		this.minihubSpeed = minihubSpeed;
	}

	public void setPartNumber(String partNumber)
	{
		this.partNumber = partNumber;
	}

	public void setPortInfo(PortInfoList portInfo)
	{
		this.portInfo = portInfo;
	}

	public void setReserved(byte[] reserved)
	{
		this.reserved = reserved;
	}

	public void setReserved1(byte[] reserved1)
	{
		this.reserved1 = reserved1;
	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public void setVendorName(String vendorName)
	{
		this.vendorName = vendorName;
	}

	public void xdrDecode(XDRInputStream xin)
		throws RPCError
	{
		// minihubData varies in length with its type code, since a parent controller follows only
		// for host-side, so every later field is located only by decoding it in full first.
		minihubData.xdrDecode(xin);
		minihubSpeed.xdrDecode(xin);
		channel = xin.getInt();
		portInfo.xdrDecode(xin);
		vendorName = xin.getString();
		partNumber = xin.getString();
		serialNumber = xin.getString();
		fruType = xin.getString();
		manufacturerDate = xin.getLong();
		// The 12 here must match the 12 in xdrEncode; reserved1 sits just before the variable
		// block, so a wrong size would misread that block's length prefix.
		reserved1 = xin.getFixedOpaque(12);
		reserved = xin.getVariableOpaque();
	}

	public void xdrEncode(XDROutputStream xout)
		throws RPCError
	{
		minihubData.xdrEncode(xout);
		minihubSpeed.xdrEncode(xout);
		xout.putInt(channel);
		portInfo.xdrEncode(xout);
		xout.putString(vendorName);
		xout.putString(partNumber);
		xout.putString(serialNumber);
		xout.putString(fruType);
		xout.putLong(manufacturerDate);
		xout.putFixedOpaque(reserved1, 12);
		xout.putVariableOpaque(reserved);
	}
}

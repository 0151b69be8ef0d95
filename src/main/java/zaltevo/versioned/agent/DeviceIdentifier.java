package zaltevo.versioned.agent;

import zaltevo.trace.Trace;
import zaltevo.versioned.symbol.UnicodeTranslator;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

/**
 * main() driver
 */
public class DeviceIdentifier
{
  // Start standard inquiry constants
  public static final int STD_INQUIRY = 0x12;
  public static final int STD_INQUIRY_LENGTH = 0x24;

  // Start S4 Vital Product Data constants
  public static final int HW_VERSION_VPD_PAGE = 0xC0;
  public static final int HW_VERSION_VPD_PAGE_LENGTH = 0x9e; 
  public static final int FW_VERSION_VPD_PAGE = 0xC1;
  /**
   * The 6-byte INQUIRY CDB carries the allocation length in byte 4, one byte wide, so 0xff is the
   * largest page that can be requested.
   */
  public static final int FW_VERSION_VPD_PAGE_LENGTH = 0xff;
  public static final int SW_VERSION_VPD_PAGE = 0xC2;
  public static final int SW_VERSION_VPD_PAGE_LENGTH = 0xff;
  public static final int VAC_VPD_PAGE = 0xC9;
  public static final int VAC_VPD_PAGE_LENGTH = 0x2f;
  
  //Start Samuari VPD
  public static final int SBS_VPD_PAGE = 0xC4;
  public static final int SBS_VPD_PAGE_LENGTH = 0x1f;

  //Start Extended Device ID VPD Page
  public static final int EXTENDED_ID_PAGE = 0xC8;
  public static final int EXTENDED_ID_PAGE_LENGTH = 0xff;

  /**
   * Set in CDB byte 1, this asks for the vital product data page named in byte 2 instead of
   * standard inquiry data.
   */
  public static final int EVPD_ON = 1;
  public static final int MAX_LUN_SUPPORTED = 31;
  
  public static final int OWNEDLUN_OFFSET = (0 * 4);
  
  public static final int PRODUCTID_OFFSET = 16;
  /**
   * Fifteen bytes, the same length as UNIVERSALXPORT, so equals() can match it.
   */
  public static final int PRODUCTID_LENGTH = 15;
  
  public static final int SLOT_ID_OFFSET = 28;              	// located in SBS VPD Page
  
  // Start Product Rev Level information.  
  // Only the last 3 bytes of the product revision level are compared against the Mojave level
  private static final int PRODUCT_REV_LEVEL_OFFSET = 32;
  private static final int PRODUCT_REV_LEVEL_LENGTH = 4;
  private static final String MOJAVE_REV_LEVEL = "401";

  public static final String UNIVERSALXPORT = "Universal Xport";
  
  // Start HW/FW/SW/VAC version stamps, found at STAMP_OFFSET in each VPD page
  public static final int STAMP_OFFSET = 4;
  public static final int STAMP_LENGTH = 4;
  public static final String S4HWSTAMP = "hwr4";
  public static final String S4FWSTAMP = "fwr4";
  public static final String S4SWSTAMP = "swr4";
  public static final String VACCSTAMP = "vacc";
 
  //Start SBS VPD Page definitions
  public static final int VOLUNIQUEIDLENGTH_OFFSET = 11;
  public static final int VOLUNIQUEID_OFFSET = 3 * 4;             //12;
  
  public static final int VOLUSRLABELLENGTH_OFFSET = 7 * 4;       //28;
  public static final int VOLUSRLABEL_OFFSET = (7 * 4) + 1;       //29;

  public static final int SAUSRLABELLENGTH_OFFSET = 106;
  public static final int SAUSRLABEL_OFFSET = (26 * 4) + 3;       //107;

  //Start Extended Inquiry Identifier Page definitions
  public static final int LUN_OFFSET = 167;    				   	//Offset for the LUN for VD.
  public static final int VOLOWNED_OFFSET = 8;	 			   	//Offset for Volume Ownership
  public static final int VOLOWNED_MASK = 1;	 			   	//Volume Ownership Mask
  public static final int VOLPREFPATHPRIORITY_OFFSET = 9;		//Offset for Volume Preferred Path
  public static final int VOLPREFPATHPRIORITY_MASK = 0xF;		//Volume Preferred Path Mask

  /**
   * Lowercase digits, indexed by nibble value 0..15.
   */
  private static String [] m_HexTable = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", 
    "a", "b", "c", "d", "e", "f"};

  private static final byte CONTROLLER_A_SLOT = 0x31;               //'1' in ascii
  private static final byte CONTROLLER_B_SLOT = 0x32;               //'2' in ascii
  
  //Polling interval and limit (ms) while waiting for the UTM reply
  private static final int SLEEPTIMEINCREMENT = 100;
  private static final int SLEEPTIMEMAX = 2000;
  
  //Path Priority.
  private static final int PREFERRED_PATH = 1;
  /**
   * These match the nibble values read from the VAC page. The negative codes can never equal a
   * masked nibble (0..15).
   */
  private static final int ALT_PATH = 2;
  private static final int UNKNOWN_PATH = -1;
  private static final int PATH_NA = -2;
  
  //Ownership.
  private static final int CLT_OWNED = 1;
  /**
   * CLT_OWNED and CLT_NOT_OWNED come from the ownership bit. The negative codes are only set when
   * the bit is not read.
   */
  private static final int CLT_NOT_OWNED = 0;
  private static final int OWNER_UNKNOWN = -1;
  private static final int OWNER_NA = -2;

  /** The trace object */
  private static Trace m_Trace = Trace.getTrace ();

/**
 *  Translates the 8 bytes starting at startPosition to a long, as if the bytes
 *  were big-endian (the first byte is the most significant one).
 *
 *	@param bytes Array of bytes containing big-endian long
 *	@param startPosition Index of the first of the eight bytes
 *			 		
 *	@return long Value of eight bytes as a long
 */
  private static long bytesToLong(byte [] bytes, int startPosition) {
    // Needs eight readable bytes from startPosition, or it throws. LUN_OFFSET 167 uses bytes
    // 167..174 of the 255-byte extended ID page.
    int bytesLeft = bytes.length - startPosition;
    if (bytesLeft < 8) {
      throw new RuntimeException("DeviceIdentifier.bytesToLong() " +
								 "called with startPosition=" + startPosition +
								 " and a buffer of length " + bytes.length);
    }
    
    long wholeValue = 0x0L;
    int shift = 0;
    // Walks from the last byte back, so the first byte ends up most significant. Bytes 00 00 00 00
    // 00 00 01 02 give 0x0102 = 258.
    for (int pos = startPosition + 7; pos >= startPosition; pos--) {
      wholeValue += (long)(bytes[pos] & 0xFF) << shift;
      shift += 8;
    }

    return wholeValue;
  }

	
	
/**
*  Get the specified Inquiry Data by sending the CDB through the UTM device.
*
*  @param devName Name of the device
*
*  @param cdb The CDB to send
*
*  @param data Bytes passed by reference into which the command writes the returned data.
*
*  @param d The UTM device to talk to
*
*  @param lun The LUN to address
*
*/
  public static void getInquiryDataThruUTM(String devName, byte[] cdb, byte[] data, UTMDevice d, int lun) throws IOException {
    byte [] txBuf = new byte[UTMDevice.BLOCK_SIZE];
    byte [] rxBuf = new byte[UTMDevice.BLOCK_SIZE];
    int execStatus = 0;
    int elapsedTime = 0;
	

    for (int j = 0; j < UTMDevice.BLOCK_SIZE; j++) {
      txBuf[j] =0;
      rxBuf[j] =0;
    }
    
    // First ask the UTM device for a token, then send the SCSI command to that token

    // Zero out the buffer, then write the magic cookie to it
    UTMDevice.setAsciiBytes (UTMDevice.MAGIC_COOKIE, txBuf, 0);

    // Get the transmit token for this thread
    int myTransmitToken = UTMDevice.generateHostTag();

    // Write this transmit token to the buffer
    UTMDevice.intTo4Bytes(myTransmitToken, txBuf, UTMDevice.HOST_TAG_OFFSET);

    // Set the function in the buffer
    UTMDevice.setAsciiBytes(UTMDevice.TOKEN_FUNCTION, txBuf, UTMDevice.FUNCTION_OFFSET);

    // Write the transmit buffer to the device
    d.write (UTMDevice.TOKEN_REQUEST_ID, txBuf, 1);

    // Sleep for 10 milliseconds, then read from the device
    try
    {
      Thread.sleep (10);
    }
    catch (Exception e)
    {
    }
    // The token for the real command comes back in the data field of this reply. Its status is not
    // checked before the token is used below.
    d.read (UTMDevice.TOKEN_REQUEST_ID, rxBuf, 1);

    // Strip out the token and status fields
    int status = UTMDevice.bytesToInt(rxBuf, UTMDevice.STATUS_OFFSET);
    int token = UTMDevice.bytesToInt(rxBuf, UTMDevice.DATA_OFFSET);

    txBuf = new byte[UTMDevice.BLOCK_SIZE];
    rxBuf = new byte[UTMDevice.BLOCK_SIZE];

    for (int j = 0; j < UTMDevice.BLOCK_SIZE; j++) {
      txBuf[j] =0;
      rxBuf[j] =0;
    }
    
    // Zero out the buffer, then write the magic cookie to it
    UTMDevice.setAsciiBytes (UTMDevice.MAGIC_COOKIE, txBuf, 0);

    // Get the transmit token for this thread
    myTransmitToken = UTMDevice.generateHostTag();

    // Write this transmit token, the CDB and the LUN to the buffer
    UTMDevice.intTo4Bytes(myTransmitToken,            txBuf, UTMDevice.HOST_TAG_OFFSET);

    // Only the first six CDB bytes are sent, so cdb must hold at least six bytes. Every CDB built
    // in this class is a 6-byte INQUIRY.
    txBuf[UTMDevice.CDB_OFFSET] = cdb[0];
    txBuf[UTMDevice.CDB_OFFSET + 1] = cdb[1];
    txBuf[UTMDevice.CDB_OFFSET + 2] = cdb[2];
    txBuf[UTMDevice.CDB_OFFSET + 3] = cdb[3];
    txBuf[UTMDevice.CDB_OFFSET + 4] = cdb[4];
    txBuf[UTMDevice.CDB_OFFSET + 5] = cdb[5];
    UTMDevice.intTo4Bytes(lun, txBuf, UTMDevice.LUN_OFFSET);
	

	// Write the transmit buffer to the device
	Trace.startGroup(3);
	Trace.printf(3, "UTMDevice: Issuing the write command to token 0x%x",
			token);
    Trace.printBuffer(3, "", txBuf); 
    Trace.endGroup(3);
    // The command goes to the token the device just returned, not to TOKEN_REQUEST_ID.
    d.write(token, txBuf, 1);

    // Sleep for 40 milliseconds, then read from the device
    try
    {
      Thread.sleep (40);
    }
    catch (Exception e)
    {
    }

    while ( true )
	{
	  d.read (token, rxBuf, 1);
	  
	  // Strip out the token and status fields
	  execStatus = UTMDevice.bytesToInt(rxBuf, UTMDevice.SCSI_STATUS_OFFSET);
	  status = UTMDevice.bytesToInt(rxBuf, UTMDevice.STATUS_OFFSET);
	  
	  if ( status == 0 )
	  {
		break;
	  }
	  
	  // Throws only once elapsedTime exceeds SLEEPTIMEMAX, so up to 22 reads are made: after the
	  // 40 ms wait, 21 more sleeps of 100 ms, about 2140 ms in all. Reaching status 0 ends the
	  // wait before the SCSI status is looked at.
	  if ( elapsedTime > SLEEPTIMEMAX )
	  {
		  throw new IOException ("DeviceIdentifier scsiStatus and UTMStatus is " + execStatus + status);
	  }
	  
	  elapsedTime += SLEEPTIMEINCREMENT; 
	  
	  try {
		  Thread.sleep (SLEEPTIMEINCREMENT);
	  } catch (Exception e) {
	  
	  }
	}
	
	// A UTM status of 0 only means the reply arrived; a nonzero SCSI status in that reply still
	// fails the inquiry.
	if ( execStatus != 0 ) {
	  throw new IOException ("DeviceIdentifier scsiStatus and UTMStatus is " + execStatus + status);
	}

	Trace.startGroup(3);
	Trace.printf(3, "UTMDevice: Issued the read command to token 0x%x",
			token);
    Trace.printBuffer(3, "", rxBuf);
    Trace.endGroup(3);

    // Grab the Inquiry data from the receive buffer
    for (int i = 0; i < data.length; i++)
    {
      // Copies data.length bytes starting at DATA_OFFSET, so DATA_OFFSET plus the page length must
      // stay within BLOCK_SIZE. The largest page used here is 0xff bytes.
      data[i] = rxBuf[i + UTMDevice.DATA_OFFSET];
    }

    return;

  }

/**
*  The driver that iterates all available disk devices, sends the 0x12 INQUIRY, and
*  parses the returned inquiry data, displaying the relevant info.
*/
  public static void main(String[] args)
  {
   /**
    *  Get a list of all available disks on the system, display the header, then
    *  retrieve the info
    */
    String [] devNames = null;
    String clientName = null;
    int numDevices = 0;
    int lun = 0;
    UTMDevice u = null;
    boolean useNativeLib = true;
    boolean findOutOfBand = true;

 	clientName = AgentResource.getString("SMDEVICES");
 	clientName = clientName + VersionStamp.getVersion();
 	clientName += '\n';
 
 	clientName += AgentResource.getString("BUILT");
 	clientName += VersionStamp.getBuildTime();
 	clientName += '\n';
 	clientName += AgentResource.getString("COPYRIGHT");

    AgentServer.displayMessage (0, clientName + '\n');
    parseArgs(args);
    try
    {
      // Load Agent library needed for the Native Disk Functions
      UTMDevice.loadAgentLibrary();
      devNames = UTMDevice.nativeGetAllDiskDevices ();
    }
    catch (IOException e)
    {
      // Nowhere to send error message if SnmpAgent did not
      // load properly, so just exit
      AgentServer.outputAllMessages ();
      // Nothing can be listed without the native library, so the process ends after the queued
      // messages are output.
      System.exit (1);
    }

    // Search each device in turn, extracting the relevant info
    for (int i = 0; i < devNames.length; i++)
    {
      try
      {
        u = new UTMDevice(devNames[i], findOutOfBand);
      }
      catch (IOException e)
      {
		
        // The disk did not open, for whatever reason, skip to next disk
        continue;
      }

      // Do a standard inquiry, so we can check that this disk is what we think it is
      byte[] stdInqCdb = new byte[6];
      byte[] inquiryData = new byte[STD_INQUIRY_LENGTH];

      stdInqCdb[0] = (byte)STD_INQUIRY;
      stdInqCdb[4] = (byte)STD_INQUIRY_LENGTH;

      try
      {
        // The inquiry checks whether native inquiries work. Its data is not used, and lun stays 0
        // for every device.
        u.doSCSIInquiry(stdInqCdb, inquiryData, lun);
      }
      catch (IOException e)
      {
        // This LUN is (probably) not supported, skip to next one
        u.close();
        continue;
      }
      catch (NoSuchAlgorithmException e)
      {
        // Native inquiry is not available, go through UTM from now on
        useNativeLib = false;
      }

      // Make sure this device is what we think it is !!!
      boolean foundOutOfBand = false;
      // Once one device reports NoSuchAlgorithmException, useNativeLib stays false and every later
      // device goes through UTM.
      if(useNativeLib == false)
        foundOutOfBand = performInquiryThruUTM(u, devNames[i]);
      else
        foundOutOfBand = performNativeInquiry(u, devNames[i]);

	  if ( foundOutOfBand == true )
	  {
		numDevices++;
	  }
    }

    // Exits 1 when no device was counted and 0 otherwise. Queued messages are output before a
    // normal exit.
    if ( numDevices == 0 )
	{
	  // Oops, no devices found !!!
  	  AgentServer.displayMessage (0, AgentResource.getString ("NO_DEVICES_FOUND"));
      System.exit (1);
	}

    // Process has completed successfully
	AgentServer.outputAllMessages ();
    System.exit(0);
  }


/**
 *  Parses arguments.
 *
 *  @param args The command line arguments.
 */
  static void parseArgs(String [] args) {
 	String sessionId = "";
 	boolean fullTrace = false;
 	boolean traceFound = false;

 	if (args == null) {
 		return;
 	}
 	
 	// -t or +t enables trace component 2; -d or +d also enables component 3. Any other argument
 	// becomes the session id, and the last one wins.
 	for (int i = 0; i < args.length; i++) {
 		if (args[i].equals("-t") || args[i].equals("+t")) {
 			traceFound = true;
 		} else if (args[i].equals("-d") || args[i].equals("+d")){
 			fullTrace = true;
 			traceFound = true;		
 		}
 		else {
 			sessionId = args[i];
 		}
 	}
 
 	if (traceFound == true)	{
 		int [] components;
 		if (fullTrace == true) {
 			components = new int [2];
 			components[1] = 3;
 		} else {
 			components = new int [1];
 		}

 		components[0] = 2;
	
 		try {
			m_Trace.enableComponents(components, sessionId);
		} catch (java.io.IOException e) {
			AgentServer.outputAllMessages ();
			e.printStackTrace();
			// Tracing could not be enabled, so queued messages are output and the process exits
			// with -1.
			System.exit(-1);
		}
	} else if (sessionId != "") {
		AgentServer.appendMessage(0, 
		AgentResource.getString("WARNING_TRACE_NOT_ENABLED"));
	}
 }
 
/**
*  Lists the volumes behind a UTM device, querying each LUN through the UTM token interface.
*
*  @returns false if this is not a UTM device, true otherwise
*
*/
  private static boolean performInquiryThruUTM(UTMDevice u, String curDevName) {
    byte controllerSlotNumber = 0;
    boolean slotIdRead = false;

    // Check that this is truly a UTM device
    byte [] detailedVPDInquiryBuf = new byte [512];
    try
    {
      // Fills detailedVPDInquiryBuf, but only the true/false answer is used. Returning false
      // closes u, as main expects.
      boolean isUTM = UTMDevice.isUTMDevice(curDevName, detailedVPDInquiryBuf);
      if (isUTM != true)
      {
		u.close();		
        return false;
      }
    }
    catch (IOException e)
    {
		u.close();		
		return false;
    }

    // LUNs 0 through MAX_LUN_SUPPORTED inclusive, 32 in all. A failing inquiry skips only that
    // LUN.
    for (int myLun = 0; myLun <= MAX_LUN_SUPPORTED; myLun++)
    {
      boolean isUTM = false;
      int pathPriority;
      int ownerStatus;
      String saLabel;
      String volLabel;
      long llun;
      String volUniqueIDString;

      try
      {
        // Now do a standard inquiry
        byte[] stdInqCdb = new byte[6];
        byte[] stdInqDataBuf = new byte[STD_INQUIRY_LENGTH];

        stdInqCdb[0] = (byte)STD_INQUIRY;
        stdInqCdb[4] = (byte)STD_INQUIRY_LENGTH;
        getInquiryDataThruUTM(curDevName, stdInqCdb, stdInqDataBuf, u, myLun);

        // Skip LUNs whose first inquiry byte is not zero
        if (stdInqDataBuf[0] != 0)
        {
          continue;
        }

        String productID = new String(stdInqDataBuf, PRODUCTID_OFFSET, PRODUCTID_LENGTH);
        // Skips the first byte of the 4-byte revision field: bytes 33..35 of the standard inquiry
        // data.
        String productRevLevelSection = new String(stdInqDataBuf, PRODUCT_REV_LEVEL_OFFSET + 1,
                                                   PRODUCT_REV_LEVEL_LENGTH - 1);

        // Now do a 0xC0 specific VPD inquiry
        byte[] vpdInqCdb2 = new byte[6];
        byte inqDataBuf2 [] = new byte[HW_VERSION_VPD_PAGE_LENGTH];

        vpdInqCdb2[0] = (byte)STD_INQUIRY;
        vpdInqCdb2[1] = (byte)EVPD_ON;
        vpdInqCdb2[2] = (byte)HW_VERSION_VPD_PAGE;
        vpdInqCdb2[4] = (byte)HW_VERSION_VPD_PAGE_LENGTH;
        getInquiryDataThruUTM(curDevName, vpdInqCdb2, inqDataBuf2, u, myLun);
        // Make sure this is a S4 LUN
        String stamp = new String(inqDataBuf2, STAMP_OFFSET, STAMP_LENGTH);
        // The HW, FW and SW stamps must all match, in that order, before the LUN is listed; any
        // mismatch skips it.
        if (stamp.equals(S4HWSTAMP) != true)
        {
          // This is not what we think it is, skip
          continue;
        }

        // Now do a 0xC1 specific VPD inquiry
        byte[] vpdInqCdb3 = new byte[6];
        byte inqDataBuf3 [] = new byte[FW_VERSION_VPD_PAGE_LENGTH];
        vpdInqCdb3[0] = (byte)STD_INQUIRY;
        vpdInqCdb3[1] = (byte)EVPD_ON;
        vpdInqCdb3[2] = (byte)FW_VERSION_VPD_PAGE;
        vpdInqCdb3[4] = (byte)FW_VERSION_VPD_PAGE_LENGTH;
        getInquiryDataThruUTM(curDevName, vpdInqCdb3, inqDataBuf3, u, myLun);
        // Make sure this is a S4 LUN
        stamp = new String(inqDataBuf3, STAMP_OFFSET, STAMP_LENGTH);
        if (stamp.equals(S4FWSTAMP) != true)
        {
          // This is not what we think it is, skip
          continue;
        }

        // Now do a 0xC2 specific VPD inquiry
        byte[] vpdInqCdb4 = new byte[6];
        byte inqDataBuf4 [] = new byte[SW_VERSION_VPD_PAGE_LENGTH];
        vpdInqCdb4[0] = (byte)STD_INQUIRY;
        vpdInqCdb4[1] = (byte)EVPD_ON;
        vpdInqCdb4[2] = (byte)SW_VERSION_VPD_PAGE;
        vpdInqCdb4[4] = (byte)SW_VERSION_VPD_PAGE_LENGTH;
        getInquiryDataThruUTM(curDevName, vpdInqCdb4, inqDataBuf4, u, myLun);
        // Make sure this is a S4 LUN
        stamp = new String(inqDataBuf4, STAMP_OFFSET, STAMP_LENGTH);
        if (stamp.equals(S4SWSTAMP) != true)
        {
          // This is not what we think it is, skip
          continue;
        }

        // This is a string comparison of the last three revision characters against "401",
        // character by character. "402" and "410" pass, "399" does not. Only these revisions read
        // the VAC page; all others report ownership and path as unknown.
        if (productRevLevelSection.compareTo(MOJAVE_REV_LEVEL) >= 0)
        {
          byte[] vpdInqCdbA = new byte[6];
          byte inqDataBufA [] = new byte[VAC_VPD_PAGE_LENGTH];

          vpdInqCdbA[0] = (byte)STD_INQUIRY;
          vpdInqCdbA[1] = (byte)EVPD_ON;
          vpdInqCdbA[2] = (byte)VAC_VPD_PAGE;
          vpdInqCdbA[4] = (byte)VAC_VPD_PAGE_LENGTH;
          getInquiryDataThruUTM(curDevName, vpdInqCdbA, inqDataBufA, u, myLun);

          // Make sure this is a 401 or later LUN !!!
          stamp = new String(inqDataBufA, STAMP_OFFSET, STAMP_LENGTH);
          if (stamp.equals(VACCSTAMP) != true)
          {
            // This is not a new enough FW version
            ownerStatus = OWNER_UNKNOWN;
            pathPriority = UNKNOWN_PATH;
          }
          // FW version is new enough to have these fields populated, process them
          else
          {
            // Ownership is bit 0 of byte 8 and path priority the low nibble of byte 9. A nibble
            // other than 1 or 2 prints an empty path column.
            ownerStatus = ((inqDataBufA[VOLOWNED_OFFSET] & VOLOWNED_MASK) == 1)?CLT_OWNED:CLT_NOT_OWNED;
            pathPriority = inqDataBufA[VOLPREFPATHPRIORITY_OFFSET] & VOLPREFPATHPRIORITY_MASK;
          }
        }
        else
        {
          ownerStatus = OWNER_UNKNOWN;
          pathPriority = UNKNOWN_PATH;
        }

        // Now read the extended device ID page
        byte[] vpdInqCdb = new byte[6];
        byte [] vpdVolData = new byte[EXTENDED_ID_PAGE_LENGTH];
        vpdInqCdb[0] = (byte)STD_INQUIRY;
        vpdInqCdb[1] = (byte)EVPD_ON;
        vpdInqCdb[2] = (byte)EXTENDED_ID_PAGE;
        vpdInqCdb[4] = (byte)EXTENDED_ID_PAGE_LENGTH;
        getInquiryDataThruUTM(curDevName, vpdInqCdb, vpdVolData, u, myLun);

        // Get length of SALabel
        byte saLabelLength = vpdVolData[SAUSRLABELLENGTH_OFFSET];

        // Grab saLabel
        byte [] saLabelBuffer = new byte[saLabelLength];
        for (int j=0; j<saLabelLength; j++)
          saLabelBuffer[j] = vpdVolData[SAUSRLABEL_OFFSET+j];
        saLabel = UnicodeTranslator.getString(saLabelBuffer).trim();

        // check product id; if it's not UTM, then get the volumelabel
        if (!productID.equals(UNIVERSALXPORT))
        {
          byte volLabelLength = vpdVolData[VOLUSRLABELLENGTH_OFFSET];

          byte [] volLabelBuffer = new byte[volLabelLength];
          for (int j=0; j<volLabelLength; j++)
            volLabelBuffer[j] = vpdVolData[VOLUSRLABEL_OFFSET+j];
          volLabel = UnicodeTranslator.getString(volLabelBuffer).trim();
        }
        else
        {
          volLabel = AgentResource.getString("UTM_LUN_NAME");
          ownerStatus = OWNER_NA;
          pathPriority = PATH_NA;
          isUTM = true;
        }

        llun = bytesToLong(vpdVolData, LUN_OFFSET);

        byte volUniqueIDLength = vpdVolData[VOLUNIQUEIDLENGTH_OFFSET];
        byte [] volUniqueID = new byte [volUniqueIDLength];
        boolean hasRealVolume = false;
        for (int j=0; j<volUniqueIDLength; j++)
        {
          volUniqueID[j] = vpdVolData[VOLUNIQUEID_OFFSET+j];
          if (volUniqueID[j] != 0)
          {
            hasRealVolume = true;
          }
        }
        // An all-zero or zero-length unique ID means no volume sits behind this LUN, so no line is
        // printed for it.
        if (hasRealVolume == false)
        {
          continue;
        }
        volUniqueIDString = toHexNoSpaces(volUniqueID);

        // The controller slot is read once per device
        if (slotIdRead == false)
        {
          byte[] slotIdCdb = new byte[6];
          byte [] slotIDVpdData = new byte[SBS_VPD_PAGE_LENGTH];
          slotIdCdb[0] = (byte)STD_INQUIRY;
          slotIdCdb[1] = (byte)EVPD_ON;
          slotIdCdb[2] = (byte)SBS_VPD_PAGE;
          slotIdCdb[4] = (byte)SBS_VPD_PAGE_LENGTH;
          getInquiryDataThruUTM(curDevName, slotIdCdb, slotIDVpdData, u, myLun);
          // The slot character is the byte after SLOT_ID_OFFSET, index 29 of the 31-byte SBS page.
          controllerSlotNumber = slotIDVpdData[SLOT_ID_OFFSET + 1];
          slotIdRead = true;
        }
      }
      catch (IOException e)
      {
        // This LUN is (probably) not supported, skip to next one
        continue;
      }

      Object [] msgArgs = new Object [8];
      String osname = u.getOSNameForLUN(myLun, curDevName, volUniqueIDString);
      // An empty OS name suppresses the line for this LUN, though the LUN was fully read.
      if (osname.length() != 0)
      {
        msgArgs[0] = osname;				// "Device"
        msgArgs[1] = saLabel;				// "Server"
        msgArgs[2] = volLabel;				// "Volume"
        msgArgs[3] = Long.toString(llun);	// "LUN"
        msgArgs[4] = volUniqueIDString;		// "ID"
        if(pathPriority == PREFERRED_PATH)
          msgArgs[5] = AgentResource.getString("SMDEVICES_OUTPUT_PREFERRED_PATH");
        else if (pathPriority == ALT_PATH)
          msgArgs[5] = AgentResource.getString("SMDEVICES_OUTPUT_ALT_PATH");
        else
          msgArgs[5] = "";
        if(isUTM == true)
          msgArgs[6] = "";
        else if(controllerSlotNumber == CONTROLLER_A_SLOT)
          msgArgs[6] = AgentResource.getString("CONTROLLER_A");
        else
          msgArgs[6] = AgentResource.getString("CONTROLLER_B");
        if(ownerStatus == CLT_OWNED)
          msgArgs[7] = AgentResource.getString("OWNED");
        else if (ownerStatus == CLT_NOT_OWNED)
          msgArgs[7] = AgentResource.getString("NOT_OWNED");
        else if (ownerStatus == OWNER_UNKNOWN)
          msgArgs[7] = AgentResource.getString("UNAVAILABLE");
        else
          msgArgs[7] = "";			//OwnerStatus = OWNER_NA, ie in case of UTMLun.
        AgentServer.displayMessage (0, MessageFormat.format(AgentResource.getString("SMDEVICES_OUTPUT"), msgArgs));
      }
    }

  // Clean up buffers and exit
  u.close();
  // Returns true for every UTM device, even if no LUN was printed; main counts it as found.
  return true;
  }

/**
*  Reads the volume information of this device with native inquiries and displays it.
*
*  @returns true if the volume was displayed
*
*/
  private static boolean performNativeInquiry(UTMDevice u, String curDevName) {
    // Only LUN 0 is queried here; the output row shows curDevName rather than an OS name.
    int myLun = 0;
    String productID = null;
    String productRevLevelSection = null;
    String saLabel = null;
    String volLabel = null;
    String volUniqueIDString = null;
    String outputFormat = AgentResource.getString("SMDEVICES_OUTPUT");
	int pathPriority = 0;
	int ownerStatus = 0;
	byte controllerSlotNumber = 0;
	boolean isUTM = false;

	long llun = 0x0L;                    // volume #

    try
    {
    // Now do a standard inquiry
    byte[] stdInqCdb = new byte[6];
    byte[] stdInqDataBuf = new byte[STD_INQUIRY_LENGTH];

    stdInqCdb[0] = (byte)STD_INQUIRY;
    stdInqCdb[4] = (byte)STD_INQUIRY_LENGTH;
    u.doSCSIInquiry(stdInqCdb, stdInqDataBuf, myLun);

    // Now do a productID request
    productID = new String(stdInqDataBuf, PRODUCTID_OFFSET, PRODUCTID_LENGTH);
	
    // Now do the Prod rev level
    productRevLevelSection = new String(stdInqDataBuf, PRODUCT_REV_LEVEL_OFFSET + 1,
                                        PRODUCT_REV_LEVEL_LENGTH - 1);

    // Now do a 0xC0 specific VPD inquiry
    byte[] vpdInqCdb2 = new byte[6];
    byte inqDataBuf2 [] = new byte[HW_VERSION_VPD_PAGE_LENGTH];

    vpdInqCdb2[0] = (byte)STD_INQUIRY;
    vpdInqCdb2[1] = (byte)EVPD_ON;
    vpdInqCdb2[2] = (byte)HW_VERSION_VPD_PAGE;
    vpdInqCdb2[4] = (byte)HW_VERSION_VPD_PAGE_LENGTH;
    u.doSCSIInquiry(vpdInqCdb2, inqDataBuf2, myLun);

    // Make sure this is a S4 LUN
    String stamp = new String(inqDataBuf2, STAMP_OFFSET, STAMP_LENGTH);
    if (stamp.equals(S4HWSTAMP) != true)
    {
      // This is not what we think it is, skip
      u.close();
      // Every path that returns false closes u first, and so does the path that returns true.
      return false;
    }

    // Now do a 0xC1 specific VPD inquiry
    byte[] vpdInqCdb3 = new byte[6];
    byte inqDataBuf3 [] = new byte[FW_VERSION_VPD_PAGE_LENGTH];

    vpdInqCdb3[0] = (byte)STD_INQUIRY;
    vpdInqCdb3[1] = (byte)EVPD_ON;
    vpdInqCdb3[2] = (byte)FW_VERSION_VPD_PAGE;
    vpdInqCdb3[4] = (byte)FW_VERSION_VPD_PAGE_LENGTH;
    u.doSCSIInquiry(vpdInqCdb3, inqDataBuf3, myLun);

    // Make sure this is a S4 LUN
    stamp = new String(inqDataBuf3, STAMP_OFFSET, STAMP_LENGTH);
    if (stamp.equals(S4FWSTAMP) != true)
    {
      // This is not what we think it is, skip
      u.close();
      return false;
    }

    // Now do a 0xC2 specific VPD inquiry
    byte[] vpdInqCdb4 = new byte[6];
    byte inqDataBuf4 [] = new byte[SW_VERSION_VPD_PAGE_LENGTH];

    vpdInqCdb4[0] = (byte)STD_INQUIRY;
    vpdInqCdb4[1] = (byte)EVPD_ON;
    vpdInqCdb4[2] = (byte)SW_VERSION_VPD_PAGE;
    vpdInqCdb4[4] = (byte)SW_VERSION_VPD_PAGE_LENGTH;
    u.doSCSIInquiry(vpdInqCdb4, inqDataBuf4, myLun);

    // Make sure this is a S4 LUN
    stamp = new String(inqDataBuf4, STAMP_OFFSET, STAMP_LENGTH);
    if (stamp.equals(S4SWSTAMP) != true)
    {
      // This is not what we think it is, skip
      u.close();
      return false;
    }

    byte[] vpdInqCdbA = new byte[6];
    byte inqDataBufA [] = new byte[VAC_VPD_PAGE_LENGTH];

    vpdInqCdbA[0] = (byte)STD_INQUIRY;
    vpdInqCdbA[1] = (byte)EVPD_ON;
    vpdInqCdbA[2] = (byte)VAC_VPD_PAGE;
    vpdInqCdbA[4] = (byte)VAC_VPD_PAGE_LENGTH;

    // The VAC CDB is built always but is sent only for revision "401" or later.
    if (productRevLevelSection.compareTo(MOJAVE_REV_LEVEL) >= 0)
    {
      u.doSCSIInquiry(vpdInqCdbA, inqDataBufA, myLun);
      
      // Make sure this is a 401 or later LUN !!!
      stamp = new String(inqDataBufA, STAMP_OFFSET, STAMP_LENGTH);
      if (stamp.equals(VACCSTAMP) != true)
       {
        // This is not a new enough FW version
         ownerStatus = OWNER_UNKNOWN;
         pathPriority = UNKNOWN_PATH;
       }
      // FW version is new enough to have these fields populated, process them
      else 
      {
        ownerStatus = ((inqDataBufA[VOLOWNED_OFFSET] & VOLOWNED_MASK) == 1)?CLT_OWNED:CLT_NOT_OWNED;
        pathPriority = inqDataBufA[VOLPREFPATHPRIORITY_OFFSET] & VOLPREFPATHPRIORITY_MASK;
      }
    } 
    else
    {
       ownerStatus = OWNER_UNKNOWN;
       pathPriority = UNKNOWN_PATH;
    } 

    // Now read the extended device ID page
    byte[] vpdInqCdb = new byte[6];
    byte [] vpdVolData = new byte[EXTENDED_ID_PAGE_LENGTH];
    vpdInqCdb[0] = (byte)STD_INQUIRY;
    vpdInqCdb[1] = (byte)EVPD_ON;
    vpdInqCdb[2] = (byte)EXTENDED_ID_PAGE;
    vpdInqCdb[4] = (byte)EXTENDED_ID_PAGE_LENGTH;
    u.doSCSIInquiry(vpdInqCdb, vpdVolData, myLun);

    // Get length of SALabel
    byte saLabelLength = vpdVolData[SAUSRLABELLENGTH_OFFSET];

    // Grab saLabel
    byte [] saLabelBuffer = new byte[saLabelLength];
    for (int j=0; j<saLabelLength; j++)
      saLabelBuffer[j] = vpdVolData[SAUSRLABEL_OFFSET+j];
    // Translate the UTF8 label
    saLabel = UnicodeTranslator.getString(saLabelBuffer);
    saLabel = saLabel.trim();

    // check product id; if it's not UTM, then get the volumelabel
    if (!productID.equals(UNIVERSALXPORT))
    {
      // Get length of VOLLabel
      byte volLabelLength = vpdVolData[VOLUSRLABELLENGTH_OFFSET];

      // Grab volLabel
      byte [] volLabelBuffer = new byte[volLabelLength];
      for (int j=0; j<volLabelLength; j++)
        volLabelBuffer[j] = vpdVolData[VOLUSRLABEL_OFFSET+j];
      // Translate the UTF8 label
      volLabel = UnicodeTranslator.getString(volLabelBuffer);
      volLabel = volLabel.trim();
    }
	else
	{
	  volLabel = AgentResource.getString("UTM_LUN_NAME");
	  ownerStatus = OWNER_NA;
	  pathPriority = PATH_NA;
	  isUTM = true;
	}
	//Do lun
    llun = bytesToLong(vpdVolData, LUN_OFFSET);
	//Do SS-Volume
    byte volUniqueIDLength = vpdVolData[VOLUNIQUEIDLENGTH_OFFSET];
    byte [] volUniqueID = new byte [volUniqueIDLength];
	boolean hasRealVolume = false;
    for (int j=0; j<volUniqueIDLength; j++)
    {
      volUniqueID[j] = vpdVolData[VOLUNIQUEID_OFFSET+j];
	  if (volUniqueID[j] != 0)
	  {
		hasRealVolume = true;
	  }
	}

	  if(hasRealVolume == false)
	  {
	    u.close();
		return false;
	  }
	  volUniqueIDString = toHexNoSpaces(volUniqueID);

	    byte[] slotIdCdb = new byte[6];
	    byte [] slotIDVpdData = new byte[SBS_VPD_PAGE_LENGTH];
	    //Get Controller Slot inquiry data
	    slotIdCdb[0] = (byte)STD_INQUIRY;
	    slotIdCdb[1] = (byte)EVPD_ON;
	    slotIdCdb[2] = (byte)SBS_VPD_PAGE;
	    slotIdCdb[4] = (byte)SBS_VPD_PAGE_LENGTH;
		u.doSCSIInquiry(slotIdCdb, slotIDVpdData, myLun);
	    controllerSlotNumber = slotIDVpdData[SLOT_ID_OFFSET + 1];
    }
    catch (IOException e)
    {
      // This LUN is (probably) not supported, skip to next one
      u.close();
      return false;
    }
    catch (NoSuchAlgorithmException e) {}

	Object [] msgArgs = new Object [8];
	  msgArgs[0] = curDevName;			// "Device"
	  msgArgs[1] = saLabel;				// "Server"
	  msgArgs[2] = volLabel;				// "Volume"
	  msgArgs[3] = Long.toString(llun);	// "LUN"
	  msgArgs[4] = volUniqueIDString;		// "ID"
	  if(pathPriority == PREFERRED_PATH)
	  	msgArgs[5] = AgentResource.getString("SMDEVICES_OUTPUT_PREFERRED_PATH");
	  else if (pathPriority == ALT_PATH)
	  	  msgArgs[5] = AgentResource.getString("SMDEVICES_OUTPUT_ALT_PATH");
	  else // case when we don't get Alt Path (ie when we don't get vac vpdpage 0xc9).
	  	  msgArgs[5] = "";
	  if(isUTM == true)
	  {
		  msgArgs[6] = "";
	  }
	  else if(controllerSlotNumber == CONTROLLER_A_SLOT)
	  	  msgArgs[6] = AgentResource.getString("CONTROLLER_A");
	  else
	  	  msgArgs[6] = AgentResource.getString("CONTROLLER_B");
	  if(ownerStatus == CLT_OWNED)
	  	  msgArgs[7] = AgentResource.getString("OWNED");
	  else if (ownerStatus == CLT_NOT_OWNED)
	  	  msgArgs[7] = AgentResource.getString("NOT_OWNED");
	  else if (ownerStatus == OWNER_UNKNOWN)
	  	  msgArgs[7] = AgentResource.getString("UNAVAILABLE");
	  else
	  	  msgArgs[7] = "";			//OwnerStatus = OWNER_NA, ie in case of UTMLun.
      AgentServer.displayMessage (0, MessageFormat.format(outputFormat, msgArgs));

    // Return if we are successful
    u.close();
    return true;
  }

  public static String toHexNoSpaces(byte [] value) {
	// Two hex digits per byte; an empty array gives "".
	StringBuffer hex = new StringBuffer(2 * value.length + 1);
	for (int i = 0; i < value.length; i++) {
	  // The shift keeps the sign of a negative byte, and the 0xF mask brings the index back to
	  // 0..15. The byte 0xA5 (-91) becomes "a5", high nibble first.
	  short index = (short) ((value[i]>>4) & 0xF);
	  hex.append (m_HexTable[index]);
	  index = (short) (value[i] & 0xF);
	  hex.append (m_HexTable[index]);
	}
	return hex.toString();
  }
}

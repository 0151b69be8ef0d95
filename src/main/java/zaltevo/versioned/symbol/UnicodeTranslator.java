package zaltevo.versioned.symbol;

import java.nio.charset.StandardCharsets;

/**
 * Converts labels stored as UTF-8 bytes into Strings.
 */
public class UnicodeTranslator
{

	/**
	 * Returns the given UTF-8 encoded label as a String.
	 */
	public static String getString(byte[] label)
	{
		return new String(label, StandardCharsets.UTF_8);
	}
}

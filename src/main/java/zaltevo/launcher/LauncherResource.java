package zaltevo.launcher;

import zaltevo.trace.Trace;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
   Class used to fetch internationalized strings from a resource bundle.
 */
public class LauncherResource
{
	/**
	 * Protected constructor; the class is used through its static methods.
	 */
	protected LauncherResource() {}

	/**
	   Resource object containing string resources
	 */
	private static ResourceBundle m_Resource = null;

	/**
	   Base file name for the string resources
	 */
	private static final String RESOURCE_FILE = "LauncherStrings";

	/**
	   Directory information for the given string resources
	 */
	private static final String RESOURCE_DIR = "zaltevo/launcher/";

	/**
	   Loads the given String resource associated with the specified key.

	   @param key     key to the resource string
	   @return        string associated with the specified key or the empty
	                  String
	 */
	public static String getString(String key)
	{
		// Every failure path returns this empty string rather than null, so callers can always
		// format the result.
		String value = "";

		// Load the resource file if it has not already been loaded
		if (m_Resource == null) {
			// The bundle name resolves to "zaltevo/launcher/LauncherStrings".
			String name		= RESOURCE_DIR + RESOURCE_FILE;

			// A failed load leaves m_Resource null, so the load is tried again on every later
			// call.
			try {
				// Load the resource in using the neutral Locale
				m_Resource  = ResourceBundle.getBundle(name, new Locale("",
																		"",
																		""));
			} catch (MissingResourceException e) {
				// The resource didn't load. Trace it and set the resource
				// to null so that getString() knows
				m_Resource	= null;
				Trace.println(2,
							  "getString(): getBundle " +
							  "unable to load resource file " + name);
			}
		}

		// Attempt to get the resource string associated with key
		if (m_Resource == null) {
			// If m_Resource is null, return the empty string
			value = "";
		} else try	{
			value = m_Resource.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is traced at level 2 and yields the empty string.
			value = "";
			Trace.printf(2,
						 "Missing resource exception for key = \"%s\"\n", key);
			Trace.printStackTrace(2, e);
		}
		return value;
	}
}

package zaltevo.logger;

import zaltevo.trace.Trace;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 Class used to fetch internationalized strings from a resource bundle.
 */
public class LoggerResource
{
    /**
     * Protected constructor; the class is used through its static methods.
     */
    protected LoggerResource() {}

    /**
       Static instance of the LoggerResource class used by
       getResourceBundle() to look up resource class files relative to
       this class.
     */
    private static LoggerResource m_LoggerClass     = null;

    /**
       Resource object containing string resources
    */
    private static ResourceBundle m_Resource    = null;

    /**
       Base file name for the character resources
     */
    private static final String RESOURCE_CLASS  = "LoggerStrings";

    /**
       Directory information for the given string resources
     */
    private static final String RESOURCE_DIR    = "zaltevo/logger/";

    /**
       Loads the given character resource associated with the specified key

       @param key     key to the resource string
       @return        first character of the string associated with the
                      specified key or 0 if key does not exist
     */
    public static char getChar(String key)
    {
        // Held as an int and cast on return. Both a missing key and an empty string give character
        // 0.
        int value     = 0;

        if (m_Resource == null) {
            m_Resource = getResourceBundle(RESOURCE_CLASS);
        }

        // Attempt to get the resource string associated with key
        try	{
            // Only the first character of the resource string is used.
            String resourceString  = m_Resource.getString(key);
            if (resourceString.length() > 0) {
                value = resourceString.charAt(0);
            }
        } catch (MissingResourceException e)	{
            Trace.printf(47,
						 "Missing resource exception for " + "key = \"%s\"\n", key);
            Trace.printStackTrace(47, e);
        }

        return (char) value;
    }

    /**
     * Grabs the resource bundle from the given file. Looks at the locale
     * of the current JVM and tries to pick the correct resource file. If
     * the correct resource file cannot be located, it attempts to load the
     * default.
     *
     * Note: the default is always a Java class file named by the base name.
     *
     * @param   baseName            Name of the resource class file that
     * contains the default resource strings.
     * @return                      The resource bundle object, or null if
     * it could not be loaded.
     */
    public static ResourceBundle getResourceBundle(String baseName) {
        // Probes the default locale's names from most to least specific. For example, en_US tries
        // LoggerStrings_en_US.class, then LoggerStrings_en.class, then loads LoggerStrings. The
        // relative names are resolved against this class's package, zaltevo/logger.
        Locale locale;
        String language;
        String theCountry;
        String variant;
        String loadString = "";
        ResourceBundle resource = null;

        // Get language and variant for this place of execution
        locale = Locale.getDefault();
        language = locale.getLanguage();
        theCountry = locale.getCountry();
        variant = locale.getVariant();
        loadString = baseName;

        // The instance is needed only for getClass(), which anchors the relative resource names.
        m_LoggerClass = new LoggerResource();

        // Try to find a resource bundle for the base name language of the
        // currently running locale
        if (language.length() > 0) {
            loadString += "_" + language;
            if (theCountry.length() > 0) {
                loadString += "_" + theCountry;
                if (variant.length() > 0) {
                    loadString += "_" + variant;
                }
            }
        }

        // Try to figure out if we can find a resource file for the current
        // locale. Notice that this logic will result in the following steps,
        // some being optional dependent on the size of the Locale
        // object:
        //
        //      search base_lang_cntry_vari.class
        //      search base_lang_cntry.class
        //      search base_lang.class
        //      fall back to base
        while (true) {
            // The suffix is needed only for the getResource probe and is stripped again after the
            // loop.
            loadString = loadString + ".class";
            Trace.println( 47,
						   "getResourceBundle: Trying to find resource file "
						   + loadString );

            // If we found a resource file for the current locale, display a
            // message and attempt to load the resource
            if (m_LoggerClass.getClass().getResource(loadString) != null) {
              	Trace.println( 47,
							   "getResourceBundle: Found resource file " +
							   loadString + ". Getting resource bundle." );

                break;
            }

            Trace.println( 47,
						   "getResourceBundle: Resource file " +
						   loadString + " was not found" );

            // Chop off the last part of the string dealing with the
            // locale
            int index = loadString.lastIndexOf("_");
            // Drops the last locale part. For example, "LoggerStrings_en_US.class" becomes
            // "LoggerStrings_en".
            loadString = loadString.substring(0, index);

            // If we're back to the base name with nowhere else to go, then
            // load the default resource
            if (loadString.compareTo(baseName) == 0
                || index == -1) {
				Trace.println(47,
							  "getResourceBundle: Unable to find any" +
							  " locale specific " +
							  "resource files. Loading the default.");
                break;
            // Otherwise chop off the locale info and try again
            } else {
                loadString = loadString.substring(0, index);
            }
        }

        // Before we do anything, get rid of the ".class" on the important
        // loadString string
        String temp = loadString;
        // ".class" is still present only when the loop stopped on a file that was found.
        int chopIndex = temp.lastIndexOf(".class");
        if (chopIndex != -1) {
            loadString = temp.substring(0, chopIndex);
        }

        // Now get the resource bundle using loadString
        loadString = RESOURCE_DIR + loadString;
		Trace.println(47,
					  "getResourceBundle: Loading resource bundle " +
					  loadString);

        // Attempt to load the resource bundle from the loadString string. If
        // it fails, trace some information and return null.
        try {
            // The neutral locale makes getBundle look up loadString as built, since the locale was
            // already chosen by the probe above.
            resource = ResourceBundle.getBundle(loadString,
												new Locale("", "", "") );
        } catch (MissingResourceException e) {
            // Callers keep this null in m_Resource and call again on their next lookup.
            resource = null;
			Trace.println(47,
						  "getResourceBundle: Unable to load " +
						  "resource file " + loadString);
        }

        return resource;
    }

    /**
       Loads the given String resource associated with the specified key.

       @param key     key to the resource string
       @return        String associated with the specified key
     */

    public static String getString(String key)
    {
        String value;

        if ( m_Resource == null ) {
            m_Resource = getResourceBundle( RESOURCE_CLASS );
        }

        // Attempt to get the resource string associated with key
        try	{
            value = m_Resource.getString( key );
        } catch ( MissingResourceException e )	{
            // A missing key yields the empty string.
            value = "";
            Trace.printf ( 47,
						   "Missing resource exception for " + "key = \"%s\"\n",
						   key );
            Trace.printStackTrace( 47, e);
        }
        return value;
    }
}

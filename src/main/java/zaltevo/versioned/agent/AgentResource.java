package zaltevo.versioned.agent;

import zaltevo.trace.Trace;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
   Fetches the agent's internationalized strings from its resource bundle.
 */
public class AgentResource
{
    /**
       String resources, loaded with the neutral Locale on first use
     */
    private static ResourceBundle m_Resource = null;

    /**
       Returns the string for the key, or "" (traced on component 2) when
       the bundle or the key is missing.
     */
    public static synchronized String getString(String key)
    {
        try {
            if (m_Resource == null) {
                m_Resource = ResourceBundle.getBundle("zaltevo/versioned/agent/AgentStrings",
                                                      new Locale("", "", ""));
            }
            return m_Resource.getString(key);
        } catch (MissingResourceException e) {
            Trace.println(2, "getString(): " + e.getMessage());
            return "";
        }
    }
}

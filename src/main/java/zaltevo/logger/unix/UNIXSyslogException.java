/*
 * Checked exception carrying the text of a syslog setup or send failure.
 */
package zaltevo.logger.unix;

public class UNIXSyslogException extends Exception
{
    public UNIXSyslogException ( String x ) {
        super(x);
    }
}

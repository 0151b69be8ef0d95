package zaltevo.logger;

import zaltevo.shared.SystemLogger;

/**
 * log is synchronized, so calls from different threads run one at a time.
 */
public class ConsoleLogger implements SystemLogger
{
    // Priority 6 goes to standard output, priority 3 to standard error;
    // all other priorities are dropped.
    public synchronized void log (  String msgBuffer,
                                    int priority ) {

        if ( priority == 6) {
            System.out.println ( msgBuffer );
        } else if ( priority == 3) {
            System.err.println ( msgBuffer );
        }
    }
}

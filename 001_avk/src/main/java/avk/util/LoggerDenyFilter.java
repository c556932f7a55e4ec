/*
 * Log4j filter that rejects events whose logger name contains the given text and passes all others
 * on as NEUTRAL.
 */
package avk.util;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

class LoggerDenyFilter extends Filter{

    public LoggerDenyFilter(String argLoggerName){
        loggerName = argLoggerName;
    }

    public int decide(LoggingEvent argEvent){
        return argEvent.getLoggerName().indexOf(loggerName) >= 0 ? Filter.DENY : Filter.NEUTRAL;
    }

    private String loggerName;
}

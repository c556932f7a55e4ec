/*
 * Times named operations: start stores the current milliseconds for each name, and stop logs the
 * time elapsed at debug level.
 */
package avk.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class Timer {
    private static Logger logger = Logger.getLogger(Timer.class); 
    private Map data;

    public Timer() {
        data = new HashMap();
    }

    public void start(String argOperation) {
        long timestamp = System.currentTimeMillis();
        data.put(argOperation, new Long(timestamp));
    }

    public void stop(String argOperation) {
        long timestamp = System.currentTimeMillis();
        // stop needs an earlier start with the same name; without one the lookup gives null and
        // unboxing it fails.
        long startTimestamp = ((Long)data.get(argOperation)).longValue();
        long duration = timestamp - startTimestamp;
        logger.debug(argOperation + " executed in " + duration + "ms");
    }

}

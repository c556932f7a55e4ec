/*
 * Collects per-operation timing statistics in a shared static list. Callers pass the start time of
 * an operation to timestamp when it ends, and report logs count, average and total per operation
 * name at debug level. The list lock guards lookup, insertion and clearing, while each entry's own
 * lock guards its counters.
 */
package avk.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class PerformanceMonitor {

    private static Logger logger = LoggerUtils.getLogger(PerformanceMonitor.class, false);
    private static final List entries = new ArrayList();
    private static PerformanceMonitor finalizationInstance = new PerformanceMonitor();

    private PerformanceMonitor() {
    }

    public static void timestamp(String argOperationName, long argOperationStartTime) {
        long endTime = System.currentTimeMillis();
        long interval = endTime - argOperationStartTime;

        Entry entry = null;
        // Lookup and insertion share one lock, so two threads timing a new name at once create
        // only one entry.
        synchronized (entries) {
            entry = findEntry(argOperationName);
            if (entry == null) {
                entry = new Entry();
                entry.operationName = argOperationName;
                entries.add(entry);
            }
        }
        // Counters are updated under the entry's lock alone, so updates for other operations do
        // not wait on the list.
        synchronized(entry) {
            entry.totalTime += interval;
            entry.executionCount++;
        }

        logger.debug(argOperationName+" took "+interval+"ms to execute");
    }

    private static Entry findEntry(String argOperationName) {
        for (int i= 0; i < entries.size(); i++) {
            Entry entry = (Entry)entries.get(i);
            if (entry.operationName.equals(argOperationName)) {
                return entry;
            }
        }
        return null;
    }

    public static void report() {
        synchronized (entries) {
            for (int i= 0; i < entries.size(); i++) {
                Entry entry = (Entry)entries.get(i);
                // The average uses integer division: a total of 1005ms over 2 runs logs an average
                // of 502ms.
                synchronized (entry) {
                    // An entry that timestamp has just added is not counted yet
                    if (entry.executionCount > 0)
                        logger.debug("count:"+entry.executionCount+"   average:"+entry.totalTime / entry.executionCount+"ms    total:"+entry.totalTime+"ms  --  for "+entry.operationName);
                }
            }
        }
    }

    public static void reset() {
        synchronized (entries) {
            // An entry still held by a running timestamp call is updated but is no longer
            // reported.
            entries.clear();
        }
    }

    static class Entry {
        String operationName = null;
        long totalTime = 0;
        int executionCount = 0;
    }
}

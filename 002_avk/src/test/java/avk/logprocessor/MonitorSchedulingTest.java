package avk.logprocessor;

import java.util.Calendar;
import java.util.GregorianCalendar;

import junit.framework.TestCase;

/**
 * A monitor runs once in each slot of its schedule, is scheduled once however often it is saved,
 * and can be switched off before it belongs to a processor.
 */
public class MonitorSchedulingTest extends TestCase {

    private static Calendar at(int day, int hour, int minute) {
        return new GregorianCalendar(2024, Calendar.MARCH, day, hour, minute, 10);
    }

    /** What the scheduler asks at argNow of a monitor last run at argLast. */
    private static boolean runs(String argHour, String argMinute, Calendar argLast, Calendar argNow) {
        Monitor monitor = new Monitor();
        monitor.setSchedule(null, null, argHour, argMinute);
        monitor.setLastExecutionTimestamp(argLast);
        return monitor.matches(argNow) && !monitor.isSameAsLastExecutionTimestamp(argNow);
    }

    public void testOnceInEachSlot() {
        assertTrue(runs("3", "0", at(4, 3, 0), at(5, 3, 0)));     // daily: the next day
        assertFalse(runs("3", "0", at(4, 3, 0), at(4, 3, 0)));    // daily: the same slot
        assertTrue(runs(null, "30", at(4, 3, 30), at(4, 4, 30))); // hourly: the next hour
        assertFalse(runs("3", "", at(4, 3, 0), at(4, 3, 1)));     // "" is any minute: once in hour 3
    }

    public void testSavedTwiceScheduledOnce() {
        LogProcessor processor = new LogProcessor();
        Monitor monitor = new Monitor();
        processor.getMonitors().add(monitor);
        processor.getMonitors().set(0, monitor);
        assertEquals(1, processor.getScheduledTasks().size());
        processor.getMonitors().remove(monitor);
        assertEquals(0, processor.getScheduledTasks().size());
    }

    public void testSwitchedOffWithoutProcessor() {
        Monitor monitor = new Monitor();
        monitor.setEnabled(false);
        assertFalse(monitor.isEnabled());
    }
}

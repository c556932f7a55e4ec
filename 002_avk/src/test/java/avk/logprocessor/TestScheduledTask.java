/*
 * The JUnit test is empty; main starts the scheduler with one Monitor scheduled for hours 1 and 15
 * at minutes 58, 59, 0 and 1.
 */
package avk.logprocessor;

import avk.util.LoggerUtils;

import junit.framework.TestCase;

public class TestScheduledTask extends TestCase {

	public TestScheduledTask(String name) {
		super(name);
	}

	public void testMonitors() {
	}

	public static void main(String args[]) {
		try {
			LoggerUtils.initializeFromResource("logperspective.properties");
		} catch (Exception e) {
			e.printStackTrace();
			throw new Error();
		}

		LogProcessor processor = new LogProcessor();

		Monitor monitor = new Monitor();
		// Each field is checked on its own, so this matches 1:00, 1:01, 1:58, 1:59 and the same
		// minutes past 15, not a window that crosses the hour.
		monitor.setSchedule(null, null, "1,15", "58,59,0,1");

		processor.getScheduledTasks().add(monitor);
		processor.startScheduler();
	}

}

/*
 * Checks that a repeated log query reports skipping ahead. The same query for the current time
 * runs twice against the Caching config, and only the second run should print a message containing
 * "kipped to record". A file is then copied into the LongFiles directory and removed again by
 * external cp and rm, and a third run is expected not to print it.
 */
package avk.logprocessor;

import avk.util.LoggerUtils;
import avk.util.ProgressReporter;
import avk.util.Util;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestCaching extends TestCase {
	
	public TestCaching(String name) {
		super(name);
	}

	public void testCaching() throws Exception {
		Util.copyFile("testcases7/Caching/logs.xml", "config.xml");
		LogProcessor processor = LogProcessor.loadFromHomeDir(".");
		StringWriter statusWriter = new StringWriter();
		ProgressReporter printWriter = new avk.util.WriterProgressReporter(statusWriter); // null never wrote to statusWriter

		Calendar date = Calendar.getInstance();

		LogQuery query = new LogQuery(date, null, processor.getLogSources(), 1, printWriter);
		List entries = query.execute();

		// The substring leaves out the first letter, so it matches whether that letter is upper or
		// lower case.
		Assert.assertFalse(statusWriter.toString().indexOf("kipped to record") >= 0);

		query = new LogQuery(date, null, processor.getLogSources(), 1, printWriter);
		entries = query.execute();
		// The writer still holds the first run's text, which had no match, so a hit here comes
		// from the second run.
		Assert.assertTrue(statusWriter.toString().indexOf("kipped to record") >= 0);

		// copy WebCMI -> WebCMI.x, remove the copy again
		// and do the same query again
		Process proc = Runtime.getRuntime().exec("cp testcases7/LongFiles/WebCMI testcases7/LongFiles/WebCMI.x");
		// waitFor makes each command finish before the next step; the commands need cp and rm on
		// the path.
		proc.waitFor();
		proc = Runtime.getRuntime().exec("rm testcases7/LongFiles/WebCMI.x");
		proc.waitFor();

		// A fresh writer, so the last check sees only the third run's output.
		statusWriter = new StringWriter();
		printWriter = new avk.util.WriterProgressReporter(statusWriter);
		query = new LogQuery(date, null, processor.getLogSources(), 1, printWriter);
		entries = query.execute();

		Assert.assertFalse(statusWriter.toString().indexOf("kipped to record") >= 0);
	}

	protected void setUp() throws Exception {
		// 1) initialize logging
		LoggerUtils.initializeFromResource("loggerTest.properties");
	}
}

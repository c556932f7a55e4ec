/*
 * Times two runs of a log query for the current time, once with the Performance fixture's plain
 * config and once with its cached config, and prints total and per-run milliseconds. Nothing is
 * asserted, so both tests pass unless a query throws.
 */
package avk.logprocessor;

import avk.util.OutputStreamProgressReporter;
import avk.util.Util;

import java.util.Calendar;

import junit.framework.TestCase;

public class TestPerformance extends TestCase {

	public TestPerformance(String name) {
		super(name);
	}

	public void testPerformance() throws Exception {
		// Taken before the config copy and load, so the total includes that setup as well as the
		// queries.
		long startTime = System.currentTimeMillis();
		int runCount = 2;

		System.out.println("--------------------------------------------");
		System.out.println("- non cached ");
		System.out.println("--------------------------------------------");

		Util.copyFile("testcases7/Performance/logs.xml", "config.xml");
		LogProcessor processor = LogProcessor.loadFromHomeDir(".");

		OutputStreamProgressReporter statusWriter = new OutputStreamProgressReporter();

		for (int i = 0; i < runCount; i++) {
			// A new date on each run, so later runs query a slightly later time.
			Calendar date = Calendar.getInstance();

			LogQuery query;
			query = new LogQuery(date, null, processor.getLogSources(), 1, statusWriter);
			query.execute();
		}

		long duration = System.currentTimeMillis() - startTime;

		System.out.println("--------------------------------------------");
		System.out.println("Executed in " + duration + " millis");
		// Integer division: 1001 ms over 2 runs prints 500.
		System.out.println("" + (duration / runCount) + " millis/run");
	}


	public void testPerformanceCached() throws Exception {
		long startTime = System.currentTimeMillis();
		int runCount = 2;

		System.out.println("--------------------------------------------");
		System.out.println("- cached ");
		System.out.println("--------------------------------------------");

		// Same steps as testPerformance, with the cached config copied over config.xml so the two
		// printouts can be compared.
		Util.copyFile("testcases7/Performance/logsCached.xml", "config.xml");
		LogProcessor processor = LogProcessor.loadFromHomeDir(".");

		OutputStreamProgressReporter statusWriter = new OutputStreamProgressReporter();

		for (int i = 0; i < runCount; i++) {
			Calendar date = Calendar.getInstance();

			LogQuery query;
			query = new LogQuery(date, null, processor.getLogSources(), 1, statusWriter);
			query.execute();
		}

		long duration = System.currentTimeMillis() - startTime;

		System.out.println("--------------------------------------------");
		System.out.println("Executed in " + duration + " millis");
		System.out.println("" + (duration / runCount) + " millis/run");
	}
}

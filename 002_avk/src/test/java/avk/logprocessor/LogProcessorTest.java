/*
 * Loads a LogProcessor from the current directory after copying a test configuration into
 * ./config.xml, then runs LogQuery searches over its log sources and checks the returned entries.
 * Each test sets a start time, an optional search string and a numeric limit, and then checks
 * entries by position and text through assertEntry. setUp runs before each JUnit test, so every
 * test gets a freshly loaded processor. The tests depend on the log files under
 * testcases7/LogQuery that the copied configuration points to.
 */
package avk.logprocessor;

import avk.util.ApplicationException;
import avk.util.LoggerUtils;
import avk.util.OutputStreamProgressReporter;
import avk.util.ProgressReporter;
import avk.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.apache.log4j.Logger;

/**
 * Unit tests for LogProcessor
 *
 */
public class LogProcessorTest extends TestCase {
  /**
   * Log Processor
   */
  private LogProcessor processor;

  /**
   * Status Writer
   */
  private ProgressReporter statusWriter;

  /**
   * Unit Test Logger
   */
  private static Logger logger = LoggerUtils.getLogger(LogProcessorTest.class);

  /**
   * Creates a new LogProcessorTest object.
   */
  public LogProcessorTest() {
    // main builds the test through this constructor and calls the test methods directly, so this
    // name is never used there to pick a method.
    super("Log Processor Test");
  }

  /**
   * Set Up
   *
   * @throws Exception Error
   */
  protected void setUp() throws Exception {
	// loadFromHomeDir(".") reads ./config.xml; if that file were absent it would save and reload
	// an empty configuration with no log sources, and every query would come back empty.
	Util.copyFile("testcases7/LogQuery/logs.xml",
									  "config.xml");

    // Loading also creates ./tmp and ./data and initializes each log source, logging instead of
    // throwing when one fails, so a missing log file does not abort setUp.
    processor = LogProcessor.loadFromHomeDir(".");
    statusWriter = new OutputStreamProgressReporter(System.out);
  }

  /**
   * Write a title line to the log file
   *
   * @param argTitle Title line
   */
  private void writeTitle(String argTitle) {
    logger.info("*****************************************************");
    logger.info("** " + argTitle);
    logger.info("*****************************************************");
  }

  //--testEntryReading
  public void testEntryReading() throws Exception {
    writeTitle("EXECUTING TEST: EntryReading");

    Calendar date = Calendar.getInstance();
    // Calendar months are zero-based, so 11 is December: the start time is 2004-12-13 00:01:30.
    date.set(2004, 11, 13, 0, 1, 30);
	// getInstance carries the current milliseconds and set(...) leaves them alone, so they are
	// cleared to make the start time exact.
	date.set(Calendar.MILLISECOND, 0);

    LogQuery query = new LogQuery(date, null, processor.getLogSources(), 1, statusWriter);
    List entries = query.execute();

    LogEntry.printList(entries);

    LogEntry entry = (LogEntry) entries.get(0);
	// Null timestamp and source skip those checks, so only the entry text is compared.
	assertEntry(entry, null, null, "test2 line2");
  }


  //--testSearch
  public void testSearch() throws Exception {
    writeTitle("EXECUTING TEST: Search");

    Calendar date = Calendar.getInstance();
    date.set(2004, 11, 13, 0, 1, 10);
	date.set(Calendar.MILLISECOND, 0);

    // Starting 20 seconds earlier than testEntryReading and filtering on "line2", the first match
    // is expected from test1 rather than test2.
    LogQuery query = new LogQuery(date, "line2", processor.getLogSources(), 3,
                                  statusWriter);
    List entries = query.execute();

    LogEntry entry = (LogEntry) entries.get(0);
	assertEntry(entry, null, null, "test1 line2");
  }

  //--testOffsetSearch
  //testing offsets for log1 and log2
  public void testOffsetSearch() throws Exception {
    writeTitle("EXECUTING TEST: testOffsetSearch");

    Calendar date = Calendar.getInstance();
    date.set(2004, 11, 13, 0, 1, 10);
	date.set(Calendar.MILLISECOND, 0);

    LogQuery query = new LogQuery(date, "line", processor.getLogSources(), 5,
                                  statusWriter);
    // With the start record set to 2, the first returned entry is expected to be "test2 line2".
    query.setStartRecord(2);

    List entries = query.execute();

    LogEntry.printList(entries);

    LogEntry entry = (LogEntry) entries.get(0);
	assertEntry(entry, null, null, "test2 line2");
  }

  //--testMultilineSearch
  //multi-line entries
  public void testMultilineSearch() throws Exception {
    writeTitle("EXECUTING TEST: testMultilineSearch");

    Calendar date = Calendar.getInstance();

	date.set(2004, 11, 13, 0, 1, 10);
	date.set(Calendar.MILLISECOND, 0);

    LogQuery query = new LogQuery(date, "line3x", processor.getLogSources(), 3,
                                  statusWriter);
    List entries = query.execute();

    LogEntry.printList(entries);

    LogEntry entry = (LogEntry) entries.get(0);
	// The continuation line "line3x" belongs to the entry that starts with "test2 line3", so the
	// matched entry's text holds both lines joined by a newline.
	assertEntry(entry, null, null, "test2 line3\nline3x");
  }

  //--testFutureDate
  public void testFutureDate() throws Exception {
    writeTitle("EXECUTING TEST: futureDate");

    Calendar date = Calendar.getInstance();
    // 2006 lies after every entry in the test logs, so the query must return nothing.
    date.set(2006, 11, 13, 0, 1, 10);
    date.set(Calendar.MILLISECOND, 0);

    LogQuery query = new LogQuery(date, null, processor.getLogSources(), 3,
                                  statusWriter);
    List entries = query.execute();

    Assert.assertTrue(entries.size() == 0);
  }

  //--testPastDate
  public void testPastDate() throws Exception {
    writeTitle("EXECUTING TEST: testPastDate");

    Calendar date = Calendar.getInstance();
	date.set(2000, 11, 13, 0, 1, 10);
	date.set(Calendar.MILLISECOND, 0);

	LogQuery query = new LogQuery(date, null, processor.getLogSources(), 300, statusWriter);
    List entries = query.execute();

    LogEntry.printList(entries);

    // The 2000 start time precedes every entry and the limit of 300 exceeds the total, so 28 is
    // the count of all entries across the configured sources; adding a line to any test log
    // changes it.
    Assert.assertEquals(28, entries.size());
  }

  //--testPathWildcard
  public void testPathWildcard() throws Exception {
	writeTitle("EXECUTING TEST: Test Path Wildcard");

    Calendar date = Calendar.getInstance();
	date.set(2000, 11, 13, 0, 1, 10);
	date.set(Calendar.MILLISECOND, 0);

	LogQuery query = new LogQuery(date, null, processor.getLogSources(), 300, statusWriter);
    List entries = query.execute();

    LogEntry.printList(entries);

    LogEntry entry = null;

    // These positions depend on the order in which entries from all sources are merged; finding
    // rolling01, rolling02 and rolling10 lines shows that the wildcard path picked up all three
    // files.
    entry = (LogEntry) entries.get(7);
    assertEntry(entry, null, null, "rolling01 line1");

    entry = (LogEntry) entries.get(8);
    assertEntry(entry, null, null, "rolling01 line2");

    entry = (LogEntry) entries.get(14);
	assertEntry(entry, null, null, "rolling02 line1");

    entry = (LogEntry) entries.get(15);
	assertEntry(entry, null, null, "rolling02 line2");

    entry = (LogEntry) entries.get(21);
	assertEntry(entry, null, null, "rolling10 line1");

    entry = (LogEntry) entries.get(22);
	assertEntry(entry, null, null, "rolling10 line2");
  }

  public void testPathStartingWithTheWildcard() throws Exception {
    Util.copyFile("testcases7/LogQuery/rolling01.log", "bare-wildcard.log");
    // The path pattern begins with "*", and exactly the one copied file must match it.
    List files = new LogSource("Bare", "*are-wildcard.log", null, "yyyy-MM-dd HH:mm:ss").getLogFiles();
    assertEquals(1, files.size());
    assertEquals("bare-wildcard.log", ((LogFile) files.get(0)).getName());
  }

  //--testFileErrors
  public void testFileErrors() throws Exception {
  writeTitle("EXECUTING TEST: testFileErrors");

  Calendar date = Calendar.getInstance();
  date.set(2000, 11, 13, 0, 1, 10);
  date.set(Calendar.MILLISECOND, 0);

  LogQuery query = new LogQuery(date, null, processor.getLogSources(), 300, statusWriter);
  query.execute();

  System.out.println("Messages: " + query.getUserMessages());
  // Failures in individual sources do not stop the query; they are collected as user messages, one
  // for a missing file and one for a file whose lines match no entry.
  Assert.assertTrue(query.getUserMessages().indexOf("Unable to start reading from [testcases7/LogQuery/filedoesnotexist.log]") >= 0);
  Assert.assertTrue(query.getUserMessages().indexOf("Unable to find any log entries in file [testcases7/LogQuery/unmatched.log]. Check your [Unmatched Log File] log configuration.") >= 0);
  }

  //--testNoErrors
  public void testNoErrors() throws Exception {
  writeTitle("EXECUTING TEST: testNoErrors");

  Calendar date = Calendar.getInstance();
  date.set(2009, 11, 13, 0, 1, 10);
  date.set(Calendar.MILLISECOND, 0);

  LogQuery query = new LogQuery(date, null, processor.getLogSources(), 300, statusWriter);
  query.execute();

  // With a 2009 start time, test1.log must not be reported as having no entries.
  Assert.assertFalse(query.getUserMessages().indexOf("Unable to find any log entries in file [testcases/test1.log]") >= 0);
  }

  //--testCache
  public void testCache() throws Exception {
  writeTitle("EXECUTING TEST: testCache");

  Calendar date = Calendar.getInstance();
	date.set(2004, 11, 13, 0, 1, 55);
	date.set(Calendar.MILLISECOND, 0);

	LogSource	testLog2 =	processor.getLogSource("Test Log 2");

  List	entries	= null;
  try {

		// Caching is turned on with an entry size of 2 for just this source; the finally block
		// turns it off again even if a query throws.
		testLog2.setUseCache(true);
		testLog2.setCacheEntrySize(2);

		LogQuery query = new LogQuery(date, null, processor.getLogSources(), 300, statusWriter);
		entries =	query.execute();
	//test caching
		query	= new LogQuery(date, null, processor.getLogSources(), 300, statusWriter);
		// The same query is run a second time so that it can be served from the cache; only this
		// second result is checked.
		entries =	query.execute();
	} finally {
		testLog2.setUseCache(false);
	}

    LogEntry.printList(entries);

  LogEntry entry = (LogEntry) entries.get(0);
	assertEntry(entry, null, null, "test2 line4");
  }

	//--testSearch2
  //testing source filter
  public void testSearch2() throws Exception {
    writeTitle("EXECUTING TEST: testSearch2");

		Calendar date = Calendar.getInstance();
    date.set(2004, 11, 13, 0, 1, 10);
	date.set(Calendar.MILLISECOND, 0);

	// This query over all sources with a limit of 1000 is only printed, not asserted.
	LogQuery query1	= new LogQuery(date, null, processor.getLogSources(), 1000, statusWriter); // default source filter -- all values
	List entries1	= query1.execute();

    LogEntry.printList(entries1);

	LogSource s	= processor.getLogSource("Test Log 2");
	List filters	= new ArrayList();
	filters.add(s);

    // Restricting the sources to Test Log 2 makes the first "line2" match come from test2, where
    // testSearch without the filter gets test1.
    LogQuery query = new LogQuery(date, "line2", filters, 3, statusWriter);
    List entries = query.execute();

    LogEntry entry = (LogEntry) entries.get(0);
	assertEntry(entry, null, null, "test2 line2");
  }

  /**
   * Entry Point
   *
   * @param argv Argv
   */
  public static void main(String[] argv) {
    try {
      LogProcessorTest test = new LogProcessorTest();
      // setUp runs once here, so the three tests share one processor, unlike under JUnit.
      test.setUp();
      test.testEntryReading();
      test.testSearch();
      test.testSearch2();
    } catch (Exception e) {
      ApplicationException.printException(e);
    }
  }

  /**
   * Assert that a LogEntry has the specified properties
   *
   * @param argEntry LogEntry
   * @param argTimestamp Timestamp
   * @param argSourceName Source Name
   * @param argContentSubstring Content Substring
   */
  private void assertEntry(LogEntry argEntry, String argTimestamp,
                           String argSourceName, String argContentSubstring) {
    // formatDate and getSource().getName() are called even when those checks are skipped, so every
    // checked entry needs a non-null timestamp and source.
    String entryDate = LogProcessor.formatDate(argEntry.getTimestamp());

    String entrySource = argEntry.getSource().getName();

    String entryContent = argEntry.getText();

    if (argTimestamp != null) {
      Assert.assertEquals(argTimestamp, entryDate);
    }

    if (argSourceName != null) {
      Assert.assertEquals(argSourceName, entrySource);
    }

    if (argContentSubstring != null) {
      // The content check is a substring test, so an entry with longer text, such as a multi-line
      // one, still passes.
      Assert.assertTrue(entryContent.indexOf(argContentSubstring) >= 0);
    }
  }
}

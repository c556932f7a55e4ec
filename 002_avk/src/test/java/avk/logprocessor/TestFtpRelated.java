/*
 * Runs log queries against the FTP-backed sources of the LogQueryFtp fixture and checks the text
 * of entries at fixed positions in the result. Before each test, setUp writes the fixture to
 * config.xml with the test FTP server's host in place of FTP_HOST and loads a fresh processor.
 * Each test builds a start date, runs a LogQuery over all sources, and checks chosen entries with
 * assertEntry.
 */
package avk.logprocessor;

import avk.util.LoggerUtils;
import avk.util.OutputStreamProgressReporter;
import avk.util.Util;
import avk.virtualfilesystem.FtpTestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.apache.log4j.Logger;

public class TestFtpRelated extends TestCase {

    private LogProcessor processor;

    private OutputStreamProgressReporter statusWriter;

    private static Logger logger = LoggerUtils.getLogger(TestFtpRelated.class);

    public TestFtpRelated() {
        super("Log Processor Test");
    }

    protected void setUp() throws Exception {
        // The fixture names the tests' FTP server FTP_HOST.
        String config = Files.readString(Path.of("testcases7/LogQueryFtp/logs.xml"));
        // String.replace swaps every occurrence of FTP_HOST, not just the first.
        Files.writeString(Path.of("config.xml"), config.replace("FTP_HOST", FtpTestServer.host()));
        processor = LogProcessor.loadFromHomeDir(".");
        statusWriter = new OutputStreamProgressReporter();
    }

    private void writeTitle(String argTitle) {
        logger.info("*****************************************************");
        logger.info("** " + argTitle);
        logger.info("*****************************************************");
    }

    public void testEntryReading() throws Exception {
        writeTitle("EXECUTING TEST: EntryReading");

        Calendar date = Calendar.getInstance();
        // Calendar months start at 0, so 11 is December: 13 December 2004, 00:01:30.
        date.set(2004, 11, 13, 0, 1, 30);
        // getInstance keeps the current milliseconds; clearing them makes the start time exact and
        // repeatable.
        date.set(Calendar.MILLISECOND, 0);

        LogQuery query = new LogQuery(date, null, processor.getLogSources(), 100, statusWriter);
        List entries = query.execute();
        LogEntry entry = (LogEntry) entries.get(2);
        assertEntry(entry, null, null, "ftp line2");
    }

    public void testPathWildcard() throws Exception {
        writeTitle("EXECUTING TEST: Test Path Wildcard");

        Calendar date = Calendar.getInstance();
        date.set(2000, 11, 13, 0, 1, 10);
        date.set(Calendar.MILLISECOND, 0);

        LogQuery query = new LogQuery(date, null, processor.getLogSources(), 300, statusWriter);
        List entries = query.execute();
        LogEntry entry = null;
        
        // Indexes 6, 7, 13 and 14 depend on the order and number of entries the fixture files
        // produce; changing those files shifts them.
        entry = (LogEntry) entries.get(6);
        assertEntry(entry, null, null, "ftpwhildcard01 line1");
        entry = (LogEntry) entries.get(7);
        assertEntry(entry, null, null, "ftpwhildcard01 line2");
        
        entry = (LogEntry) entries.get(13);
        assertEntry(entry, null, null, "ftpwhildcard02 line1");
        entry = (LogEntry) entries.get(14);
        assertEntry(entry, null, null, "ftpwhildcard02 line2");        
    }

    public void testFtp() throws Exception {
        writeTitle("EXECUTING TEST: testFtp");

        Calendar date = Calendar.getInstance();
        date.set(2000, 11, 13, 0, 1, 10);
        date.set(Calendar.MILLISECOND, 0);

        LogQuery query = new LogQuery(date, null, processor.getLogSources(), 300, statusWriter);
        List entries = query.execute();
        LogEntry entry = (LogEntry) entries.get(4);
        assertEntry(entry, null, null, "ftp line2");
    }

    

    /**
     * A null expected value skips that check, and content is matched as a substring, not for
     * equality. Every current call passes only the content.
     */
    private void assertEntry(LogEntry argEntry, String argTimestamp, String argSourceName, String argContentSubstring) {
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
            Assert.assertTrue(entryContent.indexOf(argContentSubstring) >= 0);
        }
    }

}

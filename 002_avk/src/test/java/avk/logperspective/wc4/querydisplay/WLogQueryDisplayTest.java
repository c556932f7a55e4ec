/*
 * Drives the query tab of the running web application through WebSession against three log sources
 * that session() writes into config.xml. The static configured flag makes the server start and the
 * configuration write happen only on the first session() call in the JVM, whichever test runs
 * first; every later call reuses them and opens a fresh session. query() submits the form into the
 * hidden frame, and its response holds only the progress script. Each test must call open() after
 * a click before it can read the results from session.page.
 */
package avk.logperspective.wc4.querydisplay;

import java.io.File;
import java.nio.file.Files;

import avk.logperspective.wc4.WebSession;
import junit.framework.TestCase;

/**
 * The query tab on the running server, over the logs in querydisplay/: "App Log" (y-M-d h:m:s),
 * "Web Logs" (d/M/y h:m:s, web*.log, one of them without a dated line) and "Detect Log" (no date
 * format).
 */
public class WLogQueryDisplayTest extends TestCase {

    /**
     * Shared by all tests in the JVM; after the first session() call it is true, so later calls
     * skip the server start and the configuration write.
     */
    private static boolean configured;

    /** A session on the server; the first one writes config.xml before its first request loads it. */
    private static WebSession session() throws Exception {
        if (!configured) {
            WebSession.startServer();
            // The trailing separator lets each path element append a bare file name or the
            // web*.log wildcard.
            String dir = new File("querydisplay").getAbsolutePath() + File.separator;
            // Detect Log gets no dateFormat attribute, which testFormatDetection relies on. The
            // Web Logs wildcard also matches web-bad.log, whose missing dated line produces the
            // message checked in testResultsAfterTheHiddenFrameSubmit.
            Files.writeString(new File("config.xml").toPath(), "<LogProcessor nextId='4'>"
                + "<logSource uid='1' dateFormat='y-M-d h:m:s'><name>App Log</name><path>" + dir + "app.log</path></logSource>"
                + "<logSource uid='2' dateFormat='d/M/y h:m:s'><name>Web Logs</name><path>" + dir + "web*.log</path></logSource>"
                + "<logSource uid='3'><name>Detect Log</name><path>" + dir + "access.log</path></logSource>"
                + "</LogProcessor>");
            configured = true;
        }
        WebSession session = new WebSession();
        session.open();
        return session;
    }

    /** Fills the form for one log, clicks Query: a submit into the hidden frame, whose response is returned. */
    private static String query(WebSession argSession, String argLog, String argTime, String argFilter, String argRows) throws Exception {
        // Unticking App Log first leaves exactly one log ticked, even when argLog is App Log
        // itself, since it is ticked again on the next line; two ticked logs would raise the alert
        // tested below.
        argSession.tick("App Log", false);
        argSession.tick(argLog, true);
        argSession.set("Start time:", argTime);
        argSession.set("Filter:", argFilter);
        argSession.set("Rows:", argRows);
        return argSession.click("Query", 1);
    }

    public void testResultsAfterTheHiddenFrameSubmit() throws Exception {
        WebSession session = session();
        String response = query(session, "Web Logs", "12/13/04 00:02:00", "ERROR", "100");
        // The hidden frame answers with the progress script only; the next assertion shows the
        // visible page still lacks the rows until open() reloads it.
        assertTrue(response.contains("WProgress_show(") && response.contains("WProgress_refresh()"));
        assertFalse(session.page.contains("GET /second"));
        session.open();
        assertFalse(session.page.contains("/first"));
        assertTrue(session.page.contains("GET /second 500 <FONT color=red><B>ERROR</B></FONT>"));
        assertTrue(session.page.contains("POST /third"));
        assertTrue(session.page.contains("Unable to find any log entries in file [" + new File("querydisplay", "web-bad.log").getAbsolutePath() + "]"));
    }

    /**
     * With Rows set to 2, each page holds two entries. More moves to the next page, and Page 1
     * goes back to the first page.
     */
    public void testPaging() throws Exception {
        WebSession session = session();
        query(session, "App Log", "12/13/04 00:00:00", "", "2");
        session.open();
        assertTrue(session.page.contains("step 2 disk full") && !session.page.contains("step 3"));
        session.click("More");
        session.open();
        assertTrue(session.page.contains("step 3 retried") && session.page.contains("step 4") && !session.page.contains("step 2"));
        assertTrue(session.page.contains("Page 2") && session.page.contains(">More<"));
        session.click("Page 1");
        session.open();
        assertTrue(session.page.contains("step 1 started") && !session.page.contains("step 3"));
    }

    /**
     * Clicking a displayed timestamp fills Start time with it cut to seconds and drops the ERROR
     * filter; no FONT tag means no highlighted match.
     */
    public void testClickOnATimeQueriesFromItWithoutTheFilter() throws Exception {
        WebSession session = session();
        query(session, "App Log", "12/13/04 00:00:00", "ERROR", "100");
        session.open();
        assertFalse(session.page.contains("step 3"));
        session.click("12/13/04 00:04:00:000");
        session.open();
        assertTrue(session.page.contains("value='12/13/04 00:04:00'"));
        assertTrue(session.page.contains("step 5 recovered") && !session.page.contains("step 3") && !session.page.contains("<FONT"));
    }

    public void testAlertsForNoLogAndForTwoLogs() throws Exception {
        WebSession session = session();
        session.tick("App Log", false);
        session.click("Query", 1);
        session.tick("App Log", true);
        session.tick("Web Logs", true);
        // alerts accumulates in order: first the alert for no ticked log, then the one for two
        // ticked logs.
        session.click("Query", 1);
        assertEquals("[Please select at least one log to execute query, Your license does not allow querying multiple logs simultaneously.\n"
            + "You can query only one log at a time.]", session.alerts.toString());
    }

    /**
     * The page must report the pattern it detected and show timestamps in the display format.
     */
    public void testFormatDetection() throws Exception {
        WebSession session = session();
        query(session, "Detect Log", "12/13/04 00:00:00", "", "100");
        session.open();
        assertTrue(session.page.contains("Automatic detection found 'd/M/y:h:m:s' pattern"));
        assertTrue(session.page.contains("12/13/04 00:02:45:000"));
    }
}

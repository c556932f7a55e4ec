/*
 * Drives the Logs tab through WebSession clicks and checks the results in the saved config.xml, in
 * the LogProcessor held by LogPerspective, and in the session's alerts and opened windows. Each
 * test opens the tab through logsTab and adds sources with add. tearDown empties the sources and
 * connections and saves them, so every test starts from an empty configuration that is below the
 * three-log licence limit.
 */
package avk.logperspective.wc4;

import java.io.File;

import avk.logprocessor.LogProcessor;
import avk.logprocessor.LogSource;
import avk.logprocessor.RemoteConnectionInfo;
import avk.util.Util;
import avk.virtualfilesystem.FtpTestServer;

import junit.framework.TestCase;

/**
 * Logs tab: log sources, the path browser, physical files and the FTP connection test, used from
 * a browser session. Local sources read the LogQuery fixtures; FTP sources the test FTP server's
 * ftpuser1 home (password "").
 */
public class LogSourcesTest extends TestCase {

    /**
     * Absolute, so the path written to config.xml can be compared with the exact string.
     */
    private static final String DIR = new File("testcases7/LogQuery").getAbsolutePath();

    protected void tearDown() {
        LogProcessor processor = LogPerspective.getLogProcessor();
        processor.getLogSources().clear();
        processor.getConnections().clear();
        // Without this save, sources added by one test would still be in config.xml for the next
        // test and would count against the licence limit.
        processor.saveConfiguration();
    }

    private WebSession logsTab() throws Exception {
        WebSession session = new WebSession();
        session.open();
        session.click("Logs");
        return session;
    }

    /**
     * With a null argFtpHost the FTP fields are left alone and the source is local; otherwise it
     * logs in as ftpuser1 with an empty password.
     */
    private void add(WebSession argSession, String argName, String argPath, String argFtpHost) throws Exception {
        argSession.click("Add");
        argSession.set("Name:", argName);
        argSession.set("Path:", argPath);
        argSession.set("Date format:", "yyyy-MM-dd HH:mm:ss");
        if (argFtpHost != null) {
            argSession.check("Use FTP:", true);
            argSession.set("Host:", argFtpHost);
            argSession.set("User:", "ftpuser1");
            argSession.set("Password:", "");
        }
        argSession.click("Save");
    }

    public void testAddEditDeleteLocalSourceSavedToConfig() throws Exception {
        WebSession session = logsTab();
        add(session, "Rolling", DIR + "/rolling*.log", null);
        // Saving writes the source to config.xml at once; no explicit save is needed.
        assertTrue(Util.readFile("config.xml").contains("<path>" + DIR + "/rolling*.log</path>"));
        session.click("Edit");
        session.set("Name:", "Rolling logs");
        session.click("Save");
        assertTrue(Util.readFile("config.xml").contains("<name>Rolling logs</name>"));
        session.click("Delete");
        // After the delete, no trace of either the old name or the new name may be left in the
        // file.
        assertFalse(Util.readFile("config.xml").contains("Rolling"));
        assertEquals("[]", session.alerts.toString());
    }

    public void testFourthSourceIsRefusedByTheLicence() throws Exception {
        WebSession session = logsTab();
        for (int i = 1; i <= 3; i++) {
            add(session, "Log " + i, DIR + "/test1.log", null);
        }
        // The refusal comes on clicking Add, before any form is filled, and it leaves the count at
        // three.
        session.click("Add");
        assertEquals("[Your license does not allow to work with more than 3 logs.]", session.alerts.toString());
        assertEquals(3, LogPerspective.getLogProcessor().getLogSources().size());
    }

    public void testFtpSourceKeepsItsConnectionAfterARestart() throws Exception {
        WebSession session = logsTab();
        add(session, "Remote", "/LogQueryFtp/ftpwhildcard*.log", FtpTestServer.host());
        // After the save, the page lists the physical files that match the wildcard on the FTP
        // server.
        assertTrue(session.page.contains(">ftpwhildcard01.log<"));
        // The uid is user@host; it reads "localhost" only while the ftp.host property is unset,
        // because FtpTestServer falls back to that default.
        assertTrue(Util.readFile("config.xml").contains("<connection uid=\"ftpuser1@localhost\">"));
        // Reading config.xml again through loadFromHomeDir stands for a restart; the empty
        // password must come back as "" and not as null.
        RemoteConnectionInfo loaded = LogProcessor.loadFromHomeDir(".").getLogSource("Remote").getFtpConnectionInfo();
        assertEquals("ftpuser1@localhost", loaded.getUid());
        assertEquals("", loaded.getPassword());
        assertEquals("[]", session.alerts.toString());
        // the raw text of an FTP file leaves no temp file behind
        int tempFiles = new File("tmp").list().length;
        // Opening the raw text of the FTP file must not leave a file behind in tmp.
        session.click("ftpwhildcard01.log");
        assertEquals(tempFiles, new File("tmp").list().length);
    }

    /** Editing a source shown after an FTP source gives it a connection of its own. */
    public void testEditingAnotherSourceLeavesTheFtpConnection() throws Exception {
        WebSession session = logsTab();
        add(session, "Local", DIR + "/test1.log", null);
        add(session, "Remote", "/LogQueryFtp/ftp.log", FtpTestServer.host());
        // Local is added first and Remote after it, so Remote is shown last when Local is edited.
        session.click("Local");
        session.click("Edit");
        session.check("Use FTP:", true);
        session.set("Host:", "127.0.0.1");
        session.set("User:", "ftpuser1");
        session.set("Path:", "/LogQueryFtp/ftp.log");
        session.click("Save");
        LogProcessor processor = LogPerspective.getLogProcessor();
        assertEquals("localhost", processor.getLogSource("Remote").getFtpConnectionInfo().getHostname());
        assertEquals("127.0.0.1", processor.getLogSource("Local").getFtpConnectionInfo().getHostname());
        assertEquals("[]", session.alerts.toString());
    }

    public void testBrowsePicksAPath() throws Exception {
        WebSession session = logsTab();
        session.click("Add");
        session.set("Path:", DIR);
        session.click("Browse");
        // The first Browse opens the first window, which holds the browser for the server's own
        // file system.
        session.open(session.openedWindows.get(0));
        assertTrue(session.page.contains("Browsing files on LogPerspective server file system."));
        assertTrue(session.page.contains(">rolling02.log<"));
        session.click("rolling02.log");
        session.click("Select");
        // Reopening the main window shows that Select wrote the chosen file into the Path field.
        session.open();
        assertTrue(session.page.contains("value='" + DIR + "/rolling02.log'"));

        session.check("Use FTP:", true);
        session.set("Host:", FtpTestServer.host());
        session.set("User:", "ftpuser1");
        session.set("Path:", "/");
        session.click("Browse");
        // A second Browse with FTP turned on adds a second window, which lists the FTP server's
        // root.
        session.open(session.openedWindows.get(1));
        assertTrue(session.page.contains("Browsing files on server localhost."));
        assertTrue(session.page.contains(">LogQueryFtp<"));
    }

    public void testPhysicalFilesAndTheirRawText() throws Exception {
        WebSession session = logsTab();
        add(session, "Rolling", DIR + "/rolling*.log", null);
        for (String file : new String[] {"rolling01.log", "rolling02.log", "rolling10.log"}) {
            assertTrue(file, session.page.contains(">" + file + "<"));
        }
        // Clicking a physical file returns its raw text, which must match the file on disk
        // exactly.
        assertEquals(Util.readFile(DIR + "/rolling02.log"), session.click("rolling02.log"));
    }

    public void testTestFtpAlertsSuccessOrTheFailure() throws Exception {
        WebSession session = logsTab();
        session.click("Add");
        session.set("Host:", FtpTestServer.host());
        session.set("User:", "ftpuser1");
        session.set("Password:", "");
        session.click("Test FTP");
        session.set("Password:", "wrong");
        // The second test changes only the password, so the failure has to appear even though the
        // same host and user just connected.
        session.click("Test FTP");
        assertEquals("Successfully connected via FTP", session.alerts.get(0));
        // The alerts keep the order of the clicks: success first, then the failure.
        assertTrue(session.alerts.get(1), session.alerts.get(1).startsWith("Error testing FTP connection\n\n"));
        assertEquals(2, session.alerts.size());
    }
}

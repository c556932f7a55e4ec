package avk.logperspective.wc4.commandeditor;

import java.nio.file.Files;
import java.nio.file.Paths;

import avk.logperspective.wc4.WebSession;
import junit.framework.TestCase;

/**
 * Command editor of a command monitor: a connection is added in the connection manager popup
 * (saved with its password scrambled), then "Test" runs the command on it over telnet and
 * locally, and the output popup shows what each printed.
 */
public class CommandEditorTest extends TestCase {

    // this machine's telnet server and its test user (.ci/run makes them)
    private String username = System.getProperty("telnet.user", "lptelnet");
    private String password = System.getProperty("telnet.password", "lptelnet-pw");

    public void testConnectionsAndCommandTest() throws Exception {
        WebSession session = new WebSession();
        session.open();
        session.click("Monitoring");
        session.click("Add");
        session.set("Type:", "Command");
        // remote with no connection yet: refused, not run here
        session.set("Run:", "Remotely (Telnet)");
        session.set("Command line:", "echo local-$((40+2))");
        session.click("Test");
        assertTrue(session.alerts.toString(), session.alerts.remove(0).contains("Choose a connection"));
        session.click("Manage");
        session.open(session.openedWindows.get(session.openedWindows.size() - 1));
        session.click("Add");
        session.set("Host:", "localhost");
        session.set("User:", username);
        session.set("Password:", password);
        session.click("Save");
        session.click("Close");
        String config = new String(Files.readAllBytes(Paths.get("config.xml")), "UTF-8");
        assertTrue(config.contains("<username>" + username + "</username>"));
        assertTrue(config.contains("<scrambledPassword>"));
        assertFalse(config.contains(password));

        session.open();
        session.set("Run:", "Remotely (Telnet)");
        session.set("Connection:", "localhost (as " + username + ")");
        session.set("Command line:", "echo remote-$((40+2))");
        testOutputWindow(session, "Test");
        assertTrue(session.page, session.page.contains("remote-42"));

        session.open();
        session.set("Run:", "Locally");
        session.set("Command line:", "echo local-$((40+2))");
        testOutputWindow(session, "Test");
        assertTrue(session.page, session.page.contains("local-42"));
        assertEquals("[]", session.alerts.toString());
    }

    /** Clicks the button and opens the window it opened. */
    private void testOutputWindow(WebSession argSession, String argButton) throws Exception {
        int before = argSession.openedWindows.size();
        argSession.click(argButton);
        assertEquals(before + 1, argSession.openedWindows.size());
        argSession.open(argSession.openedWindows.get(before));
    }
}

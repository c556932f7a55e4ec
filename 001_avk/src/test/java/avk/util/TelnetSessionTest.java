/*
 * Integration tests against a live telnet server named by system properties, which default to the
 * local machine. They check the ApplicationError messages for a rejected login and for an unusable
 * host name. They also log in under several shells, run cd / and then ls, and look for standard
 * root directories in the output.
 */
package avk.util;

import junit.framework.TestCase;

public class TelnetSessionTest extends TestCase {

    // this machine's telnet server and its test user (.ci/run makes them)
    private String hostname = System.getProperty("telnet.host", "localhost");
    private String username = System.getProperty("telnet.user", "lptelnet");
    private String password = System.getProperty("telnet.password", "lptelnet-pw");

    /**
     * The second set repeats the first, so testHost1 and the second half of testShells run against
     * the same server and user.
     */
    private String hostname1 = hostname;
    private String username1 = username;
    private String password1 = password;

    public TelnetSessionTest(String name) {
        super(name);
    }

    public void testInvalidLogin() {
        String exceptionMessage = null;
        TelnetSession telnet = new TelnetSession(hostname, "invalid", password);
        try {
            telnet.connect();
        } catch (ApplicationError e) {
            exceptionMessage = e.getMessage();
        }
        telnet.disconnect();
        // "Invalid login (" puts "nvalid" at index 1; if connect had not thrown, the null message
        // makes the test fail with NullPointerException.
        assertTrue(exceptionMessage.indexOf("nvalid") > 0);
    }

    public void testInvalidHost() {
        String exceptionMessage = null;
        // brackets: refused as a host name before any name look-up, so nothing leaves the machine
        TelnetSession telnet = new TelnetSession("[invalid]", "invalid", password);
        try {
            telnet.connect();
        } catch (ApplicationError e) {
            exceptionMessage = e.getMessage();
        }
        // The message from connect, "Unable to establish socket connection to [...]", contains
        // "connection" after its start.
        assertTrue(exceptionMessage.indexOf("connection") > 0);
    }

    public void testInvalidPrompt() {
        TelnetSession telnet = new TelnetSession(hostname, username, password);
        // Passes if login and prompt setup complete without an ApplicationError.
        telnet.connect();

    }

    public void testHost() {
        verifyHost(hostname, username, password, null);
    }

    public void testHost1() {
        verifyHost(hostname1, username1, password1, null);
    }

    public void testShells() {
        verifyHost(hostname, username, password, "csh");
        verifyHost(hostname, username, password, "ksh");
        verifyHost(hostname, username, password, "sh");
        verifyHost(hostname, username, password, "bash");

        verifyHost(hostname1, username1, password1, "csh");
        verifyHost(hostname1, username1, password1, "ksh");
        verifyHost(hostname1, username1, password1, "sh");
        verifyHost(hostname1, username1, password1, "bash");
    }

    public void verifyHost(String argHostname, String argUsername, String argPassword, String argShell) {
        TelnetSession telnet = new TelnetSession(argHostname, argUsername, argPassword);
        if (argShell != null) {
            // connect types this shell name after login, so the listing is taken under that shell.
            telnet.setShellCommand(argShell);
        }
        telnet.connect();
        telnet.execute("cd /");
        String result = telnet.execute("ls");
        telnet.disconnect();
        assertTrue(result.indexOf("etc") >= 0);
        assertTrue(result.indexOf("tmp") >= 0);
        // These are substring checks, so "bin" is also found inside "sbin".
        assertTrue(result.indexOf("bin") >= 0);
        assertTrue(result.indexOf("sbin") >= 0);
        assertTrue(result.indexOf("dev") >= 0);
    }

    public void testExtractSearchablePrompt() {
        // Passes when neither input raises an ApplicationError; the inputs cover a quoted
        // multi-line PS1 and an unquoted one.
        TelnetSession.extractSerchablePrompt("PS1=' \n[/appuser/app]\nappuser@host2.example[\\!]$'\nPS2='> '\n");
        TelnetSession.extractSerchablePrompt("PS1=:>\nsldf");
    }

    protected void setUp() throws Exception {
        LoggerUtils.initializeForConsole();
    }
}

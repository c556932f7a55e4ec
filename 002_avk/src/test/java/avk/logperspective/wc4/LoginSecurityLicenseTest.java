/*
 * Drives the Security tab, the login panel and the License tab through browser sessions, and
 * checks config.xml, the reloaded configuration and which tabs each role sees. applySecurity sets
 * both passwords and consumes the confirmation alert, so later alert checks start from an empty
 * list. tearDown clears both passwords and saves, so later tests open the main page without
 * logging in.
 */
package avk.logperspective.wc4;

import avk.logprocessor.LogProcessor;
import avk.logprocessor.Security;
import avk.util.Util;

import junit.framework.TestCase;

/**
 * Security tab, login panel and License tab, used from a browser session.
 */
public class LoginSecurityLicenseTest extends TestCase {

    protected void tearDown() {
        LogProcessor processor = LogPerspective.getLogProcessor();
        processor.getSecurity().setAdminPassword(null);
        processor.getSecurity().setViewOnlyPassword(null);
        processor.saveConfiguration();
    }

    private void applySecurity(WebSession argSession, String argAdmin, String argViewOnly) throws Exception {
        argSession.click("Security");
        argSession.set("Administrator password", argAdmin);
        argSession.set("View-only password", argViewOnly);
        argSession.click("Apply");
        // remove(0) takes the confirmation out of the list, so later assertions on alerts see only
        // new messages.
        assertEquals("Security settings have been applied", argSession.alerts.remove(0));
    }

    public void testSecurityTabSavesScrambledPasswords() throws Exception {
        WebSession session = new WebSession();
        session.open();
        applySecurity(session, "adm1n", "v1ew");
        // The plain password must not appear in the saved file, yet it must come back when the
        // file is loaded, so it is stored in a form that can be reversed.
        assertFalse(Util.readFile("config.xml").contains("adm1n"));
        Security saved = LogProcessor.loadFromHomeDir(".").getSecurity();
        assertEquals("adm1n", saved.getAdminPassword());
        assertEquals("v1ew", saved.getViewOnlyPassword());

        // Empty fields clear the passwords to null, and a fresh session then gets the full tabs
        // without a login.
        applySecurity(session, "", "");
        assertNull(LogPerspective.getLogProcessor().getSecurity().getAdminPassword());
        assertTrue(new WebSession().open().contains(">Security</a>"));
    }

    public void testLoginRoles() throws Exception {
        WebSession setup = new WebSession();
        setup.open();
        applySecurity(setup, "adm1n", "v1ew");
        WebSession admin = new WebSession();
        // With both passwords set, a new session sees no tabs and no Enter button until someone
        // logs in.
        assertFalse(admin.open().contains(">Security</a>"));
        assertFalse(admin.page.contains("value='Enter'"));
        admin.set("Password", "adm1n");
        assertTrue(admin.click("Login").contains(">License</a>"));

        WebSession viewer = new WebSession();
        viewer.open();
        viewer.set("Password", "v1ew");
        viewer.click("Login");
        // The view-only role gets the working tabs but neither Security nor License.
        assertTrue(viewer.page.contains(">Reporting</a>"));
        assertFalse(viewer.page.contains(">Security</a>"));
        assertFalse(viewer.page.contains(">License</a>"));

        WebSession stranger = new WebSession();
        stranger.open();
        stranger.set("Password", "guess");
        stranger.click("Login");
        assertEquals("[Invalid password]", stranger.alerts.toString());
        assertFalse(stranger.page.contains(">Query</a>"));

        // With only the administrator password left, an Enter button lets a guest in without a
        // password, but still without the Security tab.
        applySecurity(admin, "adm1n", "");
        WebSession guest = new WebSession();
        guest.open();
        assertTrue(guest.click("Enter").contains(">Query</a>"));
        assertFalse(guest.page.contains(">Security</a>"));
    }

    public void testLicenseTabRefusesAKeyThatFailsItsCheck() throws Exception {
        WebSession session = new WebSession();
        session.open();
        String config = Util.readFile("config.xml");
        String page = session.click("License");
        // Before any key is applied, the tab shows "never" and the default limits of three logs
        // and no multiple queries.
        assertTrue(page.contains("never"));
        assertTrue(page.contains("maxLogs=3,multiQueries=false"));
        session.set("License key", "maxLogs=-1,multiQueries=true,expires=never;12345");
        session.click("Apply");
        assertTrue(session.alerts.toString(), session.alerts.get(0).contains("Error validating license"));
        // A rejected key must leave config.xml unchanged, byte for byte, and keep the limit of
        // three logs in memory.
        assertEquals(config, Util.readFile("config.xml"));
        assertEquals(3, LogPerspective.getLogProcessor().getLicense().getMaxLogFiles());
    }
}

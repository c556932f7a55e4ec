/*
 * Opens the main page in a browser session and checks its six tabs, the absence of alerts, the
 * served script and stylesheet, and the config.xml file and data directory in the working
 * directory.
 */
package avk.logperspective.wc4;

import java.io.File;

import junit.framework.TestCase;

/**
 * The standalone server, started as LogPerspective.main starts it, serves the main page.
 */
public class LogPerspectiveTest extends TestCase {

    public void testMainPageWithItsTabs() throws Exception {
        WebSession session = new WebSession();
        String page = session.open();
        for (String tab : new String[] {"Query", "Logs", "Monitoring", "Reporting", "Security", "License"}) {
            // A tab is matched as link text, for example ">Query</a>".
            assertTrue(tab, page.contains(">" + tab + "</a>"));
        }
        assertEquals("[]", session.alerts.toString());
        // The script and the stylesheet are fetched by path from the same session, so both must be
        // served next to the page.
        assertTrue(session.get("/wscripts.js").contains("function WButton_onClick"));
        assertTrue(session.get("/wstyles.css").contains(".WTabBox_tab"));
        assertTrue(new File("config.xml").isFile());
        assertTrue(new File("data").isDirectory());
    }
}

/*
 * Deploys the web application from its web.xml into an embedded Jetty server on a free port, with
 * an empty application directory, and walks through the first-run setup. The setup form proposes
 * the application directory; Finish writes the chosen home into pointer.config and creates
 * config.xml there.
 */
package avk.logperspective.wc4;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import avk.util.Util;

import junit.framework.TestCase;

/**
 * Web-archive deployment from WEB-INF/web.xml: the first visit asks for the working directory.
 */
public class SetupTest extends TestCase {

    public void testFinishSetsTheWorkingDirectory() throws Exception {
        File appDir = new File("setup-app").getCanonicalFile();
        File home = new File("setup-home").getCanonicalFile();
        // Removing both files left by an earlier run makes the setup page appear again.
        new File(appDir, "pointer.config").delete();
        new File(home, "config.xml").delete();
        appDir.mkdirs();
        // Port 0 lets Jetty choose a free port, which is read back from the connector once the
        // server has started.
        Server server = new Server(0);
        WebAppContext context = new WebAppContext();
        context.setContextPath("/");
        context.setResourceBase(appDir.getPath());
        // The descriptor path is relative to the working directory.
        context.setDescriptor(new File("../../src/main/webapp/WEB-INF/web.xml").getPath());
        server.setHandler(context);
        server.start();
        try {
            // Setting the port before creating the session makes startServer skip starting its own
            // server.
            WebSession.port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            WebSession session = new WebSession();
            assertTrue(session.open().contains("value='" + appDir.getPath() + "'"));
            session.set("Working directory", home.getPath());
            assertTrue(session.click("Finish").contains(">Security</a>"));
            assertEquals("LogPerspective working directory has been set to:\n" + home, session.alerts.get(0));
            assertEquals(home.getPath(), Util.readFile(new File(appDir, "pointer.config").getPath()));
            assertTrue(new File(home, "config.xml").isFile());
        } finally {
            server.stop();
        }
    }
}

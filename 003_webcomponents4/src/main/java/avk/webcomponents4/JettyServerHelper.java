package avk.webcomponents4;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import avk.util.ApplicationError;

/**
 * Runs a web components application in an embedded Jetty server.
 */
public final class JettyServerHelper {

    private JettyServerHelper() {}

    /**
     * Serves the application configured by the class path resource argConfigResource on
     * argPort, and returns when the server stops.
     */
    public static void startJettyServer(int argPort, String argConfigResource) {
        Server server = new Server(argPort);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        ServletHolder holder = new ServletHolder(WServlet.class);
        holder.setInitParameter(WServlet.CONFIGURATION_PARAMETER_NAME, argConfigResource);
        holder.setInitOrder(0);
        context.addServlet(holder, "/*");
        server.setHandler(context);
        try {
            server.start();
            server.join();
        } catch (Exception e) {
            throw new ApplicationError("Unable to start the web server on port " + argPort, e);
        }
    }
}

/*
 * Holds the process-wide LogProcessor and a standalone flag, and acts as the runnable-jar
 * launcher. The launcher sets up logging, reads an optional port and starts the embedded Jetty
 * server with the application config.
 */
package avk.logperspective.wc4;

import avk.logprocessor.LogProcessor;
import avk.util.ApplicationError;
import avk.util.ApplicationException;
import avk.util.CommandLine;
import avk.util.LoggerUtils;
import avk.webcomponents4.JettyServerHelper;

/**
 * Application startup class (Runnable jar).
 */
public final class LogPerspective {

  /**
   * Set to true only in main, so a deployment that never runs main reports false.
   */
  private static boolean standalone = false;
  private static LogProcessor logProcessor = null;
  
  public static LogProcessor getLogProcessor() {
    if(logProcessor == null) {
      // Fails with an unchecked error until setLogProcessor has run, which LogPerspectiveApp does
      // at the end of its first startup.
      throw new ApplicationError("LogProcessor has not been initialized");
    }
    return logProcessor;
  }

  public static void setLogProcessor(LogProcessor argProcessor) {
    logProcessor = argProcessor;
  }

  /** Returns true if application was launched as Runnable jar.  */
  public static boolean isStandaloneStartup() {
    return standalone;
  }

  public static void main(String[] argParams) {
    try {
      LoggerUtils.initializeFromResource("logger.properties");
    }
    catch (ApplicationException e) {
      // A logging setup failure is printed, but startup continues.
      e.printStackTrace();
    }
    CommandLine cl = new CommandLine("avk.logperspective.wc4.LogPerspective");
    // The port is optional and defaults to 80.
    cl.addParam("-port", "port_number", false, "HTTP port to listen on", "80");
    cl.parse(argParams);

    // Set before the server starts, so the app's startup sees standalone mode and uses its own
    // directory as home without a pointer file.
    standalone = true;
    JettyServerHelper.startJettyServer(cl.getIntValue("port_number"), "avk/logperspective/wc4/app-config.xml");
  }
}

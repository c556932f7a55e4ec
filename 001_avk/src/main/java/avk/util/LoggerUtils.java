package avk.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

/**
 * <code>LoggerUtils</code> is a utility class that contains static methods to 
 * access Logger instances and initilize the framework. This class must be 
 * used by all code that needs to log anything.
 * <p/>
 * When this class is used without any overrides then
 * logging output will go to system.out. Typically, application will initilize
 * the framework by seting the following system property (for example in the
 * command line)
 * <p/>
 * <code>java -Dlog4j.configuration=/log4jEH.properties some.package.Main </code>
 * <p/>
 * Alternatively, the <code>LoggerUtils.initializeFromResource</code> or <code>LoggerUtils.initializeForConsole</code>
 * methods can be use to initialize the framework.
 */
public final class LoggerUtils {

    /**
     * Initilizes the framework from the configuration resource. The resource must be a properties file with the
     * same syntax as the one used by Logg4j.
     *
     * @param argResourcePath path to the configuration file
     * @throws ApplicationException is thrown when any problem is encountered (typically due to missing configuration file)
     * @see LoggerUtils#initializeForConsole
     */
    public static void initializeFromResource(String argResourcePath) throws ApplicationException {
        InputStream resourceStream = null;
        Logger rootLogger = null;
        try {
            // Resolved through the class loader rather than the class, so the path is read from
            // the classpath root.
            resourceStream = LoggerUtils.class.getClassLoader().getResourceAsStream(argResourcePath);
            if (resourceStream == null) {
                throw new ApplicationException("Unable to find properties " + argResourcePath);
            }
            Properties properties = new Properties();
            properties.load(resourceStream);
            PropertyConfigurator.configure(properties);
        }
        catch (IOException e) {
            throw new ApplicationException("Unable to read properties from " + argResourcePath, e);
        }
        finally {
            try {
                // Close failures are printed and swallowed so they neither hide a successful
                // configure nor replace the IOException being thrown.
                if (resourceStream != null) {
                    resourceStream.close();
                }
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        // Set only after configuration succeeded. On IOException the flag keeps its previous
        // value.
        initialized = true;
        rootLogger = Logger.getRootLogger();
        rootLogger.info("Logging has been initialized from " + argResourcePath);

    }

    /**
     * Inialize the logging facility to use system.out for logging output.
     * This method should NOT be used if logging has already been configured.
     * Use <code>LoggerUtils.isInitialized()</code> to check if logging has been initialized.
     *
     * @see LoggerUtils#initializeFromResource
     * @see LoggerUtils#isInitialized()
     * @see LoggerUtils#initializeForConsole()
     */
    private static synchronized void initialize() {
        BasicConfigurator.configure();
        Logger rootLogger = Logger.getRootLogger();
        Enumeration appenders = rootLogger.getAllAppenders();
        // Short class name padded or cut to 22 characters, level padded to 5, then the message and
        // a newline. The same layout instance is shared by every root appender.
        Layout loggerLayout = new PatternLayout("%-22.22c{1} %-5p %m%n");

        while (appenders.hasMoreElements()) {
            Appender appender = (Appender) appenders.nextElement();
            appender.setLayout(loggerLayout);
        }


        Logger.getRootLogger().info("Logging has been initialized");
        initialized = true;
    }

    /**
     * Returns logger for the argClass.
     *
     * @param argClass the class of the Logger
     */
    public static Logger getLogger(Class argClass) {
        return getLogger(argClass, false);
    }

    /**
     * Returns logger for the argClass.
     *
     * @param argClass             the class of the Logger
     * @param argInformationalOnly if true then the level of the logger will be set to INFO
     */
    public static Logger getLogger(Class argClass, boolean argInformationalOnly) {
        Logger result = Logger.getLogger(argClass);
        if (argInformationalOnly) {
            // Changes the level of the shared logger for argClass, so every other holder of that
            // logger is affected too.
            result.setLevel(Level.INFO);
        }
        return result;
    }

    public static void addDenyFilter(String argDenyLoggerName) {
        // One filter instance is added to each appender the root logger has right now. Appenders
        // added later do not get it, and each call adds another filter.
        LoggerDenyFilter filter = new LoggerDenyFilter(argDenyLoggerName);
        Logger rootLogger = Logger.getRootLogger();
        Enumeration rootLoggerAppenders = rootLogger.getAllAppenders();
        while (rootLoggerAppenders.hasMoreElements()) {
            Appender appender = (Appender) rootLoggerAppenders.nextElement();
            appender.addFilter(filter);
        }

    }


    /**
     * Returns true if logging has been intialized.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * This method initializes logging facility for a console based application.
     * Command line applications can call this method without the risque that
     * a more sophisticated initialization has occured previously (as it would
     * be the case if initialization is done via properties file with the 
     * correct system property set).
     * <p><code>LoggerUtils.getLogger(SomeClass).info("hi from console");
     */
    public static void initializeForConsole() {
        Enumeration appenders = Logger.getRootLogger().getAllAppenders();
        // Configures the console only when the root logger has no appenders. An existing setup is
        // left alone, and initialized is then not changed.
        if (!appenders.hasMoreElements()) {
            BasicConfigurator.configure();
            initialized = true;
        }
    }

    private static boolean initialized = false;
}

package avk.logprocessor;

import avk.util.ApplicationError;
import avk.util.ApplicationException;
import avk.util.ListMonitor;
import avk.util.LoggerUtils;
import avk.util.MonitoredArrayList;
import avk.util.TempFileManager;
import avk.xml.MarshallerHelper;
import avk.xml.UnMarshallerHelper;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Log Processor object
 *
 */
public class LogProcessor implements ListMonitor {
  /**
   * Home Directory for this application
   */
  private String homeDirectory;

  /**
   * Log Sources
   */
  private List logSources = new ArrayList();

  /**
   * Report definitions
   */
  private List reports = new ArrayList();

  /**
   * Default Output Date Format String
   */
  private static final String DEFAULT_OUTPUT_DATE_FORMAT_STRING = "MM/dd/yy HH:mm:ss:SSS";

  /**
   * Output Date Format String
   */
  private static String outputDateFormatString = DEFAULT_OUTPUT_DATE_FORMAT_STRING;

  /**
   * Logger
   */
  private static Logger logger = LoggerUtils.getLogger(LogProcessor.class);

  /**
   * Scheduled Tasks
   */
  private List scheduledTasks = new ArrayList();

  /**
   * Background Scheduler
   */
  private Scheduler scheduler;

  /**
   * Monitors
   */
  private MonitoredArrayList monitors = new MonitoredArrayList();

  /**
   * Connections
   */
  private List connections;

  /**
   * License
   */
  private License license;

  /**
   * Id counter
   */
  private int nextId;

  /**
   * Security configuration
   */
  private Security security;

  /**
   * Creates a new LogProcessor object.
   */
  public LogProcessor() {
    // Registers this object for add and remove callbacks on the monitors list. It must come before
    // any monitor is added, including those added through setMonitors, or onListAdd would never
    // link them.
    monitors.setMonitor(this);
    connections = new ArrayList();
  }

  /**
   * Returns Log Sources
   *
   * @return Log Sources
   */
  public List getLogSources() {
    return logSources;
  }

  /**
   * Set Log Sources
   *
   * @param argValue Log Sources
   */
  public void setLogSources(List argValue) {
    logSources = argValue;
  }

  /**
   * Retrieve a LogSource by name
   *
   * @param argName Name
   *
   * @return LogSource
   */
  public LogSource getLogSource(String argName) {
    int idx = getLogSourceIndex(argName);

    if (idx == -1) {
      return null;
    } else {
      return (LogSource) (logSources.get(idx));
    }
  }

  /**
   * Add LogSource
   *
   * @param argSource LogSource
   *
   * @return Index in logSources that was added
   *
   * @throws ApplicationException Error
   */
  public int addLogSource(LogSource argSource)
    throws ApplicationException {
    // The source is added before it is initialized, so it stays in the list if initialize throws.
    // The return value is the new last index: with 3 sources already present, it returns 3.
    logSources.add(argSource);
    argSource.initialize();

    return logSources.size() - 1;
  }

  /**
   * Formats a Date according to the output date format string
   *
   * @param argCalendar Date
   *
   * @return Formatted date
   */
  public static String formatDate(Calendar argCalendar) {
    // A new SimpleDateFormat is built on each call because that class is not thread-safe. With the
    // default pattern, 13 Dec 2004 00:01:30.000 prints as "12/13/04 00:01:30:000".
    SimpleDateFormat format = new SimpleDateFormat(outputDateFormatString);

    return format.format(argCalendar.getTime());
  }

  /**
   * Load LogProcessor configuration from a directory
   *
   * @param argHomeDirectory Home Directory
   *
   * @throws ApplicationError Opening configuration
   */
  public static LogProcessor loadFromHomeDir(String argHomeDirectory) {
    logger.debug("Reading LogProcessor configuration from " +
      argHomeDirectory);

    try {
      String configPath = getConfigFilePath(argHomeDirectory);
      File configFile = new File(configPath);

      // With no config file, a default configuration is written first and then read back below. A
      // first run in an empty home directory therefore ends up with a config.xml.
      if (!configFile.exists() || !configFile.isFile()) {
        logger.debug("Config file not found at '" + configPath +
          "'. Creating one...");

        LogProcessor lp = new LogProcessor();
        // Must be set before saveConfiguration, which builds the file path from homeDirectory.
        lp.homeDirectory = argHomeDirectory;
        lp.saveConfiguration();
      }

      Reader reader = new FileReader(configPath);
      UnMarshallerHelper helper = new UnMarshallerHelper(LogProcessor.class,
                                                         "mapping.xml", null);

      LogProcessor logProcessor;
      try {
        logProcessor = (LogProcessor) helper.unmarshal(reader);
      } finally {
        reader.close();
      }
      // homeDirectory is taken from the argument, not the file, and must be set before initialize
      // builds the tmp and data paths from it.
      logProcessor.homeDirectory = argHomeDirectory;
      logProcessor.initialize();

      return logProcessor;
    } catch (ApplicationException e) {
      throw new ApplicationError(
        "Unable to read LogProcessor configuration from directory " +
        argHomeDirectory, e);
    } catch (IOException e) {
      throw new ApplicationError(
        "Unable to read LogProcessor configuration from directory " +
        argHomeDirectory, e);
    }
  }

  /**
   * prepareSubDirectory
   *
   * @param argSubDir Sub directory
   *
   * @return Full path
   */
  private String prepareSubDirectory(String argSubDir) {
    String dirPath = homeDirectory + File.separator + argSubDir;
    File dir = new File(dirPath);

    // mkdirs also creates missing parents. If the path exists as a plain file, or creation fails,
    // an ApplicationError is thrown. For home ".", the result is "./tmp" on a system whose
    // separator is "/".
    if (!dir.exists() || !dir.isDirectory()) {
      boolean success = dir.mkdirs();

      if (!success) {
        throw new ApplicationError("Unable to create directory " + dirPath);
      } else {
        logger.debug("Created directory " + dirPath);
      }
    }

    return dirPath;
  }

  /**
   * Initialize LogProcessor
   */
  private void initialize() {
    String fullTmpPath = prepareSubDirectory("tmp");
    TempFileManager tempFileManager = new TempFileManager(fullTmpPath);

    prepareSubDirectory("data");

    // Stored passwords are in scrambled form. They are unscrambled in memory here, and
    // saveConfiguration scrambles them again before writing.
    for (int i = 0; i < connections.size(); i++) {
      RemoteConnectionInfo info = (RemoteConnectionInfo) (connections.get(i));
      info.unscramblePassword();
    }

    for (int i = 0; i < logSources.size(); i++) {
      LogSource source = (LogSource) (logSources.get(i));
      source.setTempFileManager(tempFileManager);

      // A source that fails to initialize is only logged at debug level. It stays in logSources
      // and the loop goes on to the others.
      try {
        source.initialize();
        logger.debug(
          "LogSource initialized: " + source.getName());
      } catch (ApplicationException e) {
        logger.debug(
          "Unable to initialize log source: " + source.getName(), e);
      }
    }

    // The format string is static, so it is shared by every LogProcessor. A null value restores
    // the default so formatDate keeps working.
    if (outputDateFormatString == null) {
      outputDateFormatString = DEFAULT_OUTPUT_DATE_FORMAT_STRING;
    }
  }

  /**
   * Returns outputDateFormatString
   *
   * @return outputDateFormatString
   */
  public static String getOutputDateFormatString() {
    return outputDateFormatString;
  }

  /**
   * Set outputDateFormatString
   *
   * @param argOutputDateFormatString outputDateFormatString
   */
  public static void setOutputDateFormatString(String argOutputDateFormatString) {
    outputDateFormatString = argOutputDateFormatString;
  }

  /**
   * Get LogSource index by name
   *
   * @param argName Name
   *
   * @return Index
   */
  public int getLogSourceIndex(String argName) {
    for (int i = 0; i < logSources.size(); i++) {
      LogSource source = (LogSource) (logSources.get(i));

      // A null argName throws NullPointerException. With duplicate names, the first match wins.
      if (argName.equals(source.getName())) {
        return i;
      }
    }

    // Returned when no source has the name. getLogSource turns this into null.
    return -1;
  }

  /**
   * Dispose of this object
   */
  public void destroy() {
    for (int i = 0; i < logSources.size(); i++) {
      LogSource source = (LogSource) (logSources.get(i));
      source.destroy();
    }
  }

  /**
   * Returns Reports
   *
   * @return Reports
   */
  public List getReports() {
    return reports;
  }

  /**
   * Sets Reports
   *
   * @param argReports Reports
   */
  public void setReports(List argReports) {
    reports = argReports;
  }

  /**
   * Returns Scheduled Tasks
   *
   * @return Scheduled Tasks
   */
  public List getScheduledTasks() {
    return scheduledTasks;
  }

  /**
   * Sets Scheduled Tasks
   *
   * @param argScheduledTasks Scheduled Tasks
   */
  public void setScheduledTasks(List argScheduledTasks) {
    scheduledTasks = argScheduledTasks;
  }

  /**
   * Starts Scheduler
   */
  public void startScheduler() {
    // The scheduler can be started only once per instance. Nothing here clears the field, so a
    // second call always throws.
    if (scheduler != null) {
      throw new Error("Scheduler is already running");
    }

    scheduler = new Scheduler(this);
    scheduler.start();
  }

  /**
   * Returns Monitors
   *
   * @return Monitors
   */
  public List getMonitors() {
    return monitors;
  }

  /**
   * Sets Monitors
   *
   * @param argMonitors Monitors
   */
  public void setMonitors(List argMonitors) {
    monitors.clear();

    if (argMonitors != null) {
      // Elements are copied in with add rather than by replacing the list, so onListAdd links each
      // one. A null argument just leaves the list empty.
      for (int i = 0; i < argMonitors.size(); i++) {
        monitors.add(argMonitors.get(i));
      }
    }
  }

  /**
   * Called when an object is added to a monitored list
   *
   * @param argList List
   * @param argObject Added object
   */
  public void onListAdd(MonitoredArrayList argList, Object argObject) {
    // Monitors are also scheduled tasks. Adding one sets its back-reference and appends it to
    // scheduledTasks, and removing it undoes both.
    if (argList == monitors) {
      Monitor monitor = (Monitor) argObject;
      monitor.setLogProcessor(this);
      getScheduledTasks().add(monitor);
    }
  }

  /**
   * Called when an object is removed from a monitored list
   *
   * @param argList List
   * @param argObject Removed object
   */
  public void onListRemove(MonitoredArrayList argList, Object argObject) {
    if (argList == monitors) {
      Monitor monitor = (Monitor) argObject;
      monitor.setLogProcessor(null);
      getScheduledTasks().remove(monitor);
    }
  }

  /**
   * getNextId
   *
   * @return nextId
   */
  public int getNextId() {
    return nextId;
  }

  /**
   * setNextId
   *
   * @param argNextId nextId
   */
  public void setNextId(int argNextId) {
    nextId = argNextId;
  }

  /**
   * getDataDirectoryPath
   *
   * @return Data Directory Path
   */
  public String getDataDirectoryPath() {
    // Matches the directory that initialize creates through prepareSubDirectory("data").
    return homeDirectory + File.separator + "data";
  }

  /**
   * generateId
   *
   * @return rValue
   */
  public synchronized int generateId() {
    // Returns the current value, then increments it. With nextId 5, the call returns 5 and leaves
    // 6. It is synchronized so concurrent callers never get the same id.
    return this.nextId++;
  }

  /**
   * getConnections
   *
   * @return connections
   */
  public List getConnections() {
    return connections;
  }

  /**
   * setConnections
   *
   * @param argConnections connections
   */
  public void setConnections(List argConnections) {
    connections = argConnections;
  }

  /**
   * Save changes to disk
   *
   * @throws ApplicationError Exception
   */
  public void saveConfiguration() {
    String path = getConfigFilePath(homeDirectory);

    try {
      logger.debug("Saving LogProcessor configuration to " + homeDirectory);

      // Passwords are scrambled before marshalling so the file never holds them in unscrambled
      // form.
      for (int i = 0; i < connections.size(); i++) {
        RemoteConnectionInfo info = (RemoteConnectionInfo) (connections.get(i));
        info.scramblePassword();
      }

      MarshallerHelper helper = new MarshallerHelper(LogProcessor.class,
        "mapping.xml");

      Writer writer = new FileWriter(path);
      try {
        helper.marshal(this, writer);
      } finally {
        writer.close();
      }
    } catch (ApplicationException e) {
      throw new ApplicationError("Unable to save configuration to " + path, e);
    } catch (IOException e) {
      throw new ApplicationError("Unable to save configuration to " + path, e);
    }
  }

  /**
   * getConfigFilePath
   *
   * @param argHomeDirectory Home Directory
   *
   * @return Config file path
   */
  private static String getConfigFilePath(String argHomeDirectory) {
    return argHomeDirectory + File.separator + "config.xml";
  }

  /**
   * Returns Home Directory
   *
   * @return Home Directory
   */
  public String getHomeDirectory() {
    return homeDirectory;
  }

  /**
   * Returns License
   *
   * @return License
   */
  public License getLicense() {
    // Falls back to the default license when none was configured.
    if (license == null) {
      license = License.getDefaultLicense();
    }

    return license;
  }

  /**
   * sets License
   *
   * @param argLicense License
   */
  public void setLicense(License argLicense) {
    license = argLicense;
  }

  /**
   * setLicenseKey
   *
   * @param argLicenseKey Licence key
   */
  public void setLicenseKey(String argLicenseKey) {
    License lic = null;

    // A null, empty or whitespace-only key selects the default license instead of parsing.
    if ((argLicenseKey != null) && (argLicenseKey.trim().length() != 0)) {
      lic = new License();
      lic.setKey(argLicenseKey);
      lic.parseKey();
    } else {
      lic = License.getDefaultLicense();
    }

    this.license = lic;
  }

  /**
   * getLicenseKey
   *
   * @return License Key
   */
  public String getLicenseKey() {
    License lic = getLicense();
    // The key is regenerated from the license on every call rather than returned as stored.
    lic.generateKey();

    String key = lic.getKey();

    return key;
  }

  /**
   * getSecurity
   *
   * @return security
   */
  public Security getSecurity() {
    // Lazily creates an empty Security so callers never receive null.
    if (security == null) {
      security = new Security();
    }

    return security;
  }

  /**
   * setSecurity
   *
   * @param argSecurity security
   */
  public void setSecurity(Security argSecurity) {
    security = argSecurity;
  }
}

/*
 * Runs one web session of the log UI. The first session performs one-time startup: it adds a
 * rolling log file, finds the home directory (the application directory if standalone, else a
 * pointer file's path, asked for through a setup form when missing), then loads, starts and
 * publishes the shared LogProcessor. Later sessions build the UI from ui.xml and wire it to that
 * processor. handleEvent then routes clicks to file download, browsing, saving, license, security
 * and login, and the session's entered password decides admin or view-only access.
 */
package avk.logperspective.wc4;

import avk.logperspective.wc4.monitormanager.WMonitorManager;
import avk.logperspective.wc4.querydisplay.WLogQueryDisplay;
import avk.logperspective.wc4.reportmanager.WReportManager;
import avk.logprocessor.License;
import avk.logprocessor.LogFile;
import avk.logprocessor.LogProcessor;
import avk.logprocessor.LogSource;
import avk.logprocessor.RemoteConnectionInfo;
import avk.logprocessor.Security;
import avk.util.ApplicationError;
import avk.util.ApplicationException;
import avk.util.Util;
import avk.virtualfilesystem.FileSystem;
import avk.virtualfilesystem.FtpFileSystem;
import avk.virtualfilesystem.LocalFileSystem;
import avk.webcomponents4.BindingHelper;
import avk.webcomponents4.RequestProcessingCompleteException;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.WApplication;
import avk.webcomponents4.WButton;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.WEvent;
import avk.webcomponents4.WException;
import avk.webcomponents4.WGrid;
import avk.webcomponents4.WInterface;
import avk.webcomponents4.WListener;
import avk.webcomponents4.filesystembrowser.WPathSelector;
import avk.webcomponents4.objectmanager.WListEditor;
import avk.webcomponents4.objectmanager.WObjectEditor;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Main entry point for LogPerspective web application.
 */
public class LogPerspectiveApp extends WApplication implements WListener {
  /**
   * Name of the file in the application directory whose trimmed text gives the home directory for
   * non-standalone deployments.
   */
  private static String POINTER_FILE_NAME = "pointer.config";

  private WGrid phisicalFilesTable;
  private WPathSelector logFilePathSelector = null;
  private WLogQueryDisplay queryDisplay = null;
  private WReportManager reportManager = null;
  private WListEditor logSourceListEditor = null;
  private static final Logger logger = Logger.getLogger(LogPerspectiveApp.class);
  /**
   * Static, so it is shared by every session in the JVM; it is set only in finishInitialization.
   */
  private static boolean startupInitializationComplete = false;
  
  private WButton applyLicenseButton = null;
  private WButton applySecurityButton = null;
  private WButton loginLoginButton = null;
  private WButton loginEnterButton = null;

  private WButton finishSetupButton = null;

  
  /**
   * Password entered by this session; it stays null before login or after entering without one,
   * and the role checks compare it with the configured passwords.
   */
  private String password;
  
  public void initialize(RequestProcessingContext argContext) {
    // One session at a time, so sessions that come together load one processor
    synchronized(LogPerspectiveApp.class) {
      // While a setup form is pending the flag stays false, so each new session runs
      // startupInitialization again and gets its own setup form.
      if(startupInitializationComplete) {
        initializeUi(argContext);
      }
      else {
        startupInitialization(argContext);
      }
    }
  }

  private void initializeUi(RequestProcessingContext argContext) {
    // The first child of the loaded interface becomes the main window's content; the component ids
    // used below come from ui.xml.
    WInterface iface = (WInterface)getApplicationDescriptor().loadComponent(LogPerspectiveApp.class, "ui.xml");
    getMainWindow().setBackgroundImage("resource__/avk/logperspective/wc4/background.gif");
    getMainWindow().addChild(iface.getChild(0));
    try {
      LogProcessor logProcessor = LogPerspective.getLogProcessor();
      
      logSourceListEditor = (WListEditor)getMainWindow().findComponent("logSource.listEditor");
      logSourceListEditor.setValue(logProcessor.getLogSources());
      logSourceListEditor.addListener(this);
  
      phisicalFilesTable = (WGrid)getMainWindow().findComponent("logSource.phisicalFiles");
      phisicalFilesTable.addListener(this);
  
      logFilePathSelector = (WPathSelector)getMainWindow().findComponent("logSource.path");
      logFilePathSelector.addListener(this);
  
      queryDisplay = (WLogQueryDisplay)getMainWindow().findComponent("logQuery.panel");
      queryDisplay.setup(LogPerspective.getLogProcessor(), logProcessor.getLogSources());
      
      ((WMonitorManager)getMainWindow().findComponent("monitoring.main")).setLogProcessor(logProcessor);
      reportManager = (WReportManager)findComponent("reporting.main");
      reportManager.setReports(logProcessor.getReports());
  
      applyLicenseButton = (WButton)getMainWindow().findComponent("license.apply");
      applyLicenseButton.addListener(this);
  
      applySecurityButton = (WButton)getMainWindow().findComponent("security.apply");
      applySecurityButton.addListener(this);
  
      loginEnterButton = (WButton)getMainWindow().findComponent("login.enterButton");
      loginEnterButton.addListener(this);
  
      loginLoginButton = (WButton)getMainWindow().findComponent("login.loginButton");
      loginLoginButton.addListener(this);

      // License checks run before the login decision: an expired license hides the query and logs
      // tabs whatever the role.
      verifyExpiration();
      populateLicenseTab();
      
      Security security = logProcessor.getSecurity();
      // With an admin password set, the login panel replaces the tabs; the password-free entry
      // appears only when no view-only password exists, the one case where isReadOnlyRole accepts
      // a null password.
      if(security.getAdminPassword() != null) {
        findComponent("mainTabBox").setVisible(false);
        findComponent("login.main").setVisible(true);
        
        findComponent("login.enterField").setVisible(security.getViewOnlyPassword() == null);
      }
      else {
        showMainPanel();
      }
    }
    catch(Exception e) {
      // Any failure, including an unset processor, is rethrown as WException with its cause.
      throw new WException("Failed to initialize", e);
    }
  }
  
  private void verifyExpiration() {
    LogProcessor logProcessor = LogPerspective.getLogProcessor();
    boolean expired = logProcessor.getLicense().isExpired();
    getMainWindow().findComponent("mainTabBox.query").setVisible(!expired);
    getMainWindow().findComponent("mainTabBox.logs").setVisible(!expired);
  }

  private String getPointerFilePath(RequestProcessingContext argContext) {
    String dir = argContext.getApplicationDirectory(); 
    // Example: an application directory of /opt/app gives /opt/app/pointer.config on a system
    // whose separator is '/'.
    return dir + File.separator + POINTER_FILE_NAME;
  }
  
  private void startupInitialization(RequestProcessingContext argContext) {
    String dir = argContext.getApplicationDirectory();
    logger.debug("Current application directory: " + dir);
    // Configure logger for the first time
    // Put log file into the app directory
    try {
      String logPath = dir + File.separator + File.separator + "LogPerspective.log";
      logger.debug("Logging path set to " + logPath);
      Logger rootLogger = Logger.getRootLogger();
      // Rolls at 100KB and keeps one backup; the appender is named by its path so the check below
      // can find an earlier one.
      RollingFileAppender fileAppender = new RollingFileAppender(
          new PatternLayout("%d{ISO8601} [%t] %-5p %c %x - %m\n"), logPath, true);
      fileAppender.setMaxFileSize("100KB");
      fileAppender.setMaxBackupIndex(1);
      fileAppender.setName(logPath);
      // Sessions that come while setup is pending run this again: the file keeps its one appender
      if(rootLogger.getAppender(logPath) == null) rootLogger.addAppender(fileAppender); else fileAppender.close();
    }
    catch(IOException e) {
      e.printStackTrace();
    }
    
    // Only container deployments read the pointer file; standalone launches keep the application
    // directory as home.
    if(!LogPerspective.isStandaloneStartup()) {
      String pointerPath = getPointerFilePath(argContext);
      File pointerFile = new File(pointerPath);
      if(!pointerFile.exists() || !pointerFile.isFile()) {
        // If application was executed from War file and pointer file does not exist,
        // request user to enter the home directory
        WComponent setupUi = argContext.getApplication().getApplicationDescriptor().
            loadComponent(LogPerspectiveApp.class, "setupUi.xml");
        setupUi.findComponent("setup.path").setValue(dir);
        finishSetupButton = (WButton)setupUi.findComponent("setup.finishButton");
        finishSetupButton.addListener(this);
        // Returning here leaves the processor unset and the flag false; the finish button's
        // handler completes startup later.
        getMainWindow().addChild(setupUi);
        return;
      }
      // The trimmed pointer-file content replaces the application directory as home.
      dir = readPointerFile(pointerPath);
    }
    // Order matters: the processor must be published before initializeUi, which reads it through
    // LogPerspective.
    finishInitialization(dir);
    initializeUi(argContext);
  }
  
  private void finishInitialization(String argHomePath) {
    File home = new File(argHomePath);
    // Creates a missing home directory, parents included, before the processor loads from it.
    home.mkdirs();
    LogProcessor lp = LogProcessor.loadFromHomeDir(argHomePath);
    // The scheduler starts before the processor is published, and the completion flag is set last.
    lp.startScheduler();
    
    LogPerspective.setLogProcessor(lp);
    startupInitializationComplete = true;
  }

  private static String readPointerFile(String argPointerPath) {
    try {
      String data = Util.readFile(argPointerPath);
      return data.trim();
    }
    catch(ApplicationException e) {
      // A read failure becomes an unchecked error whose message names the path.
      throw new ApplicationError("Unable to read pointer file " + argPointerPath, e);
    }
  }

  public void handleEvent(
      RequestProcessingContext argContext, WEvent argEvent) {
    // A row click streams the selected file as plain text straight into the HTTP response instead
    // of the normal page.
    if(argEvent.getSource() == phisicalFilesTable) {
      LogFile selectedFile = (LogFile)phisicalFilesTable.getSelectedValue();
      WObjectEditor editor = (WObjectEditor)getMainWindow().findComponent("logSource.objectEditor");
      LogSource logSource = (LogSource)editor.getValue();
      
      try {
        // The file is read through the file system of the source open in the object editor.
        Reader reader = logSource.getFileSystem().getReader(selectedFile.getFullPath(), null);
        try {
          HttpServletResponse response = argContext.getResponse();
          response.setContentType("text/plain");
          char[] buffer = new char[2000];
          Util.copyStreamData(reader, response.getWriter(), buffer);
          response.getWriter().close();
        } finally {
          // The reader is closed even when copying fails; the failure is then wrapped below.
          reader.close();
        }
        // Tells the framework the response has already been written.
        argContext.setRenderingComplete(true);
        
      }
      catch(Exception e) {
        throw new WException("Unable to read file", e);
      }
    }
    else
    if(argEvent.match(logFilePathSelector, "popupLaunched")) {
      // User intend to select a log file
      setBrowsingFileSystem();
    }
    else
    if(argEvent.match(logSourceListEditor, WListEditor.EVENT_UPDATED)) {
      // Any change to the log source list is saved at once.
      LogPerspective.getLogProcessor().saveConfiguration();
    }
    else
    if(argEvent.match(logSourceListEditor, WListEditor.EVENT_BEFORE_ADD)) {
      // Runs before the add and counts the source about to be added.
      validateMaxLogFiles(argContext, true);
    }
    else
    if(argEvent.getSource() == applyLicenseButton) {
      applyLicense(argContext);
    }
    else
    if(argEvent.getSource() == applySecurityButton) {
      applySecurity(argContext);
    }
    else
    if(argEvent.getSource() == loginEnterButton) {
      // A null password passes only when no view-only password is set or no admin password is set;
      // otherwise verifyPassword ends the request before showMainPanel runs.
      verifyPassword(argContext, null);
      showMainPanel();      
    }
    else
    if(argEvent.getSource() == loginLoginButton) {
      String pass = findComponent("login.password").getStringValue();
      // verifyPassword throws on a wrong password, so the main panel is shown only after a match.
      verifyPassword(argContext, pass);
      showMainPanel();
    }
    else
    if(argEvent.getSource() == finishSetupButton) {
      // The typed path is saved to the pointer file, then startup finishes with it and the normal
      // UI replaces the setup form.
      String path = findComponent("setup.path").getStringValue();
      String pointerPath = getPointerFilePath(argContext);
      try {
        Util.writeFile(pointerPath, path);
      }
      catch(ApplicationException e) {
        throw new ApplicationError("Unable to save pointer file " + pointerPath);
      }
      
      getMainWindow().removeAllChilds();
      finishInitialization(path);
      this.initializeUi(argContext);
      argContext.showAlert("LogPerspective working directory has been set to:\n" + path);
    }
  }
  
  private void verifyPassword(RequestProcessingContext argContext, String argPassword) {
    // Stored first because both role checks read this field.
    password = argPassword;
    if(isAdminRole() || isReadOnlyRole()) return;

    // Invalid password, wait for some time then stop processing the request
    try {
      Thread.sleep(1000);
    }
    catch(InterruptedException e) {
    }
    argContext.showAlert("Invalid password");
    // Throwing ends this request, so the caller's next steps, such as showMainPanel, do not run.
    throw new RequestProcessingCompleteException();
  }
  
  public boolean isAdminRole() {
    LogProcessor lp = LogPerspective.getLogProcessor();
    Security security = lp.getSecurity();
    String adminPwd = security.getAdminPassword();
    // With no admin password configured, every session is admin.
    if(adminPwd == null) return true;
    return adminPwd.equals(password);
  }

  public boolean isReadOnlyRole() {
    LogProcessor lp = LogPerspective.getLogProcessor();
    Security security = lp.getSecurity();
    String viewPwd = security.getViewOnlyPassword();
    // With no view-only password, only a null password qualifies; otherwise it must match, and
    // admins always qualify. Example: view 'v', admin 'a': 'v' is read-only, 'a' has both roles,
    // null has neither.
    if(viewPwd == null) {
      if(password == null) {
        return true;
      }
    }
    else {
      if(viewPwd.equals(password)) {
        return true;
      }
    }
    return isAdminRole();
  }

  private void showMainPanel() {
    findComponent("mainTabBox").setVisible(true);
    findComponent("login.main").setVisible(false);

    // Security tab is only available to admin role
    findComponent("mainTabBox.security").setVisible(isAdminRole());
    // Licensing information can only be seen by admin
    findComponent("mainTabBox.license").setVisible(isAdminRole());
    // Disallow ability to add/modify or delete logs unless admin role
    findComponent("logSource.listEditor").setEditable(isAdminRole());
  }

  private void applySecurity(RequestProcessingContext argContext) {
    String adminPwd = getMainWindow().findComponent("security.adminPassword").getStringValue();
    String queryPwd = getMainWindow().findComponent("security.queryPassword").getStringValue();
    
    LogProcessor lp = LogPerspective.getLogProcessor();
    Security sec = lp.getSecurity();
    // An empty field clears that password; with no admin password, every session becomes admin.
    sec.setAdminPassword(WComponent.isNullOrEmpty(adminPwd) ? null : adminPwd);
    sec.setViewOnlyPassword(WComponent.isNullOrEmpty(queryPwd) ? null : queryPwd);
    lp.saveConfiguration();
    
    argContext.showAlert("Security settings have been applied");
  }

  public static void validateMaxLogFiles(RequestProcessingContext argContext, boolean argIfAddedOne) {
    LogProcessor lp = LogPerspective.getLogProcessor();
    int maxLogCount = lp.getLicense().getMaxLogFiles();
    // A negative limit means no limit.
    if(maxLogCount < 0) return;
    // Example: limit 3 with 3 sources: before an add 3 + 1 > 3 blocks it, while a check without
    // the extra one gives 3 > 3 and passes.
    if(lp.getLogSources().size() + (argIfAddedOne ? 1 : 0) > maxLogCount) {
      argContext.showAlert("Your license does not allow to work with more than " + 
          maxLogCount + " logs.");
      // Ends the request, so the blocked add does not happen.
      throw new RequestProcessingCompleteException();
    }
  }
  
  private void setBrowsingFileSystem() {
    FileSystem fs = null;
    // The browsed file system follows the form's current FTP checkbox and connection field, so it
    // reflects unsaved edits.
    boolean useFtp = getMainWindow().findComponent("useFtp").getBooleanValue();
    String message = null;
    if(useFtp) {
      RemoteConnectionInfo info = (RemoteConnectionInfo)
        getMainWindow().findComponent("logSource.ftp").getValue();
      // FTP browsing uses the host, user and password from the form's connection field.
      fs = new FtpFileSystem(info.getHostname(), info.getUsername(), info.getPassword());
      message = "Browsing files on server " + info.getHostname() + ".";
    }
    else {
      fs = new LocalFileSystem();
      message = "Browsing files on LogPerspective server file system.";
    }
    logFilePathSelector.setFileSystem(fs);
    
    // The prompt is HTML, so line breaks are written as br tags.
    message += "<br><br>Please select path to the log file(s).";
    message += "<br><font size='-2'>You can use wildcard character '*' to select multiple (such as rolling) log files.</font>";
    logFilePathSelector.setPrompt(message);
  }
  
  private void populateLicenseTab() {
    LogProcessor lp = LogPerspective.getLogProcessor();
    License license = lp.getLicense();
    WComponent licensePanel = getMainWindow().findComponent("license.main");
    // Copies the license properties into the license panel's bound fields.
    BindingHelper.dataToUi(licensePanel, license);
  }
  
  private void applyLicense(RequestProcessingContext argContext) {
    String key = getMainWindow().findComponent("license.new").getStringValue();
    LogProcessor lp = LogPerspective.getLogProcessor();
    try {
      // An invalid key stops here with an error, before anything is saved or shown.
      lp.setLicenseKey(key);
    }
    catch(Exception e) {
      throw new ApplicationError("Error validating license", e);
    }
    lp.saveConfiguration();
    populateLicenseTab();
    // Refreshes the panel and tab visibility so a changed expiry takes effect at once, then clears
    // the key field.
    verifyExpiration();
    getMainWindow().findComponent("license.new").setValue("");
    
    argContext.showAlert("New license has been applied");    
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String argPassword) {
    password = argPassword;
  }
}

/*
 * Hosts the monitor list editor loaded from ui.xml and handles its extra buttons and popups. It
 * sends a test e-mail, tests the pattern against sample text, shows a monitor's activity history
 * in a query display window, and saves the configuration whenever the list editor reports an
 * update. initialize must run before setLogProcessor or any event, because it caches the
 * components and registers this object as their listener. The e-mail and pattern tests build a
 * temporary Monitor from the current form fields, so they use unsaved edits. The history button
 * uses the monitor bound to the editor instead.
 */
package avk.logperspective.wc4.monitormanager;

import avk.logperspective.wc4.LogPerspective;
import avk.logperspective.wc4.querydisplay.WLogQueryDisplay;
import avk.logprocessor.LogProcessor;
import avk.logprocessor.LogSource;
import avk.logprocessor.Monitor;
import avk.webcomponents4.ApplicationDescriptor;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.WButton;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.WEvent;
import avk.webcomponents4.WListener;
import avk.webcomponents4.WWindow;
import avk.webcomponents4.objectmanager.WListEditor;

import java.util.ArrayList;
import java.util.List;

public class WMonitorManager extends WComponent implements WListener {

  /**
   * Root of the loaded ui.xml. Only the list editor is added as a child; the popup windows and the
   * regex test button are reached through this field.
   */
  private WComponent ui = null;
  /**
   * Set only through setLogProcessor and passed to the history display when it opens.
   */
  private LogProcessor logProcessor;

  private WButton sendTestEmailButton = null;
  private WButton activityHistoryButton = null;  
  private WWindow historyPopupWindow = null; 
  private WButton closeButton = null;
  private WLogQueryDisplay historyDisplay = null;
  private WButton testReButton = null;
  private WWindow testReWindow = null;
  private WButton runTestButton = null;
  private WButton closeTestButton = null;  
  private WListEditor monitorListEditor = null;
  
  public void initialize(ApplicationDescriptor argAppDescriptor, WComponent argRootComponent) {
    super.initialize(argAppDescriptor, argRootComponent);
    setNewIdspace(true);
    ui = argAppDescriptor.loadComponent(WMonitorManager.class, "ui.xml");
    
    monitorListEditor = (WListEditor) ui.findComponent("main");
    monitorListEditor.addListener(this);
    addChild(monitorListEditor);
    // This lookup and the next go through this component, so they run after the editor has been
    // added as a child.
    sendTestEmailButton = (WButton)findComponent("monitoring.config.sendTestEmailButton");
    sendTestEmailButton.addListener(this);
    activityHistoryButton = (WButton)findComponent("monitoring.history.activityHistoryButton");
    activityHistoryButton.addListener(this);
    historyPopupWindow = (WWindow)ui.findComponent("monitoring.history.window");
    closeButton = (WButton)historyPopupWindow.findComponent("closeButton");
    closeButton.addListener(this);
    historyDisplay = (WLogQueryDisplay)historyPopupWindow.findComponent("monitoring.history.querydisplay");
    testReButton = (WButton)ui.findComponent("testReButton");
    testReButton.addListener(this);
    testReWindow = (WWindow)ui.findComponent("testReWindow");
    runTestButton = (WButton)testReWindow.findComponent("runTestButton");
    runTestButton.addListener(this);
    closeTestButton = (WButton)testReWindow.findComponent("closeTestButton");
    closeTestButton.addListener(this);
  }
  
  public LogProcessor getLogProcessor() {
    return logProcessor;
  }
  
  public void setLogProcessor(LogProcessor argLogProcessor) {
    logProcessor = argLogProcessor;
    // Looks up "main" through this component, so initialize must already have added the editor.
    this.findComponent("main").setValue(logProcessor.getMonitors());
  }

  public void handleEvent(RequestProcessingContext argContext, WEvent argEvent) {
    if (argEvent.getSource() == sendTestEmailButton) {
      this.sendTestEmail(argContext);            
    } else if (argEvent.getSource() == closeButton) {
      // The display is emptied before the window closes, so the next history view starts with no
      // stale rows or pages.
      this.historyDisplay.clear();
      this.historyPopupWindow.close(argContext);
    } else if (argEvent.getSource() == testReButton) {
      // Copies the current "re" field value into the test window's expression box each time the
      // window opens.
      testReWindow.findComponent("testExpressionBox").setValue(findComponent("re").getValue());
      testReWindow.open(argContext);
    } else if (argEvent.getSource() == closeTestButton) {
      testReWindow.close(argContext);
    } else if (argEvent.getSource() == runTestButton) {
      String text = testReWindow.findComponent("testTextBox").getStringValue();
      testMonitoringPattern(argContext, text);
    } else if (argEvent.getSource() == this.activityHistoryButton) {
      // Reads the monitor bound to the editor, not the unsaved form fields. A monitor not saved
      // yet has no processor and so no history.
      Monitor currentMonitor = (Monitor) findComponent("monitoring.config").getValue();
      // A monitor without a processor yields null here, and the alert below is shown instead of
      // calling getHistoryLog.
      LogSource source = currentMonitor.getLogProcessor() == null ? null : currentMonitor.getHistoryLog();
      if (source == null) {
        argContext.showAlert("Monitor history is not available yet");
      } else {
        // This renames the source objects the monitor returned, and the display's log list shows
        // these names.
        source.setName("Monitor Activity");
        List sources = new ArrayList();
        sources.add(source);
        // Command monitors also show their output destination as a second source when they have
        // one. setup preselects only the first source, which is the activity log.
        if (currentMonitor.getMonitorType() == Monitor.TYPE_COMMAND_OUTPUT) {
          LogSource commandOutputSource = currentMonitor.getLogDestination();
          if (commandOutputSource != null) {
            commandOutputSource.setName("Command Output");
            sources.add(commandOutputSource);
          }
        }
        this.historyDisplay.setup(logProcessor, sources);
        this.historyPopupWindow.open(argContext);
      }
    } else if (argEvent.match(this.monitorListEditor, WListEditor.EVENT_UPDATED)) {
      // Any update in the list editor saves the whole configuration through the global log
      // processor.
      LogPerspective.getLogProcessor().saveConfiguration();
    }
  }

  private void sendTestEmail(RequestProcessingContext argContext) {
    // The e-mail settings come from the current form, so an address typed but not yet saved is
    // used.
    Monitor monitor = getMonitorData(argContext);
    monitor.getAlarm().sendTestEmail();
    argContext.showAlert("Test e-mail has been sent to the following address(es):\n" + monitor.getAlarm().getEmails() + "\n\n" + "Please remember:\n" + "It could take some time for SMTP server to deliver emails.");
  }

  private Monitor getMonitorData(RequestProcessingContext argContext) {
    WComponent monitorEditor = findComponent("monitoring.config");
    // Each call uses a new provider and a blank Monitor. presentationToValue can throw
    // ApplicationError for an unknown type, or NumberFormatException for a condition value that is
    // not numeric.
    MonitorDataProvider provider = new MonitorDataProvider();
    Monitor monitor = new Monitor();
    monitor = (Monitor)provider.presentationToValue(argContext, monitorEditor, monitor);
    return monitor;
  }
  
  private void testMonitoringPattern(RequestProcessingContext argContext, String argValue) {
    findComponent("monitoring.config");
    Monitor monitor = getMonitorData(argContext);
    
    // Both calls run on the same sample text: first the condition check, then the extracted value.
    boolean alarming = monitor.getAlarm().checkAlarmingCondition(argValue);
    String patternValue = monitor.getAlarm().getPatternMatchingValue(argValue);
    
    String message = "";
    // The extracted-value line appears only when getPatternMatchingValue returns non-null.
    if (patternValue != null) {
      message = message + "Pattern extracted value '" + patternValue + "' from the provided string.\n\n";
    }
    message = message + "Condition " +  (alarming ? "has" : "have NOT") + " been satisfied.\n" + "Notification would " + (alarming ? "" : "not") + " be sent if this text is found.";
    argContext.showAlert(message);
  }
}

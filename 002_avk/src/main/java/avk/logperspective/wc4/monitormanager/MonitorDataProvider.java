/*
 * Converts between a Monitor and the monitor editor form in both directions. valueToPresentation
 * loads the log source list, runs the generic binding and then sets the type, timestamp, condition
 * and condition value by hand. presentationToValue does the reverse and writes the type and
 * condition fields into the Monitor and its Alarm. Both methods first give the monitor an Alarm if
 * it has none. setPresentationEditable switches the hand-bound fields and two buttons along with
 * the bound ones.
 */
package avk.logperspective.wc4.monitormanager;

import avk.logperspective.wc4.LogPerspective;
import avk.logprocessor.Alarm;
import avk.logprocessor.Monitor;
import avk.util.ApplicationError;
import avk.webcomponents4.BindingHelper;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.SingleValueSelector;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.objectmanager.EditorDataProvider;

/**
 * The condition field holds a name such as "greater", and CONDITION_TYPE_ENUM maps it to and from
 * the Alarm condition id.
 */
public class MonitorDataProvider extends EditorDataProvider {

  // alarm condition ids and their presentation values
  private final static avk.util.Enum CONDITION_TYPE_ENUM = new avk.util.Enum(new int[] {
     Alarm.CONDITION_MATCHED, Alarm.CONDITION_NOT_MATCHED, Alarm.CONDITION_GREATER_THAN_VALUE, Alarm.CONDITION_LESS_THAN_VALUE, Alarm.CONDITION_EQUALS_TO_VALUE, Alarm.CONDITION_NOT_EQUALS_TO_VALUE
  }, new String[] {
     "matched", "notMatched", "greater", "less", "equals", "notEquals"
  });
 
  /**
   * The new Monitor has no Alarm yet; both conversion methods create one when they first need it.
   */
  public Object newValue(RequestProcessingContext argContext) {
    return new Monitor();
  }
 
  public Object presentationToValue(RequestProcessingContext argContext,
      WComponent argPresentation, Object argValue) {
    Monitor monitor = (Monitor)argValue;
    // Without this, the getAlarm().setCondition calls below would throw NullPointerException.
    if (monitor.getAlarm() == null) {
      monitor.setAlarm(new Alarm());
    }

    // Generic binding runs first, and the type and condition fields are then mapped by hand.
    BindingHelper.uiToData(argPresentation, argValue);
    SingleValueSelector selector = (SingleValueSelector) argPresentation.findComponent("monitor.config.type");
    String selectedType = (String)selector.getSelectedValue();
    // Matching ignores case, so "LOG" also selects the log-source type. Any other value, null
    // included, throws ApplicationError.
    if ("log".equalsIgnoreCase(selectedType)) {
      monitor.setMonitorType(Monitor.TYPE_LOG_SOURCE);
    } else if ("command".equalsIgnoreCase(selectedType)) {
      monitor.setMonitorType(Monitor.TYPE_COMMAND_OUTPUT);
    } else {
      throw new ApplicationError("Unknown type: " + selectedType);
    }
    
    String conditionString = argPresentation.findComponent("monitoring.config.condition").getStringValue();
    // For example, "greater" becomes Alarm.CONDITION_GREATER_THAN_VALUE.
    monitor.getAlarm().setCondition(CONDITION_TYPE_ENUM.getIntIdByValue(conditionString));
    String conditionValue = argPresentation.findComponent("monitoring.config.conditionValue").getStringValue();
    // A null or blank value is stored as 0, which is what "matched" and "notMatched" get from
    // their empty field. Text that is not numeric, such as "abc", makes Integer.parseInt throw
    // NumberFormatException.
    monitor.getAlarm().setConditionValue((conditionValue == null || conditionValue.trim().length() == 0) ? 0 : Integer.parseInt(conditionValue));
    
    // The object passed in is filled in place and returned.
    return argValue;
  }

  public void setPresentationEditable(RequestProcessingContext argContext,
      WComponent argPresentation, boolean argEditable) {
    BindingHelper.setEditable(argPresentation, argEditable);

    // These fields and buttons are switched here as well as through BindingHelper. In read-only
    // mode the two buttons are hidden, not disabled.
    argPresentation.findComponent("monitor.config.type").setEditable(argEditable);
    argPresentation.findComponent("testReButton").setVisible(argEditable);
    argPresentation.findComponent("monitoring.config.condition").setEditable(argEditable);
    argPresentation.findComponent("monitoring.config.conditionValue").setEditable(argEditable);
    argPresentation.findComponent("monitoring.config.sendTestEmailButton").setVisible(argEditable);
  }

  public void valueToPresentation(RequestProcessingContext argContext,
      WComponent argPresentation, Object argValue) {
    final Monitor monitor = (Monitor)argValue;
    if (monitor.getAlarm() == null) {
      monitor.setAlarm(new Alarm());
    }
    
    SingleValueSelector selector = (SingleValueSelector) argPresentation.findComponent("monitor.config.log.list");
    // The log list's options come from the global log processor and are set before the generic
    // binding fills the fields.
    selector.setValues(LogPerspective.getLogProcessor().getLogSources());
    BindingHelper.dataToUi(argPresentation, argValue);

    SingleValueSelector typeSelector = (SingleValueSelector) argPresentation.findComponent("monitor.config.type");
    // Any type other than TYPE_LOG_SOURCE is shown as "command".
    typeSelector.setSelectedValue( (monitor.getMonitorType() == Monitor.TYPE_LOG_SOURCE) ? "log" : "command");
    
    argPresentation.findComponent("monitoring.config.timestamp").setValue(monitor.getLastExecutionTimestamp());
    
    int conditionInt = monitor.getAlarm().getCondition();
    // This is the reverse of the lookup in presentationToValue: the id becomes the name the
    // condition field shows.
    String condition = CONDITION_TYPE_ENUM.getValueById(conditionInt);
    argPresentation.findComponent("monitoring.config.condition").setValue(condition);
    
    // "matched" and "notMatched" conditions have no value
    argPresentation.findComponent("monitoring.config.conditionValue").setValue((conditionInt == Alarm.CONDITION_MATCHED || conditionInt == Alarm.CONDITION_NOT_MATCHED) ? "" : "" + monitor.getAlarm().getConditionValue());
  }
}

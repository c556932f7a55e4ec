/*
 * Converts report data series between the editor form and series objects, picking a log-based or
 * monitor-based series from the sourceTypeCombo value. valueToPresentation fills the form from a
 * series, loading every log source and monitor from LogPerspective's log processor into the two
 * pickers before selecting the series' own one. presentationToValue reads the form back into a
 * series of the kind the combo names, and setPresentationEditable toggles the fields. The combo,
 * both pickers and the monitorRe box are handled by hand in each method, next to whatever
 * BindingHelper binds.
 */
package avk.logperspective.wc4.reportmanager;

import avk.logperspective.wc4.LogPerspective;
import avk.logprocessor.LogSource;
import avk.logprocessor.Monitor;
import avk.logprocessor.ReportDataSeries;
import avk.logprocessor.ReportDataSeriesLog;
import avk.logprocessor.ReportDataSeriesMonitor;
import avk.util.ApplicationError;
import avk.webcomponents4.BindingHelper;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.SingleValueSelector;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.WTextBox;
import avk.webcomponents4.objectmanager.EditorDataProvider;

import java.util.List;

public class DataSeriesDataProvider extends EditorDataProvider {
    /**
     * A new series starts as a log-based one, so valueToPresentation shows it in "log" mode.
     */
    public Object newValue(RequestProcessingContext argContext) {
        return new ReportDataSeriesLog();
    }

    public Object presentationToValue(
            RequestProcessingContext argContext,
            WComponent argPresentation,
            Object argValue) {
        // The combo value decides the returned type: "log" or "monitor"; any other value, none
        // included, ends in an ApplicationError with no message.
        String selection = argPresentation.findComponent("sourceTypeCombo").getStringValue();
        if ("log".equals(selection)) {
            ReportDataSeriesLog dsLog;
            // The edited object is reused only when it already has the chosen kind; switching
            // kinds, e.g. from a log series to "monitor", returns a new object filled from the
            // form instead.
            if (argValue instanceof ReportDataSeriesLog) {
                dsLog = (ReportDataSeriesLog) argValue;
            } else {
                dsLog = new ReportDataSeriesLog();
            }
            BindingHelper.uiToData(argPresentation, dsLog);

            SingleValueSelector logList =
                    (SingleValueSelector) argPresentation.findComponent("logList");
            // The selected log source is stored as returned, null included.
            dsLog.setLogSource((LogSource) logList.getSelectedValue());

            WTextBox reBox = (WTextBox) argPresentation.findComponent("monitorRe");
            // Only the log branch reads this box; valueToPresentation makes it read-only for
            // monitor series.
            dsLog.setMatchingRe(reBox.getStringValue());            
            
            return dsLog;
        } else if ("monitor".equals(selection)) {        
            // The check runs before any binding, so a missing monitor leaves the edited object
            // untouched and the user sees the message.
            if (((SingleValueSelector) argPresentation.findComponent("monitorList")).getSelectedValue() == null) {
                throw new ApplicationError("Please select a monitor");
            }
            ReportDataSeriesMonitor dsMonitor;
            if (argValue instanceof ReportDataSeriesMonitor) {
                dsMonitor = (ReportDataSeriesMonitor) argValue;
            } else {
                dsMonitor = new ReportDataSeriesMonitor();
            }
            BindingHelper.uiToData(argPresentation, dsMonitor);

            SingleValueSelector monitorList =
                    (SingleValueSelector) argPresentation.findComponent("monitorList");

            dsMonitor.setMonitor((Monitor) monitorList.getSelectedValue());

            return dsMonitor;
        } else {
            throw new ApplicationError();
        }
    }

    public void setPresentationEditable(
            RequestProcessingContext argContext,
            WComponent argPresentation,
            boolean argEditable) {
        // After BindingHelper handles the bound fields, the four hand-handled controls are toggled
        // one by one.
        BindingHelper.setEditable(argPresentation, argEditable);
        
        argPresentation.findComponent("sourceTypeCombo").setEditable(argEditable);
        argPresentation.findComponent("logList").setEditable(argEditable);
        argPresentation.findComponent("monitorList").setEditable(argEditable);
        argPresentation.findComponent("monitorRe").setEditable(argEditable);        
    }

    public void valueToPresentation(
            RequestProcessingContext argContext,
            WComponent argPresentation,
            Object argValue) {
        // Generic binding comes first; the lines below then set the hand-handled controls.
        BindingHelper.dataToUi(argPresentation, argValue);

        // A value that isn't a ReportDataSeries fails here with ClassCastException; a
        // ReportDataSeries of another subclass reaches the ApplicationError below.
        ReportDataSeries ds = (ReportDataSeries) argValue;

        WTextBox reBox = (WTextBox) argPresentation.findComponent("monitorRe");
        reBox.setValue(ds.getMatchingRe());
        
        SingleValueSelector logList =
                (SingleValueSelector) argPresentation.findComponent("logList");
        // Both option lists are loaded before either selection is set below, so the series' own
        // source or monitor can be chosen from them.
        logList.setValues(LogPerspective.getLogProcessor().getLogSources());

        List monitors = LogPerspective.getLogProcessor().getMonitors();

        SingleValueSelector monitorList =
                (SingleValueSelector) argPresentation.findComponent("monitorList");
        monitorList.setValues(monitors);

        SingleValueSelector combo =
                (SingleValueSelector) argPresentation.findComponent("sourceTypeCombo");
        // Only the picker matching the series kind gets a selection and the other keeps what it
        // had; the regex box is editable only for log series, the only kind whose form value
        // presentationToValue reads from it.
        if (ds instanceof ReportDataSeriesLog) {
            logList.setSelectedValue(((ReportDataSeriesLog) ds).getLogSource());
            combo.setSelectedValue("log");
            reBox.setEditable(true);
        } else if (ds instanceof ReportDataSeriesMonitor) {
            monitorList.setSelectedValue(((ReportDataSeriesMonitor) ds).getMonitor());
            combo.setSelectedValue("monitor");
            reBox.setEditable(false);
        } else {
            throw new ApplicationError();
        }
    }
}

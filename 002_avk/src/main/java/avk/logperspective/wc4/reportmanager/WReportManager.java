/*
 * Hosts the report screen: a list editor of Report definitions loaded from ui.xml, start and end
 * date boxes, and a generate action. initialize must run before setReports, since it looks up and
 * caches the components. A list update saves the log processor configuration. A generate event
 * runs the report in the editor over the chosen dates, renders a PNG into a session-keyed
 * temporary file and points the reportImage component at it, reporting progress along the way.
 */
package avk.logperspective.wc4.reportmanager;

import avk.logperspective.wc4.LogPerspective;
import avk.logprocessor.Report;
import avk.util.ApplicationError;
import avk.util.ApplicationException;
import avk.util.TempFileManager;
import avk.util.UserException;
import avk.webcomponents4.ApplicationDescriptor;
import avk.webcomponents4.EventSource;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.WDateBox;
import avk.webcomponents4.WEvent;
import avk.webcomponents4.WImage;
import avk.webcomponents4.WListener;
import avk.webcomponents4.WProgress;
import avk.webcomponents4.objectmanager.ObjectEditor;
import avk.webcomponents4.objectmanager.WListEditor;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * Renders and process report definitions.
 */
public class WReportManager extends WComponent implements WListener {
    // Max time report image stays available for download
    private static final int IMAGE_SURVIVAL_TIME = 20 * 60 * 1000; // 20min

    /**
     * These references are set by initialize and stay null until then.
     */
    private WComponent ui = null;
    private WComponent listEditor = null;
    private WDateBox reportStartDateBox = null;
    private WDateBox reportEndDateBox = null;
    private EventSource generateReportEventSource = null;

    public WReportManager() {
        super();
        setNewIdspace(true);
    }

    /**
     * Set content for the list editor.
     *
     * @param argReports List of avk.logprocessor.Report to display
     */
    public void setReports(List argReports) {
        // Throws NullPointerException if called before initialize, because listEditor is assigned
        // there.
        this.listEditor.setValue(argReports);
    }

    public void initialize(ApplicationDescriptor argAppDescriptor, WComponent argRootComponent) {
        super.initialize(argAppDescriptor, argRootComponent);

        ui = argAppDescriptor.loadComponent(WReportManager.class, "ui.xml");

        // Only listEditor from the loaded UI is attached as a child; the lookups below then search
        // from this component, after that addChild.
        listEditor = ui.findComponent("listEditor");
        listEditor.addListener(this);
        this.addChild(listEditor);

        reportStartDateBox = (WDateBox) this.findComponent("reportStartDate");
        reportEndDateBox = (WDateBox) this.findComponent("reportEndDate");

        generateReportEventSource = (EventSource) this.findComponent("reportExecuteSource");
        generateReportEventSource.addListener(this);
    }

    public void handleEvent(RequestProcessingContext argContext, WEvent argEvent) {
        // Generate events are handled and end here; any other event saves the configuration only
        // when it is listEditor's EVENT_UPDATED.
        if (argEvent.getSource() == generateReportEventSource) {
            generateReport(argContext);
            return;
        } else {
            if (argEvent.match(listEditor, WListEditor.EVENT_UPDATED)) {
                LogPerspective.getLogProcessor().saveConfiguration();
            }
        }
    }

    private void generateReport(RequestProcessingContext argContext) {
        // Both dates go to Report.run as read, null included.
        Calendar startDate = (Calendar) reportStartDateBox.getValue();
        Calendar endDate = (Calendar) reportEndDateBox.getValue();

        ObjectEditor reportEditor = (ObjectEditor) this.findComponent("reportEditor");
        Report report = (Report) reportEditor.getObjectEditorValue();

        WProgress progress =
                (WProgress) this.findComponent("reportGenerationProgress");

        // Reset before the run and completed in finally, so the progress indicator is closed even
        // when the run throws.
        progress.reset(argContext);

        try {
            List results = report.run(startDate, endDate, progress);

            progress.reportProgress("Generating image...");

            TempFileManager fm = TempFileManager.getInstance();
            // The session id keys the temp file, which lives for IMAGE_SURVIVAL_TIME, 20 * 60 *
            // 1000 = 1,200,000 ms.
            String key = argContext.getRequest().getSession().getId();
            String tmpFileName = fm.createFile(key, "png", IMAGE_SURVIVAL_TIME);
            String fullPath = fm.getFileFullPath(key, tmpFileName);
            // The chart is drawn 620 by 400 pixels at the full path, while the image source below
            // is given just the returned file name.
            report.renderImage(results, fullPath, 620, 400);

            WImage image = (WImage) this.findComponent("reportImage");
            image.setSrc(tmpFileName);
            image.setVisible(true);
        } catch (UserException e) {
            throw new ApplicationError(e.getMessage(), e);
        } catch (ApplicationException e) {
            throw new ApplicationError("Error generating report", e);
        } catch (IOException e) {
            throw new ApplicationError("Error generating report", e);
        } finally {
            progress.complete(argContext);
        }
    }
}

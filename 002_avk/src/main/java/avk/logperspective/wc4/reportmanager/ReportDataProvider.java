/*
 * Binds a Report to its editor form through BindingHelper, editing the given object in place, and
 * creates new entries as plain Report instances.
 */
package avk.logperspective.wc4.reportmanager;

import avk.logprocessor.Report;
import avk.webcomponents4.BindingHelper;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.WImage;
import avk.webcomponents4.objectmanager.EditorDataProvider;

public class ReportDataProvider extends EditorDataProvider {
    public Object newValue(RequestProcessingContext argContext) {
        return new Report();
    }

    public Object presentationToValue(
            RequestProcessingContext argContext,
            WComponent argPresentation,
            Object argValue) {
        // The same object is filled and returned, so callers holding it see the edits at once.
        BindingHelper.uiToData(argPresentation, argValue);
        return argValue;
    }

    public void setPresentationEditable(
            RequestProcessingContext argContext,
            WComponent argPresentation,
            boolean argEditable) {
        BindingHelper.setEditable(argPresentation, argEditable);
    }

    public void valueToPresentation(
            RequestProcessingContext argContext,
            WComponent argPresentation,
            Object argValue) {
        BindingHelper.dataToUi(argPresentation, argValue);

        WImage image = (WImage) argPresentation.findComponent("reportImage");
        // Showing any report hides the chart image; WReportManager.generateReport makes it visible
        // again after rendering, so an earlier chart isn't left beside another report.
        image.setVisible(false);
    }
}

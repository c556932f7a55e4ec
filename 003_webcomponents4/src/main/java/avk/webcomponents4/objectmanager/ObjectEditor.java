/*
 * Contract for an editor that a list editor drives: start a new object, show a given one, report
 * the edited value.
 */
package avk.webcomponents4.objectmanager;

import avk.webcomponents4.EventSource;
import avk.webcomponents4.RequestProcessingContext;

public interface ObjectEditor extends EventSource {
	public void editNew(RequestProcessingContext argContext);
	public Object getObjectEditorValue();
	public void viewObject(Object argObject, boolean argUserInitiated);
}

/*
 * Base class that converts between an edited object and an editor's child components. Every hook
 * is a no-op or returns null, so subclasses override only what they need. WObjectEditor creates
 * one by class name.
 */
package avk.webcomponents4.objectmanager;

import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.WComponent;

public abstract class EditorDataProvider {
	public void valueToPresentation(RequestProcessingContext argContext, WComponent argPresentation, Object argValue) {

	}

	public Object presentationToValue(RequestProcessingContext argContext, WComponent argPresentation, Object argValue) {
		return null;
	}

	public void setPresentationEditable(RequestProcessingContext argContext, WComponent argPresentation, boolean argEditable) {

	}

	public Object newValue(RequestProcessingContext argContext) {
		return null;
	}
}

/*
 * Adapts RemoteConnectionInfo values to an object-manager editor presentation. New entries start
 * as empty connection infos. Reading, writing and editability are all delegated to the child
 * component named connectionEditor inside the given presentation.
 */
package avk.logperspective.wc4.connectionmanager;

import avk.logprocessor.RemoteConnectionInfo;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.objectmanager.EditorDataProvider;

public class ConnectionManagerDataProvider extends EditorDataProvider {

	/**
	 * @see avk.webcomponents4.objectmanager.EditorDataProvider#newValue(avk.webcomponents4.RequestProcessingContext)
	 */
	public Object newValue(RequestProcessingContext argContext) {
		// Each new entry starts blank, with no hostname, username or password set.
		return new RemoteConnectionInfo();
	}

	/**
	 * @see avk.webcomponents4.objectmanager.EditorDataProvider#presentationToValue(avk.webcomponents4.RequestProcessingContext, avk.webcomponents4.WComponent, java.lang.Object)
	 */
	public Object presentationToValue(RequestProcessingContext argContext, WComponent argPresentation, Object argValue) {
		// argValue is ignored; the result is whatever the connectionEditor child currently
		// returns.
		return argPresentation.findComponent("connectionEditor").getValue();
	}

	/**
	 * @see avk.webcomponents4.objectmanager.EditorDataProvider#setPresentationEditable(avk.webcomponents4.RequestProcessingContext, avk.webcomponents4.WComponent, boolean)
	 */
	public void setPresentationEditable(RequestProcessingContext argContext, WComponent argPresentation, boolean argEditable) {
		argPresentation.findComponent("connectionEditor").setEditable(argEditable);
	}

	/**
	 * @see avk.webcomponents4.objectmanager.EditorDataProvider#valueToPresentation(avk.webcomponents4.RequestProcessingContext, avk.webcomponents4.WComponent, java.lang.Object)
	 */
	public void valueToPresentation(RequestProcessingContext argContext, WComponent argPresentation, Object argValue) {
		// The value is passed through unchanged, so it must be of a type the connectionEditor
		// child accepts.
		argPresentation.findComponent("connectionEditor").setValue(argValue);
	}

}

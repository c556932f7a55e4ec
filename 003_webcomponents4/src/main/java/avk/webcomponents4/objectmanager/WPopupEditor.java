/*
 * Wraps another ObjectEditor placed inside a window. It opens the window for new or user-chosen
 * objects and closes it when the inner editor raises any event, which it re-raises under the same
 * name. It keeps the context of the last processRequest so that viewObject, which receives no
 * context, can open or close the window.
 */
package avk.webcomponents4.objectmanager;

import avk.webcomponents4.ApplicationDescriptor;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.WEvent;
import avk.webcomponents4.WListener;
import avk.webcomponents4.WWindow;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WPopupEditor extends WComponent implements WListener, ObjectEditor  {
	private String objectEditorId;
	private ObjectEditor objectEditor;
	private String windowId;
	private WWindow window;
	private RequestProcessingContext context;

	public void initialize(ApplicationDescriptor argAppDescriptor, WComponent argRootComponent) {
		super.initialize(argAppDescriptor, argRootComponent);
		// The window is looked up from the root component, and the inner editor is looked up
		// inside that window.
		if (!isNullOrEmpty(windowId))
			window = (WWindow)argRootComponent.findComponent(windowId);
		if (window != null && !isNullOrEmpty(objectEditorId)) {
			objectEditor = (ObjectEditor)window.findComponent(objectEditorId);
			objectEditor.addListener(this);			
		}
	}
	public String getObjectEditorId() {
		return objectEditorId;
	}
	public void setObjectEditorId(String argObjectEditorId) {
		objectEditorId = argObjectEditorId;
	}
	public String getWindowId() {
		return windowId;
	}
	public void setWindowId(String argWindowId) {
		windowId = argWindowId;
	}
	public void handleEvent(RequestProcessingContext argContext, WEvent argEvent) {
		if (argEvent.getSource() == objectEditor) {
			if (argEvent.getName().equals(WObjectEditor.EVENT_SAVE) ||
				argEvent.getName().equals(WObjectEditor.EVENT_DELETE)) {
				// Save and delete invalidate this component; cancel only closes the window.
				invalidate();
			}
			 
			// The window is closed before the event is re-raised, so listeners already see it
			// closed.
			argContext.closeWindow(window);
			generateEvents(argContext, argEvent.getName());
		}
	}
	public void editNew(RequestProcessingContext argContext) {
		argContext.openWindow(window);
		objectEditor.editNew(argContext);
	}
	public Object getObjectEditorValue() {
		return objectEditor.getObjectEditorValue();
	}
	public void viewObject(Object argObject, boolean argUserInitiated) {
		// Programmatic views, such as a list editor's initial setValue, are ignored entirely: no
		// window change and no update of the inner editor.
		if (!argUserInitiated) return;
		// Before the first processRequest the context is null, so the window state stays as it is
		// but the inner editor is still updated.
		if (context != null) {
			if (argObject == null)
				context.closeWindow(window);
			else
				context.openWindow(window);
		}
		objectEditor.viewObject(argObject, argUserInitiated);
	}
	public void processRequest(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) {
		super.processRequest(argRequest, argResponse, argContext);
		context = argContext;
	}
	public void render(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) throws IOException {
		// Only validates; this component writes no output of its own.
		validate();
	}
}

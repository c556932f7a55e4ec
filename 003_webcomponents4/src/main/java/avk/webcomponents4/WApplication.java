package avk.webcomponents4;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Application router and storage container. This component should be derived from
 * in order to provide the application functionality and navigation. It holds the
 * windows of the application, the first of which is the main window.
 */
public abstract class WApplication {
	
	/**
	 * Needed to override to provide your UI.
	 */
	public abstract void initialize(RequestProcessingContext argContext);

	/**
	 * Returns the live list. RequestProcessingContext adds opened windows to it directly.
	 */
	public List getWindows() {
		return windows;
	}

	public WWindow getMainWindow() {
		// Index 0 is the main window created by the constructor, so this holds as long as nothing
		// removes it.
		return (WWindow) windows.get(0);
	}

	public ApplicationDescriptor getApplicationDescriptor() {
		return applicationDescriptor;
	}

	public void setApplicationDescriptor(ApplicationDescriptor argApplicationDescriptor) {
		applicationDescriptor = argApplicationDescriptor;
	}

	/**
	 * Looks up a webcomponent by its unique identifier during request processing.
	 * 
	 * @param argComponentId
	 *          component unique identifier
	 * @return component object
	 * @throws WException
	 *           when component is not found
	 */
	public WComponent findComponent(String argComponentId) {
		// Search for the component in lists of all windows
		for (int i = 0; i < windows.size(); i++) {
			WWindow wWindow = (WWindow) windows.get(i);
			// Windows are searched in list order and the first match wins, so the main window is
			// searched first.
			WComponent result = wWindow.findComponentImpl(argComponentId);
			if (result != null)
				return result;
		}
		// Never returns null. An unknown id throws a WException.
		throw new WException("Unable to find component [" + argComponentId + "]");
	}

	/**
	 * 
	 * Overridable event handler for processing request to the application. Default implementation is no-op.
	 * 
	 * @param argRequest
	 *          request
	 * @param argResponse
	 *          response
	 * @param argContext
	 *          context
	 */
	public void processRequest(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) {
		
	}

	/**
	 * Used to obtain the number of times that the page being served by this application has been displayed.
	 * @return page serve count
	 * 
	 */
	public int getPageServeCount() {
		return pageServeCount;
	}

	/**
	 * Used to set the number of times that the page being served by this application has been displayed.
	 * 
	 * @param argPageServeCount
	 *          PageServeCount to set
	 */
	public void setPageServeCount(int argPageServeCount) {
		pageServeCount = argPageServeCount;
	}

	
	/*
	 * Implementation
	 */

	/**
	 * The list of windows that belong to this application.
	 */
	private List windows;

	/**
	 * The extension module descriptor aggregating information about all of the resources used to display the
	 * application interface.
	 */
	private ApplicationDescriptor applicationDescriptor;

	/**
	 * Used to count the number of times that the page being served by this application has been displayed.
	 */
	private int pageServeCount = 0;

	/*
		 * Creation
		 */
	public WApplication() {
		// Create the default main window - an anchor for the hierarchy
		windows = new ArrayList();
		// Created before any subclass constructor body runs, so every application has a main
		// window at index 0.
		WWindow mainWindow = new WWindow();
		windows.add(mainWindow);
	}

}

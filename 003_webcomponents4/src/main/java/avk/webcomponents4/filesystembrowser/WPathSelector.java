/*
 * A lookup text box whose popup window holds a WFileSystemBrowser. When browsing starts, it passes
 * its file system and current text to the browser. When the browser raises an event, it copies the
 * browser's path into itself and closes the window. The window is loaded in initialize, so
 * setPrompt works only after that.
 */
package avk.webcomponents4.filesystembrowser;

import avk.virtualfilesystem.FileSystem;
import avk.virtualfilesystem.LocalFileSystem;
import avk.webcomponents4.ApplicationDescriptor;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.WEvent;
import avk.webcomponents4.WListener;
import avk.webcomponents4.WTextBoxLookup;
import avk.webcomponents4.WWindow;

public class WPathSelector extends WTextBoxLookup implements WListener {
	private WFileSystemBrowser browser;
	private FileSystem fileSystem;
	private String prompt;
	private WWindow browsingWindow;
	
	public WPathSelector() {
		setWidth("40");
	}
	
	protected void onBrowseStarted() {
		// The file system is set before the value, so the listing built by browser.setValue uses
		// it.
		browser.setFileSystem(fileSystem);
		browser.setValue(getValue());
	}
	public void initialize(ApplicationDescriptor argAppDescriptor, WComponent argRootComponent) {
		browsingWindow = (WWindow)argAppDescriptor.loadComponent(WPathSelector.class, "WPathSelectorInterface.xml");
		browser = (WFileSystemBrowser)browsingWindow.findComponent("browser");
		browser.addListener(this);

		// The default is a local file system; setFileSystem replaces it, and the new one is used
		// at the next browse.
		fileSystem = new LocalFileSystem();
		
		super.initialize(argAppDescriptor, argRootComponent, browsingWindow);
	}
	public void handleEvent(RequestProcessingContext argContext, WEvent argEvent) {
		// In the shown browser code, events are raised only by its select button, so this runs
		// when the user confirms a path.
		if (argEvent.getSource() == browser) {
			setValue(browser.getValue());
			getBrowsingWindow().close(argContext);
		}
		else
			super.handleEvent(argContext, argEvent);
	}
	public FileSystem getFileSystem() {
		return fileSystem;
	}
	public void setFileSystem(FileSystem argFileSystem) {
		fileSystem = argFileSystem;
	}
	public String getPrompt() {
		return prompt;
	}
	public void setPrompt(String argPrompt) {
		prompt = argPrompt;
		// browsingWindow is null until initialize runs, so this must not be called before then.
		browsingWindow.findComponent("promptHtml").setValue(argPrompt);
	}
}

/*
 * A path picker: it loads its child layout from an XML resource, shows the current path in a text
 * box and the entries of the matching folder in a grid, and raises "selected" when the select
 * button is pressed. setValue is the hub: outside callers and grid clicks both go through it, and
 * it normalizes the path, lists the folder, puts a ".." entry first and keeps that list in files
 * so a grid row maps back to a FileBean. initialize must run before setValue or getValue, because
 * both use the child components it looks up.
 */
package avk.webcomponents4.filesystembrowser;

import avk.util.ApplicationException;
import avk.virtualfilesystem.FileBean;
import avk.virtualfilesystem.FileSystem;
import avk.virtualfilesystem.LocalFileSystem;
import avk.webcomponents4.ApplicationDescriptor;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.WButton;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.WEvent;
import avk.webcomponents4.WException;
import avk.webcomponents4.WGrid;
import avk.webcomponents4.WListener;
import avk.webcomponents4.WTextBox;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WFileSystemBrowser extends WComponent implements WListener {
	private FileSystem fileSystem;
	private String selectedPath;
	private WTextBox browsingPathBox;
	private WGrid fileTable;
	private WButton selectButton;
	/**
	 * The same list handed to the grid, with ".." at index 0, so a grid row number indexes it
	 * directly.
	 */
	private List files;

	public WFileSystemBrowser() {
		setNewIdspace(true);
	}

	public FileSystem getFileSystem() {
		return fileSystem;
	}

	public void setFileSystem(FileSystem argFileSystem) {
		fileSystem = argFileSystem;
		invalidate();
	}

	public void initialize(ApplicationDescriptor argAppDescriptor, WComponent argRootComponent) {
		WComponent presentation = argAppDescriptor.loadComponent(getClass(), "WFileSystemBrowserInterface.xml");
		addChild(presentation);

		browsingPathBox = (WTextBox)findComponent("WFileSystemBrowser_TextBox");
		fileTable = (WGrid)findComponent("WFileSystemBrowser_Table");
		fileTable.addListener(this);
		selectButton = (WButton)findComponent("WFileSystemBrowser_SelectButton");
		selectButton.addListener(this);
	}
	public void handleEvent(RequestProcessingContext argContext, WEvent argEvent) {
		// Only this branch raises "selected"; a grid click just moves the browser to the clicked
		// entry.
		if (argEvent.getSource() == selectButton) {
			String value = browsingPathBox.getStringValue();
			setValue(value);
			generateEvents(argContext, "selected");
		}
		if (argEvent.getSource() == fileTable) {
			// Row 0 is the ".." entry; feeding its full path back into setValue re-lists, so
			// clicking a folder browses into it without raising any event.
			FileBean selectedFile = (FileBean)files.get(fileTable.getSelectedRow());
			String fullPath = selectedFile.getFullPath(fileSystem);
			setValue(fullPath);			
		}
	}
	public Object getValue() {
		selectedPath = browsingPathBox.getStringValue();
		return selectedPath;
	}


	public void setValue(Object argValue) {
		// With no file system set, a local one is created and kept for later calls.
		if (fileSystem == null)
			fileSystem = new LocalFileSystem();
		try {
			selectedPath = fileSystem.normalize((String)argValue);
			browsingPathBox.setValue(selectedPath);
			FileBean fb = fileSystem.getFile(selectedPath);
			String path = (fb != null && !fb.isDirectory() && selectedPath.indexOf('*') < 0) ? fb.getParent() : selectedPath;	
			List files = fileSystem.getFiles(path);
			List sorted = FileSystem.sortByFolderAndName(files);

			// The ".." entry takes its parent from the first listed entry, or from path when the
			// listing is empty.
			FileBean parent = new FileBean("..");
			parent.setDirectory(true);
			if (sorted.size() == 0)
				parent.setParent(path);
			else {
				String parentDir = ((FileBean)sorted.get(0)).getParent();
				parent.setParent(parentDir);
			}
			// Inserted after sorting, so ".." stays first whatever the sort order; sorted must be
			// a list that accepts insertion.
			sorted.add(0, parent);
			
			fileTable.setValue(sorted);
			this.files = sorted;
		}
		catch(ApplicationException e) {
			// The path box has already been updated at this point, so on failure it shows the new
			// path while the grid keeps the old listing.
			throw new WException("error reading file system", e);
		}
		invalidate();
	}
	public void render(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) throws IOException {
		// validate runs before the visibility check, so a hidden browser is still validated.
		validate();
		if(!isVisible()) return;
		
		renderChilds(argRequest, argResponse, argContext);
	}
}

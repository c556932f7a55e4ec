/*
 * Shows one object through an EditorDataProvider and switches between view mode (edit and delete
 * buttons) and edit mode (save and cancel buttons). initialize finds the buttons by their
 * configured ids and creates the provider from its class name; setValue and setEditable call the
 * provider, so both need a provider name and a finished initialize. Button clicks reach
 * handleEvent, which copies data between value and the child components and raises "save",
 * "cancel" or "delete" for a parent such as a list editor.
 */
package avk.webcomponents4.objectmanager;

import avk.webcomponents4.ApplicationDescriptor;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.WEvent;
import avk.webcomponents4.WException;
import avk.webcomponents4.WListener;
import avk.webcomponents4.WServlet;

public class WObjectEditor extends WComponent implements WListener, ObjectEditor {
	private Object value = null;
	private String dataProviderName = null;
	protected EditorDataProvider dataProvider = null;

	private String editButtonId;
	private String saveButtonId;
	private String cancelButtonId;
	private String deleteButtonId;
	private WComponent editButton;
	private WComponent saveButton;
	private WComponent cancelButton;
	private WComponent deleteButton;

	public final static String EVENT_SAVE = "save";
	public final static String EVENT_CANCEL = "cancel";
	public final static String EVENT_DELETE = "delete";

	public Object getValue() {
		return value;
	}

	public void setValue(Object argValue) {
		value = argValue;
		// A null value hides the editor and skips the provider; every call ends in view mode.
		setVisible(argValue != null);
		if (argValue != null)
			dataProvider.valueToPresentation(getProcessingContext(), this, argValue);
		setEditable(false);
		invalidate();
	}

	public String getDataProviderName() {
		return dataProviderName;
	}

	public void setDataProviderName(String argDataProviderName) {
		dataProviderName = argDataProviderName;
	}

	/**
	 * The class needs a public no-argument constructor; any failure to load or construct it is
	 * rethrown as WException naming the class.
	 */
	static EditorDataProvider createDataProvider(String argProviderName) {
		try {
			Class dataProviderClass = Class.forName(argProviderName);
			return (EditorDataProvider) dataProviderClass.newInstance();
		} catch (Exception e) {
			throw new WException("Unable to instantiate data provider " + argProviderName, e);
        }
	}

	public String getEditButtonId() {
		return editButtonId;
	}

	public void setEditButtonId(String argEditButtonId) {
		editButtonId = argEditButtonId;
	}

	public String getSaveButtonId() {
		return saveButtonId;
	}

	public void setSaveButtonId(String argSaveButtonId) {
		saveButtonId = argSaveButtonId;
	}

	public String getCancelButtonId() {
		return cancelButtonId;
	}

	public void setCancelButtonId(String argCancelButtonId) {
		cancelButtonId = argCancelButtonId;
	}

	public void setEditable(boolean argEditable) {
		super.setEditable(argEditable);
		dataProvider.setPresentationEditable(getProcessingContext(), this, argEditable);
		// Edit and delete show only in view mode, save and cancel only in edit mode; buttons
		// without a configured id stay null and are skipped.
		if (editButton != null) editButton.setVisible(!argEditable);
		if (deleteButton != null) deleteButton.setVisible(!argEditable);
		if (saveButton != null) saveButton.setVisible(argEditable);
		if (cancelButton != null) cancelButton.setVisible(argEditable);
		invalidate();
	}

	public void handleEvent(RequestProcessingContext argContext, WEvent argEvent) {
		if (argEvent.getSource() == editButton) {
			setEditable(true);
		} else if (argEvent.getSource() == saveButton) {
			// The provider builds the new value from the fields and the old value; the fields are
			// then refreshed from it. Leaving edit mode and storing the value happen before "save"
			// is raised, so listeners calling getObjectEditorValue read the saved object.
			value = dataProvider.presentationToValue(argContext, this, value);
			// refresh presentation to be consistent with entered value
			dataProvider.valueToPresentation(argContext, this, value);
			setEditable(false);
			generateEvents(argContext, EVENT_SAVE);
			afterSave(argContext);
		} else if (argEvent.getSource() == cancelButton) {
			// Cancel rebuilds the fields from the unchanged value, which discards what was typed.
			dataProvider.valueToPresentation(argContext, this, value);
			setEditable(false);
			generateEvents(argContext, EVENT_CANCEL);
		} else if (argEvent.getSource() == deleteButton) {
			// Delete only raises the event; removing the object is left to listeners.
			generateEvents(argContext, EVENT_DELETE);
		}
	}

	/**
	 * Empty hook for subclasses, run after the save listeners.
	 */
	protected void afterSave(RequestProcessingContext argContext) {
	}

	public void initialize(ApplicationDescriptor argAppDescriptor, WComponent argRootComponent) {
		if (!isNullOrEmpty(editButtonId)) {
			editButton = findComponent(editButtonId);
			editButton.addListener(this);
		}
		if (!isNullOrEmpty(saveButtonId)) {
			saveButton = findComponent(saveButtonId);
			saveButton.addListener(this);
		}
		if (!isNullOrEmpty(cancelButtonId)) {
			cancelButton = findComponent(cancelButtonId);
			cancelButton.addListener(this);
		}
		if (!isNullOrEmpty(deleteButtonId)) {
			deleteButton = findComponent(deleteButtonId);
			deleteButton.addListener(this);
		}

		// An empty name leaves dataProvider null.
		dataProvider = isNullOrEmpty(dataProviderName) ? null : createDataProvider(dataProviderName);
	}

	public String getDeleteButtonId() {
		return deleteButtonId;
	}

	public void setDeleteButtonId(String argDeleteButtonId) {
		deleteButtonId = argDeleteButtonId;
	}

	/**
	 * Taken from the servlet's current request for calls that receive no context.
	 */
	private RequestProcessingContext getProcessingContext() {
		return WServlet.getCurrentProcessingContext();
	}

	//-------------------------------------------------------------------------
	//Object editor interface

	public void editNew(RequestProcessingContext argContext) {
		// setValue switches back to view mode, so setEditable(true) must follow it. If newValue
		// returns null, as the base provider does, setValue hides the editor again despite this
		// line.
		setVisible(true);
		Object newObject = dataProvider.newValue(argContext);
		setValue(newObject);
		setEditable(true);
	}
	public Object getObjectEditorValue() {
		return getValue();
	}
	public void viewObject(Object argObject, boolean argUserInitiated) {
		if (argObject == null) {
			// setValue(null) already hides the editor; the extra setVisible keeps it hidden.
			setValue(null);
			setVisible(false);
		}
		else {
			setValue(argObject);
			setEditable(false);				
			setVisible(true);
		}
	}
	/**
	 * Always resets to view mode; a false argument also hides edit and delete so the shown object
	 * is read-only, while true leaves them visible from setEditable(false).
	 */
	public void enableEventGeneration(boolean argEnable) {
		setEditable(false);
		if (!argEnable) {
			if (editButton != null) editButton.setVisible(false);
			if (deleteButton != null) deleteButton.setVisible(false);
		}
	}
}

/*
 * Keeps a List of objects in step with a selector component and an optional ObjectEditor, all
 * found by id in initialize. Add, view and delete sources, and the editor's save, cancel and
 * delete events, arrive in handleEvent; it changes the list, moves the selection through
 * selectItem and raises "updated". A selectedIndex of -1 means nothing is selected or a new item
 * is being edited, so a later save appends rather than replaces. setValue must follow initialize,
 * because it uses the selector.
 */
package avk.webcomponents4.objectmanager;

import avk.webcomponents4.ApplicationDescriptor;
import avk.webcomponents4.DataBindingEnabled;
import avk.webcomponents4.EventSource;
import avk.webcomponents4.MultipleValueSelector;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.SingleValueSelector;
import avk.webcomponents4.ValueSelector;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.WEvent;
import avk.webcomponents4.WListener;

import java.util.List;

public class WListEditor extends WComponent implements WListener, DataBindingEnabled {
	/**
	 * "updated" is raised after the list changes; "beforeAdd" is raised before the editor starts a
	 * new object.
	 */
	public static String EVENT_UPDATED = "updated";
	public static String EVENT_BEFORE_ADD = "beforeAdd";

	private String objectEditorId;
	private ObjectEditor objectEditor;
	private String valueSelectorId;
	private ValueSelector valueSelector;
	private String addEventSourceId;
	private EventSource addEventSource;
	private String deleteEventSourceId;
	private EventSource deleteEventSource;
	private String viewEventSourceId;
	private EventSource viewEventSource;

	private List value;
	/**
	 * -1 means no selection, or a new object is being edited that is not yet in the list.
	 */
	private int selectedIndex = -1;
	private String dataBinding;

	public String getValueSelectorId() {
		return valueSelectorId;
	}
	public void setValueSelectorId(String argValueSelectorId) {
		valueSelectorId = argValueSelectorId;
	}
	public String getObjectEditorId() {
		return objectEditorId;
	}
	public void setObjectEditorId(String argObjectEditorId) {
		objectEditorId = argObjectEditorId;
	}

	public void initialize(ApplicationDescriptor argAppDescriptor, WComponent argRootComponent) {
		// valueSelectorId has no empty check, unlike the other ids, so it must be configured.
		valueSelector = (ValueSelector)findComponent(valueSelectorId);
		valueSelector.addListener(this);

		if (!isNullOrEmpty(objectEditorId)) {
			objectEditor = (ObjectEditor)findComponent(objectEditorId);
			objectEditor.addListener(this);
		}
		
		if (!isNullOrEmpty(addEventSourceId)) {
			addEventSource = findComponent(addEventSourceId);
			addEventSource.addListener(this);
		}
		if (!isNullOrEmpty(viewEventSourceId)) {
			viewEventSource = findComponent(viewEventSourceId);
			viewEventSource.addListener(this);
		}
		if (!isNullOrEmpty(deleteEventSourceId)) {
			deleteEventSource = findComponent(deleteEventSourceId);
			deleteEventSource.addListener(this);
		}
	}
	public void handleEvent(RequestProcessingContext argContext, WEvent argEvent) {
		if (argEvent.getSource() == addEventSource) {
			if (objectEditor != null) {
				generateEvents(argContext, EVENT_BEFORE_ADD, true);
				// Reset before editNew so that the matching save takes the append branch instead
				// of overwriting the previous selection.
				selectedIndex = -1;
				objectEditor.editNew(argContext);
			}
		}
		else if (argEvent.match(objectEditor, WObjectEditor.EVENT_SAVE)) {
			Object editedValue = objectEditor.getObjectEditorValue();
			if (selectedIndex == -1) {
				// new item added
				int newPosition = value.size();
				// Appends at the end: with 3 items the new one lands at index 3, which is then
				// selected as a programmatic, not user, selection.
				value.add(newPosition, editedValue);
				selectItem(newPosition, false);
			}
			else {
				value.set(selectedIndex, editedValue);
			}
			((WComponent)valueSelector).invalidate();
			generateEvents(argContext, EVENT_UPDATED);
		}
		else if (argEvent.match(objectEditor, WObjectEditor.EVENT_CANCEL)) {
			// Cancelling a new item clears the selection and hides the editor; cancelling an edit
			// of an existing item leaves the selection as it was.
			if (selectedIndex == -1) {
				// editing of new item canceled
				selectItem(-1, false);
			}
		}
		else if (argEvent.match(objectEditor, WObjectEditor.EVENT_DELETE)) {
			// Removes by position, so a row must be selected (selectedIndex not -1) when delete
			// arrives.
			value.remove(selectedIndex);
			selectItem(-1, true);
			generateEvents(argContext, EVENT_UPDATED);
		}
		else if (argEvent.getSource() == deleteEventSource) {
			if (valueSelector instanceof MultipleValueSelector) {
				// delete checked items
				List selectedValues = ((MultipleValueSelector)valueSelector).getSelectedValues();
				// A multi-selector removes each checked object by equality; when it reports null,
				// the object shown in the editor is removed instead.
				if (selectedValues != null) 
					for(int i=0; i<selectedValues.size(); i++) {
						Object object = selectedValues.get(i);
						deleteObject(object);
					}
				else {
					Object editedValue = objectEditor.getObjectEditorValue();
					deleteObject(editedValue);
				}
			}
			else if (valueSelector instanceof SingleValueSelector) {
				Object selectedValue = ((SingleValueSelector)valueSelector).getSelectedValue();
				deleteObject(selectedValue);
			}
			// Raised even when nothing matched and the list is unchanged.
			generateEvents(argContext, EVENT_UPDATED);
		}
		else if (argEvent.getSource() == viewEventSource) {
			// Viewing only follows single selectors; multi-selectors are ignored here.
			if (valueSelector instanceof SingleValueSelector) {
				int newSelectedIndex = ((SingleValueSelector)valueSelector).getSelectedIndex();
				selectItem(newSelectedIndex, true);			
			}
		}
	}

	public Object getValue() {
		return value;
	}
	public void setValue(Object argValue) {
		value = (List)argValue;
		valueSelector.setValues(value);
		
		// Shows the first element; an empty list falls into selectItem's clearing branch.
		selectItem(0, false);
		
		invalidate();
	}
	private void selectItem(int argIndex, boolean argUserInitiated) {
		selectedIndex = argIndex;
		// A negative index, an index past the end or a null list clears the selector and shows
		// null in the editor, while selectedIndex still keeps argIndex.
		if (argIndex >= 0  && value != null && argIndex < value.size()) {
			if (valueSelector instanceof SingleValueSelector) {
				SingleValueSelector selector = (SingleValueSelector)valueSelector;
				selector.setSelectedIndex(argIndex);			
			}
			if (objectEditor != null) {
				Object selectedObject = value.get(argIndex);
				objectEditor.viewObject(selectedObject, argUserInitiated);			
				// Applied after viewObject; with WObjectEditor this returns to view mode and, when
				// not editable, hides edit and delete.
				objectEditor.enableEventGeneration(isEditable());
			}
		}
		else {
			if (valueSelector instanceof SingleValueSelector) {
				SingleValueSelector selector = (SingleValueSelector)valueSelector;
				selector.setSelectedIndex(-1);			
			}
			if (objectEditor != null) {
				objectEditor.viewObject(null, argUserInitiated);			
			}
		}
	}
	public int getSelectedIndex() {
		return selectedIndex;
	}
	public void setSelectedIndex(int argSelectedIndex) {
		selectedIndex = argSelectedIndex;
		invalidate();
	}
	public String getAddEventSourceId() {
		return addEventSourceId;
	}
	public void setAddEventSourceId(String argAddEventSourceId) {
		addEventSourceId = argAddEventSourceId;
	}
	public String getViewEventSourceId() {
		return viewEventSourceId;
	}
	public void setViewEventSourceId(String argViewEventSourceId) {
		viewEventSourceId = argViewEventSourceId;
	}
	public String getDeleteEventSourceId() {
		return deleteEventSourceId;
	}
	public void setDeleteEventSourceId(String argDeleteEventSourceId) {
		deleteEventSourceId = argDeleteEventSourceId;
	}
	public String getDataBinding() {
		return dataBinding;
	}
	public void setDataBinding(String argDataBinding) {
		dataBinding = argDataBinding;
	}
	public void setEditable(boolean argEditable) {
		super.setEditable(argEditable);
		if (addEventSource != null)
			addEventSource.enableEventGeneration(argEditable);
		if (deleteEventSource != null)
			deleteEventSource.enableEventGeneration(argEditable);
		if (viewEventSource != null)
			viewEventSource.enableEventGeneration(argEditable);
		if (objectEditor != null)
			objectEditor.enableEventGeneration(argEditable);
		// The selector keeps raising events even when read-only, so items can still be browsed.
		valueSelector.enableEventGeneration(true);
	}
	private void deleteObject(Object argValue) {
		// List.remove(Object) drops only the first equal element, then the selection is cleared.
		value.remove(argValue);
		selectItem(-1, true);
	}
}

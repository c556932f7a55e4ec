/*
 * Renders a drop-down list over an arbitrary list of values and tracks the choice as a list index.
 * Items come either from setValues or, at initialize, from WComboBoxItem children, whose titles
 * then label the options. Each option submits its index, so processRequest turns the posted
 * "select" field straight back into selectedIndex. A non-empty hidden "fired" field raises
 * onchange events, and getValue and setValue map between the index and item values.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WComboBox extends WComponent implements SingleValueSelector,
		DataBindingEnabled {

	private List values = new ArrayList();
	/**
	 * Index into values; nothing here bounds it, so render and getSelectedValue check the range
	 * before reading.
	 */
	private int selectedIndex = 0;
	private FieldValueProvider itemTitleProvider = null;
	private String titleValue = null;
	private String dataBinding;

	public WComboBox() {
	}

	public void initialize(ApplicationDescriptor argAppDescriptor,
			WComponent argRootComponent) {
		// Children are copied in order, so child i and values entry i refer to the same item;
		// every child must be a WComboBoxItem or the cast throws.
		if (getChildCount() > 0) {
			for (int i = 0, count = getChildCount(); i < count; ++i) {
				WComboBoxItem item = (WComboBoxItem) getChild(i);
				values.add(item);
			}

			itemTitleProvider = new FieldValueProvider() {
				public String getValue(Object argObject, String argField) {
					return ((WComboBoxItem) argObject).getTitle();
				}
			};
		}
	}

	public void processRequest(HttpServletRequest argRequest,
			HttpServletResponse argResponse, RequestProcessingContext argContext) {
		String value = getFieldValue(argRequest, "select");

		if (!isNullOrEmpty(value)) {
			// The posted text is the option index written by render, for example "2" for the third
			// option; a non-numeric value makes parseInt throw NumberFormatException.
			selectedIndex = Integer.parseInt(value);
		}

		String firedIndicator = getFieldValue(argRequest, "fired");
		if (!isNullOrEmpty(firedIndicator)) {
			generateEvents(argContext, "onchange");
		}
	}

	public void render(HttpServletRequest argRequest,
			HttpServletResponse argResponse, RequestProcessingContext argContext)
			throws IOException {
		validate();

		if (!isVisible()) {
			return;
		}

		PrintWriter output = argResponse.getWriter();

		if (isEditable()) {
			writeHiddenInput(output, makeFieldName("fired"), "");

			// The script receives the select's name, whether any listener is registered, and the
			// name of the hidden "fired" field.
			output.print("<select onchange='WComboBox_onChange(\""
					+ makeFieldName("select") + "\","
					+ (getListenerCount() > 0) + ",\""
					+ makeFieldName("fired") + "\")'");
			writeAttribute(output, "name", makeFieldName("select"));
			output.print(">");
			for (int i = 0, count = values.size(); i < count; ++i) {
				Object item = values.get(i);
				String title = FieldValueProvider.getValue(itemTitleProvider,
						item, titleValue);
				renderOption(output, "" + i, title, i == selectedIndex);
			}
			output.println("</select>");
		} else {
			// simply output selected item
			if (selectedIndex >= 0 && selectedIndex < values.size()) {
				Object item = values.get(selectedIndex);
				String title = FieldValueProvider.getValue(itemTitleProvider,
						item, titleValue);
				writeText(output, title);
			} else {
				output.println("<i>none</i>");
			}
		}
	}

	private void renderOption(PrintWriter argOutput, String argValue,
			String argTitle, boolean argSelected) {
		argOutput.print("<option");

		writeAttribute(argOutput, "value", argValue);

		if (argSelected) {
			argOutput.print(" selected");
		}

		argOutput.print(">");
		writeText(argOutput,argTitle);
		argOutput.print("</option>");
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int argSelectedIndex) {
		selectedIndex = argSelectedIndex;
		invalidate();
	}

	public Object getValue() {
		return getSelectedValue();
	}

	public void setValue(Object argValue) {
		setSelectedValue(argValue);
	}

	public Object getSelectedValue() {
		if (selectedIndex >= 0 && selectedIndex < values.size()) {
			Object result = values.get(selectedIndex);
			if (result instanceof WComboBoxItem) {
				WComboBoxItem item = (WComboBoxItem) result;
				return item.getStringValue();
			} else {
				return result;
			}
		} else {
			return null;
		}
	}

	public void setSelectedValue(Object argValue) {
		int idx = -1;

		for (int i = 0, count = values.size(); i < count; ++i) {
			Object object = values.get(i);

			// Matching tries identity or equals first, then an item's string value, and keeps the
			// first hit; with no match the current selection stays as it was.
			if (object == argValue || object.equals(argValue)) {
				idx = i;
				break;
			} else if (object instanceof WComboBoxItem) {
				WComboBoxItem item = (WComboBoxItem) object;
				String value = item.getStringValue();
				if (value.equals(argValue)) {
					idx = i;
					break;
				}
			}
		}
		if (idx >= 0) {
			setSelectedIndex(idx);
		}
	}

	public List getValues() {
		return values;
	}

	public void setValues(List argValues) {
		// selectedIndex is not reset, so after a shorter list it may lie past the end and
		// getSelectedValue then returns null.
		values = argValues;
		invalidate();
	}

	public FieldValueProvider getItemTitleProvider() {
		return itemTitleProvider;
	}

	public void setItemTitleProvider(FieldValueProvider argItemTitleProvider) {
		itemTitleProvider = argItemTitleProvider;
	}

	public String getTitleValue() {
		return titleValue;
	}

	public void setTitleValue(String argTitleValue) {
		titleValue = argTitleValue;
	}

	@Override
	public String getDataBinding() {
		return dataBinding;
	}

	@Override
	public void setDataBinding(String argDataBinding) {
		dataBinding = argDataBinding;
	}
}

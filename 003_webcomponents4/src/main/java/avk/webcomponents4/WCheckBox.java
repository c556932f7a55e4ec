/*
 * Renders a check box, or plain yes/no text when not editable, and reads its new state back from
 * the submitted form. A hidden "present" field marks that the box was on the page, because
 * browsers leave unchecked boxes out of a submission; processRequest updates state only when that
 * marker is "1". With a click listener, an extra hidden "clicked" field lets a submit caused by
 * the click raise onClick events.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WCheckBox extends WComponent implements
		DataBindingEnabled {

	private boolean checked = false;
	private String title = null;
	private String dataBinding;

	public String getTitle() {
		return title;
	}

	public void setTitle(String argTitle) {
		title = argTitle;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean argChecked) {
		// Invalidates only on an actual change, so setting the same state twice does not
		// invalidate.
		if (checked != argChecked) {
			invalidate();
		}
		checked = argChecked;
	}

	public Object getValue() {
		return new Boolean(checked);
	}

	public void setValue(Object argValue) {
		// A null value means unchecked; any non-Boolean value fails the cast with
		// ClassCastException.
		boolean val = argValue == null ? false : ((Boolean) argValue)
				.booleanValue();
		setChecked(val);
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
			// input element
			writeHiddenInput(output, makeFieldName("present"), "1");
			if (isClickListener()) {
				writeHiddenInput(output, makeFieldName("clicked"), "");
			}
			output.print("<input type='checkbox'");
			writeAttribute(output, "name", makeFieldName("value"));
			if (checked) {
				writeAttribute(output, "checked", "on");
			}
			if (isClickListener()) {
				writeAttribute(output, "onClick", "WCheckBox_onClick('"
						+ makeFieldName("clicked") + "')");
			}

			output.print('>');
		} else {
			output.print(checked ? "yes" : "no");
			output.print(' ');
		}

		if (title != null && title.length() > 0) {
			writeText(output,title);
		}
		output.print('\n');
	}

	public void processRequest(HttpServletRequest argRequest,
			HttpServletResponse argResponse, RequestProcessingContext argContext) {
		String value = getFieldValue(argRequest, "present");
		if (value == null) {
			return;
		}

		if (!"1".equals(value)) {
			return;
		}

		value = getFieldValue(argRequest, "value");
		// A check box without its own value attribute submits "on" when checked, so any other or
		// absent value counts as unchecked.
		boolean newState = ((value != null) && ("on".equals(value)));
		setChecked(newState);

		if (isClickListener()) {
			value = getFieldValue(argRequest, "clicked");
			if ((value != null) && ("1".equals(value))) {
				generateEvents(argContext, "onClick");
			}
		}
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

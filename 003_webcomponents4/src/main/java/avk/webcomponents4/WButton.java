/*
 * Renders a clickable control, either a plain HTML button or a hyperlink, and turns a later form
 * submission into onClick events. render writes an empty hidden "click" field before the control,
 * and the control's onClick script is given that field's name. processRequest raises events only
 * when the posted "click" field comes back non-empty.
 */
package avk.webcomponents4;

import avk.util.HtmlHelper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WButton extends WComponent {

	public final static String TYPE_BUTTON = "button";
	public final static String TYPE_HYPERLINK = "hyperlink";

	private String title;
	private String type;
	private String confirmationMessage;

	public WButton() {
		this("noname");
	}

	public WButton(String argTitle) {
		title = argTitle;
		type = TYPE_BUTTON;
		// Buttons start editable; render outputs nothing at all for a non-editable button, not
		// even read-only text.
		setEditable(true);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String argTitle) {
		title = argTitle;
		invalidate();
	}

	public String getType() {
		return type;
	}

	public void setType(String argType) {
		type = argType;
		invalidate();
	}

	public void render(HttpServletRequest argRequest,
			HttpServletResponse argResponse, RequestProcessingContext argContext)
			throws IOException {
		validate();

		if (!isVisible()) {
			return;
		}

		if (!isEditable()) {
			return;
		}

		PrintWriter output = argResponse.getWriter();

		// rendering hidden fields
		writeHiddenInput(output, makeFieldName("click"), "");

		// Only the two TYPE_ constants are accepted; any other type string set through setType
		// makes render throw WException after the hidden field is already written.
		if (type.equals(TYPE_HYPERLINK)) {
			output.print("<a href='#'");

			writeOnClickAttribute(output);

			output.print(">");
			writeText(output,title);
			output.print("</a>");
		} else if (type.equals(TYPE_BUTTON)) {
			output.print("<input type='button'");
			writeAttribute(output, "value", title);

			writeOnClickAttribute(output);

			output.print(">");
		} else {
			throw new WException("Unknown button type: " + type);
		}
		output.print('\n');
	}

	/**
	 * Builds a script call with four arguments: the click field name, the render-target parameter,
	 * the validate-on-submit flag as true or false, and the confirmation message in single quotes,
	 * or the bare word null when none is set.
	 */
	public void writeOnClickAttribute(PrintWriter argOutput) {
		// write onclick attribute
		writeAttribute(
				argOutput,
				"onClick",
				"WButton_onClick('" + makeFieldName("click") + "',"
						+ renderTargetParameter() + ","
						+ isValidateOnSubmit() + ","
						+ (confirmationMessage == null ? "null"
								: "'" + HtmlHelper.encodeAttribute(
										confirmationMessage, '\'') + "'")
						+ ")");
	}
	
	public void processRequest(HttpServletRequest argRequest,
			HttpServletResponse argResponse, RequestProcessingContext argContext) {
		// A missing or empty value means this button was not the one clicked, so no event is
		// generated.
		String value = getFieldValue(argRequest, "click");
		if (value == null || value.length() == 0) {
			return;
		}

		generateEvents(argContext, "onClick");
	}

	public String getConfirmationMessage() {
		return confirmationMessage;
	}

	public void setConfirmationMessage(String argConfirmationMessage) {
		confirmationMessage = argConfirmationMessage;
	}
}

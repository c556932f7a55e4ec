/*
 * A combo box that also renders, after a space, the child component at the selected index, so each
 * item child doubles as the content shown for that choice. Because WComboBox fills its values from
 * the children in order, option i and child i match. It registers itself as a listener at
 * initialize.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WComboBoxFolder extends WComboBox implements WListener {

	public void render(HttpServletRequest argRequest,
			HttpServletResponse argResponse, RequestProcessingContext argContext)
			throws IOException {
		super.render(argRequest, argResponse, argContext);

		validate();

		if (!isVisible()) {
			return;
		}

		PrintWriter output = argResponse.getWriter();

		output.print(" ");

		int selected = getSelectedIndex();
		if (selected >= 0) {
			WComponent child = getChild(selected);
			child.render(argRequest, argResponse, argContext);
		}
	}

	public void initialize(ApplicationDescriptor argAppDescriptor,
			WComponent argRootComponent) {
		super.initialize(argAppDescriptor, argRootComponent);
		addListener(this);
	}

	@Override
	public void handleEvent(RequestProcessingContext argContext, WEvent argEvent) {

	}
}

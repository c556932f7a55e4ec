/*
 * A check box that acts as a folder: setChecked shows or hides every child along with the box.
 * render draws the children after the box only when getBooleanValue() is true. initialize also
 * registers the component as a listener on itself.
 */
package avk.webcomponents4;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WCheckBoxFolder extends WCheckBox implements WListener {

	public void setChecked(boolean argChecked) {
		super.setChecked(argChecked);
		for (int i = 0, count = getChildCount(); i < count; ++i) {
			WComponent child = getChild(i);
			child.setVisible(argChecked);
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

	@Override
	public void render(HttpServletRequest argRequest,
			HttpServletResponse argResponse, RequestProcessingContext argContext)
			throws IOException {
		validate();

		if (!isVisible()) {
			return;
		}

		super.render(argRequest, argResponse, argContext);

		if (getBooleanValue()) {
			renderChilds(argRequest, argResponse, argContext);
		}
	}
}

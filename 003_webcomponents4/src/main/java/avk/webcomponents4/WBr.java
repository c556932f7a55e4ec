package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Custom component that renders as &lt;br&gt; HTML tag.
 */
public class WBr extends WComponent {
	public WBr() {
	}

	/**
	 * Renders the component to output.
	 * 
	 * @exception IOException
	 *              if output error occurs
	 */
	public void render(HttpServletRequest argRequest, final HttpServletResponse argResponse, final RequestProcessingContext argContext)
			throws IOException {
		// Validate the component before rendering
		validate();

		// validate() still runs for an invisible component, which then renders nothing.
		if (!isVisible()) {
			return;
		}

		// Get response access
		PrintWriter output = argResponse.getWriter();
		// println adds the platform line separator after the tag.
		output.println("<br>");
	}

}

/*
 * Renders an empty div inside a one-cell table sized by the component's width and height, with
 * cellpadding 4 by default. Child components are not rendered.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WHelpBox extends avk.webcomponents4.WComponent
{
	public WHelpBox ()
	{
		this.setCellpadding (4);
	}

	public void render (HttpServletRequest argRequest,
			HttpServletResponse argResponse,
			RequestProcessingContext argContext)
			throws IOException
	{
		validate ();
		if (!isVisible()) return;

		PrintWriter output = argResponse.getWriter ();

		output.print ("<table border='0'");
		writeAttribute (output, "width", getWidth ());
		writeAttribute (output, "height", getHeight ());
		writeAttribute (output, "cellspacing", "0");
		writeAttribute (output, "cellpadding", this.getCellpadding());
		output.print ("><tr><td><div");
		// The id is the same for every instance, so two help boxes on one page would share it.
		writeAttribute (output, "id", "WHelpBox_div");
		writeAttribute (output, "class", "WHelpBox_div");
		output.print ("></div></td></tr></table>");
	}
}

/*
 * When visible, writes a one-pixel horizontal rule followed by a line separator. It has no
 * settings and renders no children.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WHr extends avk.webcomponents4.WComponent
{
	public void render (HttpServletRequest argRequest, HttpServletResponse argResponse,
			RequestProcessingContext argContext)
			throws IOException
	{
		validate ();
		if (!isVisible()) return;

		PrintWriter output = argResponse.getWriter ();

		output.println ("<hr size='1'>");
	}
}

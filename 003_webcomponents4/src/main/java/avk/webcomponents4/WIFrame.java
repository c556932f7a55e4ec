/*
 * Renders a borderless iframe sized by width and height. Its src is the request target URI of the
 * first child component, and its name is this component's system id. It needs at least one child.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WIFrame extends avk.webcomponents4.WComponent
{
	public WIFrame ()
	{
	}
	
	public void render (HttpServletRequest argRequest,
			HttpServletResponse argResponse,
			RequestProcessingContext argContext)
			throws IOException
	{
		validate ();
		if (!isVisible())
			return;
		
		PrintWriter output = argResponse.getWriter ();

		WComponent child = getIFrameChildComponent();
		
		output.print ("<iframe frameborder='0' scrolling='auto' marginwidth='0' marginheight='0'");
		output.print (" src='"+child.getRequestTargetUri ()+"' name='"+getSystemId ()+"'");
		writeAttribute (output, "width", getWidth ());
		writeAttribute (output, "height", getHeight ());
		output.print (">");
		output.print ("</iframe>");
	}

	private WComponent getIFrameChildComponent ()
	{
		// Only child 0 is used; any other children are ignored here.
		return getChild(0);
	}
}

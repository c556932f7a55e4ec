package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Wraps HTML source.
 * HTML source can be set with {@link #setHtml(String)} method.
 */
public class WHtml extends avk.webcomponents4.WComponent
{
	private String html = null;
	
	/**
	 * Returns HTML contained by this component
	 * 
	 * @return HTML source
	 */
	public String getHtml ()
	{
		return html;
	}

	/**
	 * Sets HTML source of this component
	 * 
	 * @param argHtml HTML source
	 */
	public void setHtml (String argHtml)
	{
		html = argHtml;
		invalidate();
	}

	public void render (HttpServletRequest argRequest,
			HttpServletResponse argResponse,
			RequestProcessingContext argContext)
	throws IOException
	{
		validate ();
		if (!isVisible()) return;

		PrintWriter output = argResponse.getWriter ();
		// Written unescaped. A null html prints "null", as PrintWriter.print does.
		output.print (html);
	}

	public Object getValue ()
	{
		return getHtml ();
	}

	public void setValue (Object argValue)
	{
		// The value must be a String or null; other types fail the cast.
		setHtml ((String)argValue);
	}
}

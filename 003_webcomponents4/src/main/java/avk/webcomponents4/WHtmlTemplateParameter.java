/*
 * Supplies the content for one ${name} marker in a WHtmlTemplate. A non-empty stringValue is
 * printed as is; otherwise its child components are rendered in its place.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WHtmlTemplateParameter extends avk.webcomponents4.WComponent
{
	private String name;
	private String stringValue;
	
	public String getName ()
	{
		return name;
	}

	public void setName (String argName)
	{
		name = argName;
	}
	
	public String getStringValue ()
	{
		return stringValue;
	}

	public void setStringValue (String argStringValue)
	{
		stringValue = argStringValue;
	}

	public void render (HttpServletRequest argRequest,
			HttpServletResponse argResponse,
			RequestProcessingContext argContext)
			throws IOException
	{
		validate ();
		if (!isVisible()) return;

		if (!isNullOrEmpty(stringValue))
		{
			PrintWriter output = argResponse.getWriter ();
			// Printed without HTML encoding.
			output.print (stringValue);
		}
		else
			renderChilds (argRequest, argResponse, argContext);
	}

}

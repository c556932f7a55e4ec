/*
 * Fills an HTML template read from a classpath resource, replacing each ${name} marker with the
 * output of the WHtmlTemplateParameter child of that name. initialize must run before render,
 * because it loads the resource into data. A missing or unreadable resource throws
 * ApplicationError. render copies the text between markers straight to the response, so the
 * children render in marker order rather than child order, and a child can appear more than once.
 */
package avk.webcomponents4;

import avk.util.ApplicationError;
import avk.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WHtmlTemplate extends avk.webcomponents4.WComponent
{
	private String resource;
	private String data;

	public String getResource ()
	{
		return resource;
	}
	
	public void setResource (String argResource)
	{
		resource = argResource;
	}
	
	public void initialize (ApplicationDescriptor argAppDescriptor,
			WComponent argRootComponent)
	{
		try
		{
			ClassLoader loader = getClass().getClassLoader();
			// The resource is looked up through this class's class loader, so it is a classpath
			// path rather than a file path.
			InputStream is = loader.getResourceAsStream(resource);
			if (is == null)
				throw new ApplicationError ("Unable to find resource "+resource);
			data = Util.readStream(is);
			is.close();
		}
		catch (IOException e)
		{
			throw new ApplicationError ("Unable to load resource "+resource);
		}
	}
	
	public void render (HttpServletRequest argRequest,
			HttpServletResponse argResponse,
			RequestProcessingContext argContext)
			throws IOException
	{
		validate ();
		if (!isVisible()) return;

		PrintWriter output = argResponse.getWriter ();

		int pos = 0;
		while (true)
		{
			// For example, "a${x}b" writes "a", renders parameter x, and moves pos past the brace.
			// The next pass finds no marker and writes "b".
			int next = data.indexOf ("${", pos);
			if (next<0)
			{
				output.write (data, pos, data.length()-pos);
				break;
			}
			
			output.write (data, pos, next-pos);
			// The first closing brace after the marker ends the name, so a name cannot contain
			// "}". An unclosed marker throws ApplicationError after the text before it has already
			// been written.
			int nextEnd = data.indexOf ("}", next);
			if (nextEnd<0)
				throw new ApplicationError ("Error parsing resource "+resource);
			
			String name = data.substring (next+2, nextEnd);
			pos = nextEnd+1;
			
			insertParameter (argRequest, argResponse, argContext, name);
		}
	}

	private void insertParameter (HttpServletRequest argRequest,
			HttpServletResponse argResponse,
			RequestProcessingContext argContext,
			String argParameterName)
			throws IOException
	{
		WHtmlTemplateParameter param = findParameter (argParameterName);
		if (param==null)
			throw new ApplicationError ("Unable to find parameter "+argParameterName+" in resource "+resource);
		
		param.render (argRequest, argResponse, argContext);
	}

	private WHtmlTemplateParameter findParameter (String argParameterName)
	{
		// A linear, case-sensitive search in which the first match wins. Every child must be a
		// WHtmlTemplateParameter with a non-null name.
		for (int i=0; i<getChildCount(); i++)
		{
			WHtmlTemplateParameter param = (WHtmlTemplateParameter)getChild(i);
			if (param.getName().equals(argParameterName))
				return param;
		}
		return null;
	}
}

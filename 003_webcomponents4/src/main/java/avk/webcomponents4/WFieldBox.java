/*
 * Lays out WField children as a two-column HTML table, with an optional bold title row and rule
 * above them that span both columns. Each child renders into the current row, and a new row starts
 * before every child not marked sameLine, except the first. The box's titleAlign is handed to each
 * field's render call, and cellpadding defaults to 3.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WFieldBox extends avk.webcomponents4.WComponent
{
	public static final String TITLE_ALIGN_RIGHT = "right";
	public static final String TITLE_ALIGN_LEFT = "left";

	private String titleAlign = TITLE_ALIGN_RIGHT;
	private String title;

	public WFieldBox ()
	{
		this.setCellpadding (3);
	}

	public void render (HttpServletRequest argRequest,
			HttpServletResponse argResponse,
			RequestProcessingContext argContext)
			throws IOException
	{
		validate ();
		if (!isVisible()) return;

		PrintWriter output = argResponse.getWriter ();

		output.print ("<table border='0' cellspacing='0'");
		writeAttribute (output, "cellpadding", this.getCellpadding());
		writeAttribute (output, "width", this.getWidth());
		output.print (">");

		if (title!=null && title.length()>0)
		{
			output.print ("<tr><td colspan='2'><b>");
			writeText (output, title);
			output.print ("</b><hr size='1'></td></tr>");
		}

		output.print ("<tr>");
		for (int i = 0; i < this.getChildCount(); i++)
		{
			// Every child must be a WField; any other component type throws ClassCastException
			// here.
			WField field = (WField) this.getChild (i);

			// The first child always goes into the row opened above, so its sameLine flag has no
			// effect. For example, children A, B (sameLine), C give the rows [A B] and [C].
			if (!field.isSameLine () && i != 0)
				output.print ("</tr><tr>");

			field.render (argRequest, argResponse, argContext, titleAlign);
		}
		output.print ("</tr>");

		output.print ("</table>");
		output.print ('\n');
	}

	public String getTitleAlign ()
	{
		return titleAlign;
	}

	public void setTitleAlign (String argTitleAlign)
	{
		titleAlign = argTitleAlign;
	}

	public String getTitle ()
	{
		return title;
	}

	public void setTitle (String argTitle)
	{
		title = argTitle;
	}
}

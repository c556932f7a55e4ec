/*
 * Renders one labelled form field as table cells inside a row that WFieldBox opens, and WFieldBox
 * passes in the title alignment. A narrow field puts the title in one cell and its child
 * components in a second cell. A wide field puts both in a single cell spanning two columns, with
 * a line break after the title. WFieldBox reads sameLine to decide whether a new row starts before
 * this field.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WField extends avk.webcomponents4.WComponent
{
	private String title;
	private boolean wide;
	private int rowspan = 1;
	private boolean sameLine = false;
	private boolean titleNobr = true;

	public WField ()
	{
		title = null;
		wide = false;
	}

	public String getTitle ()
	{
		return title;
	}

	public void setTitle (String argTitle)
	{
		title = argTitle;
		invalidate ();
	}

	public boolean isWide ()
	{
		return wide;
	}

	public void setWide (boolean argWide)
	{
		wide = argWide;
		invalidate ();
	}

	/**
	 * Must be called inside an open tr. argTitleAlign is applied only to a narrow field's title
	 * cell.
	 */
	public void render (HttpServletRequest argRequest, HttpServletResponse argResponse,
			RequestProcessingContext argContext,
			String argTitleAlign)
			throws IOException
	{
		validate ();
		if (!isVisible()) return;

		PrintWriter output = argResponse.getWriter ();

		output.print ("<td valign='top'");
		// A rowspan of 1 is the HTML default, so the attribute is written only for other values.
		// The value cell at the later check repeats it, so both cells span the same rows.
		if (rowspan != 1)
			this.writeAttribute (output, "rowspan", rowspan);
		if (wide)
			writeAttribute (output, "colspan", "2");
		else
			writeAttribute (output, "align", argTitleAlign);
		output.print ('>');

		// A null or empty title writes no label, but the cell is still emitted. The label gets a
		// trailing colon, and the class gains the _nobr suffix when titleNobr is set.
		if (title!=null && title.length()>0)
		{
			output.print ("<span class='WField_title"+(titleNobr?"_nobr":"")+"'>");
			writeText (output, title);
			output.print (':');
			output.print ("</span>");
			if (wide)
				output.print ("<br>");
		}

		// Closes the title cell and opens the value cell. A wide field renders its children in the
		// title cell instead.
		if (!wide)
		{
			output.print ("</td><td valign='top'");
			if (rowspan != 1)
				this.writeAttribute (output, "rowspan", rowspan);
			output.print (">");
		}
		output.print ('\n');
		renderChilds (argRequest, argResponse, argContext);
		output.print ("</td>");	
	}
	

	public int getRowspan ()
	{
		return rowspan;
	}

	public void setRowspan (int argRowspan)
	{
		rowspan = argRowspan;
	}

	public boolean isSameLine ()
	{
		return sameLine;
	}

	public void setSameLine (boolean argSameLine)
	{
		sameLine = argSameLine;
	}

	public boolean isTitleNobr ()
	{
		return titleNobr;
	}

	public void setTitleNobr (boolean argTitleNobr)
	{
		titleNobr = argTitleNobr;
	}
}

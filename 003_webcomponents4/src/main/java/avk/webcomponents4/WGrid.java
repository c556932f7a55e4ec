/*
 * Renders a list of row objects as an HTML table with one column per WGridColumn child, and on the
 * next request reads back a row click, a radio choice or checkbox ticks. render writes hidden
 * inputs for the clicked row and column, an optional scroll wrapper, an optional title row, and
 * one row per value with an optional selector cell. processRequest decodes the posted fields. The
 * radio sets selectedRow, the checkboxes rebuild checkedObjects by index from values, and a
 * non-empty row and col pair sets the selection and fires a clicked event. Posted indexes are
 * positions in values as rendered, so they map to the same objects only while that list is
 * unchanged.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WGrid extends avk.webcomponents4.WComponent implements SingleValueSelector, MultipleValueSelector
{
	public static final String SELECTOR_NONE = "none";
	public static final String SELECTOR_CHECKBOX = "checkbox";
	public static final String SELECTOR_RADIOBUTTON = "radiobutton";
	public static final String SELECTOR_BULLET = "bullet";

	/**
	 * Anything other than SELECTOR_NONE adds a selector column; an unrecognised value gets an
	 * empty selector cell.
	 */
	private String selectorType = SELECTOR_NONE;
	
	/**
	 * When set, each data cell gets this class plus 0 for even rows and 1 for odd rows. For
	 * example, "row" gives row0, row1, row0 and so on.
	 */
	private String tdClass;
	private List values;
	/**
	 * An index into values that starts at 0, so the first row counts as selected until it is set.
	 * A value of -1 means no selection.
	 */
	private int selectedRow;
	private int selectedColumn;
	private boolean scrollable;
	private String borderColor;
	/**
	 * Row objects whose checkboxes are ticked, looked up with indexOf and so matched by equals. It
	 * is null until set or posted, and setValue resets it to null.
	 */
	private List checkedObjects = null;
	private boolean highlightSelected;
	private FieldValueProvider tableValueProvider;
	
	public WGrid ()
	{
		scrollable = false;
		// Grids start editable, so clickable columns render as links by default.
		setEditable(true);
	}

	public void render (HttpServletRequest argRequest, HttpServletResponse argResponse,
			RequestProcessingContext argContext)
			throws IOException
	{
		validate ();
		if (!isVisible()) return;

		PrintWriter output = argResponse.getWriter ();

		boolean hasSelectorColumn = !SELECTOR_NONE.equals(selectorType);
		// The marker is written only for checkbox grids. It lets processRequest tell a form where
		// every box was left unticked (so no check fields post) from a request with no checkboxes
		// at all.
		if (SELECTOR_CHECKBOX.equals (selectorType))
			this.writeHiddenInput (output, makeFieldName ("checkPresent"), "1");
		// These field names are passed to WGrid_onClick below. processRequest ignores the click
		// while either field posts empty.
		writeHiddenInput (output, makeFieldName("row"), "");
		writeHiddenInput (output, makeFieldName("col"), "");

		// When scrollable, the height and width go on an overflow div, and the table's own height
		// attribute is skipped.
		if (scrollable)
			output.print ("<div style='overflow: auto; height: "+getHeight ()+"; width: "+getWidth ()+"'>");

		output.print ("<table border='0'");
		writeAttribute (output, "cellSpacing", "1");
		writeAttribute (output, "width", getWidth ());
		writeAttribute (output, "bgcolor", this.borderColor);
		writeAttribute (output, "cellPadding", this.getCellpadding());
		if (!scrollable)
			writeAttribute (output, "height", getHeight ());
		output.print (">");

		// Only the first column's title decides whether a title row appears. This line assumes at
		// least one column child.
		String firstLabel = ((WGridColumn)getChild(0)).getTitle();
		boolean hasTitleRow = firstLabel!=null && firstLabel.length()>0;
		if (hasTitleRow)
		{
			output.print ("<tr height='10'>");
			if (hasSelectorColumn)
				output.print ("<th></th>");
			for (int i = 0; i < getChildCount (); i++)
			{
				WGridColumn column = (WGridColumn)getChild(i);
				output.print ("<th>");
				writeText(output, column.getTitle());
				output.print ("</th>");
			}
			output.print ("</tr>");
		}

		for (int i = 0; values!=null && i < values.size (); i++)
		{
			Object value = values.get(i);

			output.print ("<tr>");

			if (hasSelectorColumn)
			{
				output.print ("<td valign='top' width='10'");
				this.writeBgColorAttribute (output);
				output.print (">");
				
				if (SELECTOR_CHECKBOX.equals (selectorType))
				{
					output.print ("<input type='checkbox' style='border:-3px; margin:-3px'");
					// Each checkbox name is the check prefix followed by the row index, and
					// processRequest reads the boxes back with the same prefix plus index.
					writeAttribute (output, "name", makeFieldName ("check")+i);
					if (checkedObjects!=null && checkedObjects.indexOf (value)>=0)
						writeAttribute (output, "checked", "on");
					output.print ('>');
				}
				else
				if (SELECTOR_RADIOBUTTON.equals (selectorType))
				{
					output.print ("<input type='radio'");
					writeAttribute (output, "name", makeFieldName ("radio"));
					// All radios share one name and post their row index as the value.
					writeAttribute (output, "value", ""+i);
					if (selectedRow == i)
						writeAttribute (output, "checked", "checked");
					output.print ('>');
				}
				else
				if (SELECTOR_BULLET.equals (selectorType))
				{
					output.print ("&bull;&nbsp;");
				}
				output.print ("</td>");
			}

			for (int j = 0; j < getChildCount (); j++)
			{
				WGridColumn column = (WGridColumn)getChild(j);
				String align = column.getAlign ();

				output.print ("<td valign='top'");
				if (tdClass != null && tdClass.length () > 0)
					writeAttribute (output, "class", tdClass+(i%2));
				writeBgColorAttribute (output);
				if (align != null && WGridColumn.ALIGN_RIGHT.equals(align))
					writeAttribute (output, "align", "right");
				// Column widths are written only on the first data row.
				if (i == 0 && !isNullOrEmpty (column.getWidth()))
					writeAttribute (output, "width", column.getWidth());
				output.print (">");
				String text = FieldValueProvider.getValue (tableValueProvider, value, column.getValueRef());
				// The text is trimmed before the wrappers, so with maxChars 8 the 10-character
				// text "abcdefghij" shows as "abcde...".
				text = trimToMaxChars (text, column.getMaxChars());
				if (column.isNobr())
					output.print ("<nobr>");
				
				// The selected-row highlight applies only to clickable columns, and only when
				// highlightSelected is on.
				if (highlightSelected && selectedRow==i && column.isClickable())
					output.print ("<b><font color='#505050'>");
				
				if (isEditable() && column.isClickable())
				{
					output.print ("<a href='#'");
					// The client call receives both hidden field names, the row and column
					// indexes, the render target and the validate-on-submit flag.
					writeAttribute (output, "onClick", "WGrid_onClick('" + makeFieldName ("row") +
							"'," + i + ",'" + makeFieldName ("col") + "'," + j + "," +
							renderTargetParameter() + "," + isValidateOnSubmit() + ")");
					output.print ('>');
					// With htmlEncode off the text is written raw, so it must already be valid
					// HTML.
					if (column.isHtmlEncode())
						writeText (output, text);
					else
						output.print (text);

					output.print ("</a>");
				}
				else
				{
					if (column.isHtmlEncode())
						writeText (output, text);
					else
						output.print (text);
				}
				
				if (highlightSelected && selectedRow==i && column.isClickable())
					output.print ("</font></b>");
				
				if (column.isNobr())
					output.print ("</nobr>");

				output.print ("</td>");
			}

			output.print ("</tr>");
		}

		// An empty grid that has a title row gets a filler row with height 100% below the header,
		// spanning getChildCount columns.
		if ((values==null || values.size()==0) && hasTitleRow)
			output.print ("<tr height='100%'><td bgcolor='white' colspan='"+ (getChildCount()) +"'></td></tr>");

		output.print ("</table>");

		if (scrollable)
			output.print ("</div>");
	}

	/**
	 * Text longer than argMaxChars becomes argMaxChars-3 characters plus "...". For example, 10
	 * characters with max 8 gives 5 characters plus "...". A max of 3 or less just cuts the text.
	 * A max of zero disables trimming.
	 */
	private String trimToMaxChars (String argText, int argMaxChars)
	{
		// Null text is returned unchanged.
		if (argText!=null && argMaxChars!=0 && argText.length()>argMaxChars)
			return argMaxChars <= 3 ? argText.substring(0, argMaxChars) : argText.substring(0, argMaxChars-3) + "...";
		else
			return argText;
	}

	public String getSelectorType ()
	{
		return selectorType;
	}

	public void setSelectorType (String argSelectorType)
	{
		selectorType = argSelectorType;
		invalidate();
	}

	public Object getValue ()
	{
		return values;
	}

	public void setValue (Object argValue)
	{
		// Throws ClassCastException for a non-List argument. Ticks are cleared because they
		// referred to objects of the previous list.
		values = (List)argValue;
		checkedObjects = null;
		invalidate ();
	}

	public String getTdClass ()
	{
		return tdClass;
	}

	public void setTdClass (String argTdClass)
	{
		tdClass = argTdClass;
		invalidate ();
	}

	public void processRequest (HttpServletRequest argRequest,
			HttpServletResponse argResponse,
			RequestProcessingContext argContext)

	{
		String radioValue = this.getFieldValue (argRequest, "radio");
		if (!isNullOrEmpty (radioValue))
		{
			// Integer.parseInt throws NumberFormatException on a non-numeric value, and no range
			// check is made.
			int row = Integer.parseInt (radioValue);
			this.setSelectedRow (row);
		}

		String checkPresent = this.getFieldValue (argRequest, "checkPresent");
		// Checkboxes are read only when the marker was posted; otherwise checkedObjects keeps its
		// previous contents.
		if ("1".equals (checkPresent))
		{
			if (checkedObjects == null)
				checkedObjects = new ArrayList ();
			else
				checkedObjects.clear ();

			String fieldNamePrefix = makeFieldName ("check");
			for (int i = 0; values!=null && i < values.size (); i++)
			{
				String value = argRequest.getParameter (fieldNamePrefix + i);
				// A ticked checkbox without a value attribute posts "on", and an unticked one
				// posts nothing.
				if ("on".equals (value))
				{
					Object checkedObject = values.get (i);
					checkedObjects.add (checkedObject);
				}
			}
		}

		String rowString = this.getFieldValue (argRequest, "row");
		String colString = this.getFieldValue (argRequest, "col");
		// A click needs both row and col. When present, it overrides any row taken from the radio
		// above, and the clicked event fires only after both setters run.
		if (rowString == null || rowString.length () == 0)
			return;
		if (colString == null || colString.length () == 0)
			return;

		setSelectedRow (Integer.parseInt (rowString));
		setSelectedColumn (Integer.parseInt (colString));

		this.generateEvents (argContext, "clicked");
	}

	public int getSelectedRow ()
	{
		return selectedRow;
	}

	public void setSelectedRow (int argSelectedRow)
	{
		selectedRow = argSelectedRow;
		invalidate ();
	}

	public int getSelectedColumn ()
	{
		return selectedColumn;
	}

	public void setSelectedColumn (int argSelectedColumn)
	{
		selectedColumn = argSelectedColumn;
		invalidate ();
	}

	public boolean isScrollable ()
	{
		return scrollable;
	}

	public void setScrollable (boolean argScrollable)
	{
		scrollable = argScrollable;
		invalidate ();
	}

	public boolean isHighlightSelected ()
	{
		return highlightSelected;
	}

	public void setHighlightSelected (boolean argHighlightSelected)
	{
		highlightSelected = argHighlightSelected;
	}

	public FieldValueProvider getTableValueProvider ()
	{
		return tableValueProvider;
	}

	public void setTableValueProvider (FieldValueProvider argTableValueProvider)
	{
		tableValueProvider = argTableValueProvider;
	}

	/**
	 * Matches by equals. A value not in the list gives row -1, which selects no value.
	 */
	public void setSelectedValue (Object argValue)
	{
		int idx = this.values.indexOf (argValue);
		setSelectedRow (idx);
	}

	public Object getSelectedValue ()
	{
		// Returns null for -1. An index at or past the list size throws IndexOutOfBoundsException,
		// as does a null list for any index other than -1.
		return selectedRow < 0 ? null : this.values.get (selectedRow);
	}

	/**
	 * For radio grids, returns a new one-element list that holds null when nothing is selected.
	 * For every other selector type, returns checkedObjects itself, which may be null.
	 */
	public List getSelectedValues ()
	{
		if (SELECTOR_RADIOBUTTON.equals (selectorType))
		{
			List selectedValues = new ArrayList ();
			selectedValues.add (getSelectedValue ());
			return selectedValues;
		}
		else
			return checkedObjects;
	}

	public void setSelectedValues (List argValues)
	{
		checkedObjects = argValues;
		invalidate ();
	}

	public int getSelectedIndex ()
	{
		return getSelectedRow ();
	}

	public void setSelectedIndex (int argSelectedIndex)
	{
		setSelectedRow (argSelectedIndex);
	}

	public List getValues ()
	{
		return (List)getValue ();
	}

	public void setValues (List argValues)
	{
		setValue(argValues);
	}

	public String getBorderColor ()
	{
		return borderColor;
	}

	public void setBorderColor (String argBorderColor)
	{
		borderColor = argBorderColor;
	}
}

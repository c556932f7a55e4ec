/*
 * Holds the settings WGrid reads for one of its columns: header title, the valueRef used to fetch
 * cell text, alignment, no-wrap, link behaviour, HTML encoding and maximum text length.
 */
package avk.webcomponents4;

public class WGridColumn extends avk.webcomponents4.WComponent
{
	public static final String ALIGN_RIGHT = "right";
	public static final String ALIGN_LEFT = "left";
	
	private String title;
	/**
	 * Passed to FieldValueProvider.getValue together with each row object to get this column's
	 * cell text.
	 */
	private String valueRef;
	/**
	 * In an editable grid, clickable cells become links and are the only cells that get the
	 * selected-row highlight.
	 */
	private boolean clickable;
	private boolean nobr;
	/**
	 * WGrid acts only on ALIGN_RIGHT; any other value, including ALIGN_LEFT, leaves default
	 * alignment.
	 */
	private String align;
	private boolean htmlEncode = true;
	/**
	 * Zero disables trimming.
	 */
	private int maxChars = 0;

	public WGridColumn ()
	{
		title = null;
		valueRef = null;
		clickable = false;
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

	public String getValueRef ()
	{
		return valueRef;
	}

	public void setValueRef (String argValueRef)
	{
		valueRef = argValueRef;
		invalidate ();
	}

	public boolean isClickable ()
	{
		return clickable;
	}

	public void setClickable (boolean argClickable)
	{
		clickable = argClickable;
		invalidate ();
	}

	public boolean isNobr ()
	{
		return nobr;
	}

	public void setNobr (boolean argNobr)
	{
		nobr = argNobr;
		invalidate ();
	}

	public String getAlign ()
	{
		return align;
	}

	public void setAlign (String argAlign)
	{
		align = argAlign;
		invalidate ();
	}

	public boolean isHtmlEncode ()
	{
		return htmlEncode;
	}

	public void setHtmlEncode (boolean argHtmlEncode)
	{
		htmlEncode = argHtmlEncode;
	}

	public int getMaxChars ()
	{
		return maxChars;
	}

	public void setMaxChars (int argMaxChars)
	{
		maxChars = argMaxChars;
	}
}

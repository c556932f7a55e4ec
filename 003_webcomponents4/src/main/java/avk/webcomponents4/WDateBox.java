package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Allows user to input date/time.
 * 
 */
public class WDateBox extends WComponent implements DataBindingEnabled {
    /**
     * Default format of the date
     */
    public static final String DEFAULT_FORMAT = "MM/dd/yy HH:mm:ss";//$NON-NLS-1$

    /**
     * Date value of the component (raw, string value). NOT initialized - until
     * resubmited contains previous value and so on
     */
    private String dateString = null;

    /**
     * String that describes what format to use and contains format symbols like
     * "MM", "dd", etc
     */
    private String format;

    /**
     * Formatting object - used to parse and format
     */
    private SimpleDateFormat formatter;

    /**
     * Render button to set current time
     */
    private boolean nowButton;

    /**
     * Render button to set the midnight
     */
    private boolean midnightButton;

    /**
     * Allows to assign control to the data member
     */
    private String dataBinding;

    /**
     * The value to be rendered if null was assigned to the field
     */
    private String nullValue;

    /**
     * Constructor - initializes format
     */
    public WDateBox() {
        // The formatter must exist before any get or set of the value, so it is created here.
        setFormat(DEFAULT_FORMAT);
    }

    /*
     * (non-Javadoc)
     * 
     * @see avk.webcomponents4.WComponent#getValue() returns date or null if
     *      illegal representation. <b>NOTE:</b> May be for reason/speed it
     *      should store calendar object and update it only when got focus lost
     *      or output is invoked?
     */
    public Object getValue() {
        // Both an empty field and unparsable text give null, so callers cannot tell them apart
        // here. Use isValid() for that.
        try {
            return getDate();
        } catch (ParseException e) {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see avk.webcomponents4.WComponent#setValue(java.lang.Object)
     */
    public void setValue(Object argValue) {
        // Any call invalidates the component, including assigning the same value or null.
        invalidate();

        if (argValue == null) {
            dateString = null;
            return;
        }

        // Any non-null value that is not a Calendar fails with ClassCastException.
        Calendar c = (Calendar) argValue;

        // The stored text uses the current format. A later setFormat() does not reformat it.
        dateString = formatter.format(c.getTime());
    }

    /**
     * Main conversion function for the locale representation - converts string
     * to date and returns
     * 
     * @return date or null if date not filled in
     * @throws ParseException
     *             if date is not valid
     */
    public Calendar getDate() throws ParseException {
        if (dateString == null) {
            return null;
        }

        // Input made only of whitespace is treated as no date, not as an error.
        String trimmed = dateString.trim();

        if (trimmed.length() == 0) {
            return null;
        }

        // The formatter is lenient by default, and parse(String) may stop before the end of the
        // text, so loosely formed input can still yield a date.
        Date d = formatter.parse(trimmed);

        Calendar c = Calendar.getInstance();

        c.setTime(d);

        return c;
    }

    /*
     * (non-Javadoc)
     * 
     * @see avk.webcomponents4.WComponent#processRequest(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse,
     *      avk.webcomponents4.RequestProcessingContext)
     */
    public void processRequest(HttpServletRequest argRequest,
            HttpServletResponse argResponse,
            RequestProcessingContext argContext) {
        String value = getFieldValue(argRequest, "value"); //$NON-NLS-1$

        // A missing parameter leaves the previous value untouched. Only an empty string clears it.
        if (value == null) {
            return; // Parameters key is not here - field was not submited
        }

        if (value.length() == 0) {
            dateString = null;
        } else {
            dateString = value.trim();

            // The bad text is stored before the exception, so a later render shows it with the "!"
            // marker. isValid() here means the date parses.
            if (!isValid()) {
                throw new WException("Invalid date format");
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see avk.webcomponents4.WComponent#render(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse,
     *      avk.webcomponents4.RequestProcessingContext)
     */
    public void render(HttpServletRequest argRequest,
            HttpServletResponse argResponse,
            RequestProcessingContext argContext) throws IOException {
        // validate() sets the base valid flag, while isValid() below reports whether the date
        // parses, so the "!" marker depends only on the text.
        validate();

        if (!isVisible()) {
            return;
        }

        PrintWriter output = argResponse.getWriter();

        // A null date shows nullValue when one is set, and an empty box otherwise.
        String displayValue = (dateString == null ? (nullValue == null ? ""
                : nullValue) : dateString);//$NON-NLS-1$

        if (isEditable()) { // 1: render nice edit box
            output.print("<input"); //$NON-NLS-1$
            output.print(" type='text'"); //$NON-NLS-1$

            writeAttribute(output, "name", makeFieldName("value")); //$NON-NLS-1$ //$NON-NLS-2$

            writeAttribute(output, "value", displayValue);//$NON-NLS-1$

            // Example: the default format has 17 characters, so the box is 15 characters wide.
            writeAttribute(output, "size", "" + (format.length() - 2));//$NON-NLS-1$ //$NON-NLS-2$

            output.print('>');
        } else { // 2: just text
            writeText(output, displayValue);
        }

        // Render "invalid" message...
        if (!isValid()) {
            output.print("<b>!</b>");//$NON-NLS-1$
        }

        if (nowButton || midnightButton) {
            output.print("<nobr><font size='-3'>");//$NON-NLS-1$

            if (nowButton) {
                // The client-side helpers get the field name and format so they can fill the box
                // in the same pattern the server parses.
                output.print(" <a href='#' onClick='WDateBox_onNow(\"" + //$NON-NLS-1$
                                makeFieldName("value") //$NON-NLS-1$
                                + "\",\"" + format + "\")'>");//$NON-NLS-1$ //$NON-NLS-2$

                output.print("now</a>");//$NON-NLS-1$
            }

            if (midnightButton) {
                output.print(" <a href='#' onClick='WDateBox_onMidnight(\"" + //$NON-NLS-1$
                                makeFieldName("value") //$NON-NLS-1$
                                + "\",\"" + format + "\")'>");//$NON-NLS-1$ //$NON-NLS-2$

                output.print("0:0</a>");//$NON-NLS-1$
            }

            output.print("</font></nobr>");//$NON-NLS-1$
        }

        output.print('\n');
    }

    /**
     * @return "format"
     */
    public String getFormat() {
        return format;
    }

    /**
     * Sets string with format specifiers like "dd-MM-yy HH:mm"
     * 
     * @param argFormat
     */
    public void setFormat(String argFormat) {
        this.format = argFormat;

        // A new formatter is built for every format. An invalid pattern throws here and leaves
        // format already changed.
        formatter = new SimpleDateFormat(argFormat);
    }

    /**
     * @return true if date input is valid
     */
    public boolean isValid() {
        // This overrides the base validity meaning: true when the text is empty or parses, false
        // only on a ParseException.
        try {
            getDate();

            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Side button that sets current time
     * 
     * @return "nowButton"
     */
    public boolean isNowButton() {
        return nowButton;
    }

    /**
     * Shows button that sets current time
     * 
     * @param argNowButton
     *            "nowButton"
     */
    public void setNowButton(boolean argNowButton) {
        this.nowButton = argNowButton;
    }

    /**
     * @return "midnightButton"
     */
    public boolean isMidnightButton() {
        return midnightButton;
    }

    /**
     * Set's midnight button visibility
     * 
     * @param argMidnightButton
     *            "midnightButton"
     */
    public void setMidnightButton(boolean argMidnightButton) {
        this.midnightButton = argMidnightButton;
    }

    /**
     * @return the dataBinding
     */
    public String getDataBinding() {
        return dataBinding;
    }

    /**
     * @param argDataBinding
     *            the dataBinding to set
     */
    public void setDataBinding(String argDataBinding) {
        this.dataBinding = argDataBinding;
    }

    /**
     * @return the nullValue
     */
    public String getNullValue() {
        return nullValue;
    }

    /**
     * @param argNullValue
     *            the nullValue to set
     */
    public void setNullValue(String argNullValue) {
        this.nullValue = argNullValue;
    }
}

/*
 * Holds one parsed log record (its source, timestamp, text and a stored date index) and renders it
 * either as HTML with case-insensitive highlighting and a row color, or as a console line.
 */
package avk.logprocessor;

import avk.util.Util;

import java.util.Calendar;
import java.util.List;

public class LogEntry {
    private LogSource source;
    private Calendar timestamp;
    private String text;
    private int dateIndex;

    public LogEntry(LogSource argSource, Calendar argTimestamp, String argText) {
        this.source = argSource;
        this.timestamp = argTimestamp;
        this.text = argText;
    }

    public LogSource getSource() {
        return this.source;
    }

    public String getSourceName() {
        return this.source.getName();
    }

    public void setSource(LogSource argSource) {
        this.source = argSource;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String argText) {
        this.text = argText;
    }

    public Calendar getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Calendar argTimestamp) {
        this.timestamp = argTimestamp;
    }

    public String getTimestampFormatted() {
        return LogProcessor.formatDate(getTimestamp());
    }

    /**
     * Matching runs over the already encoded text, so the term is compared with the encoded form
     * and each wrapped slice keeps the text's own casing. Example: text "Error error" with term
     * "err" matches at 0 and 6, wraps "Err" and "err", then appends the tail "or".
     */
    public String getHtmlEncodedText(String argHighlightedText) {
        String encoded = Util.htmlEncodeText(getText());
        // An empty term has to return here, because pos would advance by zero on each pass and the
        // loop would never end.
        if (argHighlightedText == null || "".equals(argHighlightedText)) {
            return encoded;
        }

        // -- Ok, let's highlight the text we need to highlight:
        StringBuffer buffer = new StringBuffer();
        int pos = 0;
        int idx;
        while (true) {
            idx = Util.indexOfIgnoreCase(encoded, argHighlightedText, pos);
            if (idx < 0) {
                buffer.append(encoded.substring(pos));
                break;
            }
            buffer.append(encoded.substring(pos, idx));
            buffer.append("<FONT color=red><B>");
            buffer.append(encoded.substring(idx, idx + argHighlightedText.length()));
            buffer.append("</B></FONT>");
            // Resuming after the whole match keeps matches from overlapping.
            pos = idx + argHighlightedText.length();
        }
        return buffer.toString();
    }

    public String getColor(boolean argOddRow, String argDefaultOddColor, String argDefaultEvenColor) {
        String ownColor = source.getRowColor();
        // A color set on the source overrides the alternating odd and even defaults.
        if (ownColor != null) {
            // -- Our source has its own color
            return ownColor;
        }

        return argOddRow ? argDefaultOddColor : argDefaultEvenColor;
    }

    public String toString() {
        return "  | " + LogProcessor.formatDate(getTimestamp()) + " | " + getSource().getName() + " | " + getText();
    }

    /**
     * Expects every element to be a LogEntry; each printed line is the list index followed by the
     * leading "  | " column layout of toString.
     */
    public static void printList(List argEntries) {
        for (int i = 0; i < argEntries.size(); i++) {
            LogEntry logEntry = (LogEntry)argEntries.get(i);
            System.out.println("  " + i + logEntry.toString());
        }
    }

    public int getDateIndex() {
        return dateIndex;
    }

    public void setDateIndex(int argDateIndex) {
        dateIndex = argDateIndex;
    }
}

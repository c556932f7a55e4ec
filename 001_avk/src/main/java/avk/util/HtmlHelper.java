/*
 * Static helpers that escape text for three places in a page: a quoted HTML attribute, a
 * JavaScript string literal and HTML body text. The attribute and body encoders share
 * appendHtmlChar for &, <, > and ", and each encoder turns null into an empty string.
 */
package avk.util;

/**
 * Encodes text for HTML pages and the scripts in them.
 */
public final class HtmlHelper {

    private HtmlHelper() {}

    /**
     * Encodes a value written inside an attribute that is quoted by argQuote.
     */
    public static String encodeAttribute(String argValue, char argQuote) {
        // Null yields an empty string rather than "null".
        if (argValue == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(argValue.length());
        for (int i = 0; i < argValue.length(); i++) {
            char ch = argValue.charAt(i);
            // The quote is tested before the shared table, so with argQuote '"' the double quote
            // becomes "&#34;" rather than "&quot;", and with '\'' the apostrophe becomes "&#39;".
            if (ch == argQuote) {
                result.append("&#").append((int) ch).append(';');
            } else {
                appendHtmlChar(result, ch);
            }
        }
        return result.toString();
    }

    /**
     * Encodes text for a JavaScript string literal in single or double quotes.
     */
    public static String encodeJavaScript(String argValue) {
        if (argValue == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(argValue.length());
        for (int i = 0; i < argValue.length(); i++) {
            char ch = argValue.charAt(i);
            switch (ch) {
                // The backslash is doubled first, so the escapes added for quotes and line breaks
                // cannot be misread.
                case '\\': result.append("\\\\"); break;
                case '\'': result.append("\\'"); break;
                case '"': result.append("\\\""); break;
                case '\n': result.append("\\n"); break;
                case '\r': result.append("\\r"); break;
                case '/':
                    // Only a slash right after '<' is escaped, so "</script>" becomes "<\/script>"
                    // and cannot end the script element, while other slashes stay as they are.
                    if (i > 0 && argValue.charAt(i - 1) == '<') {
                        result.append('\\');
                    }
                    result.append(ch);
                    break;
                default: result.append(ch);
            }
        }
        return result.toString();
    }

    /**
     * Encodes text for an HTML page; with argBreakLines each new line also gets a line break.
     */
    public static String encodeHtml(String argValue, boolean argBreakLines) {
        if (argValue == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(argValue.length());
        for (int i = 0; i < argValue.length(); i++) {
            char ch = argValue.charAt(i);
            // With argBreakLines, "a\nb" becomes "a<br>\nb"; without it the newline is kept as it
            // is, and a '\r' always stays unchanged.
            if (ch == '\n' && argBreakLines) {
                result.append("<br>\n");
            } else {
                appendHtmlChar(result, ch);
            }
        }
        return result.toString();
    }

    /**
     * Apostrophes are not in this table and pass through unchanged.
     */
    private static void appendHtmlChar(StringBuffer argBuffer, char argChar) {
        switch (argChar) {
            case '&': argBuffer.append("&amp;"); break;
            case '<': argBuffer.append("&lt;"); break;
            case '>': argBuffer.append("&gt;"); break;
            case '"': argBuffer.append("&quot;"); break;
            default: argBuffer.append(argChar);
        }
    }
}

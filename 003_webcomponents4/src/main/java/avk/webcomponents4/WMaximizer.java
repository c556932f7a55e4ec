/*
 * Wraps its children in a silver-bordered table whose first row holds "maximize" and "normalize"
 * links and whose second row holds the children. Both links call client-side functions,
 * WMaximizer_maximize and WMaximizer_minimize, and identify the table by the id generated in
 * render. The normalize link also passes the configured width and height as strings.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Container component with links to maximize and normalize its area
 */
public class WMaximizer extends WComponent {

    /**
     * {@inheritDoc}
     */
    @Override
    public void render(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) throws IOException {
        validate();
        if (!isVisible()) {
            return;
        }

        // This id is written both as the table's id attribute and inside both onclick calls, so
        // the script can find the table only if all three use this one value.
        String tableId = makeFieldName("table");

        PrintWriter output = argResponse.getWriter();

        output.print("<table border='0' cellspacing='1' bgcolor='silver'");
        writeAttribute(output, "id", tableId);
        writeAttribute(output, "cellpadding", getCellpadding());
        writeAttribute(output, "width", getWidth());
        writeAttribute(output, "height", getHeight());

        output.print("><tr height='10'>");
        output.print("<td align='right' bgcolor='#F0F0F0'>");
        output.print("<font size='-3'>");
        output.print("<a href='#' onclick='WMaximizer_maximize(\"" + tableId + "\")'" + ">maximize</a> ");
        // A null height is passed as an empty string; the width is concatenated as it is.
        output.print("<a href='#' onclick='WMaximizer_minimize(\"" + tableId + "\",\"" + getWidth() + "\",\"" + (getHeight() == null ? "" : getHeight()) + "\")'"
                + ">normalize</a>");
        output.print("&nbsp;");
        output.print("</font>");
        output.print("</td>");
        output.print("</tr><tr>");
        output.print("<td valign='top' bgcolor='white'>");
        // Children are rendered into the second row's cell, after the link row has been written.
        renderChilds(argRequest, argResponse, argContext);
        output.print("</td>");
        output.print("</tr></table>");
    }
}

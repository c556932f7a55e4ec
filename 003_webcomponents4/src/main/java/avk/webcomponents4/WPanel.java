/*
 * Renders its children inside an outer one-cell table whose cellspacing is borderSize and whose
 * bgcolor is borderColor, while the inner cell gets its own background from writeBgColorAttribute.
 * The layout string picks how children are placed. Flow hands them to renderChilds, horizontal
 * gives each child a cell in one row, and vertical gives each child its own row. Each setter calls
 * invalidate().
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Layout component arranging it's children in flow, horizontal or vertical layout :
 *
 * <table><tr><td>This is first child</td></tr><tr><td><table><tr><td>And this</td><td>is</td><td>the second</td></tr></table></td></tr></table>
 */
public class WPanel extends WComponent {

    /**
     * Layouts are compared with equals against these three strings. Any other value given to
     * setLayout is accepted there and only fails at render time.
     */
    public static final String LAYOUT_FLOW = "flow";

    public static final String LAYOUT_HORIZONTAL = "horizontal";

    public static final String LAYOUT_VERTICAL = "vertical";

    private String borderColor = null;

    /**
     * With the default of 0, cellspacing is 0, so borderColor has no gap to show through.
     */
    private int borderSize = 0;

    private String layout = LAYOUT_FLOW;

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String argBorderColor) {
        borderColor = argBorderColor;
        invalidate();
    }

    public void render(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) throws IOException {
        validate();
        if (!isVisible()) {
            return;
        }

        PrintWriter output = argResponse.getWriter();

        output.print("<table border='0'");
        writeAttribute(output, "cellspacing", Integer.toString(borderSize));
        // Padding goes on the outer cell only in flow layout. The other layouts write 0 here and
        // put getCellpadding() on their inner table instead, so padding is applied once.
        writeAttribute(output, "cellpadding", LAYOUT_FLOW.equals(layout) ? getCellpadding() : 0);
        writeAttribute(output, "width", getWidth());
        writeAttribute(output, "height", getHeight());
        writeAttribute(output, "bgcolor", borderColor);
        output.print("><tr><td");
        writeBgColorAttribute(output);
        output.print(" valign='top'>");

        if (!LAYOUT_FLOW.equals(layout)) {
            if (LAYOUT_HORIZONTAL.equals(layout)) {
                output.print("<table border='0' cellpadding='" + getCellpadding() + "' cellspacing='0' width='100%' height='100%'><tr>");
                for (int i = 0; i < getChildCount(); i++) {
                    WComponent wComponent = getChild(i);
                    output.print("<td valign='top'");
                    // Only the last cell is set to 100% width, so it takes the remaining space.
                    // With three children, the first two are sized by their content and the third
                    // stretches.
                    if (i == getChildCount() - 1) {
                        writeAttribute(output, "width", "100%");
                    }
                    output.print('>');
                    wComponent.render(argRequest, argResponse, argContext);
                    output.print("</td>");
                }
                output.print("</tr></table>");
            } else if (LAYOUT_VERTICAL.equals(layout)) {
                output.print("<table border='0'  cellpadding='" + getCellpadding() + "' cellspacing='0' width='100%' height='100%'>");
                for (int i = 0; i < getChildCount(); i++) {
                    WComponent wComponent = getChild(i);
                    output.print("<tr");
                    // Only the last row gets height 100%, so it takes whatever vertical space the
                    // earlier rows leave.
                    if (i == getChildCount() - 1) {
                        writeAttribute(output, "height", "100%");
                    }
                    output.print("><td valign='top'>");
                    wComponent.render(argRequest, argResponse, argContext);
                    output.print("</td></tr>");
                }
                output.print("</table>");
            } else {
                // By this point the outer table and cell have already been written to the
                // response.
                throw new WException("Unknown layout type for WPanel: " + layout);
            }
        } else {
            renderChilds(argRequest, argResponse, argContext);
        }
        output.print("</td></tr></table>");
    }

    /**
     * @return cell border size in pixels
     */
    public int getBorderSize() {
        return borderSize;
    }

    /**
     * @param argBorderSize cell border size in pixels
     */
    public void setBorderSize(int argBorderSize) {
        this.borderSize = argBorderSize;
        invalidate();
    }

    /**
     * @return current layout of this panel: horizontal, vertical, flow
     */
    public String getLayout() {
        return layout;
    }

    /**
     * @param argLayout see getLayout
     */
    public void setLayout(String argLayout) {
        this.layout = argLayout;
        invalidate();
    }
}

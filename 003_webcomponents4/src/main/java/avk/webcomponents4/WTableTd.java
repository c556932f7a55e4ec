/*
 * Renders one HTML table cell whose attributes come from the component's width, alignment and
 * background colour, and writes its child components between the opening and closing td tags; a
 * hidden cell writes nothing.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WTableTd extends WComponent
{
  private String align;
  private int colspan = 1;
  
  public void render(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) 
      throws IOException
  {
    validate();
    if (!isVisible())
      return;

    PrintWriter output = argResponse.getWriter();
    
    output.print("<td");
        writeAttribute(output, "width", getWidth());
        writeAttribute(output, "align", getAlign());
        // Vertical alignment is fixed to top, and no property changes it.
        writeAttribute(output, "valign", "top");
        writeAttribute(output, "bgcolor", getBgColor());
    // The default span of 1 is left implicit, so colspan appears only for other values such as 3.
    if (colspan != 1)
      writeAttribute(output, "colspan", colspan);
    output.print(">");
    renderChilds(argRequest, argResponse, argContext);
    output.print("</td>");
  }

  public String getAlign()
  {
    return align;
  }

  public void setAlign(String argAlign)
  {
    align = argAlign;
  }

  public int getColspan()
  {
    return colspan;
  }

  public void setColspan(int argColspan)
  {
    colspan = argColspan;
  }
}

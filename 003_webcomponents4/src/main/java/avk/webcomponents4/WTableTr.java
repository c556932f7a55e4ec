/*
 * Renders an HTML table row that carries the component's height and writes its children inside it;
 * a hidden row writes nothing.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * IMPORTANT NOTE: place this component inside WTable only.
 */
public class WTableTr extends WComponent
{
  public void render(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) throws IOException
  {
    validate();
    // Validation runs before the visibility check, so even a hidden row is validated.
    if (!isVisible())
      return;
    PrintWriter output = argResponse.getWriter();
    output.print("<tr");
        writeAttribute(output, "height", getHeight());
    output.print(">");
    renderChilds(argRequest, argResponse, argContext);
    output.print("</tr>");
  }

}

/*
 * Renders the component as an HTML table with zero border and cell spacing, taking width, height
 * and cell padding from the component; the constructor sets the cell padding to 0 and the child
 * components are written between the opening and closing tags.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Table control. This component renders &lt;table&gt; html element.
 * Child components will be rendered in table cells.
 * 
 */
public class WTable extends WComponent {

    public WTable() {
    	setCellpadding(0);
    }    
   
    /*
     * @see avk.webcomponents4.WComponent#render(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, avk.webcomponents4.RequestProcessingContext)
     */
	public void render(HttpServletRequest argRequest,
			HttpServletResponse argResponse, RequestProcessingContext argContext) throws IOException {
		
		// Validates before the visibility check; an invisible table writes nothing at all.
		validate();
		if (!isVisible())
			return;
		
		PrintWriter output = argResponse.getWriter();
    	
        output.print("<table border='0' cellspacing='0'");
        writeAttribute(output, "width", getWidth());
        writeAttribute(output, "height", getHeight());
        writeAttribute(output, "cellpadding", getCellpadding());
        output.print(">");
        
        // The children's markup is written between the opening and closing table tags.
        renderChilds(argRequest, argResponse, argContext);
        
        output.print("</table>");
	}

}

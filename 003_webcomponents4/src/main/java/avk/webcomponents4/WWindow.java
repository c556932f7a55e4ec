/*
 * Represents a browser window rather than page content: it renders nothing itself and instead
 * produces JavaScript that opens, closes, refreshes or finds the window by its name. open, close
 * and alert hand the work to the request context. During request processing it asks the context to
 * render it when its own target field is 1 or when the _target parameter names it. Visibility is
 * managed only through open and close.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class WWindow extends WComponent
{
  private String title;
  /**
   * Written as resizable=0 or 1 in the features string of window.open.
   */
  private boolean resizable = false;
  private String backgroundImage;
  
  // Logging //////////////////////////////////////////////////////////////////////////////////////
  
  private static Logger logger = Logger.getLogger(WWindow.class);
  
  // /////////////////////////////////////////////////////////////////////////////////////////////
  
  public WWindow()
  {
    // Set default values
    this(null, "", 600, 400);
  }
  
  /**
   * Width and height are stored as strings because they go straight into HTML and script text.
   */
  public WWindow(String argId, String argTitle, int argWidth, int argHeight)
  {
    setId(argId);
    this.title = argTitle;
    setHeight(""+argHeight);
    setWidth(""+argWidth);
  }
  
  // Actions //////////////////////////////////////////////////////////////////////////////////////
  
  public void open(RequestProcessingContext argContext)
  {
    argContext.openWindow(this);
  }

  public void close(RequestProcessingContext argContext)
  {
    argContext.closeWindow(this);
  }
  
  public void alert(RequestProcessingContext argContext, String argText)
  {
    // The window itself is not involved; the text is only passed to the context.
    argContext.showAlert(argText);
  }
  
  // Properties ///////////////////////////////////////////////////////////////////////////////////
  
  public String getTitle()
  {
    return title;
  }
  public void setTitle(String argTitle)
  {
    this.title = argTitle;
    invalidate();
  }
  
  // Javascript generation ////////////////////////////////////////////////////////////////////////
  
  void writeOpeningJavaScript(HttpServletRequest argRequest, PrintWriter argOutput)
  {
    // For the default non-resizable 600 by 400 window, the features string is
    // width=600,height=400,resizable=0.
    argOutput.println(
      "window.open("+
        "'"+getRequestTargetUri()+"',"+
        "'"+getWindowName()+"',"+
        "'width="+getWidth()+","+
        "height="+getHeight()+","+
        "resizable="+(resizable ? "1" : "0")+
        "');");
  }
  
  void writeClosingJavaScript(HttpServletRequest argRequest, PrintWriter argOutput)
  {
    // Finds the already open window by its name and then closes it.
    argOutput.println("wxclose = "+generateGetWindowJavaScript()+";");
    argOutput.println("wxclose.close(); ");
  }
  
  void writeRefreshJavaScript(HttpServletRequest argRequest, PrintWriter argOutput)
  {
    argOutput.println("wxrefresh = "+generateGetWindowJavaScript()+";");
    // Reloads the named window by sending it to this window's request target.
    argOutput.println("wxrefresh.location.href='"+getRequestTargetUri()+"';");
  }
  
  public String generateGetWindowJavaScript()
  {
    // With an empty URL, window.open returns the existing window of that name without reloading
    // it, or opens a blank one if no such window exists.
    return "window.open('','"+getWindowName()+"')";
  }
  
  // Process request //////////////////////////////////////////////////////////////////////////////
  
  public void processRequest(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext)
  {
    String target = getFieldValue(argRequest, "target");
    // Either check alone is enough; if both match, the window is simply marked twice.
    if (target != null && "1".equals(target))
    {
      // Mark NON-validated window to be rendered
      argContext.setRenderedWindow(this);
    }
    
    target = argRequest.getParameter("_target");
    if (target != null && target.equals(getWindowName()))
    {
      // Mark NON-validated window to be rendered (ignoring parameter name)
      argContext.setRenderedWindow(this);
    }
  }
  
  // Render request ///////////////////////////////////////////////////////////////////////////////
  
  /**
   * This method does not render anything.
   */
  void render(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext, List argAllWindows) throws IOException
  {
  }
  
  // Not required properties ///////////////////////////////////////////////////////////////////////////////
  
  public void setVisible(boolean argVisible)
  {
    // Always throws, so the inherited visibility flag cannot be changed through this call.
    throw new WException("Window can not be opened or closed using setVisible() method. Use open() or close() instead.");
  }
  
  public boolean isResizable()
  {
    return resizable;
  }
  
  public void setResizable(boolean argResizable)
  {
    this.resizable = argResizable;
  }

  public String getBackgroundImage()
  {
    return backgroundImage;
  }

  public void setBackgroundImage(String argBackgroundImage)
  {
    backgroundImage = argBackgroundImage;
  }
}

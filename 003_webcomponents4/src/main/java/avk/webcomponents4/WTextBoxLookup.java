/*
 * Adds a Browse hyperlink button beside the text box that opens a lookup window. initialize must
 * run before use, because it creates the button, registers this component as the button's listener
 * and adds it as a child. A click reaches handleEvent, which fires the popupLaunched event, opens
 * the browsing window and then calls the subclass hook onBrowseStarted.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WTextBoxLookup extends WTextBox implements WListener
{
  public static final String EVENT_POPUP_LAUNCHED = "popupLaunched";
  private WButton browseButton;
  private WWindow browsingWindow;
  
  public void initialize(ApplicationDescriptor argAppDescriptor, WComponent argRootComponent, WWindow argBrowsingWindow)
  {
    super.initialize(argAppDescriptor, argRootComponent);
    this.browsingWindow = argBrowsingWindow;
    // Create browse button
    this.browseButton = new WButton("Browse");
    browseButton.setType(WButton.TYPE_HYPERLINK);
    // The click opens a window rather than submitting data, so form checks are skipped, and the
    // response goes to the frame named hidden.
    browseButton.setValidateOnSubmit(false);
    browseButton.setTargetName("hidden");
    browseButton.addListener(this);
    addChild(browseButton);
    // Re-applies the current editable flag so the button shows only while the box is editable.
    setEditable(isEditable()); // update browse button visibility
  }
  
  public void render(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) throws IOException
  {
    validate();
    if (!isVisible())
      return;

    PrintWriter output = argResponse.getWriter();
    output.print("<nobr>");
    super.render(argRequest, argResponse, argContext);
    // The text box's own render does not write children, so the button is written here, inside the
    // same nobr so both stay on one line.
    browseButton.render(argRequest, argResponse, argContext);
    output.print("</nobr>");
  }
    
  public WButton getBrowseButton()
  {
    return browseButton;
  }
  
  public void setBrowseButton(WButton argBrowseButton)
  {
    browseButton = argBrowseButton;
  }

  public void handleEvent(RequestProcessingContext argContext, WEvent argEvent)
  {
    // Events from any other source are ignored.
    if (argEvent.getSource() == browseButton)
    {
      generateEvents(argContext, EVENT_POPUP_LAUNCHED, true);
      openBrowsingWindow(argContext);
    }
  }
  
  public void setEditable(boolean argEditable)
  {
    super.setEditable(argEditable);
    // browseButton must already exist, so this depends on initialize having run.
    browseButton.setVisible(argEditable);
    invalidate();
  }
  
  public WWindow getBrowsingWindow()
  {
    return browsingWindow;
  }
  
  private void openBrowsingWindow(RequestProcessingContext argContext)
  {
    // Open lookup window
    argContext.openWindow(browsingWindow);
    onBrowseStarted();
  }

  /**
   * Subclasses override this method
   * to perform specific actions
   * when browse button is clicked
   */
  protected abstract void onBrowseStarted();
}

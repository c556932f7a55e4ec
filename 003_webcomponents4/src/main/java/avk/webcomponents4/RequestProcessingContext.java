package avk.webcomponents4;

import avk.util.ApplicationError;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Contains the resources related to the processing of the request coming from a
 * user.
 * 
 */
public class RequestProcessingContext {

  /**
   * Constructor
   * 
   * @param argRequest
   *          request coming from a user
   * @param argResponse
   *          response to be sent to a user
   */
  public RequestProcessingContext(HttpServletRequest argRequest, HttpServletResponse argResponse) {
    // These lists are created lazily, so their getters return null, not an empty list, until
    // something is added.
    closedWindows = null;
    newWindows = null;
    onLoadScript = null;
    request = argRequest;
    response = argResponse;
  }

  /**
   * The list events signalled by the user's actions.
   */
  private List events = null;

  /**
   * The list of alerts to be displayed to the user.
   */
  private List alerts = null;

  /**
   * The list of windows opened upon request from a user.
   */
  private List newWindows;

  /**
   * The list of windows closed upon request from a user.
   */
  private List closedWindows;

  /**
   * The window that has been rendered upon request from a user.
   */
  private WWindow renderedWindow = null;

  /**
   * The application that is requested be a user.
   */
  private WApplication application;

  /**
   * The web container request.
   */
  private HttpServletRequest request;

  /**
   * The web container response.
   */
  private HttpServletResponse response;

  /**
   * Determines whether readering should continue after the request processing handler completes.
   */
  private boolean renderingComplete;

  /**
   * Used internally to construct the JavaScript code to be executed on the page load.
   */
  private StringBuffer onLoadScript;

  private static Logger logger = Logger.getLogger(RequestProcessingContext.class);


  /**
   * Adds a new event to the list of events to be processed before the HTML page
   * is rendered to the user.
   * 
   * @param argEvent
   *          event being signalled by the user
   */
  void addEvent(WEvent argEvent) {
    // Events keep the order in which they were added, and deliverEvents delivers them in that
    // order.
    if (events == null) events = new ArrayList();
    events.add(argEvent);
  }

  /**
   * Used to obtain the list of UI events signalled by the user.
   * 
   * @return list of WEvent objects
   */
  List getEvents() {
    return events;
  }

  /**
   * Used to obtain the application that is being currently serverd to a user by
   * this request.
   * 
   * @return request processing context
   */
  public WApplication getApplication() {
    return application;
  }

  /**
   * Used to set the application that is being currently serverd to a user by
   * this request.
   * 
   * @param argApplication
   *          the application to set
   */
  public void setApplication(WApplication argApplication) {
    application = argApplication;
  }

  /**
   * Used to show an alert to the user. Components may use this method to
   * communicate with the user.
   * 
   * @param argAlertMessage
   *          alert message to show to the user.
   */
  public void showAlert(String argAlertMessage) {
    if (alerts == null) alerts = new ArrayList();
    alerts.add(argAlertMessage);
  }

  /**
   * Used to obtain the list of pending alerts to be displayed to the user.
   * 
   * @return list of alert strings
   */
  List getAlerts() {
    return alerts;
  }

  /**
   * Opens a new visible window. Opened hierarchy of components is then rendered
   * to the user.
   * 
   * @param argWindow
   *          the window to open
   */
  public void openWindow(WWindow argWindow) {
    // openHiddenWindow must run first. It creates newWindows when needed and registers the window
    // with the application.
    openHiddenWindow(argWindow);
    newWindows.add(argWindow);
  }

  /**
   * Registers a window with the application without showing it.
   * @param argWindow
   *          the window to open
   */
  public void openHiddenWindow(WWindow argWindow) {
    // A hidden open also creates the empty newWindows list, so getNewWindows returns an empty list
    // rather than null afterwards. The hidden window itself is not put in that list.
    if (newWindows == null) newWindows = new ArrayList();
    // The application must be set before any window is opened. This call adds to the application's
    // live window list.
    List appWindows = application.getWindows();
    // The window is appended only if it is not already present, compared with equals. The main
    // window keeps index 0.
    if (appWindows.indexOf(argWindow) < 0) appWindows.add(argWindow);
  }

  
  /**
   * Used to obtain the list of windows that have been open upon the request of
   * the user.
   * 
   * @return list of WWindow objects
   */
  List getNewWindows() {
    return newWindows;
  }

  /**
   * Used to set the list of alerts to be displayed to the user upon return to
   * the UI.
   * 
   * @param argAlerts
   *          the list of alerts
   */
  void setAlerts(List argAlerts) {
    alerts = argAlerts;
  }

  /**
   * Used to set the list of windows that have been open upon the request of the
   * user.
   * 
   * @param argNewWindows
   *          the list of WWindow objects
   */
  void setNewWindows(List argNewWindows) {
    newWindows = argNewWindows;
  }

  /**
   * Used to determine which window is the currently open one that was selected
   * by the user to be rendered next. Note that this is not necessarily the
   * topmost one.
   * 
   * @return window that is currently selected, or null if none.
   */
  WWindow getRenderedWindow() {
    return renderedWindow;
  }

  /**
   * Used to set which window is the currently open one that was selected by the
   * user to be rendered next. Note that this is not necessarily the topmost
   * one.
   * 
   * @param argRenderedWindow
   *          the window that is currently selected
   */
  public void setRenderedWindow(WWindow argRenderedWindow) {
    renderedWindow = argRenderedWindow;
  }

  /**
   * Closes the specified window.
   * 
   * @param argWindow
   *          the window to close
   */
  public void closeWindow(WWindow argWindow) {
    // Only records the window. It stays in the application's window list here, and closing it
    // twice records it twice.
    if (closedWindows == null) closedWindows = new ArrayList();
    closedWindows.add(argWindow);
  }


  /**
   * Used to obtain the list of windows that have been closed as a result of
   * user actions.
   * 
   * @return list of WWindow objects
   */
  List getClosedWindows() {
    return closedWindows;
  }

  /**
   * Used to set the list of windows that have been closed as a result of user
   * actions.
   * 
   * @param argClosedWindows
   *          list of WWindow objects
   */
  void setClosedWindows(List argClosedWindows) {
    closedWindows = argClosedWindows;
  }

  /**
   * Used to obtain the web container request.
   * 
   * @return the request
   */
  public HttpServletRequest getRequest() {
    return request;
  }

  /**
   * Used to set the web container request.
   * 
   * @param argRequest
   *          the request to set
   */
  public void setRequest(HttpServletRequest argRequest) {
    request = argRequest;
  }

  /**
   * Used to obtain the web container response.
   * 
   * @return the response
   */
  public HttpServletResponse getResponse() {
    return response;
  }

  /**
   * Used to set the web container response.
   * 
   * @param argResponse
   *          the response to set
   */
  public void setResponse(HttpServletResponse argResponse) {
    response = argResponse;
  }

  /**
   * Used to determine whether the request processing handler has completed it
   * work. If true, then the subsequent rendering steps should be interrupted.
   * 
   * @return request processing complete
   */
  public boolean isRenderingComplete() {
    return renderingComplete;
  }

  /**
   * Used to set value the indicates that the subsequent rendering steps should
   * be interrupted.
   * 
   * @param argRenderingComplete
   *          true, if the rendering steps should be interrupted
   */
  public void setRenderingComplete(boolean argRenderingComplete) {
    renderingComplete = argRenderingComplete;
  }

  /**
   * Used to add a script to the body @onload event handler of the page to be
   * rendered to the user.
   * 
   * @param argScript
   *          the script to evaluate in the handler
   */
  public void addOnLoadScript(String argScript) {
    // Scripts are joined with no separator, so each one must end itself. For example, "a();" then
    // "b();" gives "a();b();".
    if (onLoadScript == null)
      onLoadScript = new StringBuffer(argScript);
    else
      onLoadScript.append(argScript);
  }

  /**
   * Used to obtain script to be evaluated in the "onload" handler of <body>
   * element of an HTML page.
   * 
   * @return javascript code to be evaluated in the onload handler
   */
  StringBuffer getOnLoadScript() {
    return onLoadScript;
  }

  /*
   * Methods
   */

  /**
   * Delivers accumulated events to their targets.
   */
  void deliverEvents() {
    // Deliver events to their listeners
    if (events != null) {
      // The size is read on every pass, so events added during delivery are delivered in the same
      // run, after the earlier ones.
      for (int i = 0; i < events.size(); i++) {
        WEvent event = (WEvent) events.get(i);
        deliverEvent(event);
      }
    }
  }

  /**
   * Delivers a single event to its target.
   * 
   * @param argEvent
   *          the event to deliver
   */
  void deliverEvent(WEvent argEvent) {
    logger.debug("Delivering event " + argEvent.getName() + " to " + argEvent.getTarget());
    argEvent.deliver(this);
  }


  /**
   * Determines an application directory. The application directory is used to
   * resolve the relative filesystem path to web container resources.
   * 
   * @return the name of the application directory
   */
  public String getApplicationDirectory() {
    // Try to obtain the root directory of the servlet context
    try {
      // getSession() creates a session if the request has none. Only the path part of the context
      // root URL is used.
      URL url = request.getSession().getServletContext().getResource("/");
      // A null URL, or an exception during the lookup, falls through to the working directory
      // below.
      if (url != null && url.getFile() != null)
        return normalizeApplicationPath(url.getFile());

    } catch (MalformedURLException e) {
    } catch (IOException e) {
    }

    // Try to obtain the directory where the Java application has been launched
    // This is a fallback methods for the cases when web container is unable
    // to provide information.
    try {
      // Fallback: the working directory of the JVM process.
      File file = new File(".");
      String path = file.getCanonicalPath();
      return normalizeApplicationPath(path);
    } catch (IOException e) {
      // Thrown only when even the working directory cannot be canonicalized.
      throw new ApplicationError("Unable to determine application working directory");
    }
  }

  /**
   * Used to normalize the evaluated directory path.
   * 
   * @param argPath
   *          path to normalize
   * @return normalized path
   * @throws IOException
   *           when path is not correct
   */
  private String normalizeApplicationPath(String argPath) throws IOException {
    // The canonical form resolves ".", "..", symbolic links and a trailing slash. For example,
    // "/srv/app/./web/" gives "/srv/app/web".
    File f = new File(argPath);
    return f.getCanonicalPath();
  }
}

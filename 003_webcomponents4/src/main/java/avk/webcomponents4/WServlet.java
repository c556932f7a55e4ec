/*
 * Serves each HTTP request in one of two ways: as static content, or as a full page cycle. Static
 * content is the style or script text from the application descriptor, a temporary file of the
 * session, or a class path resource. On the full cycle it fetches or creates the per-session
 * WApplication, lets the application and every window read the request parameters, delivers
 * events, and then renders one target component as an HTML page. The descriptor is loaded once in
 * init and read by all requests. A static map from thread to RequestProcessingContext lets code
 * running inside a request reach its context through getCurrentProcessingContext.
 */
package avk.webcomponents4;

import avk.util.ApplicationError;
import avk.util.ApplicationException;
import avk.util.HtmlHelper;
import avk.util.LoggerUtils;
import avk.util.TempFileManager;
import avk.util.Timer;
import avk.util.Util;
import avk.xml.UnMarshallerHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Application servlet<br>
 * 
 * 
 */
public class WServlet extends HttpServlet {

    /**
     * Session attribute key under which the per-session WApplication is stored and looked up by
     * retrieveApplicationFromRequest.
     */
    private static final String APPLICATION_ATTRIBUTE_NAME = "WServlet.application";
    protected static final String APP_CONFIG_FILE_NAME = "app-config.xml";
    /**
     * Init parameter whose value is a class path resource name; getConfigStream opens that
     * resource as the application configuration.
     */
    public static final String CONFIGURATION_PARAMETER_NAME = "applicationConfigPath";
    /**
     * A request path starting with this prefix names an image loaded straight from the class path;
     * processResources strips the prefix and accepts only .gif, .png, .jpg or .jpeg names without
     * "..".
     */
    public static final String RESOURCE_DIRECT_PREFIX = "resource__";
    /**
     * Filled by loadConfiguration during init and then shared by every request and session of this
     * servlet.
     */
    private ApplicationDescriptor applicationDescriptor;
    /**
     * Static and keyed by Thread, so it is shared by all instances; retrieveApplicationFromRequest
     * adds the entry for the current thread and doGet's finally block removes it.
     */
    private static Hashtable threadToContextMap = new Hashtable();
    
	private static final Logger logger = Logger.getLogger(WServlet.class);

    /**
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
     */
    public void init(ServletConfig argServletConfig) throws ServletException {
    	// super.init must run first so the GenericServlet stores the config for later
    	// getServletConfig calls.
    	super.init(argServletConfig);
    	try {        	
            // Logging is configured before anything else logs; the TempFileManager singleton is
            // created only when none exists yet, and an existing one is kept.
            LoggerUtils.initializeFromResource("logger.properties");
            if (TempFileManager.getInstance() == null) {
            	TempFileManager.setInstance(new TempFileManager("tmp"));
            }
        } catch (Exception e) {
        	// Wrapping the failure in ServletException makes init fail, so the container does not
        	// put the servlet into service.
        	throw new ServletException(e);
        }
        // Runs after logging and the temp file manager are set up; any failure while reading the
        // configuration also ends in a ServletException.
        loadConfiguration(argServletConfig);
    }
    
    
    /**
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doPost(HttpServletRequest argRequest, HttpServletResponse argResponse) throws ServletException, IOException {
    	// POST is handled exactly like GET; the rendered page's mainForm submits with POST back to
    	// this servlet.
    	doGet(argRequest, argResponse);
    }
    
    
    /**
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doGet(HttpServletRequest argRequest, HttpServletResponse argResponse) throws ServletException, IOException {
    	
    	// Stays null on the static paths and is set only when full processing starts; the finally
    	// block uses it to decide whether a thread map entry has to be removed.
    	RequestProcessingContext context = null;
    	WApplication application = null;
    	String errorMessage = null;
    	// The "requestProcessing" span is stopped in the finally block, so it is closed on every
    	// path, including IOException.
    	Timer timer = new Timer();
    	timer.start("requestProcessing");
    	printRequestHeader(argRequest);
    	try {
    		boolean processed;
    		// The handlers run in order and the first one returning true ends the chain: style and
    		// script includes, then session temp files, then resources. An exception from any of
    		// them is logged, answered with status 500, and no page is rendered.
    		try {
	    		// Check for simple client pages requests - they does not need full
	    		// request processing
	    		processed = processBasicPageIncludes(argRequest, argResponse)
	    				// Process temporary file to be served as static content
	    				|| processTempFiles(argRequest, argResponse)
	    				// Process any resource request
	    				|| processResources(argRequest, argResponse);
    		} catch (Exception e) {
    			logThrowable("Error processing request", e);
    			argResponse.setStatus(500);
    			processed = true;
    		}
    		
    		// Full page cycle: none of the static handlers claimed the request.
    		if (!processed) {
	    		try {
		    		// --- Retrieve context and application
	    			context = new RequestProcessingContext(argRequest, argResponse);
		    		// May create and initialize the session's application; it also registers the
		    		// context for the current thread.
		    		application = retrieveApplicationFromRequest(argRequest, argResponse, context);
		    		
		    		// Application process request parameters
		    		processRequest(argRequest, argResponse, context, application);
	    		} catch (RequestProcessingCompleteException e) {
	    			// just leave processing - page will still be rendered
	    		} catch (Throwable e) {
	    			// Any other failure is logged and its text kept; rendering still goes ahead,
	    			// and the message is shown to the user as an alert at the end of the page.
	    			logThrowable("Error processing request", e);
	    			errorMessage = e.toString();
	    		}
		    	
		    	// Rendering is attempted even when processing failed; a rendering error replaces
		    	// any earlier message, so only the last error is reported.
		    	try {
		    		// Render target component
		    		timer.start("rendering");
		    		renderTargetComponent(argRequest, argResponse, application, context);
		    		timer.stop("rendering");
	    		} catch (Throwable e) {
	    			logThrowable("Error processing request", e);
	    			errorMessage = e.toString();
	    		}
		    	
		    	// The closing body and html tags are written here rather than in renderComponent,
		    	// so the error alert lands inside the body after the rendered content. The
		    	// "\\n\\n" in the source becomes a literal backslash-n pair in the output, which
		    	// JavaScript reads as two line breaks before the encoded message.
		    	PrintWriter output = argResponse.getWriter();
		    	if (errorMessage != null) 
		    		output.print("<script>alert('Application encountered an error\\n\\n" + 
		    				HtmlHelper.encodeJavaScript(errorMessage) + "')</script>");
		    	output.print("</body>");
		        output.print("</html>");
    		}

    		// Flushes only when the buffer has not already been committed.
    		if (!argResponse.isCommitted())
    			argResponse.flushBuffer();
    	} catch (IOException e) {
    		// An IOException from writing the response is logged and not rethrown to the
    		// container.
    		logger.error(e);
    	} finally {
    		timer.stop("requestProcessing");
    		// Removing the entry keeps a later request on the same pooled thread from finding this
    		// request's context. No entry exists when context was never created.
    		if (context != null)
    			threadToContextMap.remove(Thread.currentThread());
    	}
    }

    
    /**
     * Logs the throwable and then follows its cause chain recursively with the prefix "Caused by".
     * It uses getRootCause for ApplicationException and getCause for ApplicationError, and stops
     * at any other type. For example, an ApplicationError wrapping an ApplicationException that
     * wraps an IOException gives three log entries.
     */
    private void logThrowable(String argPrefix, Throwable e) {
    	logger.error(argPrefix, e);
    	if (e instanceof ApplicationException) {
    		ApplicationException ex = (ApplicationException)e;
    		Throwable th = ex.getRootCause();
    		if (th != null) {
    			logThrowable("Caused by", th);
    		}
    	}
    	if (e instanceof ApplicationError) {
    		ApplicationError ex = (ApplicationError)e;
    		Throwable th = ex.getCause();
    		if (th != null) {
    			logThrowable("Caused by", th);
    		}
    	}
	}


	/**
	 * Debug trace of the URI and every parameter name; getParameter gives only the first value of
	 * a multi-valued parameter.
	 */
	private void printRequestHeader(HttpServletRequest argRequest) {
		logger.debug("------------------------------------");
    	logger.debug("REQUEST: " + argRequest.getRequestURI());
    	Enumeration e = argRequest.getParameterNames();
    	while (e.hasMoreElements()) {
    		String name = (String) e.nextElement();
    		String value = argRequest.getParameter(name);
    		logger.debug("    param: " + name + " = " + value);
    	}
	}


	private void renderTargetComponent(HttpServletRequest argRequest,
			HttpServletResponse argResponse, WApplication argApplication,
			RequestProcessingContext argContext) throws IOException {
		// When the context reports that rendering is already complete, nothing is written here.
		if (!argContext.isRenderingComplete()) {
			// The buffer size has to be set before any content is written, or the servlet API
			// throws IllegalStateException.
			argResponse.setBufferSize(8 * 1024);
	    	argResponse.setContentType("text/html");
	    	WComponent targetComponent = null;
	    	// Target choice, in priority order: a window the context marked as rendered, then the
	    	// component whose system id is in the target parameter, then the main window. For
	    	// example, target "42" is parsed to 42L and searched among the application's windows;
	    	// with no match the main window is used. A non-numeric id throws
	    	// NumberFormatException, which doGet logs and reports.
	    	if (argContext.getRenderedWindow() != null) {
	    		targetComponent = argContext.getRenderedWindow();
	    	} else {
	    		// get target component
	    		String id = argRequest.getParameter(WComponent.REQUEST_TARGET_PARAM_NAME);
	    		if (!WComponent.isNullOrEmpty(id)) {
	    			long sysId = Long.parseLong(id);
		    		targetComponent = WComponent.findComponentBySystemIdInList(argApplication.getWindows(), sysId);
	    		}
	    	}
	    	if (targetComponent == null)
	    		targetComponent = argApplication.getMainWindow();
	    	// render component
	    	renderComponent(argRequest, argResponse, argContext, argApplication, targetComponent);
		}
	}


	/**
	 * Process current request - parse incoming data and call processrequest
	 * for all application components
	 * 
	 * 
	 */
	private void processRequest(HttpServletRequest argRequest,
			HttpServletResponse argResponse,
			RequestProcessingContext argContext, WApplication argApplication) {
		// Process parameters and call processRequest for 
		// application components
		argApplication.processRequest(argRequest, argResponse, argContext);
		
    	// call process request for all windows
    	List windows = argApplication.getWindows();
    	// Each window processes the request after the application itself. Events are delivered
    	// only after all windows have read their parameters.
    	for (int i = 0; i < windows.size(); i++) {
			WWindow window = (WWindow) windows.get(i);
			window.handleProcessRequest(argRequest, argResponse, argContext);
		}
    	// Deliver page events to registered listeners
    	argContext.deliverEvents();
	}

    
	/**
	 * Retrieve application from session or create a new one, store 
	 * and initialize it
	 * 
	 * @param argRequest		Current request
	 * @param argResponse	Current response
	 * @param argContext
	 * 
	 * @return
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws NumberFormatException
	 * @throws IOException
	 */
	private WApplication retrieveApplicationFromRequest(
			HttpServletRequest argRequest,
			HttpServletResponse argResponse, RequestProcessingContext argContext)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, NumberFormatException, IOException {
		// retrieve application
    	HttpSession session = argRequest.getSession();
    	// getSession() creates a session when none exists. On the session's first request the
    	// application class named in the descriptor is instantiated through its no-argument
    	// constructor, stored in the session, and initialized.
    	WApplication application = (WApplication) session.getAttribute(APPLICATION_ATTRIBUTE_NAME);
    	if (application == null) {
    		Class applicationClass = Class.forName(applicationDescriptor.getFullClassName());
    		application = (WApplication)applicationClass.newInstance();
    		application.setApplicationDescriptor(applicationDescriptor);
    		session.setAttribute(APPLICATION_ATTRIBUTE_NAME, application);
    		// The context is attached and registered for this thread before initialize runs, so
    		// getCurrentProcessingContext already returns it inside initialize.
    		argContext.setApplication(application);
    		// register thread-context map
    		threadToContextMap.put(Thread.currentThread(), argContext);
    		application.initialize(argContext);
    	} else {
    		// Existing application: it is only attached to this request's context and registered
    		// for the thread.
    		argContext.setApplication(application);
    		// register thread-context map
    		threadToContextMap.put(Thread.currentThread(), argContext);
    	}
		return application;
	}

	
	/**
	 * Check if this request is for a resource and serve resource 
	 * @param argRequest
	 * @param argResponse
	 * @throws WException
	 * @throws IOException
	 */
	private boolean processResources(HttpServletRequest argRequest, HttpServletResponse argResponse) throws WException, IOException {
		// The resource path is whatever follows context path plus servlet path and one slash. For
		// example, context "/app", servlet "/main" and URI "/app/main/resource__img/logo.png" give
		// "resource__img/logo.png" and then location "img/logo.png". A URI equal to "/app/main"
		// gives "".
		String contextUri = argRequest.getContextPath() + argRequest.getServletPath(); 
		String fullUri = argRequest.getRequestURI();
		if (!fullUri.startsWith(contextUri)) {
			throw new WException("Internal Error matching context and URI");
		}
		String resourcePath = fullUri.length() > contextUri.length() ? fullUri.substring(contextUri.length() + 1) : "";
		String resourceLocation = null;
		if (resourcePath.startsWith(RESOURCE_DIRECT_PREFIX)) {
			resourceLocation = resourcePath.substring(RESOURCE_DIRECT_PREFIX.length());
			// Direct resources are the images of WImage and window backgrounds, no other class path resource
			if (resourceLocation.contains("..") || !resourceLocation.toLowerCase().matches(".*\\.(gif|png|jpg|jpeg)")) {
				argResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
				return true;
			}
		} else {
			// Other paths are mapped through the descriptor; a null result means this is not a
			// resource and the request goes on to the next step.
			resourceLocation = applicationDescriptor.findResourceLocation(resourcePath);
		}
		if (resourceLocation == null)
			return false;
		logger.debug("URI [" + resourcePath + "] translated to resource [" + resourceLocation + "]");
		
		// The stream is copied to the response through a 1000-byte buffer and closed in finally
		// even when copying fails.
		InputStream resourceStream = ResourceDescriptor.getStream(resourceLocation);
		try {
			byte[] buffer = new byte[1000];
			Util.copyStreamData(resourceStream, argResponse.getOutputStream(), buffer);
		} finally {
			resourceStream.close();
		}
		return true;
	}


	/**
	 * Check if this request is for a temporary file of the current session
	 * to be served
	 *  
	 * @param argRequest
	 * @param argResponse
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private boolean processTempFiles(HttpServletRequest argRequest, 
			HttpServletResponse argResponse) throws IOException,
			FileNotFoundException {
		// The file is looked up by session id and the last URI segment. For example,
		// "/app/main/report.pdf" asks the manager for "report.pdf" under the current session's id;
		// null means no such temp file, and the request falls through.
		TempFileManager fm = TempFileManager.getInstance();
		String uri = argRequest.getRequestURI();
		String name = uri.substring(uri.lastIndexOf('/') + 1);
		String key = argRequest.getSession().getId();
		String staticFile = fm.getFileFullPath(key, name);
		if (staticFile == null) {
			return false;
		}
		OutputStream output = argResponse.getOutputStream();
		// The file's bytes are copied as they are; no content type is set here.
		InputStream input = new FileInputStream(staticFile);
		try {
			byte[] buffer = new byte[1000];
			Util.copyStreamData(input, output, buffer);
		} finally {
			input.close();
		}
		return true;
	}


	/**
	 * Check if this is a request for wstyles.css or wscripts.js files
	 * @param argRequest
	 * @param argResponse
	 * @throws IOException
	 */
	private boolean processBasicPageIncludes(HttpServletRequest argRequest,
			HttpServletResponse argResponse) throws IOException {
		// Matching is by URI suffix, so any path ending in these names is served from the
		// descriptor's text. The relative links that renderComponent writes into each page's head
		// come back here.
		String staticFileContent = null;
		if (argRequest.getRequestURI().endsWith("wstyles.css"))
			staticFileContent = applicationDescriptor.getStylesContent();
		else
			if (argRequest.getRequestURI().endsWith("wscripts.js"))
				staticFileContent = applicationDescriptor.getScriptContent();
			else
				return false;
		// write out static files data
		PrintWriter output = argResponse.getWriter();
		output.print(staticFileContent.toCharArray());
		// return that request is processed
		return true;
	}


	/**
	 * Render component
	 *  
	 * @param argRequest
	 * @param argResponse
	 * @param argContext
	 * @param argApplication
	 * @param argTargetComponent
	 * @throws IOException
	 */
	private void renderComponent(HttpServletRequest argRequest,
			HttpServletResponse argResponse,
			RequestProcessingContext argContext,
			WApplication argApplication, 
			WComponent argTargetComponent) throws IOException {
		
		// Holds the "_target" parameter, read twice during rendering.
		String attr;
		
		// Validate component and child components 
		argTargetComponent.validate();

		// Get output writer
    	PrintWriter output = argResponse.getWriter();
    	// Head: the shared style sheet and script, then each extension module's external script
    	// includes in the descriptor's module order.
    	output.print("<html>");
        output.print("<head>");
        output.print("<link href='wstyles.css' type='text/css' rel='stylesheet'/>");
        output.print("<script src='wscripts.js' type='text/javascript'></SCRIPT>");
        // write application specific scripts includes
        List modules = argContext.getApplication().getApplicationDescriptor().getExtensionModules();
        for (int i = 0; i < modules.size(); i++) {
            ModuleDescriptor moduleDescriptor = (ModuleDescriptor)modules.get(i);
            String scriptIncludes = moduleDescriptor.getExternalScriptLibraryIncludes();
            if (scriptIncludes != null) 
            	output.println(scriptIncludes);
        }
        
        // The page's onLoad initialize() function is built in a fixed order: window name,
        // component onLoad script, alerts, refreshes of other windows, opening new windows, and
        // finally closing windows.
        output.println("<script>function initialize(){");
        
        // Write window name custom script if target not frame
        attr = argRequest.getParameter("_target");
        // When "_target" is "xframe", neither the window name is set nor, further down, the target
        // component's body rendered; only the script and the form shell are written.
        if (!"xframe".equals(attr)) {
        	output.println("window.name='" + argTargetComponent.getWindowName() + "';");
        }
        
        // write java script rendered by components
        StringBuffer onLoadScript = argContext.getOnLoadScript();
        if (onLoadScript != null) {
        	output.println(onLoadScript.toString());
        	logger.debug("Writing onLoad script: " + onLoadScript.toString());
        }

        // render alerts
        List alerts = argContext.getAlerts();
        // Each alert is JavaScript-encoded; the list is then cleared on the context so the same
        // alerts are not written again.
        if (alerts != null) {
        	for (int i = 0; i < alerts.size(); i++) {
				String alert = (String) alerts.get(i);
				output.println("alert('" + HtmlHelper.encodeJavaScript(alert) + "');");
			}
        	argContext.setAlerts(null);
        }
        
        // get window information
        List newWindows = argContext.getNewWindows();
        List closedWindows = argContext.getClosedWindows();

        // refresh all invalidated windows 
    	List allWindows = argApplication.getWindows();
    	// Refreshes every other window that is not valid, unless it is being opened or closed in
    	// this response. Each one gets its refresh script written and then validate() called on
    	// it.
    	for (int i = 0; i < allWindows.size(); i++) {
    		WWindow window = (WWindow) allWindows.get(i);
    		if (window != argTargetComponent && 
    			!window.isValid() &&
    			(closedWindows == null || closedWindows.indexOf(window) < 0) &&
    			(newWindows == null || newWindows.indexOf(window) < 0)) {
    			window.writeRefreshJavaScript(argRequest, output);
    			window.validate();
    			logger.debug("Writing refresh() for window " + window.getWindowName());
    		}
    	}
    	
    	// render script to open new windows
    	if (newWindows != null) {
    		for (int i = 0; i < newWindows.size(); i++) {
    			WWindow newWindow = (WWindow) newWindows.get(i);
    			newWindow.writeOpeningJavaScript(argRequest, output);
    			logger.debug("Writing open() script for window " + newWindow.getWindowName());
    		}
    	}
    	
    	// render script for closed windows
    	if (closedWindows != null) {
    		for (int i = 0; i < closedWindows.size(); i++) {
    			WWindow closedWindow = (WWindow) closedWindows.get(i);
    			closedWindow.writeClosingJavaScript(argRequest, output);
    			logger.debug("Writing close() script for window " + closedWindow.getWindowName());
    		}
    	}

        output.println("}");		// end of initialize() function
        
        String backgroundImage = null;
        
        // If target component is a window then add refresh JavaScript function
        if (argTargetComponent instanceof WWindow) {
        	WWindow window = (WWindow) argTargetComponent;
	        output.println("function WWindow_refresh(){");
	        window.writeRefreshJavaScript(argRequest, output);
	        output.println("}");
	        output.print("</script>");
	        output.print("<title>");
	        output.print(window.getTitle());
	        output.print("</title>");
	        backgroundImage = window.getBackgroundImage();
        } else  
        {
        	// otherwise just close the script block
        	output.print("</script>");
        }
        output.print("</head>");
        output.print("<body bgcolor='white' onLoad='initialize()' leftmargin='0' topmargin='0'");
        if (backgroundImage != null) {
        	output.print(" background=" + backgroundImage);
        }
        output.print(">");

        // The form posts back to the same URL. The hidden target field carries the component's
        // system id, which renderTargetComponent reads on the next request to render the same
        // component again.
        output.print("<form name='mainForm' action='' method='POST'>");
        WComponent.writeHiddenInput(output, "_target", "");
        WComponent.writeHiddenInput(output, WComponent.REQUEST_TARGET_PARAM_NAME, "" + argTargetComponent.getSystemId());
        
        attr = argRequest.getParameter("_target");
        if (!"xframe".equals(attr)) {
            // Render target component
            argTargetComponent.render(argRequest, argResponse, argContext);
        }
        // A zero-size iframe named "xframe" sits inside the form.
        output.print("<iframe src='' width='100' height='100' name='xframe' style='width:0px;height:0px' frameborder='no'></iframe>");
        output.print("</form>");
	}
// --------------------------------------------------------
// ----------------- Support Methods ----------------------
// --------------------------------------------------------
    
    private void loadConfiguration(ServletConfig argServletConfig) throws ServletException {
    	logger.info("Loading application configuration from " + APP_CONFIG_FILE_NAME);
        try {
	        // The configuration resource is unmarshalled into an ApplicationDescriptor using the
	        // "app_mapping.xml" mapping.
	        UnMarshallerHelper helper = new UnMarshallerHelper(ApplicationDescriptor.class, "app_mapping.xml", null);
	        InputStream configStream =  getConfigStream(argServletConfig);
			java.io.Reader configReader = new InputStreamReader(configStream);
	        applicationDescriptor = (ApplicationDescriptor) helper.unmarshal(configReader);
	        configReader.close();
	        // Add component extensions if any
	        List componentModulePaths = applicationDescriptor.getExtensionModulePaths();
	        // The built-in module path is inserted at index 0 of the descriptor's own list, so it
	        // loads before any configured extension module.
	        componentModulePaths.add(0, "/avk/webcomponents4/module.xml");
            UnMarshallerHelper moduleHelper = new UnMarshallerHelper(ModuleDescriptor.class, "app_mapping.xml", null);
            for (int i = 0; i < componentModulePaths.size(); i++) {
                String path = (String) componentModulePaths.get(i);
            	logger.info("Loading extension module " + path);
                // A leading slash is removed because ClassLoader.getResourceAsStream takes names
                // without one.
                if (path.startsWith("/"))
                    path = path.substring(1);
                InputStream moduleConfigStream = getClass().getClassLoader().getResourceAsStream(path);
    			// A module that cannot be found is logged and skipped; loading continues with the
    			// rest.
    			if (moduleConfigStream == null) {
    				logger.error("Unable to find extension at " + path);
                } else {
                    java.io.Reader moduleConfigReader = new InputStreamReader(moduleConfigStream);
                    ModuleDescriptor desc = (ModuleDescriptor) moduleHelper.unmarshal(moduleConfigReader);
                    moduleConfigReader.close();
                    applicationDescriptor.getExtensionModules().add(desc);
                }
            }
            // Runs only after every module descriptor that was found has been added to the
            // extension module list.
            applicationDescriptor.loadModules();
	        
        } catch (Exception e) {
        	// Any failure while loading is printed and rethrown as ServletException, which makes
        	// init fail.
        	e.printStackTrace();
        	throw new ServletException(e);
        }
    }

     /**
     * @return Returns the applicationDescriptor.
     */
    public ApplicationDescriptor getApplicationDescriptor() {
        return applicationDescriptor;
    }

    /**
     * @param argApplicationDescriptor The applicationDescriptor to set.
     */
    public void setApplicationDescriptor(ApplicationDescriptor argApplicationDescriptor) {
        applicationDescriptor = argApplicationDescriptor;
    }

    /**
     * Get application configuration file path - internal or external 
     * 
     * @param argServletConfig
     * 				Servlet configuration
     * @return
     * 				Input stream corresponding to this configuration file
     */
    protected InputStream getConfigStream(ServletConfig argServletConfig) {
		// The path comes from the init parameter and is resolved through the class loader;
		// ApplicationError is thrown when the resource is absent.
		String path = argServletConfig.getInitParameter(CONFIGURATION_PARAMETER_NAME);
		InputStream is = getClass().getClassLoader().getResourceAsStream(path);
		if (is == null) {
			throw new ApplicationError("Unable to find app config at " + path);
		}
    	return is;
    }
    
    /**
     * Method used to get context for thread(request) currently processed
     *  
     * @return
     * 		Context set up for the current request being processed
     */
    public static RequestProcessingContext getCurrentProcessingContext() {
    	// Returns null on any thread with no registered context, for example during static content
    	// requests or after doGet has finished.
    	return (RequestProcessingContext) threadToContextMap.get(Thread.currentThread());
    }	
}

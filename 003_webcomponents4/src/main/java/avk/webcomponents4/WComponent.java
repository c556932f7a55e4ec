package avk.webcomponents4;

import avk.util.HtmlHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Base class for all GUI components
 * 
 */
public abstract class WComponent implements EventSource {

    /**
     * Special parameter (request variable) that selects component to be
     * rendered
     */
    public final static String REQUEST_TARGET_PARAM_NAME = "rtarget";

    /**
     * When "false" component is not rendered to output stream
     */
    private boolean visible;

    /**
     * Component parent if any
     */
    private WComponent parent;

    /**
     * When "false" component is rendered as read only
     */
    private boolean editable;

    /**
     * Nested components if any
     */
    private List childs;

    /**
     * Width of the component on HTML scale1 - in characters, scale2 - in pixels
     * or percents. For many components it makes sences to set component width
     * to sertan value instead of allowing it to control itself
     */
    private String width;

    /**
     * The same as width but for the height
     */
    private String height;

    /**
     * Component identifier within 'id space' (application). Should consist of
     * english letters, digits and underline symbol. First character should be a
     * letter and length should not exceed 32 characters. Case sensitive.
     */
    private String id;

    /**
     * Valid component is ready to be rendered. Invalid component should be
     * rendered after validate() call.
     */
    private boolean valid;

    /**
     * How component should be requested if user clicks on it
     */
    private String onClick;

    /**
     * Called for every processRequest(...) and render(...) call to prepare
     * resources (initialized for example using applicationDescriptor). The
     * framework can initialize application by walking through every component
     * in the tree on startup. But sometimes some extra components can be
     * created dynamically - in these cases we can initialize them in some
     * component by specially giving them *this* as parent component.
     */
    public void initialize(ApplicationDescriptor argAppDescriptor,
            WComponent argRootComponent) {

    }

    /**
     * Walk through tree and initialize all components in the tree
     * 
     * @param argAppDescriptor
     */
    void initializeAll(ApplicationDescriptor argAppDescriptor,
            WComponent argRootComponent) {
        // Children are initialized before their parent, so initialize() of a parent can rely on
        // its children already being set up. Components added inside initialize() are not walked
        // by this call.
        for (int i = 0; i < childs.size(); i++) {
            WComponent wComponent = (WComponent) childs.get(i);

            // If parent is not specified - make current component to be the
            // parent
            if (wComponent.getParent() == null) {
                // A parent already assigned is kept, so a component created elsewhere and given
                // another parent keeps it.
                wComponent.setParent(this);
            }

            // The same descriptor and root are passed down unchanged to every level.
            wComponent.initializeAll(argAppDescriptor, argRootComponent);

        }

        // If component initialized some of it's childs in the "initialize()" -
        // nodifiy them that current component is the parent
        initialize(argAppDescriptor, argRootComponent);

    }

    /**
     * For internal use only
     * 
     * @return actual childs list
     */
    public List _getChilds() {
        // This is the live list, not a copy. Adding to it does not set the parent of the new
        // child.
        return this.childs;
    }

    /**
     * @return number of childs for the component. For most components child
     *         count is 0.
     */
    public int getChildCount() {
        return childs.size();
    }

    /**
     * Returns child component
     * 
     * @param argChildComponentIndex
     * @return
     */
    public WComponent getChild(int argChildComponentIndex) {
        return (WComponent) childs.get(argChildComponentIndex);
    }

    /**
     * Adds new child component
     * 
     * @param argChildComponent
     */
    public void addChild(WComponent argChildComponent) {
        // There is no duplicate check; adding the same child twice makes it render and process
        // twice.
        childs.add(argChildComponent);

        argChildComponent.setParent(this);
    }

    /**
     * For internal use only
     * 
     * @param argChilds
     */
    public void setChilds(List argChilds) {
        // The list is kept by reference, so later changes to it change this component's children.
        this.childs = argChilds;

        setChildsParent();
    }

    private void setChildsParent() {
        // Every child is reparented to this component, replacing any parent it had before.
        for (int i = 0; i < childs.size(); i++) {
            WComponent wComponent = (WComponent) childs.get(i);

            wComponent.setParent(this);
        }

    }

    public WComponent() {
        // Every component starts with an empty child list, so methods that loop over childs never
        // meet null unless setChilds(null) was called.
        childs = new ArrayList();
        visible = true;
        editable = true;
        width = null;
        height = null;
        onClick = null;
        listeners = null;
        // A new component starts invalid, so invalidate() does nothing for it until render() has
        // called validate().
        valid = false; // To be rendered for most components should
        // invalidate() actually.
        parent = null;
        cellpadding = 1;
        validateOnSubmit = false;
        newIdspace = false;
        required = false;

    }

    // ///////////////////////////////////////////////////////
    // Rendering Related
    // //
    /**
     * Renders component to output stream
     * 
     * @param argRequest
     *            request to be processed (can be null in some case, if some
     *            component is rendered from other components)
     * @param argResponse
     *            response to write
     * @param argContext
     *            some additional information for such things as "cell
     *            clicks..."
     * @throws IOException
     */
    public void render(HttpServletRequest argRequest,
            HttpServletResponse argResponse, RequestProcessingContext argContext)
            throws IOException {

        // validate() runs before the visibility check, so a hidden component is still marked valid
        // after render().
        validate();

        if (!isVisible()) {
            return;
        }

        // Render childs for most components.
        // Table components are smart enough to control nested childs so they do not
        // use this feature.
        renderChilds(argRequest, argResponse, argContext);
    }

    /**
     * Renders all childs for the component
     * 
     * @param argRequest
     * @param argResponse
     * @param argContext
     * @throws IOException
     */
    public void renderChilds(HttpServletRequest argRequest,
            HttpServletResponse argResponse, RequestProcessingContext argContext)
            throws IOException {
        validate();

        // Children render in list order, and each child checks its own visibility.
        for (int i = 0; i < childs.size(); i++) {
            WComponent child = (WComponent) childs.get(i);

            child.render(argRequest, argResponse, argContext);
        }
    }

    /**
     * @return true if this component is scheduled to be displayed.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets component visibility factor
     * 
     * @param argVisible
     */
    public void setVisible(boolean argVisible) {
        // Only a real change invalidates. Setting the same value again leaves the valid state
        // alone.
        if (visible != argVisible) {
            invalidate();
        }

        this.visible = argVisible;
    }

    private boolean validateOnSubmit;

    /**
     * @return true if component should participate in "WWindow"
     *         "validateOnSubmit".<br>
     *         May it is not needed to have "validateOnSubmit" returned
     *         individually for each component - may it should be returned for
     *         component parent???
     * 
     */
    public boolean isValidateOnSubmit() {
        return validateOnSubmit;
    }

    /**
     * Marks component to participate in "WWindow" validation on onSubmit event.<br>
     * If component can not be validated "without user intervention" (like
     * actually testing one "WEdit" field?) he should set this flag so "WWindow"
     * validation will render component whit "please correct me" suggestions.
     * 
     * @param argValidateOnSubmit
     */
    public void setValidateOnSubmit(boolean argValidateOnSubmit) {
        this.validateOnSubmit = argValidateOnSubmit;
    }

    /**
     * @return short name space unique (within application) component
     *         identifier
     */
    public String getId() {
        return id;
    }

    /**
     * Sets component id. Id is used to find component via findComponent().
     * 
     * @param argId
     */
    public void setId(String argId) {
        this.id = argId;
    }

    /**
     * Writes attribute with HTML encoded value (nothing is written for null
     * value)
     * 
     * @param argOutput
     * @param argAttributeName
     * @param argUnencodedValue
     */
    protected static void writeAttribute(PrintWriter argOutput,
            String argAttributeName, String argUnencodedValue) {

        // A null value writes no attribute at all. An empty string still writes name=''.
        if (argUnencodedValue == null) {
            return;
        }

        argOutput.print(" ");
        argOutput.print(argAttributeName);
        // The value is single-quoted, so it is encoded with '\'' as the quote character to escape.
        argOutput.print("='");
        argOutput.print(HtmlHelper.encodeAttribute(argUnencodedValue,
                              '\''));
        argOutput.print("'");
    }

    /**
     * Sumbit handler is javascript code than will be executed when form is
     * submitted. For example can set hidden field with selected cell
     * coordinates or something like this.
     * 
     * @param argOutput
     * @param argFuntionName
     *            name of the function that will be called rith the data
     * @param argParameter
     *            custom parameter for that function
     */
    public void writeAddSubmitHandler(PrintWriter argOutput,
            String argFunctionName, String argParameter) {
        // Both values are written as given inside single-quoted script string literals.
        argOutput
                .print("<script>WComponent_addSubmitHandler('" + //$NON-NLS-1$
                                argFunctionName + "','" + argParameter +//$NON-NLS-1$
                                "')</script>");//$NON-NLS-1$
    }

    /**
     * Writes numeric value to output stream
     * 
     * @param argOutput
     * @param argAttributeName
     * @param argValue
     */
    public void writeAttribute(PrintWriter argOutput, String argAttributeName,
            int argValue) {
        // Integers need no encoding, so this overload writes them double-quoted directly.
        argOutput.print(" ");
        argOutput.print(argAttributeName);
        argOutput.print("=\"");
        argOutput.print(argValue);
        argOutput.print("\"");
    }

    /**
     * @return unique (within application) system number for the component
     */
    private long systemId = nextSystemId.getAndIncrement();

    /**
     * Used to generate unique system ID's for all new WComponents
     */
    private static final AtomicLong nextSystemId = new AtomicLong(1);

    /**
     * This method constructs name of HTML input tag for the field with specified
     * name.<br>
     * How to use:
     * 
     * <pre>
     *             out.print(&quot;&lt;input type='text' name='&quot;
     *                             + makeFieldName(&quot;title&quot;) + &quot;'&gt;&quot;);
     * </pre>
     * 
     * Using this method allows application to use independent namespaces for
     * every object on one page.
     * 
     * @param argField
     *            argField
     * @return full name for the attribute.
     */
    protected String makeFieldName(String argField) {
        // Example: systemId 44 and "catNo" give "c44_catNo". A null field gives "c44_". The prefix
        // keeps same-named fields of different components apart on one page.
        return "c" + systemId + "_" + (argField == null ? "" : argField);//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
    }

    /**
     * This method allows child components to access their parameters as without
     * using <b>systemId </b> as prefix&nbsp;<div>
     * 
     * @param argRequest
     * @param argField
     * @return value or passed parameter for the field. For example can return
     *         value of "catNo" that was passes as "c44_catNo"field
     */
    protected String getFieldValue(HttpServletRequest argRequest,
            String argField) {
        String fieldName = makeFieldName(argField);

        // getParameter returns null when the field was not submitted, which callers treat
        // differently from an empty string.
        return argRequest.getParameter(fieldName);
    }

    /**
     * Writes text with '&lt;' and '&gt;' encoded, optionally converting line
     * breaks to &lt;br&gt;
     * 
     * @param argOutput
     * @param argText
     */
    public static void writeText(PrintWriter argOutput, String argText,
            boolean argEncodeBr) {

        if (argText == null) {
            return;
        }

        // Only '<', '>' and, when argEncodeBr is set, '\n' are translated. A '\r' passes through,
        // so "\r\n" becomes "\r<br>".
        for (int i = 0; i < argText.length(); i++) {
            char c = argText.charAt(i);

            if (c == '<') {
                argOutput.print("&lt;");
            } else if (c == '>') {
                argOutput.print("&gt;");
            } else if (c == '\n' && argEncodeBr) {
                argOutput.print("<br>");
            } else {
                argOutput.print(c);
            }
        }
    }

    /**
     * Writes text with '&lt;' and '&gt;' encoded and line breaks converted to
     * &lt;br&gt;
     * 
     * @param argOutput
     * @param argText
     */
    public static void writeText(PrintWriter argOutput, String argText) {
        writeText(argOutput, argText, true);
    }

    /**
     * @return width for the component (<b>NULL</b> - not specified)
     */
    public String getWidth() {
        return width;
    }

    /**
     * Sets width for the component
     * 
     * @param argWidth
     */
    public void setWidth(String argWidth) {
        // The size setters invalidate even when the value is unchanged.
        this.width = argWidth;

        invalidate();
    }

    /**
     * @return Height of the component
     */
    public String getHeight() {
        return height;
    }

    /**
     * Sets height of the component
     * 
     * @param argHeight
     */
    public void setHeight(String argHeight) {
        height = argHeight;

        invalidate();
    }

    private int cellpadding;

    /**
     * Cell padding to be set in renderer tag. For non table components has no
     * meaning...
     * 
     * @return Cellpadding
     */
    public int getCellpadding() {
        return cellpadding;
    }

    /**
     * Sets cell padding
     * 
     * @param argCellpadding
     */
    public void setCellpadding(int argCellpadding) {
        this.cellpadding = argCellpadding;
        invalidate();
    }

    // ///////////////////////////////////////////////////////
    // Request Processing
    // //
    /**
     * Processes request for this component; does nothing by default
     * 
     * @param argRequest
     * @param argResponse
     * @param argContext
     */
    public void processRequest(HttpServletRequest argRequest,
            HttpServletResponse argResponse, RequestProcessingContext argContext) {

    }

    /**
     * Request processing loops through all childs. Request processing happens
     * before rendering of parent component so most values should be ready to be
     * rendered in parent component.
     * 
     * @param argRequest
     * @param argResponse
     * @param argContext
     */
    public void handleProcessRequest(HttpServletRequest argRequest,
            HttpServletResponse argResponse, RequestProcessingContext argContext) {

        // A hidden component processes neither itself nor any of its children.
        if (!visible) {
            return;
        }

        for (int i = 0; i < childs.size(); i++) {
            WComponent child = (WComponent) childs.get(i);

            // Hidden children are skipped, but the parent check below still runs for them.
            if (child.visible) {
                child.handleProcessRequest(argRequest, argResponse, argContext);
            }

            // The check runs after the child has processed, so a child that reparents itself
            // during processing is caught too.
            if (child.getParent() != this) {
                throw new WException("Parent of " + child + //$NON-NLS-1$
                        " should be " + this + //$NON-NLS-1$
                        " but it is set to " + child.getParent());//$NON-NLS-1$
            }
        }

        // This component processes last, after all of its children, so values the children have
        // just read are available here.
        processRequest(argRequest, argResponse, argContext);
    }

    /**
     * Returns current component value (valid only for components that has
     * value).
     * 
     * @return may it should be DefaultValue - if component has no value...
     */
    public Object getValue() {
        throw new WException(
                "getValue() is not supported for this class"); //$NON-NLS-1$
    }

    /**
     * @return convenience function that returns getValue as String (useful for
     *         components that stores string value data)
     */
    public String getStringValue() {
        // A value that is not a String fails with ClassCastException.
        return (String) getValue();
    }

    /**
     * @return convenience function that returns getValue as boolean (useful for
     *         components that stores boolean value data)
     */
    public boolean getBooleanValue() {
        // A null value fails with NullPointerException, and a non-Boolean fails with
        // ClassCastException.
        return ((Boolean) getValue()).booleanValue();
    }

    /**
     * Sets value for the component
     * 
     * @param argValue
     */
    public void setValue(Object argValue) {
        throw new WException(
                "setValue() is not supported by " + toString()); //$NON-NLS-1$
    }

    /**
     * @return value of this flag is usually used in renderers - it usually
     *         controls flags like "read only"
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * Sets editable flag.
     * 
     * @param argEditable
     */
    public void setEditable(boolean argEditable) {
        if (editable != argEditable) {
            invalidate();
        }

        this.editable = argEditable;
    }

    /**
     * @return how child component is requested
     */
    public String getOnClick() {
        return onClick;
    }

    /**
     * WOULD BE NICE IF WE WILL BE ABLE TO CHECKS AGAINST NON NULL VALUES: I
     * MIGHT HAVE COMPONENT REF?
     * 
     * @param argOnClick
     */
    public void setOnClick(String argOnClick) {
        this.onClick = argOnClick;
    }

    /**
     * @return true if the component should return event when user clicks on it
     */
    protected boolean isClickListener() {
        // A component counts as clickable when it has an onClick target or at least one listener.
        return onClick != null || (listeners != null && listeners.size() > 0);
    }

    /**
     * This function produces hidden HTML input with given name and value
     * 
     * @param argOutput
     *            sink to write to
     * @param argName
     *            name attribute
     * @param argValue
     *            value attribute
     */
    protected static void writeHiddenInput(PrintWriter argOutput,
            String argName, String argValue) {
        argOutput.print("<input type='hidden'"); //$NON-NLS-1$
        // A null name or value writes no attribute at all.
        writeAttribute(argOutput, "name", argName); //$NON-NLS-1$
        writeAttribute(argOutput, "value", argValue); //$NON-NLS-1$
        argOutput.print('>');
    }

    /**
     * Finds component by id - looking through all childs - childs childs, etc
     * (in case if child is in 'id space'). <b>NOTE:</b> For performance reasons
     * it makes sense to use this function only for root component, because if
     * *this* is not root component then search is realized through entire tree
     * but only in appropriate part of the tree (component and its
     * childs/childs)
     * 
     * @param argId
     *            id to search for
     * @return found component (throws WException if not found)
     */
    public WComponent findComponent(String argId) {
        WComponent found = findComponentImpl(argId);

        if (found == null) {
            throw new WException("Unable to find component [" + argId + "]");//$NON-NLS-1$ //$NON-NLS-2$
        }

        return found;
    }

    /**
     * Implementation for the 'findComponent()'
     * 
     * @param argId
     *            argId
     * @return WComponent
     */
    public WComponent findComponentImpl(String argId) {
        if (argId == null) {
            throw new WException("Looking to find 'null' component. You have probably misspelled attribute name - should be case sensitive."); //$NON-NLS-1$
        }

        // Starting at depth 2 lets a root that opens its own idspace still search its own
        // children.
        return findComponentImpl(argId, newIdspace ? 2 : 1);
    }

    WComponent findComponentImpl(String argId, int argIdspaceDepth) {

        // A component's own id is checked before the depth test, so a nested idspace component can
        // be found by id, but its children cannot.
        if (argId.equals(getId())) {
            return this;
        }

        if (newIdspace) {
            // Example: a root without newIdspace passes depth 1. A child with newIdspace drops it
            // to 0, so only that child's own id is compared and its subtree is skipped.
            argIdspaceDepth--;
        }

        if (argIdspaceDepth == 0) {
            return null;
        }

        // The search is depth-first, so the first match in child order wins when ids repeat.
        for (int i = 0; i < childs.size(); i++) {
            WComponent child = (WComponent) childs.get(i);

            WComponent result = child.findComponentImpl(argId, argIdspaceDepth);

            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * Erases all child components
     */
    public void removeAllChilds() {
        // The removed children keep their parent reference.
        childs.clear();
    }

    /**
     * Array of WListener objects that are interested to get events from the
     * component
     */
    private List listeners;

    /**
     * @return list of listeners objects - may be null
     */
    public List getListeners() {
        return listeners;
    }

    /**
     * @param argListeners
     *            new value to set for the listeners list
     */
    public void setListeners(List argListeners) {
        listeners = argListeners;
    }

    /**
     * Add new event receiver
     * 
     * @param argListener
     */
    public void addListener(WListener argListener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }

        // Duplicates are detected with equals(), so a listener is registered at most once.
        if (listeners.indexOf(argListener) >= 0) {
            return;
        }

        logger.debug("Object [" + argListener + "] has subsribed to events from [" + this + "]");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$

        listeners.add(argListener);
    }

    /**
     * Place events to the queue according to the current component components
     * 
     * @param argContext
     * @param argEventName
     */
    protected void generateEvents(RequestProcessingContext argContext,
            String argEventName) {
        // The onClick event is queued before the listener events. Listener events follow in
        // registration order.
        if (getOnClick() != null) {

            argContext.addEvent(new WEvent(this, getOnClick(), argEventName));
        }

        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                WListener wListener = (WListener) listeners.get(i);

                logger.debug("Creating Event '" + argEventName + "' from [" + this + "] to [" + wListener + "]");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$//$NON-NLS-5$

                argContext.addEvent(new WEvent(this, wListener, argEventName));
            }
        }
    }

    /**
     * Place events to the queue according to the current component components.
     * Allows to deliver event at once.
     * 
     * @param argContext
     * @param argEventName
     * @param argImmediateDelivery
     */
    protected void generateEvents(RequestProcessingContext argContext,
            String argEventName, boolean argImmediateDelivery) {
        if (getOnClick() != null) {

            // The onClick event is always queued, even when immediate delivery is requested. Only
            // listener events are delivered at once.
            argContext.addEvent(new WEvent(this, getOnClick(), argEventName));
        }

        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                WListener wListener = (WListener) listeners.get(i);

                logger.debug("Creating Event '" + argEventName + "' from [" + this + "] to [" + wListener + "]");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$//$NON-NLS-5$

                WEvent event = new WEvent(this, wListener, argEventName);

                if (argImmediateDelivery) {
                    // Each listener is delivered in turn before the next event is created, so a
                    // listener runs before any later listener sees the event.
                    argContext.deliverEvent(event);
                } else {
                    argContext.addEvent(event);
                }
            }
        }
    }

    /**
     * @return getter
     */
    public WComponent getParent() {
        return parent;
    }

    /**
     * @param argParent
     *            setter
     */
    public void setParent(WComponent argParent) {
        this.parent = argParent;
    }

    /**
     * @return "isValid"
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Marks component as valid.
     */
    public void validate() {
        valid = true;
    }

    /**
     * Marks component as invalid and transfers invalid status to parent
     */
    public void invalidate() {
        // An already invalid component stops here, so a parent is notified only on a
        // valid-to-invalid change.
        if (!valid) {
            return;
        }

        this.valid = false;

        // A WWindow never passes invalidation further up, so invalidation stays inside one window.
        if (parent != null && (!(this instanceof WWindow))) {
            parent.invalidate();
        }
    }

    /**
     * @return summary info for the component
     */
    public String toString() {
        String path = getClass().getName();

        String name = path.substring(path.lastIndexOf('.') + 1);

        // Example: "WDateBox[44/start] visible,editable,invalid". A null id prints as "null".
        return name + "[" + systemId + "/" + id//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
                + "] " //$NON-NLS-1$
                + (visible ? "visible" : "hidden") + "," + (editable ? "editable" : "readonly") + "," + (valid ? "valid" : "invalid");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$
    }

    /**
     * Name of the target frame or window to which application assigns response
     * URL
     */
    private String targetName;

    /**
     * @return "targetName"
     */
    public String getTargetName() {
        return targetName;
    }

    /**
     * @param argTargetName
     *            "targetName"
     */
    public void setTargetName(String argTargetName) {
        this.targetName = argTargetName;
    }

    /**
     * Renders target name
     * 
     * @return javascript expression string (null - default target)
     */
    String renderTargetParameter() {
        // The result is a script expression, not plain text. A null or empty name gives the
        // literal null.
        if (targetName == null || targetName.length() == 0) {
            return "null"; //$NON-NLS-1$
        }

        // The name "hidden" is mapped to the frame 'xframe'. Any other name is quoted as given.
        if ("hidden".equals(targetName)) {
            return "'xframe'"; //$NON-NLS-1$ 
        }

        return "'" + targetName + "'"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @param argValue
     * @return true if argValue is "null" or "" (empty string)
     */
    public static boolean isNullOrEmpty(String argValue) {
        return (argValue == null || argValue.length() == 0);
    }

    /**
     * @return "window" (if it exists in the chain between component and root)
     */
    public WWindow getWindow() {
        // Returns the nearest WWindow, starting with this component itself, or null when no
        // ancestor is one.
        if (this instanceof WWindow) {
            return (WWindow) this;
        }

        if (parent == null) {
            return null;
        }

        return parent.getWindow();
    }

    /**
     * @return number of listener objects (not NULL value)
     */
    public int getListenerCount() {
        if (listeners == null) {
            return 0;
        }

        return listeners.size();
    }

    /**
     * Content of this string is displayed to the user if input element get's
     * focus
     */
    private String help;

    /**
     * @return "help" - see field description
     */
    public String getHelp() {
        return help;
    }

    /**
     * See description of the filed "help"
     * 
     * @param argHelp
     *            New value to be set for the field
     */
    public void setHelp(String argHelp) {
        help = argHelp;
    }

    /**
     * Writes onFocus attribute that shows the help text
     * 
     * @param argOutput
     *            sink to write to
     */
    public void writeHelpAttributes(PrintWriter argOutput) {
        if (!isNullOrEmpty(help)) {
            writeAttribute(argOutput, "onFocus", "WHelpBox_show('" //$NON-NLS-1$ //$NON-NLS-2$
                    + HtmlHelper.encodeJavaScript(help) + "')");//$NON-NLS-1$
        }
    }

    /**
     * Writes background color attribute for the element
     * 
     * @param argOutput
     *            sink to write to
     */
    public void writeBgColorAttribute(PrintWriter argOutput) {
        String color = findBgColor();

        // When no color is found on this component or any ancestor, "white" is written.
        writeAttribute(argOutput, "bgcolor", color == null ? "white" : color);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * @return background color if can find or null
     */
    private String findBgColor() {
        // The color is inherited from the nearest ancestor that has one set.
        if (bgColor != null) {
            return bgColor;
        }

        if (parent != null) {
            return parent.findBgColor();
        }

        return null;
    }

    /**
     * Background color for this component (and nested non root elements)
     */
    private String bgColor;

    /**
     * @return "bgColor"
     */
    public String getBgColor() {
        return bgColor;
    }

    /**
     * @param argBgColor
     *            "bgColor"
     */
    public void setBgColor(String argBgColor) {
        this.bgColor = argBgColor;
    }

    /**
     * If value of "newIdspace" is "true" - component id is searched only in
     * that component childs.<br>
     * Default is "false". For some components it makes sense to activate "new
     * idspace" by default.
     */
    private boolean newIdspace;

    /**
     * @return "newIdspace"
     */
    public boolean isNewIdspace() {
        return newIdspace;
    }

    /**
     * @param argNewIdspace
     *            "newIdspace"
     */
    public void setNewIdspace(boolean argNewIdspace) {
        this.newIdspace = argNewIdspace;
    }

    /**
     * Flag that controls nullable value check
     */
    private boolean required;

    /**
     * @return the required
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * @param argRequired
     *            the required to set
     */
    public void setRequired(boolean argRequired) {
        this.required = argRequired;
    }

    /**
     * Writes required icon to HTML output
     * 
     * @param argOutput
     *            sink to write to
     */
    protected void writeRequiredIcon(PrintWriter argOutput) {
        argOutput.print("<span class='WRequired'>*</span>");//$NON-NLS-1$
    }

    /**
     * @return text that can be included in the "action=" parameter so request
     *         will be delivered to the proper window (to the component target
     *         name)
     */
    public String getRequestTargetUri() {
        // Argument name for the renderer

        return "?" + REQUEST_TARGET_PARAM_NAME + "=" + systemId;//$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns name for the child window
     * 
     * @return name for the child window to be generated for hyperlinks
     */
    public String getWindowName() {
        return "" + systemId; //$NON-NLS-1$
    }

    /**
     * @return "systemId"
     */
    public long getSystemId() {
        return systemId;
    }

    /**
     * Finds component by id - going through all childs.<br>
     * When implementing fast "find component" method - take into account that
     * SystemId's are sequential so can map layers based on operations and have
     * mapped arrays to speed up search.<br>
     * <b>NOTE:</b> For performance reasons it makes sense to use this function
     * only for root component, because if *this* is not a root component then
     * search is realized through entire tree but only in appropriate part of
     * the tree (component and it's childs)
     * 
     * @param argId
     *            id to search for
     * @return found component or NULL
     */
    WComponent findComponentBySystemId(long argId) {
        // This search ignores idspaces and walks the whole subtree depth-first.
        if (systemId == argId) {
            return this;
        }

        for (int i = 0; i < childs.size(); i++) {
            WComponent child = (WComponent) childs.get(i);

            WComponent result = child.findComponentBySystemId(argId);

            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * Performs a tree search thru list of WComponents for the argument id
     * 
     * @param argComponents
     *            components to look thru
     * @param argId
     *            id to look for
     * @return "WComponent" or null
     */
    static WComponent findComponentBySystemIdInList(List argComponents,
            long argId) {
        // Lists are searched in order, and the first subtree containing the id wins.
        for (int i = 0; i < argComponents.size(); i++) {
            WComponent component = (WComponent) argComponents.get(i);

            WComponent result = component.findComponentBySystemId(argId);

            if (result != null) {
                return result;
            }
        }

        return null;
    }

    private static Logger logger = Logger.getLogger(WComponent.class);

    /**
     * See description for the {@link #setClassName(String) setClassName method}
     */
    private String className;

    /**
     * @param argDepth
     *            depth for components tree to be written (0 - current
     *            component, 1 - only main childs, ...)
     */
    public void logTree(int argDepth) {
        String prefix = ""; //$NON-NLS-1$
        // Example: depth 2 gives the prefix "|  |  ". Each child is logged one level deeper.
        for (int i = 0; i < argDepth; i++) {
            prefix += "|  ";  //$NON-NLS-1$
        }

        logger.debug(prefix + toString());

        for (int i = 0; i < childs.size(); i++) {
            WComponent child = (WComponent) childs.get(i);

            child.logTree(argDepth + 1);
        }
    }

    /**
     * Allows to control component by EditableEnable events (list boxes, groups,
     * forms)
     * 
     * @param argEnable
     */
    public void enableEventGeneration(boolean argEnable) {
        // Enabling or disabling event generation only toggles the editable flag, which can
        // invalidate the component.
        setEditable(argEnable);
    }

    /**
     * See description of the {@link #setClassName(String) setClassName method}
     * 
     * @return "className"
     */
    public String getClassName() {
        return className;
    }

    /**
     * Renderers can support class attribute that allows to use font definitions
     * only for the class exported - not for the entire HTML page (error
     * messages, etc)<br>
     * Class name is used as prefix for the attributes that it passes to the
     * renderer when calling "writeClassAttribute"<br>
     * 
     * @param argClassName
     */
    public void setClassName(String argClassName) {
        this.className = argClassName;
    }

    /**
     * Writes propery class tag to the output stream
     * 
     * @param argOutput
     *            destination stream
     * @param argClassSuffix
     *            name for the suffix like "error", "notSelected", etc
     */
    public void writeClassAttribute(PrintWriter argOutput,
            String argClassSuffix) {
        if (className != null) {
            // Example: class "form" with suffix "error" writes class='form_error'. Nothing is
            // written when no class name is set.
            writeAttribute(argOutput, "class", className + "_" + argClassSuffix);//$NON-NLS-1$//$NON-NLS-2$
        }
    }

}

package avk.webcomponents4;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Represent one event (identifier-name, source component, target); Two
 * interfaces support delivery and filtering of the events.<br>
 * <br>
 * <b>NOTE:</b> event is not an "object" - it does not participates anywhere
 * except in the hierarchical control events logic.
 */
public class WEvent {

    /**
     * Component that created the event.
     */
    private WComponent source;

    /**
     * Target to whom the event should be delivered. Target can be:<br>
     * <b>1</b> <i>(String)</i> - method name of the WApplication to be called
     * or <br>
     * <b>2</b> <i>(WListener)</i> - WListener interface implementation.
     */
    private Object target;

    /**
     * Identifier for the event. See class description for more details.
     */
    private String name;

    /**
     * Creates event that can be delivered to the target.
     * 
     * @param argSource
     *            see 'source'
     * @param argTarget
     *            see 'target'
     * @param argName
     *            see 'name'
     */
    public WEvent(WComponent argSource, Object argTarget, String argName) {
        source = argSource;
        target = argTarget;
        name = argName;
    }

    /**
     * @return event name is used to filter actions.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets event name
     * 
     * @param argName
     *            new value to set for the event name
     */
    public void setName(String argName) {
        this.name = argName;
    }

    /**
     * @return target method name or listener to send event to
     */
    public Object getTarget() {
        return target;
    }

    /**
     * See description in class
     * 
     * @param argTarget
     *            target
     */
    public void setTarget(Object argTarget) {
        this.target = argTarget;
    }

    /**
     * @return source component reference
     */
    public WComponent getSource() {
        return source;
    }

    /**
     * Check that method param matches defined here. Null event name matches
     * any name
     * 
     * @param argSource
     * @param argEventName
     * @return match?
     */
    public boolean match(EventSource argSource, String argEventName) {
        // The source is compared by identity, not equals(). A null event name matches every event
        // from that source.
        return (source == argSource)
                && (argEventName == null || argEventName.equals(name));

    }

    /**
     * Sets the source for the event
     * 
     * @param argSource
     */
    public void setSource(WComponent argSource) {
        this.source = argSource;
    }

    /**
     * Logging facility
     */
    private static Logger logger = Logger.getLogger("EventManagement"); //$NON-NLS-1$

    /**
     * Delivers event to the target by calling according method or
     * WListener.handleEvent(...)
     * 
     * @param argContext
     *            context to deliver
     */
    public void deliver(RequestProcessingContext argContext) {
        // A null target is reported by event name, since there is no target to show.
        if (target == null) {
            throw new WException("Handler for event [" + name //$NON-NLS-1$
                    + "] has not been defined");//$NON-NLS-1$
        }

        // A String target names a method on the application, and a WListener target is called
        // directly. Anything else is rejected.
        if (target instanceof String) {
            String method = (String) target;

            callEventMethod(argContext, method);
        } else if (target instanceof WListener) {
            WListener listener = (WListener) target;

            listener.handleEvent(argContext, this);
        } else {
            throw new WException("Unknown event delivery target: " + target);//$NON-NLS-1$
        }
    }

    /**
     * Parameter list for the event handler methods (RequestProcessingContext,
     * WEvent)
     */
    private final static Class[] EVENT_HANDLER_PARAMTERS = {
            RequestProcessingContext.class, WEvent.class };

    /**
     * Calls event handler method
     * 
     * @param argContext
     *            context received from the event source
     * @param argMethodName
     *            method that has parameters {RequestProcessingContext.class,
     *            WEvent.class}
     */
    private void callEventMethod(RequestProcessingContext argContext,
            String argMethodName) {
        try {
            WApplication application = argContext.getApplication();

            Class appClass = application.getClass();

            // getMethod finds only public methods, inherited ones included, whose parameters are
            // exactly (RequestProcessingContext, WEvent).
            Method method = appClass.getMethod(argMethodName,
                    EVENT_HANDLER_PARAMTERS);

            Object[] arguments = new Object[EVENT_HANDLER_PARAMTERS.length];

            arguments[0] = argContext;
            arguments[1] = this;

            method.invoke(application, arguments);
        } catch (NoSuchMethodException e) {
            throw new WException("Unable to find method [" + argMethodName + //$NON-NLS-1$
                            "] with proper signature (WApplication,WEvent) to deliver the event", e);//$NON-NLS-1$
        } catch (IllegalAccessException e) {
            throw new WException(
                    "Unable to invoke method [" + argMethodName + //$NON-NLS-1$
                            "]. Illegal access.", e);//$NON-NLS-1$
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps whatever the handler threw, so the handler's own
            // failure is inside it.
            throw new WException("Unable to complete method [" + //$NON-NLS-1$
                            argMethodName + "]. Exception occured.", e);//$NON-NLS-1$
        }
    }

}

package avk.webcomponents4;

/**
 * Listener interface for component events
 * @see WEvent
 * @see WComponent
 */
public interface WListener {
	
	/**
	 * Event handler which handles events fired by different source components
	 */
	public void handleEvent(RequestProcessingContext argContext, WEvent argEvt);
}

package avk.webcomponents4;

/**
 * Implemented by components that accept WListener objects. ValueSelector extends this interface.
 */
public interface EventSource {

  /**
   * Adds new listener to the listener list.
   * 
   * @param argListener
   *          listener
   */
  public void addListener(WListener argListener);

  /**
   * Enables/disables generation of the events that this source is capable 
   * @param argEnable true to enable
   */
  public void enableEventGeneration(boolean argEnable);
}

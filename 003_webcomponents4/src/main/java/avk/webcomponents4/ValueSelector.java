package avk.webcomponents4;

import java.util.List;

/**
 * Base for list components. As an EventSource it accepts WListener objects.
 */
public interface ValueSelector extends EventSource {

  /**
   * Used to obtain the list of preinitialized values for this list.
   * 
   * @return list of values
   */
  public List getValues();

  /**
   * Used to set the list of preinitialized values for this list.
   * 
   * @param argValues list of values
   * 
   */
  public void setValues(List argValues);

}

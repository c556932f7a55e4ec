package avk.webcomponents4;

import java.util.List;

/**
 * A selector that may hold several selected values at once, passed in and out as a List.
 */
public interface MultipleValueSelector extends ValueSelector {


  /**
   * Used to set the list of values to show in the list and which of the
   * list items to highlite in the displayed list.
   * 
   * @param argSelectedValues list of values to select
   */
  public void setSelectedValues(List argSelectedValues);
  
  /**
   * Used to obtain the list of values selected within the list.
   * @return list of values currently selected by the user
   */
  public List getSelectedValues();
 
}

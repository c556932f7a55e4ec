package avk.webcomponents4;

/**
 * A selector with one selected value. The selection can be set either by the value itself or by
 * its zero-based index in the list from getValues.
 */
public interface SingleValueSelector extends ValueSelector {

  /**
   * Used to set the list of values to show in the list and which of the
   * list items to highlite in the displayed list.
   * 
   * @param argSelectedValue value to select
   */
  public void setSelectedValue(Object argSelectedValue);
  
  /**
   * Used to obtain the value selected by the user in the list. 
   * @return the user selected value in the list
   */
  public Object getSelectedValue();
 
  /**
   * Used to get the index of the value in the list that is being currently selected.
   * Indexing starts from zero.
   * 
   * @return value index
   */
  public int getSelectedIndex();
  
  /**
   * Used to set the index of the value in the list to select.
   * Indexing starts from zero.
   * 
   * @param argSelectedIndex value index
   */
  public void setSelectedIndex(int argSelectedIndex);

}

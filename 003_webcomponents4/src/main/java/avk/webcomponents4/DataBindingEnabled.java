package avk.webcomponents4;

/**
 * Implemented by the UI elements that can receive or provide data using the
 * framework support for automatic enumeration using data binding facility.
 * 
 */
public interface DataBindingEnabled {

  /**
   * Null or empty means unbound, and BindingHelper then scans the component's children instead.
   */
  public String getDataBinding();

  public void setDataBinding(String argDataBinding);
}

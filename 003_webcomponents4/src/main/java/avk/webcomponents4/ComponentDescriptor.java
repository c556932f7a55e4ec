package avk.webcomponents4;

/**
 * Simple descriptor for the available components. Used as a part of module
 * definition.
 * 
 */
public class ComponentDescriptor {
  /*
   * Public access
   */
  /**
   * Used to get  full class name associated with the component descriptor.
   * @return component class name
   */
  public String getClassName() {
    // Returns the value last set, or null if none. Nothing here checks that the class exists.
    return className;
  }

  /**
   * Used to set full class name associated with the component descriptor.
   * @param argClassName component class name
   */
  public void setClassName(String argClassName) {
    className = argClassName;
  }

  /**
   * Used to obtain the displayed name of a component.
   * @return name of a component
   */
  public String getDisplayName() {
    // Null until set. It is not derived from the class name.
    return displayName;
  }

  /**
   * Used to set the displayed name of a component.
   * @param argDisplayName name of a component
   */
  public void setDisplayName(String argDisplayName) {
    displayName = argDisplayName;
  }

  /**
   * The class name which information is contained in this descriptor
   */
  private String className;
  /**
   * The display name of a component
   */
  private String displayName;
}

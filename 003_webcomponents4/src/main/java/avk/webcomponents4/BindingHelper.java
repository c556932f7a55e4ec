package avk.webcomponents4;

import avk.util.ReflectionHelper;

/**
 * Provides transfer of application values between the UI elements and the
 * fields of data objects using the framework support for component data
 * binding.
 * 
 */
public final class BindingHelper {

  /**
   * Non-instantiatable
   */
  private BindingHelper() {
  }

  /**
   * Utility function that performs transfer of data from the data object onto
   * the UI components bound to its fields.
   * 
   * @param argUi
   *          container component
   * @param argData
   *          source data object
   */
  public static void dataToUi(WComponent argUi, Object argData) {
    // The root's own idspace uses up one level, so a start of 2 for such a root still scans its
    // children; any other root starts at 1. Either way, a nested component that opens its own
    // idspace is checked for a binding, but its children are not scanned.
    traverse(argUi, argUi, argData, argUi.isNewIdspace() ? 2 : 1, ACTION_DATA_TO_UI);
  }

  /**
   * Utility function that performs transfer of data from UI representation to
   * the fields of the data object the UI controls are bound to.
   * 
   * @param argUi
   *          container that should be scanned, typically a form
   * @param argData
   *          data object to populate
   */
  public static void uiToData(WComponent argUi, Object argData) {
    traverse(argUi, argUi, argData, argUi.isNewIdspace() ? 2 : 1, ACTION_UI_TO_DATA);
  }

  /**
   * Utility function that performs the analysis of user interface hierarchy
   * traversal and performs actual UI update based on the specified operation
   * code.
   * 
   * @param argRootUi
   *          the root component from which the traversal started
   * @param argUi
   *          current interface component under investigation
   * @param argData
   *          data being transferred
   * @param argIdspaceDepth
   *          the depth level within the hierarchy at which the
   *          traversal should not continue any deeper; 1 means that
   *          traversal should remain at the first level, and never
   *          go into to a component with isNewIdspace() == true
   * @param argActionType
   *          operation code
   */
  private static void traverse(WComponent argRootUi, WComponent argUi, Object argData, int argIdspaceDepth,
      int argActionType) {

    // The root is never bound itself, even when it has a binding, so a bound container can still
    // be scanned.
    if (argRootUi != argUi && argUi instanceof DataBindingEnabled) {
      // Handle the binding
      DataBindingEnabled binded = (DataBindingEnabled) argUi;
      String binding = binded.getDataBinding();
      if (binding != null && binding.length() > 0) {
        processBinding(argUi, argData, binded, argActionType);
        // A bound component is handled as a leaf, and its children are not visited.
        return;
      }
    }

    // No binding ==> Scan the children, if allowed
    if (argUi.isNewIdspace()) argIdspaceDepth--;
    // The depth is a parameter copy, so the decrement only limits this subtree, not its siblings.
    if (argIdspaceDepth == 0) return;
    for (int i = 0; i < argUi.getChildCount(); i++) {
      WComponent child = argUi.getChild(i);
      traverse(argRootUi, child, argData, argIdspaceDepth, argActionType);
    }
  }

  /**
   * Executes actual update of component UI or data, depending on the
   * specified operation code.
   * 
   * @param argUi
   *          UI bound to the data field
   * @param argData
   *          data object itself
   * @param argBindingEnabled
   *          the data-bindable object, provider of the name of the field to be
   *          updated
   * @param argActionType
   *          operation code
   */
  private static void processBinding(WComponent argUi, Object argData,
      DataBindingEnabled argBindingEnabled, int argActionType) {

    // Get the field name
    String fieldName = argBindingEnabled.getDataBinding();

    // Process
    if (ACTION_DATA_TO_UI == argActionType) {
      // Get field value
      Object value = ReflectionHelper.getFieldValue(argData, fieldName);

      // Transfer to UI
      argUi.setValue(value);

    } else if (ACTION_UI_TO_DATA == argActionType) {
      // Get value from UI
      Object value = argUi.getValue();

      // Transfer to data
      ReflectionHelper.setFieldValue(argData, fieldName, value);
      
    } else if (ACTION_SET_EDITABLE == argActionType) {
      // Get the editable flag
      Boolean editable = (Boolean) argData;

      // Transfer to UI
      argUi.setEditable(editable.booleanValue());
    }
  }

  /**
   * Traverses the hierarchy and makes components editable or read-only
   * according to the setting of the argument. Note that the context of
   * traversal is defined within the framework of a single idspace and thus the
   * traversal is not getting deep into nested idspaces.
   * 
   * @param argUi
   *          container on which the change should be called
   * @param argEditable
   *          whether the components should be editable
   */
  public static void setEditable(WComponent argUi, boolean argEditable) {
    // The flag travels as the data argument and is cast back to Boolean in processBinding. Only
    // components with a non-empty data binding are changed.
    traverse(argUi, argUi, new Boolean(argEditable), argUi.isNewIdspace() ? 2 : 1,
        ACTION_SET_EDITABLE);
  }

  /**
   * The operation code to transfer data from an object onto the UI
   */
  private static final int ACTION_DATA_TO_UI = 1;

  /**
   * The operation code to transfer data from an UI onto an object
   */
  private static final int ACTION_UI_TO_DATA = 2;

  /**
   * The operation code to make UI elements editable or read-only
   */
  private static final int ACTION_SET_EDITABLE = 3;
}

package avk.webcomponents4;

import avk.util.ReflectionHelper;

import java.util.StringTokenizer;

/**
 * Provides the values of entity properties in a generic way. Uses Java
 * reflection to obtain values of the properties from objects.
 * 
 */
public class FieldValueProvider {

  /**
   * Singleton instance
   */
  private final static FieldValueProvider defaultInstance = new FieldValueProvider();

  /**
   * Hidden constructor
   */
  protected FieldValueProvider() {
  }

  /**
   * Used to obtain the instance to be used in the cases when a specific value
   * provider has not been explicitly set.
   * 
   * @return instance of value provider
   */
  public static FieldValueProvider getDefaultInstance() {
    return defaultInstance;
  }

  /**
   * Static convenience call used to implicitly substitute null value with a
   * reference to a default FieldValueProvider instance.
   * 
   * @param argValueProvider
   *          value provider
   * @param argObject
   *          object to get the property value from
   * @param argField
   *          identifier of the data field to get the value of
   * @return value as a string
   */
  public static String getValue(FieldValueProvider argValueProvider, Object argObject, String argField) {
    FieldValueProvider valueProvider = argValueProvider;
    // A null provider falls back to the shared default instance.
    if (valueProvider == null) valueProvider = getDefaultInstance();
    // The call is virtual, so a subclass that overrides getValue is used here.
    return valueProvider.getValue(argObject, argField);
  }

  /**
   * Gets the value of a property from an argObject. The default implementation
   * uses reflection to extract the property value. May be overriden in
   * derivative classes.
   * 
   * @param argObject
   *          object to get the property value from
   * @param argField
   *          identifier of the data field to get the value of
   * @return value as a string
   */
  public String getValue(Object argObject, String argField) {
    return getReflectedText(argObject, argField);
  }

  /**
   * Gets the value of a property from an argObject using Java language
   * reflection.
   * 
   * @param argObject
   *          object to get the property value from
   * @param argField
   *          identifier of the data field to get the value of
   * @return value as a string
   * @throws WException
   *           when errors occur
   */
  public String getReflectedText(Object argObject, String argField) {
    // If this is a direct literal value, return it right away
    if (argField.startsWith("'") || argField.startsWith("\"")) {
      // A field starting with a quote is a literal: the first and last characters are dropped, so
      // "'N/A'" gives "N/A". The closing character is not checked, and the literal needs at least
      // two characters.
      return argField.substring(1, argField.length() - 1);
    }

    // Ok, this is the name of a property
    Object result = argObject;
    // A dotted path such as "address.city" reads address, then city from that value. The dot must
    // not be first: ".city" is looked up as one name.
    if (argField.indexOf('.') > 0) {
      // Traverse the property references to get the desired result
      StringTokenizer st = new StringTokenizer(argField, ".");
      // Stops at the first null along the path and returns null instead of reading the next name
      // from it.
      while (st.hasMoreTokens() && result != null) {
        String fieldName = st.nextToken();
        result = getReflectedObject(result, fieldName);
      }
    } else {
      result = getReflectedObject(result, argField);
    }

    // Return the textual result
    return result == null ? null : result.toString();
  }

  /**
   * Reflects on the argObject to get the value for a named property.
   * 
   * @param argObject
   *          argObject to get the value from
   * @param argField
   *          field name
   * @return value as argObject
   */
  private Object getReflectedObject(Object argObject, String argField) {
    return (argField == null) ? "" : ReflectionHelper.getFieldValue(argObject, argField);
  }

}

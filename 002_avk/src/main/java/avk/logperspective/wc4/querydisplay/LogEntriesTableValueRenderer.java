/*
 * Supplies grid cell text for log query results. The "text" field goes through LogEntry's HTML
 * encoding with the current filter, and all other fields go to the base provider.
 */
package avk.logperspective.wc4.querydisplay;

import avk.logprocessor.LogEntry;
import avk.webcomponents4.FieldValueProvider;

public class LogEntriesTableValueRenderer extends FieldValueProvider {

  private String currentFilter;
  
  public String getCurrentFilter() {
    return currentFilter;
  }

  public void setCurrentFilter(String argCurrentFilter) {
    currentFilter = argCurrentFilter;
  }

  public String getValue(Object argObject, String argField) {
    if ("text".equals(argField)) {
      return ((LogEntry) argObject).getHtmlEncodedText(this.currentFilter);
    }
    return super.getValue(argObject, argField);
  }
}

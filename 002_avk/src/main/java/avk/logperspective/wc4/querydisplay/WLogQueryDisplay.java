/*
 * Paged log query view: the user picks sources, a start time, a filter and a row count, and
 * executeQuery runs a LogQuery and shows the entries in a grid. setup must supply the processor
 * and sources before a query runs; initialize registers this object on the grid, page bar and
 * query button. currentPageIndex and queryResults are shared between executeQuery and handleEvent.
 * The page bar gains one page at a time as the user moves forward, and a row click re-queries from
 * that entry's timestamp.
 */
package avk.logperspective.wc4.querydisplay;

import avk.logperspective.wc4.LogPerspective;
import avk.logperspective.wc4.LogPerspectiveApp;
import avk.logprocessor.LogEntry;
import avk.logprocessor.LogProcessor;
import avk.logprocessor.LogQuery;
import avk.logprocessor.LogSource;
import avk.util.ApplicationException;
import avk.util.HtmlHelper;
import avk.util.Util;
import avk.webcomponents4.ApplicationDescriptor;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.WButton;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.WEvent;
import avk.webcomponents4.WException;
import avk.webcomponents4.WGrid;
import avk.webcomponents4.WGridColumn;
import avk.webcomponents4.WHtml;
import avk.webcomponents4.WListener;
import avk.webcomponents4.WPageBar;
import avk.webcomponents4.WProgress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WLogQueryDisplay extends WComponent implements WListener {

  private WComponent ui;
  private List logSources;
  private LogProcessor logProcessor;
 
  private WGrid logQueryEntriesTable;
  private WGrid logSourcesTable;
  private WPageBar pageBar;
  private WButton queryButton;
  private List queryResults;
  private int currentPageIndex;
  private WProgress logQueryProgress;
  /**
   * The same renderer instance is installed in the grid, and executeQuery updates its filter after
   * each query.
   */
  private LogEntriesTableValueRenderer tableValueRender = new LogEntriesTableValueRenderer();
  
  public void initialize(ApplicationDescriptor argAppDescriptor, WComponent argRootComponent) {
    super.initialize(argAppDescriptor, argRootComponent);
    setNewIdspace(true);
    ui = argAppDescriptor.loadComponent(WLogQueryDisplay.class, "ui.xml");
    this.addChild(ui);
    
    // The default start time is midnight on January 1 of the current year, and the default page
    // size is "100".
    Calendar initialDate = Calendar.getInstance();
    initialDate.set(Calendar.HOUR_OF_DAY, 0);
    initialDate.set(Calendar.MINUTE, 0);
    initialDate.set(Calendar.SECOND, 0);
    initialDate.set(Calendar.MILLISECOND, 0);
    initialDate.set(Calendar.MONTH, 0);
    initialDate.set(Calendar.DAY_OF_MONTH, 1);
    findComponent("logQuery.time").setValue(initialDate);
    findComponent("logQuery.rows").setValue("100");
    logQueryEntriesTable = (WGrid) findComponent("logQuery.logEntries");
    logQueryEntriesTable.setTableValueProvider(tableValueRender);
    logQueryEntriesTable.addListener(this);
    pageBar = (WPageBar) findComponent("logQuery.pageBar");    
    pageBar.addListener(this);    
    currentPageIndex = 0;
    queryButton = (WButton) findComponent("logQuery.queryButton");
    queryButton.addListener(this);
    logQueryProgress = (WProgress) findComponent("logQuery.progress");
    logSourcesTable = (WGrid) findComponent("logQuery.logList");
  }
  
  public void setup(LogProcessor argLogProcessor, List argAllLogSources) {
    this.setLogProcessor(argLogProcessor);
    this.setLogSources(argAllLogSources);

    logSourcesTable.setValue(argAllLogSources);
    List initiallySelectedLogs = new ArrayList();
    // The first source is preselected. An empty list leaves nothing selected, and a query then
    // only shows an alert.
    if (argAllLogSources.size() > 0) {
      LogSource logSource = (LogSource) argAllLogSources.get(0);
      initiallySelectedLogs.add(logSource);
    }
    logSourcesTable.setSelectedValues(initiallySelectedLogs);
  }

  public List getLogSources() {
    return logSources;
  }

  public void setLogSources(List argLogSources) {
    logSources = argLogSources;
  }

  public LogProcessor getLogProcessor() {
    return logProcessor;
  }

  public void setLogProcessor(LogProcessor argLogProcessor) {
    logProcessor = argLogProcessor;
  }

  public void executeQuery(RequestProcessingContext argContext, boolean argResetPageBar) {
    if (argResetPageBar) {
      // Only a new query starts over at page 0; moving through pages keeps the existing bar.
      currentPageIndex = 0;     
      pageBar.reset();
    }
    Calendar date = ((Calendar)findComponent("logQuery.time").getValue());
    String filter = findComponent("logQuery.filter").getStringValue();
    String rowsString = findComponent("logQuery.rows").getStringValue();
    // A null or empty value means 100 rows. Text that is not numeric makes Integer.parseInt throw
    // NumberFormatException.
    int rows = (rowsString == null || rowsString.length() == 0) ? 100 : Integer.parseInt(rowsString);
    
    List checkedSources = new ArrayList();    
    WGrid selectionTable = (WGrid)findComponent("logQuery.logList");
    checkedSources = selectionTable.getSelectedValues();
    // Both alert cases return before the progress bar is reset or any query runs.
    if (checkedSources.size() == 0) {
      argContext.showAlert("Please select at least one log to execute query");
      return;
    } else if (checkedSources.size() > 1 && !LogPerspective.getLogProcessor().getLicense().isMultiLogQueries()) { 
      argContext.showAlert(new StringBuffer().append("Your license does not allow querying multiple logs simultaneously.").append("\n").append("You can query only one log at a time.").toString());
      return;
    }
    logQueryProgress.reset(argContext);
    // one extra row is requested to find out whether there is a next page
    LogQuery query = new LogQuery(date, filter, checkedSources, rows + 1, logQueryProgress);
    // For example, with 100 rows on page index 2, the query starts at record 200 and asks for 101
    // rows.
    query.setStartRecord(currentPageIndex * rows);
    try {
      queryResults = query.execute();
      String messages = query.getUserMessages();
      if (WComponent.isNullOrEmpty(messages)) {
        findComponent("logQuery.warningsRow").setVisible(false);
      } else {
        String htmlMessages = HtmlHelper.encodeHtml(messages, true);
        // The messages are HTML-encoded first, then every line is prefixed with a bullet.
        htmlMessages = Util.prependLines(htmlMessages, "&bull;&nbsp;");
        findComponent("logQuery.warningsRow").setVisible(true);
        WHtml warningsDisplay = (WHtml) findComponent("logQuery.warnings");
        warningsDisplay.setHtml(htmlMessages);
      }

      // The extra row only signals a next page. For example, 101 results set hasMore, and the last
      // row is dropped so 100 are shown.
      boolean hasMore = queryResults.size() > rows;
      if (hasMore) {
        queryResults.remove(queryResults.size() -1);
      }
      logQueryEntriesTable.setValue(queryResults);
      boolean filteringEnabled = filter != null && filter.trim().length() > 0;
      WGridColumn firstColumn = (WGridColumn) logQueryEntriesTable.getChild(0);
      // The first column is clickable only with a non-blank filter. A row click re-queries from
      // that row's time with the filter cleared.
      firstColumn.setClickable(filteringEnabled);
      tableValueRender.setCurrentFilter(filter);
      // A page item is added only when the index is past the end of the bar. For example, with 2
      // items and index 2, "Page 3" is added, carrying the hasMore flag.
      if (currentPageIndex >= pageBar.getBarSize()) {
        pageBar.addItem("Page " + (currentPageIndex + 1), hasMore);
      }
      pageBar.setSelectedPageIndex(currentPageIndex);
    } catch (ApplicationException e) {
      // Whether the query succeeds or fails, the finally block completes the progress bar; an
      // ApplicationException is wrapped in a WException.
      throw new WException("Query execution error", e);
    } finally {
      logQueryProgress.complete(argContext);
    }
  }

  public void handleEvent(RequestProcessingContext argContext, WEvent argEvent) {
    if (argEvent.getSource() == logQueryEntriesTable) {
      int selectedRow = logQueryEntriesTable.getSelectedRow();
      // The grid was given queryResults itself, so the selected row index points into the same
      // list.
      LogEntry selectedEntry = (LogEntry) queryResults.get(selectedRow);
      Calendar selectedTimestamp = selectedEntry.getTimestamp();
      findComponent("logQuery.time").setValue(selectedTimestamp);
      findComponent("logQuery.filter").setValue("");
      executeQuery(argContext, true);
    } else if (argEvent.getSource() == pageBar) {
      // Choosing "more" targets the page after the last one: with 3 items the index becomes 3, and
      // executeQuery adds "Page 4".
      currentPageIndex = pageBar.isMoreSelected() ? pageBar.getBarSize() : pageBar.getSelectedPageIndex();
      executeQuery(argContext, false);
    } else if (argEvent.getSource() == queryButton) {
      LogPerspectiveApp.validateMaxLogFiles(argContext, false);
      executeQuery(argContext, true);
    }
  }
  
  /**
   * Empties the grid, the results and the page bar. currentPageIndex is left as it is until the
   * next executeQuery call with reset set to true puts it back to 0.
   */
  public void clear() {
    logQueryEntriesTable.setValues(new ArrayList());
    queryResults = new ArrayList();
    pageBar.reset();
  }
}

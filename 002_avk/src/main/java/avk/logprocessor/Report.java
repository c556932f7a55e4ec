/*
 * Builds a time-series report from log data and charts it. run collects the distinct log sources
 * of the visible data series, queries their entries, and turns every entry whose text matches a
 * series' pattern into a point value, adding each value to the series' previous one when the
 * series is cumulative. renderImage maps those point values onto JFreeChart time series and saves
 * a PNG, putting series whose largest raw value is at most 1 on a hidden second axis as bars. Both
 * methods read the same dataSeries list, and renderImage finds each point's chart series by the
 * series object it refers to.
 */
package avk.logprocessor;

import avk.util.ApplicationException;
import avk.util.ProgressReporter;
import avk.util.UserException;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class Report {
    private String name;
    /**
     * Raw list of ReportDataSeries. run matches each log entry against the series in this order,
     * and renderImage adds chart series in this order.
     */
    private List dataSeries;

    /**
     * Upper bound on the entries LogQuery is asked to return.
     */
    private static final int MAX_LOG_ENTRY_COUNT = 10000000;
    /**
     * Message of the UserException thrown when creating the chart throws anything.
     */
    private static final String X11_MESSAGE = "Error while trying to initialize graphic context for image rendering.\nOne of the possible reasons is running LogPerspective on the server\nwithout XWindows. Please see documentation for details and workarounds.";

    //***********************************************************************
    // CONSTRUCTORS
    //***********************************************************************
    public Report() {
        this(null);
    }

    public Report(String argName) {
        this.name = argName;
        dataSeries = new ArrayList();
    }

    //***********************************************************************
    // GETTERS/SETTERS
    //***********************************************************************
    public void addDataSeries(ReportDataSeries argSeries) {
        dataSeries.add(argSeries);
    }

    public List getDataSeries() {
        return dataSeries;
    }

    public void setDataSeries(List argDataSeries) {
        // The given list is held as is, not copied, so later changes to it are seen by run and
        // renderImage.
        dataSeries = argDataSeries;
    }

    public String getName() {
        return name;
    }

    public void setName(String argName) {
        name = argName;
    }

    //***********************************************************************
    // METHODS
    //***********************************************************************
    public List run(final Calendar argStartDate, final Calendar argEndDate, final ProgressReporter argProgressReporter) throws ApplicationException {
        // Prepare list of log sources to query (from dataSeries)
        List logSources = new ArrayList();
        // Only visible series add a source. indexOf compares with equals, so two series on one
        // source cause a single query of it; in the test, series 1 and 3 share logSource1.
        for (int i = 0; i < dataSeries.size(); i++) {
            ReportDataSeries series = (ReportDataSeries)dataSeries.get(i);
            if (series.isVisible()) {
                LogSource logSource = series.getOperationalLogSource();
                if (logSources.indexOf(logSource) < 0) {
                    logger.debug("Adding log source " + logSource.getName());
                    logSources.add(logSource);
                }
            }
        }

        // Execute log query
        LogQuery query = new LogQuery(argStartDate, "", logSources, MAX_LOG_ENTRY_COUNT, argProgressReporter);
        List queryResults = query.execute();

        List results = new ArrayList();
        // Process each LogEntry and apply this report's data series to it.
        ReportDataSeries.MatchingResult matchingResult = new ReportDataSeries.MatchingResult();
        argProgressReporter.reportProgress("Preparing query results...");
        for (int i = 0; i < queryResults.size(); i++) {
            LogEntry logEntry = (LogEntry)queryResults.get(i);

            // See if we have reached end time
            if (argEndDate != null && logEntry.getTimestamp().after(argEndDate)) {
                // The first entry later than the end date stops the loop, so entries after it in
                // the list are dropped too. An entry exactly at the end date is kept because
                // after() is strict. A null end date means no cut-off.
                break;
            }

            // Try to match current LogEntry against all report data series
            for (int j = 0; j < dataSeries.size(); j++) {
                // Visibility is not checked here, so a hidden series whose source was queried for
                // a visible one still yields point values; renderImage skips them.
                ReportDataSeries series = (ReportDataSeries)dataSeries.get(j);

                // We are interested in this log entry only if dataSeris' log source
                // matches log entry's one.
                if (logEntry.getSource() == series.getOperationalLogSource()) {
                    // matchingResult is reused for every call, and match overwrites it. The value
                    // is 1 when the pattern has no group, else group 1 parsed as an int.
                    boolean matched = series.match(logEntry.getText(), matchingResult);
                    if (matched) {
                        int matchedValue = matchingResult.matchedValue;
                        ReportPointValue pointValue = new ReportPointValue(logEntry.getTimestamp(), matchedValue, series);
                        if (series.isCumulative()) {
                            // Running total per series. With three matches of value 1 the stored
                            // values are 1, 2, 3; the chart addend and factor are applied only
                            // later, in getChartValue.
                            pointValue.setValue(matchedValue + getLastValue(results, series));
                        }
                        results.add(pointValue);
                    }
                }
            }
        }

        return results;
    }

    /**
     * Scans backwards for the newest point of the series and returns 0 if it has none, so the
     * first cumulative value equals the matched value. Each call is linear in the results so far.
     */
    private static int getLastValue(List argPointValueList, ReportDataSeries argDataSeries) {
        for (int i = argPointValueList.size() - 1; i >= 0; i--) {
            ReportPointValue pointValue = (ReportPointValue)argPointValueList.get(i);
            if (pointValue.getDataSeries() == argDataSeries) {
                return pointValue.getValue();
            }
        }

        return 0;
    }

    /**
     * Uses raw values, not chart values. A series with no points returns Integer.MIN_VALUE, which
     * places it among the tiny series.
     */
    private static int getMaxValue(List argPointValueList, ReportDataSeries argDataSeries) {
        int maxValue = Integer.MIN_VALUE;
        for (int i = argPointValueList.size() - 1; i >= 0; i--) {
            ReportPointValue pointValue = (ReportPointValue)argPointValueList.get(i);
            if (pointValue.getDataSeries() == argDataSeries) {
                int thisValue = pointValue.getValue();
                if (thisValue > maxValue) {
                    maxValue = thisValue;
                }
            }
        }

        return maxValue;
    }

    /**
     * Renders given ReportPointValues to a .png image at the given location.
     */
    public void renderImage(List argReportPointValues, String argFileName, int argWidth, int argHeight) throws IOException, UserException {
        TimeSeriesCollection timeSeriesCollection = new TimeSeriesCollection();

        Map chartTimeSeries = new HashMap();

        for (int j = 0; j < dataSeries.size(); j++) {
            ReportDataSeries series = (ReportDataSeries)dataSeries.get(j);

            if (series.isVisible()) {
                // Construct chart series name...
                String seriesTitle = series.getName();
                float factor = series.getChartMultiplicationFactor();
                int addition = series.getChartAdd();
                String extra = "";
                // Factor suffix only when positive and not 1, matching getChartValue, which
                // ignores factors of 0 or less. Factor 0.1 gives "Data Series 2 (*0.1)"; factor 1
                // with addend 4 gives "Data Series 3 (+4)".
                if (factor > 0 && factor != 1) {
                    extra = "*" + factor;
                }
                if (addition != 0) {
                    // Negative addends carry their own sign, e.g. "-3".
                    extra += (addition > 0 ? "+" + addition : "" + addition);
                }
                if (extra.length() > 0) {
                    seriesTitle = seriesTitle + " (" + extra + ")";
                }

                // Second resolution: entries within the same second share one period, and
                // addOrUpdate keeps the last value written for it.
                TimeSeries chartSeries = new TimeSeries(seriesTitle, Second.class);
                // Keyed by series object; no equals or hashCode override is shown in the series
                // classes, so lookup is by identity.
                chartTimeSeries.put(series, chartSeries);
                timeSeriesCollection.addSeries(chartSeries);
            }
        }

        // First fill in point values into TimeSeries
        for (int i = 0; i < argReportPointValues.size(); i++) {
            ReportPointValue reportPointValue = (ReportPointValue)argReportPointValues.get(i);
            Date timestamp = reportPointValue.getTime().getTime();
            TimeSeries chartSeries = (TimeSeries)chartTimeSeries.get(reportPointValue.getDataSeries());
            // Point values of hidden data series have no chart series
            if (chartSeries == null) {
                continue;
            }
            // For some reason we can have two PointValues with same timestamp
            // (in log file). Use addOrUpdate to prevent TimeSeries.add() from
            // throwing an exception.
            chartSeries.addOrUpdate(new Second(timestamp), reportPointValue.getChartValue());
        }

        // Now place TimeSeries into two TimeSeriesCollections...

        // First collection for ordinary, large-count data series
        TimeSeriesCollection regularTimeSeriesCollection = new TimeSeriesCollection();

        // Second collection for tiny data series (values no greater than 1)
        TimeSeriesCollection tinyTimeSeriesCollection = new TimeSeriesCollection();

        for (int j = 0; j < dataSeries.size(); j++) {
            ReportDataSeries series = (ReportDataSeries)dataSeries.get(j);

            if (series.isVisible()) {
                TimeSeries chartSeries = (TimeSeries)chartTimeSeries.get(series);
                int maxValue = getMaxValue(argReportPointValues, series);
                // A plain count series, where each match is 1 and values are not summed, falls
                // here and is drawn as bars; a cumulative count that reaches 2 goes to the regular
                // collection.
                if (maxValue <= 1) {
                    tinyTimeSeriesCollection.addSeries(chartSeries);
                } else {
                    regularTimeSeriesCollection.addSeries(chartSeries);
                }
            }
        }

        // If all were ones, need to reassign.
        if (regularTimeSeriesCollection.getSeriesCount() == 0) {
            // With no regular series, the tiny ones become the main dataset on the visible axis
            // with the default renderer, and the null tiny collection skips the second axis below.
            // With no visible series at all, the main dataset is empty.
            regularTimeSeriesCollection = tinyTimeSeriesCollection;
            tinyTimeSeriesCollection = null;
        }


        JFreeChart chart = null;
        try {
            logger.debug("os.name: " + System.getProperty("os.name"));
            logger.debug("java.version: " + System.getProperty("java.version"));
            // Any Throwable from chart creation, not just exceptions, is logged and rethrown as a
            // UserException with X11_MESSAGE; the OS and Java version are logged first.
            chart = ChartFactory.createTimeSeriesChart(getName(), null, null, regularTimeSeriesCollection, true, false, false);
        } catch (Throwable e) {
            logger.error(e);
            throw new UserException(X11_MESSAGE, e);
        }

        chart.setBorderVisible(false);
        chart.setBackgroundPaint(Color.white);

        XYPlot plot = (XYPlot)chart.getPlot();
        plot.setDomainCrosshairVisible(true);
        plot.setRangeCrosshairVisible(true);

        // A flat series still gets an axis span of at least 1.
        plot.getRangeAxis().setAutoRangeMinimumSize(1);

        // Make nicer lines
        XYItemRenderer itemRenderer = plot.getRenderer();
        // Line and shape settings apply only when the default renderer is an
        // XYLineAndShapeRenderer.
        if (itemRenderer instanceof XYLineAndShapeRenderer) {
            XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)itemRenderer;
            renderer.setShapesFilled(true);
            renderer.setShapesVisible(true);
            renderer.setLinesVisible(true);
            renderer.setBaseSeriesVisible(true);

            renderer.setDrawSeriesLineAsPath(false);
        }

        if (tinyTimeSeriesCollection != null) {
            // Tiny data series go on a second, hidden range axis and are drawn as bars
            String title = null;
            NumberAxis rangeAxis2 = new NumberAxis(title);
            rangeAxis2.setVisible(false);
            // Headroom of three times the data range above the tiny series, keeping their bars low
            // under the main series.
            rangeAxis2.setUpperMargin(3);
            plot.setRangeAxis(1, rangeAxis2);

            plot.setDataset(1, tinyTimeSeriesCollection);
            // Scales dataset 1 against axis 1, so values of 0 or 1 are not flattened against the
            // main axis.
            plot.mapDatasetToRangeAxis(1, 1);

            // The 0.2 margin trims a fifth off each bar's width.
            XYBarRenderer renderer2 = new XYBarRenderer(0.2);
            plot.setRenderer(1, renderer2);
        }

        // Writes the PNG to argFileName, replacing any existing file.
        ChartUtilities.saveChartAsPNG(new File(argFileName), chart, argWidth, argHeight);
    }

    //***********************************************************************
    // CLASS VARIABLES
    //***********************************************************************
    private static Logger logger = Logger.getLogger(Report.class);
}

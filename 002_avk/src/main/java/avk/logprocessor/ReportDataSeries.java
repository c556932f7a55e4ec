package avk.logprocessor;

import org.apache.regexp.RE;
import org.apache.regexp.REProgram;

/**
 * Base for a named series that matches log entry text against a regular expression and yields an
 * int per match. Subclasses supply the log source and the pattern.
 */
public abstract class ReportDataSeries {
    private String name;
    private boolean cumulative;
    /**
     * A factor no greater than 0 means no scaling in getChartValue.
     */
    private float chartMultiplicationFactor = 1.0F; // multiply by this to represent on chart
    private int chartAdd; // add this to chart
    private boolean visible = true;

    //***********************************************************************
    // STATIC CLASSES
    //***********************************************************************
    public static class MatchingResult {
        boolean matched;
        int matchedValue;
    }


    //***********************************************************************
    // CONSTRUCTORS
    //***********************************************************************

    public ReportDataSeries() {
        this(null);
    }

    public ReportDataSeries(String argName) {
        name = argName;
    }

    //***********************************************************************
    // GETTERS/SETTERS
    //***********************************************************************
    public String getName() {
        return name;
    }

    public void setName(String argName) {
        name = argName;
    }

    public boolean isCumulative() {
        return cumulative;
    }

    public void setCumulative(boolean argCumulative) {
        cumulative = argCumulative;
    }

    //***********************************************************************
    // METHODS
    //***********************************************************************
    /**
     * Retrieves the "root" log source to query when generating report. Usually
     * encapsulated report data series don't point to actual <code>LogSource</code>s
     * directly (for example, <b>monitors'</b>) so we let them resolve that.
     */
    protected abstract LogSource getOperationalLogSource();

    /**
     * Shows what encapsulates which log source for a given data series, where
     * applicable, for correct series naming when displaying in the UI.
     */
    public abstract String getSourceTitle();

    /**
     * Retrieves the compiled (if necessary) regular expression to use when trying
     * to match log entry
     */
    public abstract REProgram getCompiledRe();

    /**
     * Retrieves text version of regular expression (for UI displaying)
     */
    public abstract String getMatchingRe();

    public float getChartMultiplicationFactor() {
        return chartMultiplicationFactor;
    }

    public void setChartMultiplicationFactor(float argChartMultiplicationFactor) {
        chartMultiplicationFactor = argChartMultiplicationFactor;
    }

    public int getChartAdd() {
        return chartAdd;
    }

    public void setChartAdd(int argChartAdd) {
        chartAdd = argChartAdd;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean argVisible) {
        visible = argVisible;
    }

    /**
     * A new RE matcher is built per call around the shared compiled program. A paren count of 1
     * means the pattern has no group, so each match counts as 1. Otherwise group 1 is parsed as
     * the value, for example 250 from "message sent in 250ms" with "message sent in ([0-9]+)ms".
     * Non-numeric, absent or overflowing group text makes parseInt throw NumberFormatException.
     */
    public boolean match(String argContent, MatchingResult argResult) {
        RE re = new RE(getCompiledRe());
        boolean matched = re.match(argContent);
        if (!matched) {
            argResult.matched = false;
            return false;
        } else { // matched
            int count = re.getParenCount();
            if (count == 1) { // no subexpressions
                argResult.matched = true;
                argResult.matchedValue = 1;
                return true;
            } else { // got value
                String value = re.getParen(1);
                argResult.matched = true;
                argResult.matchedValue = Integer.parseInt(value);
                return true;
            }
        }
    }
}

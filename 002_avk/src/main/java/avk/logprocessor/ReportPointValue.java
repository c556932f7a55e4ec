package avk.logprocessor;

import java.util.Calendar;

/**
 * A point value in a report (time-system counter).
 */
public class ReportPointValue {
    /**
     * The log entry file timestamp
     */
    private Calendar time;

    /**
     * Raw value for data series
     */
    private int value;

    /**
     * Data series this point value belongs to.
     */
    private ReportDataSeries dataSeries;

    public ReportPointValue(Calendar argTime, int argValue, ReportDataSeries argDataSeries) {
        time = argTime;
        value = argValue;
        dataSeries = argDataSeries;
    }

    public ReportDataSeries getDataSeries() {
        return dataSeries;
    }

    public void setDataSeries(ReportDataSeries argDataSeries) {
        dataSeries = argDataSeries;
    }

    public int getValue() {
        return value;
    }

    /**
     * The chart value is raw * factor, truncated toward zero, plus add, as the legend title
     * "Name (*0.1+4)" reads. For example, raw 250 with factor 0.1 gives 25, raw 3 with add 4 and
     * factor 1 gives 7, and raw 250 with factor 0.1 and add 4 gives 29. A factor no greater than 0
     * skips scaling.
     */
    public int getChartValue() {
        int value = getValue();
        float factor = dataSeries.getChartMultiplicationFactor();
        if (factor <= 0) {
            return value + dataSeries.getChartAdd();
        }
        else {
            return (int)(factor * value) + dataSeries.getChartAdd();
        }
    }
    
    public void setValue(int argValue) {
        value = argValue;
    }

    public Calendar getTime() {
        return time;
    }

    public void setTime(Calendar argTime) {
        time = argTime;
    }
}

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
     * The chart value is (raw + add) * factor, truncated toward zero. For example, raw 250 with
     * factor 0.1 gives 25, and raw 3 with add 4 and factor 1 gives 7. A factor no greater than 0
     * skips scaling.
     */
    public int getChartValue() {
        int value = getValue() + dataSeries.getChartAdd();
        float factor = dataSeries.getChartMultiplicationFactor();
        if (factor <= 0) {
            return value;
        }
        else {
            return (int)(factor * value);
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

package avk.logprocessor;

import avk.util.OutputStreamProgressReporter;
import avk.util.Util;

import java.io.File;
import java.util.List;

import junit.framework.TestCase;

/**
 * Runs reports over the log files copied in setUp and compares the rendered PNGs with the expected
 * images.
 */
public class ReportTest extends TestCase {
    public ReportTest(String arg0) {
        super(arg0);
    }

    public void testReport() throws Exception {
        Report report = new Report("Test report");

        LogSource logSource1 = new LogSource("Report1 Log", "report1.log");
        // "hit" has no group, so each matching line counts as 1.
        ReportDataSeries dataSeries1 = new ReportDataSeriesLog("Data Series 1", logSource1, "hit");
        report.addDataSeries(dataSeries1);

        LogSource logSource2 = new LogSource("Report2 Log", "report2.log");
        // The captured millisecond value is the point value, drawn at one tenth on the chart.
        ReportDataSeries dataSeries2 = new ReportDataSeriesLog("Data Series 2", logSource2, "message sent in ([0-9]+)ms");
        dataSeries2.setChartMultiplicationFactor(0.1F);
        report.addDataSeries(dataSeries2);

        // Same source and pattern as series 1, but accumulated into a running hit count and
        // shifted up by 4 on the chart.
        ReportDataSeries dataSeries3 = new ReportDataSeriesLog("Data Series 3", logSource1, "hit");
        dataSeries3.setCumulative(true);
        dataSeries3.setChartAdd(4);
        report.addDataSeries(dataSeries3);

        LogSource logSourceM = new LogSource("Report3 Log", "report3.log");
        Alarm alarm = new Alarm();
        alarm.setPattern("alarma");
        alarm.setCondition(1);
        Monitor monitor = new Monitor();
        // Type 1 makes the series read the monitored log source, not the log destination.
        monitor.setMonitorType(1);
        monitor.setMonitoredLogSource(logSourceM);
        monitor.setAlarm(alarm);
        ReportDataSeries dataSeriesM = new ReportDataSeriesMonitor("Data Series M", monitor);
        report.addDataSeries(dataSeriesM);

        // With a null end date there is no cut-off, so every query result is processed.
        List pointValues = report.run(null, null, new OutputStreamProgressReporter());
        report.renderImage(pointValues, "report1.png", 400, 300);
        assertTrue(Util.filesEqual("report1.png", "report1.shouldbe"));

        // The second run restricts entries to this window, so its image differs from the first.
        List pointValues2 = report.run(Util.parseCalendarDate("12/13/04 03:00:00"), Util.parseCalendarDate("12/13/04 06:30:00"), new OutputStreamProgressReporter());
        report.renderImage(pointValues2, "report2.png", 400, 300);
        assertTrue(Util.filesEqual("report2.png", "report2.shouldbe"));
    }

    protected void setUp() throws Exception {
        Util.copyResourceToFile(getClass().getClassLoader(), "avk/logprocessor/testdata/report1.log", "report1.log");
        Util.copyResourceToFile(getClass().getClassLoader(), "avk/logprocessor/testdata/report2.log", "report2.log");
        Util.copyResourceToFile(getClass().getClassLoader(), "avk/logprocessor/testdata/report3.log", "report3.log");
        Util.copyResourceToFile(getClass().getClassLoader(), "avk/logprocessor/testdata/report1.png", "report1.shouldbe");
        Util.copyResourceToFile(getClass().getClassLoader(), "avk/logprocessor/testdata/report2.png", "report2.shouldbe");
    }

    protected void tearDown() throws Exception {
        new File("report1.log").delete();
        new File("report2.log").delete();
        new File("report3.log").delete();
        new File("report1.png").delete();
        new File("report1.shouldbe").delete();
        new File("report2.png").delete();
        new File("report2.shouldbe").delete();
    }
}

/*
 * Drives the Reporting tab through a WebSession against the in-JVM server, then checks the result
 * both in config.xml, reloaded through LogProcessor.loadFromHomeDir, and in the running processor.
 * Each test calls openReporting first: it opens the main window, adds the "Jobs" source if the
 * list is empty, and switches to the tab. addReport then fills in a report with two log series,
 * saving each series editor before the report itself. Tests share one server and its
 * configuration, so reports from earlier tests remain and findReport picks a report by name. Page
 * errors show up in session.alerts, which most tests expect to be empty.
 */
package avk.logperspective.wc4;

import avk.logprocessor.LogProcessor;
import avk.logprocessor.LogSource;
import avk.logprocessor.Report;
import avk.logprocessor.ReportDataSeries;
import avk.logprocessor.ReportDataSeriesLog;
import avk.logprocessor.ReportPointValue;
import avk.util.Util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

/**
 * Reporting tab: a report with log series is saved to config.xml, and Generate serves its chart.
 * The log is jobs.log of this package, added to the server as the source "Jobs".
 */
public class ReportingTest extends TestCase {

    public void testAddedReportIsSavedAndReadBack() throws Exception {
        WebSession session = openReporting();
        addReport(session, "Nightly jobs");

        // config.xml is read from the working directory, which the server uses as its home. The
        // saved report must appear with its name, and the series pattern must be stored as the
        // matchingRe attribute.
        String config = new String(Files.readAllBytes(new File("config.xml").toPath()), "UTF-8");
        assertTrue(config, config.contains("<name>Nightly jobs</name>"));
        assertTrue(config, config.contains("matchingRe=\"done in ([0-9]+)s\""));

        // Loading a fresh processor from disk shows that the saved XML round-trips, not only the
        // in-memory objects. Series come back in the order they were added.
        Report report = findReport(LogProcessor.loadFromHomeDir(new File(".").getAbsolutePath()), "Nightly jobs");
        ReportDataSeriesLog durations = (ReportDataSeriesLog) report.getDataSeries().get(0);
        assertEquals("Durations", durations.getName());
        assertEquals("Jobs", durations.getLogSource().getName());
        // The form's "2" and "10" come back as a factor of 2.0 and an add of 10.
        assertEquals(2.0F, durations.getChartMultiplicationFactor());
        assertEquals(10, durations.getChartAdd());
        ReportDataSeriesLog runs = (ReportDataSeriesLog) report.getDataSeries().get(1);
        // The trailing space of the "job " pattern survives the save and the reload.
        assertEquals("job ", runs.getMatchingRe());
        assertTrue(runs.isCumulative());
        assertEquals("[]", session.alerts.toString());
    }

    public void testGenerateServesTheChartOfTheLog() throws Exception {
        WebSession session = openReporting();
        addReport(session, "Morning jobs");
        // Limits the chart to the log lines time-stamped between 10:05 and 10:35.
        session.set("From:", "04/05/25 10:05:00");
        session.set("To:", "04/05/25 10:35:00");
        session.click("Generate");
        // Reopening the main window after Generate finds the chart's img tag, whose relative src
        // names a temporary png.
        Matcher image = Pattern.compile("<img[^>]*src='(tempfile_[^']*\\.png)'").matcher(session.open());
        assertTrue(session.page, image.find());
        // The src is relative, so "/" is prepended, and getBytes sends the session cookie with the
        // request.
        BufferedImage served = ImageIO.read(new ByteArrayInputStream(session.getBytes("/" + image.group(1))));

        // The lines of 10:10, 10:20 and 10:30: durations 55 and 20 drawn (raw + 10) * 2, runs counted 1, 2, 3.
        Report report = findReport(LogPerspective.getLogProcessor(), "Morning jobs");
        // The series come from the running processor's report, so each expected point carries that
        // series' factor and add.
        ReportDataSeries durations = (ReportDataSeries) report.getDataSeries().get(0);
        ReportDataSeries runs = (ReportDataSeries) report.getDataSeries().get(1);
        List expected = new ArrayList();
        expected.add(new ReportPointValue(Util.parseCalendarDate("04/05/25 10:10:00"), 55, durations));
        expected.add(new ReportPointValue(Util.parseCalendarDate("04/05/25 10:10:00"), 1, runs));
        expected.add(new ReportPointValue(Util.parseCalendarDate("04/05/25 10:20:00"), 2, runs));
        expected.add(new ReportPointValue(Util.parseCalendarDate("04/05/25 10:30:00"), 20, durations));
        expected.add(new ReportPointValue(Util.parseCalendarDate("04/05/25 10:30:00"), 3, runs));
        // Worked check of the transform: (55 + 10) * 2 = 130.
        assertEquals(130, ((ReportPointValue) expected.get(0)).getChartValue());
        // Renders the expected points through the same renderImage at 620x400 to get a reference
        // image. The served chart must then match it pixel for pixel, so any change in size, data
        // or drawing fails the test.
        report.renderImage(expected, "expected-report.png", 620, 400);
        BufferedImage wanted = ImageIO.read(new File("expected-report.png"));

        assertEquals(wanted.getWidth(), served.getWidth());
        assertEquals(wanted.getHeight(), served.getHeight());
        for (int y = 0; y < wanted.getHeight(); y++) {
            for (int x = 0; x < wanted.getWidth(); x++) {
                assertEquals("pixel " + x + "," + y, wanted.getRGB(x, y), served.getRGB(x, y));
            }
        }
        assertEquals("[]", session.alerts.toString());
    }

    public void testProgressClosesAfterAnError() throws Exception {
        WebSession session = openReporting();
        // Builds a report whose single series captures a non-numeric group.
        session.click("Add");
        session.set("Name:", "Words");
        // Index 1 picks the second "Add" on the page, the one of the report's series list.
        session.click("Add", 1);
        session.set("Log:", "Jobs");
        // group 1 is not a number
        session.set("Pattern (RE):", "job (done)");
        // The first Save closes the series editor, and the second saves the report.
        session.click("Save");
        session.click("Save");
        String response = session.click("Generate");
        // Even when generation fails, the response must still call WProgress_refresh so that the
        // progress display is closed.
        assertTrue(response, response.contains(".WProgress_refresh()"));
        // The failed parse of "done" as a number is reported in the first alert.
        assertTrue(session.alerts.toString(), session.alerts.get(0).contains("NumberFormatException"));
    }

    public void testMonitorSeriesNeedsAMonitor() throws Exception {
        WebSession session = openReporting();
        // Precondition: with no monitors configured, a Monitor series has nothing to refer to.
        assertTrue(LogPerspective.getLogProcessor().getMonitors().isEmpty());
        session.click("Add");
        session.click("Add", 1);
        session.set("Source:", "Monitor");
        session.click("Save");
        // Saving the series editor with source Monitor yields exactly this one alert.
        assertEquals("[Application encountered an error\n\navk.util.ApplicationError: Please select a monitor]",
                     session.alerts.toString());
        session.set("Source:", "Log");
        session.set("Multiply by:", "two");
        session.click("Save");
        // The earlier alert stays in the list, so the invalid-number message is the second one.
        assertEquals("Application encountered an error\n\navk.util.ApplicationError: Invalid number [two]",
                     session.alerts.get(1));
    }

    /** Opens the Reporting tab, with the source "Jobs" over jobs.log in the server. */
    private static WebSession openReporting() throws Exception {
        // Constructing the session starts the shared server if it is not running yet.
        WebSession session = new WebSession();
        session.open();
        List sources = LogPerspective.getLogProcessor().getLogSources();
        // The check and the add happen under a class lock, so two tests cannot both see an empty
        // list and each add "Jobs".
        synchronized (ReportingTest.class) {
            if (sources.isEmpty()) {
                // The source is added straight to the processor's list, with a path relative to
                // the working directory and the date format "M/d/y h:m:s".
                sources.add(new LogSource("Jobs", new File("avk/logperspective/wc4/jobs.log").getAbsolutePath(), null, "M/d/y h:m:s"));
            }
        }
        // Clicking the tab renders the page anew, now with the source present.
        session.click("Reporting");
        return session;
    }

    /** Adds and saves a report of two log series: durations (group 1, *2+10) and runs (counted, cumulative). */
    private static void addReport(WebSession argSession, String argName) throws Exception {
        argSession.click("Add");
        argSession.set("Name:", argName);
        // Opens the series editor through the second "Add", the one of the series list.
        argSession.click("Add", 1);
        // Index 1 targets the second "Name:" label, the series editor's, because the report's own
        // Name field comes first on the page.
        argSession.set("Name:", 1, "Durations");
        argSession.set("Log:", "Jobs");
        argSession.set("Pattern (RE):", "done in ([0-9]+)s");
        argSession.set("Multiply by:", "2");
        argSession.set("Add:", "10");
        // Saves the first series and closes its editor, so the next "Add" starts a new series.
        argSession.click("Save");
        argSession.click("Add", 1);
        argSession.set("Name:", 1, "Runs");
        argSession.set("Log:", "Jobs");
        argSession.set("Pattern (RE):", "job ");
        argSession.check("Cumulative:", true);
        argSession.click("Save");
        // The last Save stores the report together with both of its series.
        argSession.click("Save");
    }

    /**
     * Searches the processor's reports in order and returns the first one with that name. It
     * throws AssertionError, so a missing report fails the test rather than returning null.
     */
    private static Report findReport(LogProcessor argProcessor, String argName) {
        for (Object report : argProcessor.getReports()) {
            if (argName.equals(((Report) report).getName())) {
                return (Report) report;
            }
        }
        throw new AssertionError("No report " + argName);
    }
}

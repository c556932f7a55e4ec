package avk.logprocessor;

import avk.util.OutputStreamProgressReporter;
import avk.util.Util;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

/**
 * Runs reports over the log files copied in setUp and compares the rendered PNGs with the expected
 * images.
 */
public class ReportTest extends TestCase {
    public ReportTest(String name) {
        super(name);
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
        // a pattern that does not compile leaves the series' pattern as it was
        try {
            ((ReportDataSeriesLog) dataSeries2).setMatchingRe("message sent in (");
            fail();
        } catch (avk.util.ApplicationError e) {
            assertEquals("message sent in ([0-9]+)ms", dataSeries2.getMatchingRe());
        }

        // Same source and pattern as series 1, but accumulated into a running hit count and
        // shifted up by 4 on the chart.
        ReportDataSeries dataSeries3 = new ReportDataSeriesLog("Data Series 3", logSource1, "hit");
        dataSeries3.setCumulative(true);
        dataSeries3.setChartAdd(4);
        report.addDataSeries(dataSeries3);

        LogSource logSourceM = new LogSource("Report3 Log", "report3.log");
        Alarm alarm = new Alarm();
        alarm.setPattern("alarma");
        alarm.setCondition(Alarm.CONDITION_MATCHED);
        Monitor monitor = new Monitor();
        // Type 1 makes the series read the monitored log source, not the log destination.
        monitor.setMonitorType(Monitor.TYPE_LOG_SOURCE);
        monitor.setMonitoredLogSource(logSourceM);
        monitor.setAlarm(alarm);
        ReportDataSeries dataSeriesM = new ReportDataSeriesMonitor("Data Series M", monitor);
        report.addDataSeries(dataSeriesM);

        // With a null end date there is no cut-off, so every query result is processed.
        List pointValues = report.run(null, null, new OutputStreamProgressReporter());
        report.renderImage(pointValues, "report1.png", 400, 300);
        assertSameDataArea("report1.shouldbe", "report1.png");

        // The second run restricts entries to this window, so its image differs from the first.
        List pointValues2 = report.run(Util.parseCalendarDate("12/13/04 03:00:00"), Util.parseCalendarDate("12/13/04 06:30:00"), new OutputStreamProgressReporter());
        report.renderImage(pointValues2, "report2.png", 400, 300);
        assertSameDataArea("report2.shouldbe", "report2.png");
    }

    /**
     * Compares the chart's data area (plot background, gridlines, series lines, shapes and bars)
     * pixel by pixel, after decoding both PNGs. The files are not compared byte for byte, nor the
     * whole pictures: the PNG bytes depend on the encoder's zlib, and the title, legend and tick
     * labels are glyphs from the platform's fonts and font rasteriser, which differ between JDK
     * builds and machines. The data area holds no text; Java2D's own shape rasteriser draws it
     * from the point values alone, so it must match exactly, and any wrong count, cumulative
     * value, factor, addend or date cut-off moves a point or a bar in it. Its place and size come
     * from the text layout, so they must match as well: a platform whose fonts lay the chart out
     * otherwise fails here rather than passing on a partial comparison.
     */
    private static void assertSameDataArea(String argExpectedFile, String argActualFile) throws IOException {
        BufferedImage expected = ImageIO.read(new File(argExpectedFile));
        BufferedImage actual = ImageIO.read(new File(argActualFile));
        assertEquals("width of " + argActualFile, expected.getWidth(), actual.getWidth());
        assertEquals("height of " + argActualFile, expected.getHeight(), actual.getHeight());

        Rectangle area = findDataArea(expected);
        // Guards against an empty or partial area, which would make the comparison vacuous.
        assertTrue("data area of " + argExpectedFile + ": " + area,
                   area.width > expected.getWidth() / 2 && area.height > expected.getHeight() / 2);
        assertEquals("data area of " + argActualFile, area, findDataArea(actual));

        int differing = 0;
        for (int y = area.y; y < area.y + area.height; y++) {
            for (int x = area.x; x < area.x + area.width; x++) {
                if (expected.getRGB(x, y) != actual.getRGB(x, y)) {
                    differing++;
                }
            }
        }
        assertEquals("pixels differing in the data area of " + argActualFile, 0, differing);
    }

    /**
     * The data area is the longest run of columns in which at least a tenth of the pixels have
     * the plot background colour (light gray), by the longest run of rows in which at least a
     * tenth have it. Gridlines, lines and bars cover only part of any row or column inside it; the
     * plot outline and the axis offset separate it from the axis lines, and text holds far fewer
     * pixels of that exact colour.
     */
    private static Rectangle findDataArea(BufferedImage argImage) {
        int background = Color.LIGHT_GRAY.getRGB();
        int[] columnCounts = new int[argImage.getWidth()];
        int[] rowCounts = new int[argImage.getHeight()];
        for (int y = 0; y < argImage.getHeight(); y++) {
            for (int x = 0; x < argImage.getWidth(); x++) {
                if (argImage.getRGB(x, y) == background) {
                    columnCounts[x]++;
                    rowCounts[y]++;
                }
            }
        }
        int[] columns = longestRun(columnCounts, argImage.getHeight() / 10);
        int[] rows = longestRun(rowCounts, argImage.getWidth() / 10);
        return new Rectangle(columns[0], rows[0], columns[1] - columns[0], rows[1] - rows[0]);
    }

    /**
     * Returns the start (inclusive) and end (exclusive) of the longest run of counts no less than
     * argMinimum.
     */
    private static int[] longestRun(int[] argCounts, int argMinimum) {
        int bestStart = 0;
        int bestEnd = 0;
        int start = -1;
        for (int i = 0; i <= argCounts.length; i++) {
            boolean inRun = i < argCounts.length && argCounts[i] >= argMinimum;
            if (inRun && start < 0) {
                start = i;
            } else if (!inRun && start >= 0) {
                if (i - start > bestEnd - bestStart) {
                    bestStart = start;
                    bestEnd = i;
                }
                start = -1;
            }
        }
        return new int[] {bestStart, bestEnd};
    }

    private Locale defaultLocale;

    protected void setUp() throws Exception {
        Util.copyResourceToFile(getClass().getClassLoader(), "avk/logprocessor/testdata/report1.log", "report1.log");
        Util.copyResourceToFile(getClass().getClassLoader(), "avk/logprocessor/testdata/report2.log", "report2.log");
        Util.copyResourceToFile(getClass().getClassLoader(), "avk/logprocessor/testdata/report3.log", "report3.log");
        Util.copyResourceToFile(getClass().getClassLoader(), "avk/logprocessor/testdata/report1.png", "report1.shouldbe");
        Util.copyResourceToFile(getClass().getClassLoader(), "avk/logprocessor/testdata/report2.png", "report2.shouldbe");
        // Tick labels follow the default locale, and a locale with other digits (Arabic, Persian)
        // makes the range axis labels wider and the data area narrower than in the expected
        // images, which were drawn in Locale.US. Set last: tearDown, which restores it, runs only
        // after a setUp that completed.
        defaultLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    protected void tearDown() throws Exception {
        Locale.setDefault(defaultLocale);
        new File("report1.log").delete();
        new File("report2.log").delete();
        new File("report3.log").delete();
        new File("report1.png").delete();
        new File("report1.shouldbe").delete();
        new File("report2.png").delete();
        new File("report2.shouldbe").delete();
    }
}

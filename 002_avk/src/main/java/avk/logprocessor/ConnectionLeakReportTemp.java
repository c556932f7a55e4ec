/*
 * Standalone driver that sets up logging, builds a LogProcessor with four log sources, defines a
 * five-series report over them and renders today's data from 9:00 into a PNG. Three sources are
 * local files, and one is a remote path given connection info for FTP access. Series over the
 * local files capture a number per matching line with "([0-9]+)", while the two remote series use
 * plain text patterns; all five are non-cumulative.
 */
package avk.logprocessor;

import avk.util.LoggerUtils;

import java.util.Calendar;
import java.util.List;

public class ConnectionLeakReportTemp {
    public static void main(String[] args) {

        try {
            LoggerUtils.initializeFromResource("logperspective.properties");
            LogSource dbLog = new LogSource("DB Log", "E:\\Projects\\LogViewer\\LogViewer\\monitorDb.log", null, null);

            LogSource vignetteLog = new LogSource(
                    "V6 Log",
                    "E:\\Projects\\LogViewer\\LogViewer\\monitorVignette.log", null, null);

            LogSource totalLog = new LogSource(
                    "Total Log",
                    "E:\\Projects\\LogViewer\\LogViewer\\monitorTotal.log", null, null);

            RemoteConnectionInfo connectionInfo = new RemoteConnectionInfo(
                    "dbhost.example", "report_user", "PASSWORD");
            LogSource webcmiLog = new LogSource(
                    "WebCMI", "/cmiprdmro1/log/webcmi/WebCMI", null, null);
            // Only this source gets connection info; the other three are read as local paths.
            webcmiLog.setFtpConnectionInfo(connectionInfo);

            LogProcessor lp = new LogProcessor();
            lp.addLogSource(totalLog);
            lp.addLogSource(dbLog);
            lp.addLogSource(vignetteLog);
            lp.addLogSource(webcmiLog);

            ReportDataSeries ser1 = new ReportDataSeriesLog(
                    "DB Monitor",
                    dbLog,
                    "([0-9]+)");
            ser1.setCumulative(false);

            ReportDataSeries ser2 = new ReportDataSeriesLog(
                    "Vignette Monitor",
                    vignetteLog,
                    "([0-9]+)");
            ser2.setCumulative(false);
            ser2.setChartAdd(-400);
            
            ReportDataSeries ser0 = new ReportDataSeriesLog(
                    "Total Monitor", totalLog, "([0-9]+)");
            ser0.setCumulative(false);
            ser0.setChartAdd(-400);
                        
            ReportDataSeries ser3 = new ReportDataSeriesLog("Login", 
                    webcmiLog, "login");
            ser3.setCumulative(false);

            ReportDataSeries ser4 = new ReportDataSeriesLog("Destroying session", 
                    webcmiLog, "Destroing session for user");
            ser4.setCumulative(false);
            
            // Series are added in the order ser0 to ser4.
            Report rep = new Report("Connection Utilization Report");
            rep.addDataSeries(ser0);
            rep.addDataSeries(ser1);
            rep.addDataSeries(ser2);
            rep.addDataSeries(ser3);
            rep.addDataSeries(ser4);

            Calendar startDate = Calendar.getInstance();
            // Only hour and minute are set, so the start keeps today's date and the current
            // seconds and milliseconds.
            startDate.set(Calendar.HOUR_OF_DAY, 9);
            startDate.set(Calendar.MINUTE, 0);
            
            // A null end date and a null progress are passed straight to Report.run.
            List pointValues = rep.run(startDate, null, null);
            // The image is written 700 by 600 pixels to testx.png, relative to the working
            // directory.
            rep.renderImage(pointValues, "testx.png", 700, 600);
        } catch (Exception e) {
            // Any failure prints its stack trace, then ends the program with an Error.
            e.printStackTrace();
            throw new Error();
        }
    }
}

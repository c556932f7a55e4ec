/*
 * Builds a full configuration in a fresh temporary home, saves it and destroys the processor, then
 * loads a second processor from the same home and compares every value. The assertSame checks show
 * that references from sources, monitors, commands and report series resolve to the reloaded
 * connection, source and monitor objects. setUp and tearDown give each test its own directory and
 * remove it afterwards.
 */
package avk.logprocessor;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import junit.framework.TestCase;

/**
 * Saves a full configuration to config.xml in a temporary home directory, loads it back and checks
 * every mapped value, the references and the monitor links.
 */
public class ConfigurationRoundTripTest extends TestCase {
    /**
     * Fresh for each test; tearDown removes it with everything written inside.
     */
    private File home;

    protected void setUp() throws Exception {
        home = Files.createTempDirectory("config-roundtrip").toFile();
    }

    protected void tearDown() {
        delete(home);
    }

    /**
     * Depth first: listFiles returns null for a plain file, so files are deleted directly. A
     * directory's children go first because File.delete fails on a non-empty directory. Failed
     * deletes are ignored.
     */
    private static void delete(File argFile) {
        File[] children = argFile.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                delete(children[i]);
            }
        }
        argFile.delete();
    }

    public void testSaveAndLoad() throws Exception {
        String homePath = home.getPath();
        // Loading from an empty home creates config.xml, tmp and data and starts with no log
        // sources.
        LogProcessor lp = LogProcessor.loadFromHomeDir(homePath);
        assertTrue(new File(home, "config.xml").isFile());
        assertTrue(new File(home, "tmp").isDirectory());
        assertTrue(new File(home, "data").isDirectory());
        assertEquals(0, lp.getLogSources().size());

        // One connection serves both the remote source and the command monitor, so the reload must
        // give both the same object (see the assertSame checks on conn2).
        RemoteConnectionInfo conn = new RemoteConnectionInfo("ftp.example", "scott", "tiger");
        lp.getConnections().add(conn);

        LogSource ftp = new LogSource();
        ftp.setName("Remote log");
        ftp.setPath("/var/log/app.log");
        ftp.setDateFormat("d/M/y h:m:s");
        ftp.setFtpConnectionInfo(conn);
        lp.addLogSource(ftp);

        // The only source backed by a real file, holding one dated line.
        File localFile = new File(home, "local.log");
        FileWriter w = new FileWriter(localFile);
        w.write("[12/13/04 00:01:30:000] line1\n");
        w.close();
        LogSource local = new LogSource();
        local.setName("Local log");
        local.setPath(localFile.getPath());
        local.setDateFormat("M/d/y h:m:s:S");
        local.setDateFormat2("yyyy");
        local.setRecordExcludePattern(" DEBUG ");
        local.setRowColor("#FFEEDD");
        local.setUseCache(true);
        local.setCacheEntrySize(500);
        lp.addLogSource(local);

        Alarm alarm = new Alarm();
        alarm.setPattern("Exception: ([0-9]+)");
        // Greater than 42: the reloaded alarm fires on "Exception: 43", whose captured group 43
        // exceeds 42.
        alarm.setCondition(Alarm.CONDITION_GREATER_THAN_VALUE);
        alarm.setConditionValue(42);
        alarm.setEmails("ops@example.com, dev@example.com");
        alarm.setSmtpServer("smtp.example");
        alarm.setSenderAddress("monitor@example.com");
        Monitor logMonitor = new Monitor();
        logMonitor.setName("Errors");
        logMonitor.setMonitorType(Monitor.TYPE_LOG_SOURCE);
        logMonitor.setMonitoredLogSource(local);
        logMonitor.setAlarm(alarm);
        logMonitor.setNotificationsEnabled(true);
        // The argument order is day, week day, hour, minute, as the getter checks on m1 confirm.
        // The empty week day must come back as "", not null.
        logMonitor.setSchedule("1,15", "", "2", "30");
        lp.getMonitors().add(logMonitor);

        Monitor cmdMonitor = new Monitor();
        cmdMonitor.setName("Disk");
        cmdMonitor.setMonitorType(Monitor.TYPE_COMMAND_OUTPUT);
        cmdMonitor.setCommand(new Command("df", "/tmp", "df -k", conn, "$ "));
        cmdMonitor.setEnabledAttribute(false);
        // A null day must come back as null, unlike the empty string above.
        cmdMonitor.setSchedule(null, "1", "*", "0");
        lp.getMonitors().add(cmdMonitor);

        Report report = new Report("Weekly");
        ReportDataSeries logSeries = new ReportDataSeriesLog("Hits", local, "line([0-9]+)");
        logSeries.setCumulative(true);
        logSeries.setVisible(false);
        // These values differ from the defaults that the monitor series keeps (1.0, not
        // cumulative, visible), so the round trip is proven for both.
        logSeries.setChartMultiplicationFactor(2.5F);
        logSeries.setChartAdd(7);
        report.addDataSeries(logSeries);
        report.addDataSeries(new ReportDataSeriesMonitor("Alarms", logMonitor));
        lp.getReports().add(report);

        lp.getSecurity().setAdminPassword("adminSecret");
        lp.getSecurity().setViewOnlyPassword("viewSecret");
        lp.setNextId(17);
        // Destroying before reading the file leaves only the saved XML to carry the state into
        // lp2.
        lp.saveConfiguration();
        lp.destroy();

        // The connection and security passwords must not appear as plain text, yet the reload
        // returns them, so the loader restores them from their stored form.
        String xml = new String(Files.readAllBytes(new File(home, "config.xml").toPath()), "UTF-8");
        assertFalse(xml.indexOf("tiger") >= 0);
        assertFalse(xml.indexOf("adminSecret") >= 0);
        assertFalse(xml.indexOf("viewSecret") >= 0);

        LogProcessor lp2 = LogProcessor.loadFromHomeDir(homePath);
        assertEquals(homePath, lp2.getHomeDirectory());
        assertEquals(17, lp2.getNextId());
        assertEquals(lp.getLicenseKey(), lp2.getLicenseKey());
        assertEquals(3, lp2.getLicense().getMaxLogFiles());
        assertEquals("adminSecret", lp2.getSecurity().getAdminPassword());
        assertEquals("viewSecret", lp2.getSecurity().getViewOnlyPassword());

        assertEquals(1, lp2.getConnections().size());
        RemoteConnectionInfo conn2 = (RemoteConnectionInfo) lp2.getConnections().get(0);
        assertEquals("ftp.example", conn2.getHostname());
        assertEquals("scott", conn2.getUsername());
        assertEquals("tiger", conn2.getPassword());

        assertEquals(2, lp2.getLogSources().size());
        LogSource ftp2 = lp2.getLogSource("Remote log");
        // uids survive the save, so references keyed on them stay valid.
        assertEquals(ftp.getUid(), ftp2.getUid());
        assertEquals("/var/log/app.log", ftp2.getPath());
        assertEquals("d/M/y h:m:s", ftp2.getDateFormat());
        assertSame(conn2, ftp2.getFtpConnectionInfo());
        // isFtp follows from having a connection; the local source has none and reports false.
        assertTrue(ftp2.isFtp());
        LogSource local2 = lp2.getLogSource("Local log");
        assertEquals(local.getUid(), local2.getUid());
        assertEquals(localFile.getPath(), local2.getPath());
        assertEquals("M/d/y h:m:s:S", local2.getDateFormat());
        assertEquals("yyyy", local2.getDateFormat2());
        assertEquals(" DEBUG ", local2.getRecordExcludePattern());
        assertEquals("#FFEEDD", local2.getRowColor());
        assertTrue(local2.isUseCache());
        assertEquals(500, local2.getCacheEntrySize());
        assertNull(local2.getFtpConnectionInfo());
        assertFalse(local2.isFtp());

        List monitors = lp2.getMonitors();
        assertEquals(2, monitors.size());
        // Loading schedules both monitors, including the disabled command monitor.
        assertEquals(2, lp2.getScheduledTasks().size());
        Monitor m1 = (Monitor) monitors.get(0);
        // Each loaded monitor is linked back to the processor that loaded it.
        assertSame(lp2, m1.getLogProcessor());
        assertTrue(lp2.getScheduledTasks().contains(m1));
        assertEquals(logMonitor.getMonitorId(), m1.getMonitorId());
        assertEquals("Errors", m1.getName());
        assertEquals(Monitor.TYPE_LOG_SOURCE, m1.getMonitorType());
        assertSame(local2, m1.getMonitoredLogSource());
        assertTrue(m1.isNotificationsEnabled());
        // logMonitor never had its enabled attribute changed, so it stays enabled; the command
        // monitor was switched off before saving.
        assertTrue(m1.isEnabled());
        assertEquals("1,15", m1.getDay());
        assertEquals("", m1.getWeekDay());
        assertEquals("2", m1.getHour());
        assertEquals("30", m1.getMinute());
        assertNull(m1.getCommand());
        Alarm a2 = m1.getAlarm();
        assertEquals("Exception: ([0-9]+)", a2.getPattern());
        assertEquals(Alarm.CONDITION_GREATER_THAN_VALUE, a2.getCondition());
        assertEquals(42, a2.getConditionValue());
        assertEquals("ops@example.com, dev@example.com", a2.getEmails());
        assertEquals("smtp.example", a2.getSmtpServer());
        assertEquals("monitor@example.com", a2.getSenderAddress());
        assertTrue(a2.checkAlarmingCondition("Exception: 43"));

        Monitor m2 = (Monitor) monitors.get(1);
        assertSame(lp2, m2.getLogProcessor());
        assertTrue(lp2.getScheduledTasks().contains(m2));
        assertEquals(cmdMonitor.getMonitorId(), m2.getMonitorId());
        assertEquals(Monitor.TYPE_COMMAND_OUTPUT, m2.getMonitorType());
        assertFalse(m2.isEnabled());
        assertNull(m2.getDay());
        assertEquals("1", m2.getWeekDay());
        assertEquals("*", m2.getHour());
        assertEquals("0", m2.getMinute());
        assertNull(m2.getMonitoredLogSource());
        Command c2 = m2.getCommand();
        assertEquals("df", c2.getName());
        assertEquals("df -k", c2.getCommand());
        assertEquals("/tmp", c2.getDirectory());
        assertEquals("$ ", c2.getCommandPrompt());
        assertSame(conn2, c2.getConnectionInfo());

        assertEquals(1, lp2.getReports().size());
        Report r2 = (Report) lp2.getReports().get(0);
        assertEquals("Weekly", r2.getName());
        assertEquals(2, r2.getDataSeries().size());
        ReportDataSeriesLog s1 = (ReportDataSeriesLog) r2.getDataSeries().get(0);
        assertEquals("Hits", s1.getName());
        assertTrue(s1.isCumulative());
        assertFalse(s1.isVisible());
        assertEquals(2.5F, s1.getChartMultiplicationFactor(), 0F);
        assertEquals(7, s1.getChartAdd());
        assertEquals("line([0-9]+)", s1.getMatchingRe());
        // Only the pattern text is saved; the compiled expression is built again on load.
        assertNotNull(s1.getCompiledRe());
        assertSame(local2, s1.getLogSource());
        ReportDataSeriesMonitor s2 = (ReportDataSeriesMonitor) r2.getDataSeries().get(1);
        assertEquals("Alarms", s2.getName());
        assertFalse(s2.isCumulative());
        assertTrue(s2.isVisible());
        assertEquals(1.0F, s2.getChartMultiplicationFactor(), 0F);
        assertSame(m1, s2.getMonitor());

        // Releases the second processor, as lp.destroy() did for the first.
        lp2.destroy();
    }
}

/*
 * The JUnit test is empty; main is a hand-run demo that starts the scheduler with three monitors.
 * Each monitor runs a remote pipeline that counts lines containing 30210, 1521 or ": S_" for
 * matching java processes, and writes the count to its own log source under a fixed drive-letter
 * path. Connection details come from the telnet.* system properties, with local defaults.
 */
package avk.logprocessor;

import avk.util.ApplicationException;
import avk.util.LoggerUtils;

import junit.framework.TestCase;

public class TestMonitor extends TestCase {
    public TestMonitor(String name) {
        super(name);
    }

    public void testMonitors() {
    }

    public static void main(String args[]) {
        try {
            LoggerUtils.initializeFromResource("logperspective.properties");

            RemoteConnectionInfo connectionInfo = new RemoteConnectionInfo(System.getProperty("telnet.host", "localhost"),
                    System.getProperty("telnet.user", "lptelnet"), System.getProperty("telnet.password", "lptelnet-pw"));
            Monitor monitor1 = createMonitor(
                    "Vignette Conns",
                    connectionInfo,
                    "ps -ef|grep java|grep websphere|sed -e \"s|^[^ ]*[ ]*\\([0-9]*\\).*|\\1|\" | xargs pfiles | grep 30210 | wc -l",
                    "E:\\Projects\\LogViewer\\LogViewer\\monitorVignette.log");
            Monitor monitor2 = createMonitor(
                    "DB Conns",
                    connectionInfo,
                    "ps -ef|grep java|grep websphere|sed -e \"s|^[^ ]*[ ]*\\([0-9]*\\).*|\\1|\" | xargs pfiles | grep 1521 | wc -l",
                    "E:\\Projects\\LogViewer\\LogViewer\\monitorDb.log");
            Monitor monitor3 = createMonitor(
                    "Total Conns",
                    connectionInfo,
                    "ps -ef|grep java|grep websphere|sed -e \"s|^[^ ]*[ ]*\\([0-9]*\\).*|\\1|\" | xargs pfiles | grep \": S_\" | wc -l",
                    "E:\\Projects\\LogViewer\\LogViewer\\monitorTotal.log");

            LogProcessor processor = new LogProcessor();
            processor.getScheduledTasks().add(monitor1);
            processor.getScheduledTasks().add(monitor2);
            processor.getScheduledTasks().add(monitor3);
            processor.startScheduler();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure is printed and rethrown as an Error, so main stops.
            throw new Error();
        }
    }

    /**
     * Wraps the command in a Command named after the monitor with "." as its directory argument,
     * and creates a LogSource for the output file with its other two arguments null.
     */
    public static Monitor createMonitor(String name, RemoteConnectionInfo connectionInfo, String command, String file)
            throws ApplicationException {
        Command cmd = new Command(name, ".", command, connectionInfo, "$ ");
        LogSource logOutput = new LogSource(name, file, null, null);
        Monitor monitor = new Monitor();
        monitor.setCommand(cmd);
        monitor.setLogDestination(logOutput);
        // Only minutes are set, so matches accepts every fifth minute of any hour and day, and
        // each listed minute runs once.
        monitor.setSchedule(null, null, null, "0,5,10,15,20,25,30,35,40,45,50,55");
        return monitor;
    }
}

/*
 * Checks the Monitoring tab end to end. The test writes a one-line log file, adds it as the source
 * "app" in the Logs tab, and then adds a log monitor with a schedule and mail settings plus a
 * command monitor. It then edits the first monitor and deletes the second. Finally it reloads
 * config.xml from the working directory and checks that only the edited monitor remains, with each
 * value as entered. The form steps depend on order: each editor is saved before the next click,
 * and grid rows are selected by their shown name before Edit or Delete.
 */
package avk.logperspective.wc4.monitormanager;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import avk.logperspective.wc4.WebSession;
import avk.logprocessor.LogProcessor;
import avk.logprocessor.Monitor;
import junit.framework.TestCase;

/**
 * Monitoring tab: a log monitor and a command monitor are added, one is edited and the other
 * deleted; config.xml read anew (as after a restart) holds what the form said.
 */
public class MonitorManagerTest extends TestCase {

    public void testAddEditDeleteMonitors() throws Exception {
        try (FileWriter log = new FileWriter("monitored.log")) {
            // The date format "y-M-d h:m:s" set below matches this line's time stamp.
            log.write("2026-12-17 10:00:05 ERROR count=2\n");
        }
        WebSession session = new WebSession();
        session.open();
        session.click("Logs");
        session.click("Add");
        session.set("Name:", "app");
        session.set("Path:", new File("monitored.log").getAbsolutePath());
        session.set("Date format:", "y-M-d h:m:s");
        session.click("Save");

        session.click("Monitoring");
        session.click("Add");
        session.set("Name:", "errors");
        session.set("Log:", "app");
        session.set("Pattern (RE):", "ERROR count=([0-9]+)");
        // The condition is chosen by its shown text; it is stored as the number 3 checked below.
        session.set("Condition:", "Value greater than");
        session.set("Condition value:", "3");
        // Minute, hour, day of month and day of week are later read back as "10 1 2 3" after the
        // minute is edited.
        session.set("Minute:", "5");
        session.set("Hour:", "1");
        session.set("Day of month:", "2");
        session.set("Day of week:", "3");
        session.check("Send notifications:", true);
        session.set("E-mail addresses:", "ops@localhost, admin@localhost");
        session.set("SMTP server:", "localhost");
        session.set("Sender address:", "lp@localhost");
        session.click("Save");

        session.click("Add");
        session.set("Name:", "uptime");
        session.set("Type:", "Command");
        session.set("Command line:", "uptime");
        session.set("Directory:", "/tmp");
        session.click("Save");
        assertTrue(session.page.contains(">uptime<"));

        // Clicking the row named "errors" selects it, so that Edit opens that monitor.
        session.click("errors");
        session.click("Edit");
        session.set("Minute:", "10");
        // Clearing the box leaves its field out of the post, which saves the monitor as disabled.
        session.check("Enabled:", false);
        session.click("Save");
        session.click("uptime");
        session.click("Delete");
        assertFalse(session.page.contains(">uptime<"));
        assertEquals("[]", session.alerts.toString());

        // A fresh load from "." reads what was saved; after the delete, only "errors" remains.
        List monitors = LogProcessor.loadFromHomeDir(".").getMonitors();
        assertEquals(1, monitors.size());
        Monitor monitor = (Monitor) monitors.get(0);
        assertEquals("errors", monitor.getName());
        assertEquals(Monitor.TYPE_LOG_SOURCE, monitor.getMonitorType());
        assertEquals("app", monitor.getMonitoredLogSource().getName());
        assertEquals("ERROR count=([0-9]+)", monitor.getAlarm().getPattern());
        assertEquals(3, monitor.getAlarm().getCondition());
        assertEquals(3, monitor.getAlarm().getConditionValue());
        assertEquals("10 1 2 3", monitor.getMinute() + " " + monitor.getHour() + " " + monitor.getDay() + " " + monitor.getWeekDay());
        assertEquals("ops@localhost, admin@localhost", monitor.getAlarm().getEmails());
        assertEquals("localhost", monitor.getAlarm().getSmtpServer());
        assertEquals("lp@localhost", monitor.getAlarm().getSenderAddress());
        assertTrue(monitor.isNotificationsEnabled());
        assertFalse(monitor.isEnabled());
    }
}

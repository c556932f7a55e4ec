package avk.logperspective.wc4.monitormanager;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import avk.logperspective.wc4.WebSession;
import junit.framework.TestCase;

/**
 * The scheduler started with the server runs a saved command monitor at its schedule (every
 * minute); its met condition sends the alarm mail (GreenMail on this machine's port 25), and
 * "Activity history" shows the run and the command's output.
 */
public class MonitorSchedulerTest extends TestCase {

    public void testScheduledRunMailAndHistory() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        try {
            WebSession session = new WebSession();
            session.open();
            session.click("Monitoring");
            session.click("Add");
            // Before the monitor is saved, the history button only raises this alert.
            session.click("Activity history");
            assertEquals("[Monitor history is not available yet]", session.alerts.toString());
            session.set("Name:", "usage");
            session.set("Type:", "Command");
            // The shell prints "used=45", and the pattern extracts 45, which exceeds the condition
            // value of 40.
            session.set("Command line:", "echo used=$((40+5))");
            session.set("Pattern (RE):", "used=([0-9]+)");
            session.set("Condition:", "Value greater than");
            session.set("Condition value:", "40");
            session.set("Minute:", "*");
            session.check("Send notifications:", true);
            session.set("E-mail addresses:", "ops@localhost");
            session.set("SMTP server:", "localhost");
            session.set("Sender address:", "lp@localhost");
            session.click("Save");

            // the scheduler looks every 20 seconds
            assertTrue(mail.waitForIncomingEmail(60000, 1));
            MimeMessage message = mail.getReceivedMessages()[0];
            assertEquals("LogPerspective Alarm", message.getSubject());
            assertTrue(String.valueOf(message.getContent()).contains("used=45"));
            Thread.sleep(1000);

            session.click("Activity history");
            String history = session.openedWindows.get(session.openedWindows.size() - 1);
            session.open(history);
            // Query runs in the history window, so that window's URI is opened again to see the
            // results.
            session.click("Query");
            session.open(history);
            assertTrue(session.page, session.page.contains("Alarming condition has been met. Notification e-mail has been sent."));
            // Clearing "Logs:" and ticking "Monitor Activity" switches the query to the monitor's
            // activity, which contains the command output.
            session.check("Logs:", false);
            session.check("Monitor Activity", true);
            session.click("Query");
            session.open(history);
            assertTrue(session.page, session.page.contains("used=45"));
            // Only the alert from before saving is present.
            assertEquals("[Monitor history is not available yet]", session.alerts.toString());
        } finally {
            mail.stop();
        }
    }
}

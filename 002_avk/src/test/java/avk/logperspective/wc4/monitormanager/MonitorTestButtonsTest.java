package avk.logperspective.wc4.monitormanager;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import avk.logperspective.wc4.WebSession;
import junit.framework.TestCase;

/**
 * "Send test e-mail" delivers to the monitor's addresses through its SMTP server (GreenMail on
 * this machine's port 25); "Test RE" tells the extracted value and whether the condition is met.
 */
public class MonitorTestButtonsTest extends TestCase {

    public void testSendTestEmailAndTestRe() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        try {
            WebSession session = new WebSession();
            session.open();
            session.click("Monitoring");
            session.click("Add");
            session.set("Pattern (RE):", "ERROR count=([0-9]+)");
            session.set("Condition:", "Value greater than");
            session.set("Condition value:", "3");
            session.set("E-mail addresses:", "ops@localhost, admin@localhost");
            session.set("SMTP server:", "localhost");
            session.set("Sender address:", "lp@localhost");
            session.click("Send test e-mail");
            // The confirming alert lists both addresses, and it is removed so that later alerts
            // start at index 0.
            assertTrue(session.alerts.remove(0).contains("ops@localhost, admin@localhost"));
            // Waits for two received messages, one for each of the two addresses.
            assertTrue(mail.waitForIncomingEmail(10000, 2));
            MimeMessage message = mail.getReceivedMessages()[0];
            assertEquals("LogPerspective Test Email", message.getSubject());
            assertEquals("lp@localhost", message.getFrom()[0].toString());
            assertEquals(2, message.getRecipients(Message.RecipientType.TO).length);

            session.click("Test RE");
            session.open(session.openedWindows.get(session.openedWindows.size() - 1));
            // The pattern extracts 12, which is greater than 3, so the condition is met.
            session.set("Text:", "10:00:05 ERROR count=12");
            session.click("Test");
            String alert = session.alerts.remove(0);
            assertTrue(alert, alert.contains("extracted value '12'") && alert.contains("has been satisfied"));
            // The pattern extracts 2, which is not greater than 3, so the condition is not met.
            session.set("Text:", "10:00:06 ERROR count=2");
            session.click("Test");
            alert = session.alerts.remove(0);
            assertTrue(alert, alert.contains("extracted value '2'") && alert.contains("NOT been satisfied"));
        } finally {
            mail.stop();
        }
    }
}

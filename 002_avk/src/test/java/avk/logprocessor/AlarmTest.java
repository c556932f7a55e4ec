/*
 * JUnit 3 tests of Alarm: one checks a numeric greater-than condition against a captured number,
 * the other checks a plain match and then sends a test email to an in-process GreenMail SMTP
 * server, counting the messages it receives.
 */
package avk.logprocessor;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * @see Alarm
 */
public class AlarmTest extends TestCase {
    public AlarmTest(String name) {
        super(name);
    }

    public void testValidate() {
        Alarm alarm = new Alarm();
        alarm.setPattern("Message sent in ([0-9]+)ms");
        alarm.setCondition(Alarm.CONDITION_GREATER_THAN_VALUE);
        alarm.setConditionValue(1000);
        alarm.setEmails("alarm.recipient@mail.example");
        alarm.setSmtpServer("mailhost.example");

        // The "!" breaks the pattern, so there is no match; 1000 then fails "greater than 1000",
        // and only 1001 triggers the alarm.
        Assert.assertFalse(
                alarm.checkAlarmingCondition(
                        " laksdfjls;a Message ! sent in 1000ms aslfsad;flksaf"));

        Assert.assertFalse(alarm.checkAlarmingCondition(
                " laksdfjls;a Message sent in 1000ms aslfsad;flksaf"));

        Assert.assertTrue(alarm.checkAlarmingCondition(
                " laksdfjls;a Message sent in 1001ms aslfsad;flksaf"));
    }

    public void testValidate2() {
        Alarm alarm = new Alarm();
        alarm.setPattern("NullPointerException");
        alarm.setCondition(Alarm.CONDITION_MATCHED);
        alarm.setEmails("alarm.recipient@mail.example");
        // Without the property this is localhost, which must reach the GreenMail server started
        // below for the send to arrive.
        alarm.setSmtpServer(System.getProperty("smtp.host", "localhost"));
        alarm.setSenderAddress("logperspective@localhost"); // a message needs a sender

        Assert.assertFalse(
                alarm.checkAlarmingCondition(
                        " laksdfjls;a Message ! sent in 1000ms aslfsad;flksaf"));

        Assert.assertFalse(alarm.checkAlarmingCondition(
                " laksdfjls;a Message sent in 1000ms aslfsad;flksaf"));

        Assert.assertTrue(alarm.checkAlarmingCondition(
                " laksdfjls;a Message sent NullPointerException;flksaf"));
        
        // Makes a real send attempt through the SMTP host set above: GreenMail on this machine's port 25.
        GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        smtp.start();
        try {
            alarm.sendTestEmail();
            // Exactly one message is expected, from the single sendTestEmail call.
            Assert.assertEquals(1, smtp.getReceivedMessages().length);
        } finally {
            smtp.stop();
        }
    }
}

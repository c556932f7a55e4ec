package avk.util;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import junit.framework.TestCase;

/** Each MailSender reaches its own SMTP server: two on port 25 of two loopback addresses. */
public class MailSenderTest extends TestCase {

    public void testEachSenderUsesItsServer() throws Exception {
        GreenMail first = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        GreenMail second = new GreenMail(new ServerSetup(25, "127.0.0.2", "smtp"));
        first.start();
        second.start();
        try {
            // Each sender is given only a host, so the message reaches a server only if the sender
            // connects to port 25 of that host.
            new MailSender("127.0.0.1").send("lp@localhost", "one@localhost", "first", "1");
            new MailSender("127.0.0.2").send("lp@localhost", "two@localhost", "second", "2");
            assertEquals(1, first.getReceivedMessages().length);
            assertEquals(1, second.getReceivedMessages().length);
            // The counts alone do not show which message went where; the subject confirms that the
            // second sender's mail reached the second server.
            assertEquals("second", second.getReceivedMessages()[0].getSubject());
        } finally {
            first.stop();
            second.stop();
        }
    }
}

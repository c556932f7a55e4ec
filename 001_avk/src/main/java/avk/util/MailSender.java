package avk.util;

import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * <code>MailSender</code> is a utility class used to send mails through the SMTP server it is given.
 * Really just a wrtappe around th JavaMail API.
 */
public class MailSender{
    public MailSender(String argSmtpServer){
        Properties props = new Properties();
        props.put("mail.smtp.host", argSmtpServer);
        // A session of its own (not the JVM-wide default one), so each MailSender uses its SMTP host.
        session = Session.getInstance(props, null);
    }

    public void send(String argFrom, String argRecipientList, String argSubject, String argMessage){
        try{
            Message msg = new MimeMessage(session);
            InternetAddress addressFrom = new InternetAddress(argFrom);
            msg.setFrom(addressFrom);

            // Recipients may be separated by commas, semicolons or spaces, and empty tokens are
            // skipped. "a@x, b@y" gives two addresses.
            StringTokenizer tokenizer = new StringTokenizer(argRecipientList, ",; ");
            ArrayList addresses = new ArrayList();
            String address;
            while(tokenizer.hasMoreTokens()){
                address = tokenizer.nextToken();
                addresses.add(address);
            }

            InternetAddress[] addressTo = new InternetAddress[addresses.size()];
            for(int i = 0; i < addresses.size(); i++){
                address = addresses.get(i).toString();
                addressTo[i] = new InternetAddress(address);
            }
            msg.setRecipients(Message.RecipientType.TO, addressTo);
            msg.setSubject(argSubject);
            msg.setContent(argMessage, "text/plain");
            logger.debug("Sending message to " + argRecipientList + " subject: " + argSubject);
            Transport.send(msg);
        }
        catch(Exception e){
            // Every failure, including a malformed address, reaches the caller as the unchecked
            // ApplicationError.
            throw new ApplicationError("Unable to send email", e);
        }
    }

    /**
     * Session is thread safe so it can be used for all messages sent by the client
     */
    Session session;

    private static Logger logger = Logger.getLogger(MailSender.class);

}

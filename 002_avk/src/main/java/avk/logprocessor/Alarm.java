/*
 * Decides whether a block of text raises an alarm, and mails alarm messages. The pattern is
 * compiled once with Jakarta Regexp and cached until setPattern changes it; each check builds a
 * new multiline matcher from it. The two match conditions test only whether the pattern is found,
 * while the four value conditions read the first capture group as an integer and compare it with
 * conditionValue. Mail goes through MailSender using the configured SMTP server, sender and
 * recipients.
 */
package avk.logprocessor;

import avk.util.ApplicationError;
import avk.util.MailSender;

import org.apache.regexp.RE;
import org.apache.regexp.RECompiler;
import org.apache.regexp.REProgram;
import org.apache.regexp.RESyntaxException;

/**
 * An alarm: triggers when a specific reg ex is (not) matched.
 *
 */
public class Alarm {
    // SMTP server used to send alarm emails

    private String smtpServer;
    // Email(s) to send this alarm to
    private String emails;
    /**
     * For the value conditions the first capture group must hold a decimal integer.
     */
    private String pattern;
    private int conditionValue;
    /**
     * A new alarm fires on a plain match unless another condition is set.
     */
    private int condition = CONDITION_MATCHED;
    private String senderAddress;
    /**
     * Compiled form of pattern, built on first use; null means not yet compiled.
     */
    private REProgram compiledPattern = null;

    public final static int CONDITION_MATCHED = 1;
    public final static int CONDITION_NOT_MATCHED = 2;
    public final static int CONDITION_GREATER_THAN_VALUE = 3;
    public final static int CONDITION_LESS_THAN_VALUE = 4;
    public final static int CONDITION_EQUALS_TO_VALUE = 5;
    public final static int CONDITION_NOT_EQUALS_TO_VALUE = 6;

    public String getSmtpServer() {
        return smtpServer;
    }

    public void setSmtpServer(String argSmtpServer) {
        smtpServer = argSmtpServer;
    }

    public String getEmails() {
        return emails;
    }

    public void setEmails(String argEmails) {
        emails = argEmails;
    }

    public int getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(int argConditionValue) {
        conditionValue = argConditionValue;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String argPattern) {
        pattern = argPattern;
        // Clearing the cache makes the next check recompile the new pattern.
        compiledPattern = null;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int argCondition) {
        condition = argCondition;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public void setSenderAddress(String argSenderAddress) {
        senderAddress = argSenderAddress;
    }

    void sendAlarmEmails(String argSubject, String argContent) {
        MailSender ms = new MailSender(smtpServer);
        // Sent on each call with the fields as they stand; the emails string reaches MailSender as
        // one value.
        ms.send(senderAddress, emails, argSubject, argContent);
    }

    public boolean checkAlarmingCondition(String argContent) {
        REProgram regexp = getCompiledRE();
        // MATCH_MULTILINE lets ^ and $ match at line breaks inside the content.
        RE matcher = new RE(regexp, RE.MATCH_MULTILINE);

        boolean isMatched = matcher.match(argContent);
        if (condition == CONDITION_MATCHED) {
            return isMatched;
        } else if (condition == CONDITION_NOT_MATCHED) {
            return !isMatched;
        } else {
            // Value conditions compare the first capture group, e.g. pattern "sent in ([0-9]+)ms"
            // with GREATER_THAN_VALUE 1000: "sent in 1001ms" gives 1001 > 1000, true, while "sent
            // in 1000ms" gives false.
            String stringValue = matcher.getParen(1);

            // Do not know, assume not matched
            if (stringValue == null) {
                return false;
            }

            // Group text that isn't a decimal int makes parseInt throw NumberFormatException to
            // the caller.
            int intValue = Integer.parseInt(stringValue);

            if (condition == CONDITION_EQUALS_TO_VALUE) {
                return intValue == conditionValue;
            } else if (condition == CONDITION_NOT_EQUALS_TO_VALUE) {
                return intValue != conditionValue;
            } else if (condition == CONDITION_GREATER_THAN_VALUE) {
                return intValue > conditionValue;
            } else if (condition == CONDITION_LESS_THAN_VALUE) {
                return intValue < conditionValue;
            } else {
                // Any condition code outside 1 to 6 ends here.
                throw new Error("IE");
            }
        }
    }

    private REProgram getCompiledRE() {
        // A pattern that fails to compile leaves the cache null, so every later check retries and
        // throws ApplicationError again.
        if (this.compiledPattern == null) {
            try {
                RECompiler compiler = new RECompiler();
                this.compiledPattern = compiler.compile(pattern);
            } catch (RESyntaxException e) {
                throw new ApplicationError(
                        "Unable to compile RE: " + pattern, e);
            }
        }

        return this.compiledPattern;
    }

    public void sendTestEmail() {
        sendAlarmEmails("LogPerspective Test Email", "This is a test email from LogPerspective notification system");
    }
    
    /** This is to get monitor value, or null if not matches */
    public String getPatternMatchingValue(String argValue) {
        REProgram regexp = getCompiledRE();
        RE matcher = new RE(regexp, RE.MATCH_MULTILINE);

        boolean isMatched = matcher.match(argValue);
        if (!isMatched) {
            return null;
        }
        
        // Paren 0 is the whole match, so a count below two means the pattern has no capture group
        // and there is no value to return.
        if (matcher.getParenCount() < 2) {
            return null;
        }
        
        return matcher.getParen(1);
    }    
}

package avk.util;

/**
 * Should be used for all exceptions that are to be presented to the users
 * at runtime
 */
public class UserException extends ApplicationException {

    /**
     * The message is shown to users, so word it for them.
     */
    public UserException(String argMessage, Throwable argCause) {
        super(argMessage, argCause);
    }

    public UserException(String argMessage) {
        super(argMessage);
    }

}

package avk.util;

/**
 * Unchecked error for failures that callers are not expected to handle.
 */
public class ApplicationError extends RuntimeException {

    public ApplicationError() {
        super();
    }

    public ApplicationError(String argMessage) {
        super(argMessage);
    }

    public ApplicationError(String argMessage, Throwable argCause) {
        super(argMessage, argCause);
    }
}

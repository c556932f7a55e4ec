package avk.util;

/**
 * Checked exception for the errors that the application expects and reports.
 */
public class ApplicationException extends Exception {

    public ApplicationException(String argMessage) {
        super(argMessage);
    }

    public ApplicationException(String argMessage, Throwable argCause) {
        super(argMessage, argCause);
    }

    /**
     * Returns the innermost cause of this exception, or null when it has none.
     */
    public Throwable getRootCause() {
        Throwable root = getCause();
        while (root != null && root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }

    /**
     * Prints the exception with its chain of causes to the standard error stream.
     */
    public static void printException(Exception argException) {
        argException.printStackTrace();
    }
}

package avk.webcomponents4;

/**
 * Special run-time exception object</br> This exception - if thrown during
 * request processing or render it should be redirected to the error output
 * page.<br>
 */
public class WException extends RuntimeException {

    /**
     * @param string
     */
    public WException(String string) {
        super(string);
    }

    /**
     * @param string
     * @param e
     */
    public WException(String string, Exception e) {
        super(string, e);

        // The passed exception is attached as the cause and also printed to standard error.
        e.printStackTrace();
    }

    /**
     * default constructor
     */
    public WException() {
    }

}

package avk.webcomponents4;

/**
 * Signals that subsequent processing of the current request should be interrupted.
 * 
 *
 */
public class RequestProcessingCompleteException extends RuntimeException {
  /**
   * Unchecked, so it can unwind request processing without throws clauses.
   */
  public RequestProcessingCompleteException() {
    super();
  }
  
  public RequestProcessingCompleteException(String s) {
    super(s);
  }
}

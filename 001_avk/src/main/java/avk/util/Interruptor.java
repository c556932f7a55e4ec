package avk.util;

/**
 * <code>Interruptor</code> is an interface that is used by objects that can be
 * stopeed before they are scheduled to complete. Client code can implember it 
 * when it can signal when the task needs to be finished.
 */
public interface Interruptor{
    /**
     * Checks if the process has been interrupted. If returns true - the data
     * has expired and task need to stop.
     */
    boolean isInterrupted();
}

package avk.util;

public interface ProgressReporter {

    /** report a minor progress message */
    public void reportMinorProgress(String argMessage);

    /** report progress */
    public void reportProgress(String argMessage);
}

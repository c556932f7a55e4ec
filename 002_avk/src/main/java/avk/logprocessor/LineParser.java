package avk.logprocessor;

import avk.util.ApplicationException;
import avk.util.UserException;

/**
 * Turns raw lines into LogEntry objects through the subclass parse(String, LogEntry). With no
 * format set, it tries to detect one from the first lines it sees.
 */
public abstract class LineParser {
    private static final int DETECTION_LINE_SAMPLE_LENGTH = 30;
    private static final int DETECTION_ATTEMPT_COUNT = 20;
    private String format;
    private String format2;
    private String lineExcludePattern;

    // -- Format detection vars:
    private int detectionAttemptsLeft = DETECTION_ATTEMPT_COUNT;
    private boolean formatDetectionEngaged;
    private String detectedLineSample;

    protected LineParser(String argFormat, String argFormat2, String argLineExcludePattern) {
        this.setFormat(argFormat);
        this.format2 = argFormat2;
        this.lineExcludePattern = argLineExcludePattern;
        this.formatDetectionEngaged = false;
    }

    public LogEntry parse(LogSource argLogSource, LogQuery argLogQuery,
                          String argInputLine)
        throws ApplicationException {

        // Each call without a format uses one of the 20 detection attempts. The 20th failure
        // throws UserException, and later calls return null. Once a format is found it stays set,
        // so detection never runs again on this instance.
        if (format == null) {
            // -- Format is not provided
            if (detectionAttemptsLeft <= 0) {
                // -- We have made our attempts to detect format, and all we have left is to return null
                return null;
            }

            // -- Ok, we haven't reached the limit of format detection attempts so let's try again:
            detectionAttemptsLeft--;
            FormatDetector detector = new FormatDetector();
            FormatDetector.DetectionResult result = detector.detect(argInputLine);
            if (result == null) {
                // -- Unable to detect the format yet, but if that was our last attempt than we should let user know:
                if (detectionAttemptsLeft == 0) {
                    throw new UserException("Unable to detect format");
                }

                // -- That was not our last chance so we'll just move on
                return null;
            }

            // -- So we now have a format! Cool! Let's set it.
            format = result.re;
            formatDetectionEngaged = true;
            // Keeps a short sample for user messages: a 45-character line becomes its first 30
            // characters plus "...".
            detectedLineSample = argInputLine.length() > DETECTION_LINE_SAMPLE_LENGTH
                                 ? argInputLine.substring(0, DETECTION_LINE_SAMPLE_LENGTH) + "..." : argInputLine;
        }

        // -- Ok, if we're here then we have a format - either provided by our user, or detected by us. Now we'll use it:
        LogEntry entry = new LogEntry(argLogSource, null, null);
        // The entry starts with a null timestamp and text. The subclass fills them and returns
        // false when the line is not an entry.
        boolean parsed = parse(argInputLine, entry);
        return parsed ? entry : null;
    }

    protected abstract boolean parse(String argInputLine, LogEntry argEntry);

    public String getFormat() {
        return this.format;
    }

    public void setFormat(String argFormat) {
        // A blank or whitespace-only format becomes null, which turns on detection. The
        // constructor goes through here too.
        this.format = argFormat != null && argFormat.trim().length() == 0 ? null : argFormat;
    }

    public String getFormat2() {
        return this.format2;
    }

    public void setFormat2(String argFormat2) {
        this.format2 = argFormat2;
    }

    public String getLineExcludePattern() {
        return lineExcludePattern;
    }

    public void setLineExcludePattern(String argLineExcludePattern) {
        this.lineExcludePattern = argLineExcludePattern;
    }

    public boolean isFormatDetectionEngaged() {
        return formatDetectionEngaged;
    }

    public void setFormatDetectionEngaged(boolean argFormatDetectionEngaged) {
        formatDetectionEngaged = argFormatDetectionEngaged;
    }

    public String getDetectedLineSample() {
        return detectedLineSample;
    }

    public void setDetectedLineSample(String argDetectedLineSample) {
        detectedLineSample = argDetectedLineSample;
    }
}

package avk.logprocessor;

import avk.util.ApplicationException;
import avk.util.LoggerUtils;
import avk.util.ProgressReporter;
import avk.util.UserException;
import avk.util.Util;

import java.io.IOException;
import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * Reads one log file as a stream of entries, joining continuation lines and filtering by start
 * date and search string. One acceptable entry is always fetched ahead, so getRollingDate can show
 * the next timestamp before retrieve() hands that entry out.
 */
class LogParser {
    public static final int PROGRESS_REPORT_INTERVAL = 1000; // ms

    private VirtualLineReader logStream;
    private Calendar startDate;
    private String searchString;
    private LogQuery logQuery;
    private LogSource logSource;
    private boolean endOfSource;
    private static Logger logger = LoggerUtils.getLogger(LogParser.class);
    private LogEntry currentAcceptableEntry;
    private LogEntry nextLogEntry;
    private int entryCount;
    private long lastProgressReportTimestamp;
    private LogFile logFile;
    private boolean atLeastOneRecordFound;

    /**
     * Order matters here. The cache jump needs the reader at line 0, and format detection happens
     * while the first entry is fetched, so the detection check must come after that fetch.
     */
    public LogParser(LogQuery argLogQuery, LogSource argLogSource,
                     LogFile argLogFile, Calendar argStartDate, String argSearchString)
        throws ApplicationException {
        this.logQuery = argLogQuery;
        this.logSource = argLogSource;
        this.logFile = argLogFile;
        this.startDate = argStartDate;
        this.searchString = argSearchString;
        this.endOfSource = false;
        this.currentAcceptableEntry = null;
        this.nextLogEntry = null;
        this.entryCount = 0;
        this.lastProgressReportTimestamp = System.currentTimeMillis();
        this.atLeastOneRecordFound = false;

        String path = logFile.getFullPath();
        try {
            this.logStream =
                new VirtualLineReader(argLogFile, argLogQuery.getProgressWriter());
            if (logSource.isUseCache()) {
                // -- Using cache for date matching move
                int line = argLogFile.presetStream(logStream, startDate);
                if (line > 0) {
                    reportProgress("skipped to record " + line);
                }
            }
            // -- Now we're right at that first record which matches our date but we haven't started parsing...
            // -- Now, scroll throuh all intries until we hit the first record which pasess whole set of checks:
            this.currentAcceptableEntry = findNextAcceptableLogEntry();

            // -- Checking if format detection was engaged:
            LineParser lineParser = logSource.getLineParser();
            // The detected format becomes the source's date format and the line parser is
            // re-initialized. The entry already fetched ahead was parsed by the detecting parser.
            if (lineParser.isFormatDetectionEngaged()) {
                logQuery.appendToUserMessages("Log format was not provided for [" + logSource.getName() + "]. " +
                                              " Automatic detection found '" + lineParser.getFormat() + "' pattern in the log and will be using it for log parsing.");
                logSource.setDateFormat(lineParser.getFormat());
                logSource.initializeLineParser(); // -- We have to re-init line parser to make sure it will use just set date format
            }

            // Throws only when no line parsed at all. A file whose entries all fail the query
            // raises no error and simply yields no results.
            if (currentAcceptableEntry == null && !atLeastOneRecordFound) {
                logStream.close();
                throw new UserException("Unable to find any log entries in file [" + path + "]." +
                                        " Check your [" + logSource.getName() + "] log configuration.");
            }
        } catch (IOException e) {
            destroy();
            throw new UserException("Unable to open log file [" + path +
                                "] for log [" + logSource.getName() + "]", e);
        }
    }

    // -- Return from this method means - both new message and the closest SORTABLE date
    private LogEntry findNextAcceptableLogEntry() throws IOException, ApplicationException {
        // Skips entries that fail isAcceptable. Returns null only at the end of the file.
        do {
            LogEntry result = findNextLogEntry();
            if (result == null) {
                return null;
            }

            // -- Because we have extracted text and timestamp sucesfully we'll assume we've found a record...
            atLeastOneRecordFound = true;

            // -- So, now that we have new log record extracted we have to see whether
            // -- it MATCHES the query criteria or not
            boolean acceptable = isAcceptable(result);
            if (!acceptable) {
                // -- This record doesn't match our query criteria
                continue;
            }

            // -- This record matches our query criteria, so here we go...
            return result;
        } while (true);
    }

    /**
     * nextLogEntry is a one-entry lookahead holding the parsed first line of the following entry.
     * The first loop fills it, dropping unparsable lines before the first entry. The second loop
     * gathers unparsable lines as continuation text until the next entry or the end of the file.
     */
    private LogEntry findNextLogEntry() throws IOException, ApplicationException {
        LogEntry result = null;
        StringBuffer textBuffer = null;

        LineParser lineParser = logSource.getLineParser();

        while (nextLogEntry == null) {
            String nextLogString = logStream.readLine();
            if (nextLogString == null) {
                // -- Reached the end of file before we've found even one log entry...
                endOfSource = true;
                return null;
            }

            // -- Ok, we've read the line - let's try to parse it
            nextLogEntry = lineParser.parse(logSource, logQuery, nextLogString);
            if (nextLogEntry == null) {
                // -- Not an entry at all, let's try the next one
                continue;
            }

            // -- Ok, now here we have log entry, but we still can't be sure if everything matches our query
            logStream.markLine(nextLogEntry.getTimestamp());
        }

        // -- Ok, so the last call to LineParse.parse() was a success,
        // --  so lets set record and timestamp which we have...
        result = nextLogEntry;

        while (true) {
            String nextLogString = logStream.readLine();
            if (nextLogString == null) {
                // -- End of stream, but we still had that one entry to go which we found...
                // -- so let's let 'em thinnk up it's just fine...
                nextLogEntry = null;
                endOfSource = true;

                break;
            }

            // -- So another line was read,
            // -- now let's try if the line can be parsed as the lof record
            nextLogEntry = lineParser.parse(logSource, logQuery, nextLogString);
            if (nextLogEntry == null) {
                // -- Nope, this lne can't be parsed as log entry so we'll consider it
                // -- part of our current log message and will append it in text buffer...
                if (textBuffer == null) {
                    // Created lazily, so single-line entries skip the copy. Continuation lines are
                    // joined with '\n'.
                    textBuffer = new StringBuffer(result.getText());
                }
                textBuffer.append('\n');
                textBuffer.append(nextLogString);

                // -- try/get next line as well
                continue;
            }

            // -- Ok, another record is found:
            logStream.markLine(nextLogEntry.getTimestamp());
            break;
        }

        if (textBuffer != null) {
            result.setText(textBuffer.toString());
        }

        // -- Creating some statistics and reporting the result...
        entryCount++;
        reportProgress();

        return result;
    }

    /**
     * Throttled to at most one report per PROGRESS_REPORT_INTERVAL (1000 ms), counted from
     * construction or from the last report.
     */
    private void reportProgress() {
        ProgressReporter progressWriter = logQuery.getProgressWriter();
        if (progressWriter == null) {
            return; // -- Nothing to do
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastProgressReportTimestamp > PROGRESS_REPORT_INTERVAL) {
            lastProgressReportTimestamp = currentTime;
            reportProgress(entryCount + " records processed");
        }
    }

    private void reportProgress(String argMessage) {
        ProgressReporter progressWriter = logQuery.getProgressWriter();
        if (progressWriter == null) {
            return; // -- Nothing to do
        }

        progressWriter.reportMinorProgress("[" + logSource.getName() + "]" +
                                           " File " + getLogFile().getName() + ": " + argMessage);
    }

    /**
     * Hands out the entry fetched ahead and fetches the next one at once, so getRollingDate always
     * refers to the entry retrieve() returns next. Returns null once the file is exhausted.
     */
    public LogEntry retrieve() throws ApplicationException  {
        try {
            if (currentAcceptableEntry == null) {
                // -- Can't find in-place next-after-current entry, so let's search for it
                currentAcceptableEntry = findNextAcceptableLogEntry();
            }

            LogEntry result = null;
            if (currentAcceptableEntry != null) {
                result = currentAcceptableEntry;
                currentAcceptableEntry = findNextAcceptableLogEntry();
            }
            return result;
        } catch (IOException e) {
            throw new ApplicationException("Error reading log record from " +
                                           logFile.getFullPath() + " of log " +
                                           logSource.getName(), e);
        }
    }

    /**
     * Returns -1 when no entry is left and the end of the file was reached; otherwise returns the
     * next entry's timestamp in milliseconds.
     */
    public long getRollingDate() {
        return currentAcceptableEntry == null && endOfSource ? -1 :
               currentAcceptableEntry.getTimestamp().getTime().getTime();
    }

    /**
     * The start date is inclusive: an entry stamped exactly at startDate passes, because after()
     * is strict. The search is a case-insensitive substring test, and a null or empty search
     * string matches everything. A date failure is reported before a search failure.
     */
    private boolean isAcceptable(LogEntry argEntry) {
        String rejectionReason = null;
        if (startDate != null && startDate.after(argEntry.getTimestamp())) {
            rejectionReason = "start date didn't match";
        } else {
            if (searchString != null && searchString.length() != 0) {
                if (Util.indexOfIgnoreCase(argEntry.getText(), searchString, 0) < 0) {
                    rejectionReason = "search string didnt match";
                }
            }
        }

        // -- Debug logging...
        if (logger.isDebugEnabled()) {
            logger.debug("isAcceptable() matched: " +
                         (rejectionReason == null ? "YES" : "no ") +
                         " (match starting: " +
                         (startDate == null ? "none" : LogProcessor.formatDate(startDate)) +
                         ") Reason: " + rejectionReason +
                         " ENTRY:" + LogProcessor.formatDate(argEntry.getTimestamp()) +
                         " " + argEntry.getText());
        }
        return rejectionReason == null;
    }


    public void destroy() throws ApplicationException {
        try {
            if (logStream != null) {
                logStream.close();
            }
        } catch (IOException e) {
            throw new ApplicationException("Unable to close log file " + logFile.getFullPath());
        }
    }

    public LogSource getLogSource() {
        return this.logSource;
    }

    public void setLogSource(LogSource argLogSource) {
        this.logSource = argLogSource;
    }

    public LogFile getLogFile() {
        return logFile;
    }

    public void setLogFile(LogFile argLogFile) {
        logFile = argLogFile;
    }
}

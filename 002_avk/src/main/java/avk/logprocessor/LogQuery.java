package avk.logprocessor;

import avk.util.ApplicationException;
import avk.util.LoggerUtils;
import avk.util.ProgressReporter;
import avk.util.UserException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A utility class that represents a search query in log files.
 * Use an instance of this class to search log files according
 * the specified parameters
 *
 */

public class LogQuery {

    /**
     * The query reassigns logParsers on every execute call, which is why execute is synchronized.
     */
    private ProgressReporter progressWriter;
    private List             logParsers;
    private Calendar        startDate;
    private String          searchString;
    private int             recordCount;
    private List            logSources;
    private static Logger logger = LoggerUtils.getLogger(LogQuery.class);
    private int             startRecord;
    private StringBuffer    userMessages;

    /**
     * Initialize query instance with supplied parameters
     * The existence of the file system is not checked during the
     * initialization phase. The search may fail later if the file
     * does not exist
     *
     * @param argStartDate parameter to filter out dates lower than this one
     */
    public LogQuery (Calendar  argStartDate,
                     String           argSearchString,
                     List             argSources,
                     int              argRecordCount,
                     ProgressReporter argProgressWriter) {

        progressWriter = argProgressWriter;
        startDate = argStartDate;
        searchString = argSearchString;
        recordCount = argRecordCount;
        logSources = argSources;
        // Zero means no records are skipped unless setStartRecord is called before execute.
        startRecord = 0;

        userMessages = new StringBuffer();
    }

    /**
     * Execute search query
     *
     * @return list of records
     */
    public synchronized List execute () throws ApplicationException {

        // Used only for the debug timing message after the search.
        long startTimestamp = System.currentTimeMillis();

        List result = new ArrayList();
        // The notes are this run's only
        userMessages.setLength(0);

        try {

            // One parser per matching log file across all sources. Sources or files that fail are
            // reported through getUserMessages instead of aborting the search.
            logParsers = createParsers ();

            // Skip startRecord records

            for (int k = 0; k < startRecord; k ++) {

                // Records are taken from whichever parser has the earliest rolling date, so
                // skipping walks the merged order of all files. The skipped entries are discarded.
                int parserIndex = findNextParser ();
                if (parserIndex < 0) {
                    break;
                }
                LogParser parser = (LogParser)logParsers.get(parserIndex);
                parser.retrieve ();
            }

            // Compose result list of matching records

            for (int k = 0; k < recordCount; k ++) {

                int parserIndex = findNextParser ();
                if (parserIndex < 0) {
                    break;
                }
                LogParser parser = (LogParser)logParsers.get(parserIndex);

                LogEntry logEntry = parser.retrieve ();
                result.add (logEntry);
            }

        } finally {
            // Runs even when the search throws, so the parsers opened by createParsers are always
            // destroyed.
            destroyParsers (logParsers);
        }

        logger.debug("Executed in "+(System.currentTimeMillis()-startTimestamp)+" millis");

        return result;
    }

    /**
     * Creates the parsers listed in <code>logSources</code> and assigns
     * parameters accordingly
     *
     * @return list of LogParser objects
     */
    private List createParsers () throws ApplicationException {

        List parserList = new ArrayList();
        // Known to execute at once, so its finally destroys the parsers made before a failure too
        logParsers = parserList;

        // Analyze and process every matching file separately

        for (int k = 0; k < logSources.size(); k++) {

            LogSource source = (LogSource)logSources.get(k);
            String sourceName = source.getName();

            List logFiles = null;
            try {
                logFiles = source.getLogFiles();
            } catch (UserException ue) {
                // A source whose files cannot be listed is skipped; the remaining sources are
                // still searched.
                appendToUserMessages (ue.getMessage());
                continue;
            }

            // Create a separate parser for each log file matching mask

            for (int m = 0; m < logFiles.size(); m++) {

                LogFile logFile = (LogFile)logFiles.get(m);

                try {

                    if (progressWriter != null) {
                        progressWriter.reportMinorProgress("[" + sourceName + "] Adding file " + logFile.getFullPath());
                    }

                    LogParser parser =
                        new LogParser (this, source, logFile, startDate, searchString);
                    parserList.add(parser);
                } catch (UserException ue) {
                    // Only this file is dropped; other files of the same source keep their
                    // parsers.
                    appendToUserMessages (ue.getMessage());
                }
            }

            // An empty match is not an error: the search goes on and the user gets a note.
            if (logFiles.size() == 0) {
                String message = "No files found matching [" + source.getPath() + "] pattern";
                appendToUserMessages (message);
            }
        }

        return parserList;
    }

    private void destroyParsers (List argParserList) throws ApplicationException {

        if (argParserList == null) {
            return;
        }

        for (int k = 0; k < argParserList.size(); k++) {
            LogParser parser = (LogParser)argParserList.get(k);
            parser.destroy();
        }
    }

    /**
     * Look up the next parser posessessing the next rolling date.
     * Any invalid parser encountered during iteration is removed from a queue.
     * @return parser index
     * @throws ApplicationException if unable to retrieve rolling date
     *      (I/O error).
     */
    private int findNextParser () throws ApplicationException {

        // Sentinel larger than any real date; -1 is returned when no parser has a valid date left.
        long rollingDate = Long.MAX_VALUE;
        int rollingIndex = -1;

        for (int k = 0; k < logParsers.size(); k ++) {

            LogParser parser = (LogParser)logParsers.get(k);

            long thisRollingDate = parser.getRollingDate ();

            // The guard avoids building the message and formatting the date when debug output is
            // off.
            if (logger.isDebugEnabled()) {
                logger.debug ("Parser [" + parser.getLogSource().getName() + "] reported rolling date " + rollingDateToString(thisRollingDate));
            }

            if (thisRollingDate < 0) {
                // Parser cannot provide with a valid date,
                // this usually means that this parser is in a finished mode
                // remove this log parser

                parser.destroy();
                // The post-decrement makes the next iteration look at the element that shifted
                // into slot k, so no parser is skipped.
                logParsers.remove(k--);

                continue;
            }

            // Strict comparison keeps the earlier parser in list order when two report the same
            // date.
            if (thisRollingDate < rollingDate) {

                // Match found

                rollingDate = thisRollingDate;
                rollingIndex = k;
            }
        }

        logger.debug("Selected rolling index "+rollingIndex);
        return rollingIndex;
    }

    public ProgressReporter getProgressWriter() {
        return progressWriter;
    }

    public void setProgressWriter(ProgressReporter argProgressWriter) {
        progressWriter = argProgressWriter;
    }

    public int getStartRecord() {
        return startRecord;
    }

    public void setStartRecord(int argStartRecord) {
        startRecord = argStartRecord;
    }

    private String rollingDateToString (long argDate) {

        Calendar date = Calendar.getInstance();
        date.setTime(new Date(argDate));

        return LogProcessor.formatDate (date);
    }

    public String getUserMessages() {
        return userMessages.toString();
    }

    void appendToUserMessages(String argMessage) {
        // Messages are newline-separated, with no leading newline on the first one.
        if (userMessages.length() > 0) {
            userMessages.append("\n");
        }
        userMessages.append(argMessage);
    }

    public List getLogSources() {
        return logSources;
    }

    public void setLogSources(List argLogSources) {
        logSources = argLogSources;
    }
}

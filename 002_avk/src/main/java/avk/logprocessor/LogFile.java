/*
 * Keeps a sparse index for one file of a log source, pairing line numbers with entry dates in two
 * parallel lists. markLine adds a pair at most once per cacheEntrySize lines, and presetStream
 * looks up the last cached line not later than a requested date and scrolls a fresh reader there.
 * The lists are changed and read under the instance lock, and both always grow together.
 */
package avk.logprocessor;

import avk.util.ApplicationException;
import avk.util.LoggerUtils;
import avk.virtualfilesystem.FileSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

public class LogFile {
    private LogSource logSource;
    private String name;
    private List dateCacheList;
    private List lineCacheList;
    private int lastLineNumber;
    private static Logger logger = LoggerUtils.getLogger(LogFile.class);
    private long lastKnownLength;

    public LogFile(LogSource argLogSource, String argName) {
        this.logSource = argLogSource;
        this.name = argName;
        resetCache();
    }

    private void resetCache() {
        logger.debug("Reseting cache for [" + logSource.getName() + "]");
        dateCacheList = new ArrayList();
        lineCacheList = new ArrayList();
        // -1 means nothing is cached yet, so the next markLine always records its line.
        lastLineNumber = -1;
    }

    public void markLine(int argLineNumber, Calendar argDate)
        throws ApplicationException {
        if (lastLineNumber >= 0 && argLineNumber < lastLineNumber +
                logSource.getCacheEntrySize()) {
            // -- This is not time for cache update...
            return;
        }

        // -- It's time to add cache item...
        // -- Synchronizing all cache operations for safety reasons
        synchronized (this) {
            dateCacheList.add(argDate);
            lineCacheList.add(new Integer(argLineNumber));
            lastLineNumber = argLineNumber;
        }

        // -- Now, write the debug line...
        logger.debug("Cache entry added for [" + getFullPath() + "] line:" +
            argLineNumber +
            " date:" + argDate.getTime().toLocaleString());
    }

    /**
     * Returns the line the reader was scrolled to, or 0 when there is no date or no useful cache
     * point, leaving the reader where it is.
     */
    public int presetStream(VirtualLineReader argReader, Calendar argDate)
        throws ApplicationException, IOException {
        if (argDate == null) {
            // -- Can't jump if there's no starting date
            return 0;
        }

        if (argReader.getLineNumber() != 0) {
            throw new ApplicationException("Internal error. " +
                    "Stream should be positioned at its start.");
        }

        int desiredLineNumber = getDesiredLineNumber(argDate);
        if (desiredLineNumber == 0) {
            return 0;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Setting [" + getFullPath() + "] to line " + desiredLineNumber);
        }
        argReader.scroll(desiredLineNumber);
        return desiredLineNumber;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String argName) {
        this.name = argName;
    }

    public LogSource getLogSource() {
        return this.logSource;
    }

    public void setLogSource(LogSource argLogSource) {
        this.logSource = argLogSource;
    }

    public String getFullPath()
        throws ApplicationException {
        // Joins the directory and separator taken from the source path with this file's name.
        String logSourcePath = logSource.getPath();
        String[] pathSplit = FileSystem.splitPath(logSourcePath);
        String path = pathSplit[0];
        String separator = pathSplit[1];
        return path + separator + name;
    }

    private int getDesiredLineNumber(Calendar argDate) {
        // -- Synchronizing all cache operations for safety reasons
        synchronized (this) {
            int cacheSize = dateCacheList.size();
            if (cacheSize == 0) {
                // -- No cache list to seek for line number
                return 0;
            }

            int i;
            for (i = 1; i < cacheSize; i++) {
                Calendar cachedDate = (Calendar)dateCacheList.get(i);
                if (cachedDate.after(argDate)) {
                    // -- We have just found our position
                    break;
                }
            }
            Integer cachedLine = (Integer)lineCacheList.get(i - 1);
            return cachedLine.intValue();
        }
    }

    public long getLastKnownLength() {
        return lastKnownLength;
    }

    public void setLastKnownLength(long argLastKnownLength) {
        lastKnownLength = argLastKnownLength;
    }
}

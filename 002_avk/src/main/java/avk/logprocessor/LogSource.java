/*
 * Describes one log source and resolves it into LogFile objects for LogParser. initialize() builds
 * the line parser from the date formats and exclude pattern, and picks a local or FTP file system
 * depending on whether FTP connection info is set. buildLogFiles() connects that file system on
 * demand and lists the files matching the path. getLogFiles() either rebuilds the list on every
 * call or caches it, rebuilding when the directory timestamp changes. initialize() must run before
 * any file access, because getConnectedFileSystem() and destroy() dereference fileSystem without a
 * null check.
 */
package avk.logprocessor;

import avk.util.ApplicationException;
import avk.util.LoggerUtils;
import avk.util.TempFileManager;
import avk.util.UserException;
import avk.util.Util;
import avk.virtualfilesystem.FileBean;
import avk.virtualfilesystem.FileSystem;
import avk.virtualfilesystem.FtpFileSystem;
import avk.virtualfilesystem.LocalFileSystem;
import avk.webcomponents4.WException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

public class LogSource {

    /**
     * Stays null until getUid() generates one, unless setUid() assigns it first.
     */
    private String uid;

    // Source name
    private String name;

    // File(s) in Windows or POSIX format.
    // May contain wildcards and/or folder names
    private String path;

    // Date format of the records in this source
    private String dateFormat;

    // If the records do not provide complete date in one field,
    // use this field to specify additional date format if any
    private String dateFormat2;

    // Parser-specific
    private String recordExcludePattern;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private String rowColor;

    // Abstract file system: Local or FTP
    private FileSystem fileSystem;

    // Supplied when an external file resides at an FTP site
    private RemoteConnectionInfo ftpConnectionInfo;

    /**
     * Null until the first build; each rebuild assigns a new list instead of clearing this one.
     */
    private List logFiles;

    /**
     * Built from the date formats and exclude pattern as they stand when initializeLineParser()
     * runs, so later setter calls only take effect after it runs again.
     */
    private LineParser lineParser;

    /**
     * When false, getLogFiles() lists the directory again on every call.
     */
    private boolean useCache = false;
    private static final int DEFAULT_CACHE_ENTRY_SIZE = 1000;
    /**
     * Only stored and returned here, with a default of 1000.
     */
    private int cacheEntrySize = DEFAULT_CACHE_ENTRY_SIZE;

    // Cache validation attributes

    private long directoryTimestamp;

    private static Logger logger = LoggerUtils.getLogger(LogSource.class);

    // Standard literal tokens:

    private static final String TOKEN_HOUR   = "hour";
    private static final String TOKEN_MINUTE = "minute";
    private static final String TOKEN_SECOND = "second";
    private static final String TOKEN_DAY    = "day";
    private static final String TOKEN_MONTH  = "month";
    private static final String TOKEN_YEAR   = "year";
    private static final String TOKEN_AMPM   = "ampm";
    private static final String TOKEN_MILLIS = "millis";

    private static int uidGenerator = 0;

    /**
     * Obtained lazily by getTempFileManager(); initialize() passes it to the FTP file system.
     */
    private TempFileManager tempFileManager;

    /**
     * Leaves fileSystem and lineParser null, so the setters must be followed by initialize()
     * before getLogFiles() or destroy() is called.
     */
    public LogSource () {

    }

    /**
     * ftpConnectionInfo is still null when initialize() runs here, so this instance always starts
     * on the local file system.
     */
    public LogSource (String argName,
                      String argPath,
                      String argIncludePattern,
                      String argDateFormat) throws ApplicationException {

        name = argName;
        path = argPath;
        dateFormat = argDateFormat;
        dateFormat2 = null;

        initialize ();
    }

    /**
     * Both date formats are null, so the line parser is built with no date format.
     */
    public LogSource (String argName, String argPath) throws ApplicationException {

        name = argName;
        path = argPath;
        dateFormat = null;
        dateFormat2 = null;

        initialize ();
    }

    /**
     * With caching off, every call rebuilds. With caching on, the first call builds, and later
     * calls rebuild only if the directory timestamp differs from the one stored by the last build.
     * For example, stored 1000 and now 1000 returns the same list, while a new file that moves it
     * to 1200 triggers a rebuild.
     */
    public List getLogFiles() throws ApplicationException {

        if (logFiles == null || !isUseCache()) {
            buildLogFiles ();
            return logFiles;
        }

        if (isLogFileRefreshNeeded ()) {
            logger.debug("LogFile list rebuild is needed");
            buildLogFiles ();
        }

        return logFiles;
    }

    /**
     * Returns a new SimpleDateFormat on each call, so each caller gets its own instance.
     */
    SimpleDateFormat createDateParserInstance() {
        return new SimpleDateFormat (dateFormat);
    }

    SimpleDateFormat createDateParserInstance2() {
        // Null tells the caller that no second date field exists.
        if (dateFormat2 == null) {
            return null;
        }

        return new SimpleDateFormat (dateFormat2);
    }

    /**
     * Call again after changing FTP settings or formats. A connected file system is disconnected
     * first, and a failure there is only logged. The new file system is not connected here;
     * getConnectedFileSystem() connects it on first use.
     */
    public void initialize() throws ApplicationException {

        initializeLineParser ();

        if (fileSystem != null) {
            try {
                if (fileSystem.isConnected()) {
                    fileSystem.disconnect();
                }
            } catch (IOException ioe) {
                logger.warn("Unable to disconnect file system", ioe);
            }

            fileSystem = null;
        }

        // Depending on ftp flag switch between local and FTP file system

        if (ftpConnectionInfo == null) {
            fileSystem = new LocalFileSystem ();
        } else {
            fileSystem = new FtpFileSystem (ftpConnectionInfo.getHostname(),
                                            ftpConnectionInfo.getUsername(),
                                            ftpConnectionInfo.getPassword(),
                                            getTempFileManager());
        }
    }

    public void initializeLineParser() throws ApplicationException {
        lineParser = new FastLineParser (dateFormat, dateFormat2, recordExcludePattern);
    }

    public void buildLogFiles() throws ApplicationException {

        logger.debug("Building LogSource["+name+"] file list using path ["+path+"]");

        // The list is replaced, not cleared, so a caller still holding the previous list keeps it
        // unchanged. It is built aside and replaces the old one only with its directory timestamp,
        // so a failed build leaves no empty list behind.
        List newLogFiles = new ArrayList ();
        // A connection failure throws UserException here, before logFiles or directoryTimestamp
        // change.
        FileSystem fs = getConnectedFileSystem ();

        List files = null;

        // Locate file(s) matching the path pattern
        if (path == null) {
            // The path is not specified, use empty list
            files = new ArrayList ();
        } else if (path.indexOf('*') >= 0) {
            // Use pattern search
            files = fs.getFiles (path);
        } else {
            // A path without '*' is a single-file lookup. getFile() may return null, and that
            // entry is skipped below.
            files = new ArrayList ();
            // Use simple search
            files.add (fs.getFile (path));
        }

        for (int k = 0; k < files.size(); k ++) {

            FileBean file = (FileBean)files.get(k);
            // Null entries are skipped so a missing single file yields an empty list rather than a
            // failure.
            if (file == null) {
                continue;
            }
            logger.debug("  File "+file.getName()+" added");

            LogFile logFile = new LogFile (this, file.getName());
            // Records the length reported by the listing so the LogFile knows the size seen at
            // build time.
            logFile.setLastKnownLength (file.getLength());
            newLogFiles.add(logFile);
        }

        // Store directory timestamp in order to have ability to detect
        // directory changes

        directoryTimestamp = getDirectoryTimestamp ();
        logFiles = newLogFiles;
        logger.debug("LogSource["+name+"] directory timestamp is "+directoryTimestamp);
    }

    /**
     * Any difference, earlier or later, counts as a change.
     */
    private boolean isLogFileRefreshNeeded() throws ApplicationException {

       return directoryTimestamp != getDirectoryTimestamp ();
    }

    private long getDirectoryTimestamp () throws ApplicationException {

        // With no path, the timestamp is always 0, so after the first build a cached empty list is
        // never rebuilt.
        if (path == null) {
            return 0;
        }

        // The first element of the split is used as the directory whose timestamp is read.
        String [] pathSplit = FileSystem.splitPath (path);
        String directory = pathSplit [0];

        FileSystem fs = getConnectedFileSystem ();

        return fs.getTimestamp (directory);
    }

    /**
     * Runs only when the garbage collector finalizes this object; disconnect errors are ignored
     * here.
     */
    public void finalize() {

        if (fileSystem != null) {
            try {
                fileSystem.disconnect();
            } catch (Exception e) {}
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String argName) {
        name = argName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String argPath) {
        path = argPath;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getRecordExcludePattern() {
        return recordExcludePattern;
    }

    public void setRecordExcludePattern(String argRecordExcludePattern) {
        recordExcludePattern = argRecordExcludePattern;
    }

    public void setDateFormat(String argDateFormat) {
        dateFormat = argDateFormat;
    }

    public String getDateFormat2() {
        return dateFormat2;
    }

    public void setDateFormat2(String argDateFormat2) {
        dateFormat2 = argDateFormat2;
    }

    public String getRowColor() {
        return rowColor;
    }

    public void setRowColor(String argRowColor) {
        rowColor = argRowColor;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean argUseCache) {
        useCache = argUseCache;
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("LogSource")
         .append("[")
         .append(getName())
         .append("]");
        return b.toString();
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }

    public RemoteConnectionInfo getFtpConnectionInfo() {
        return ftpConnectionInfo;
    }

    public void setFtpConnectionInfo(RemoteConnectionInfo argFtpConnectionInfo) {
        ftpConnectionInfo = argFtpConnectionInfo;
    }

    public boolean isFtp() {
        return ftpConnectionInfo != null;
    }

    public int getCacheEntrySize() {
        return cacheEntrySize;
    }

    public void setCacheEntrySize(int argCacheEntrySize) {
        cacheEntrySize = argCacheEntrySize;
    }

    /**
     * If there is a file system opened already (either local or FTP) return with it.
     * Otherwise, connect the file system and return it.
     */
    private FileSystem getConnectedFileSystem () throws ApplicationException {

        // Requires initialize() to have set fileSystem; a connected one is reused as is.
        if (fileSystem.isConnected()) {
            return fileSystem;
        }

        try {
            fileSystem.connect();

            return fileSystem;

        } catch (IOException ioe) {

            // The message names the FTP host and user, or the local file system.
            String fsInfo = (isFtp() ? "FTP host [" + ftpConnectionInfo.getHostname() + "] using [" + ftpConnectionInfo.getUsername() + "]" : "local file system");
            throw new UserException ("LogSource["+name+"]. Unable to connect to " + fsInfo + ": " + ioe.toString(), ioe);
        }
    }

    public LineParser getLineParser() {
        return lineParser;
    }

    public void setLineParser(LineParser argLineParser) {
        lineParser = argLineParser;
    }

    /**
     * Disconnects without clearing fileSystem, so a later getLogFiles() reconnects through
     * getConnectedFileSystem().
     */
    public void destroy() {
        try {
            if (fileSystem.isConnected()) {
                fileSystem.disconnect();
            }
        } catch (Exception e) {
            logger.warn("Unable to disconnect file system", e);
        }
    }

    /**
     * Write single entry to log file
     */
    public void writeLogEntry(String argEntry) {

        // Writes through java.io at path directly, not through fileSystem, so this always targets
        // the local disk.
        File logFile = new File (path);
        // Appends when the file exists; otherwise FileOutputStream creates it.
        boolean append = logFile.exists();

        try {

            Format dateFormatter = getDateFormatter ();

            // Stamps the entry with the current time in this source's own date format.
            String timestamp = dateFormatter.format(Calendar.getInstance().getTime());

            OutputStream log = new FileOutputStream (path, append);
            try {
                // Each entry is one line, "[timestamp] entry" followed by a newline. getBytes()
                // uses the platform default charset.
                log.write ('[');
                log.write (timestamp.getBytes());
                log.write (']');
                log.write (' ');
                log.write (argEntry.getBytes());
                log.write ('\n');
            } finally {
                // Closed in finally so the stream is released even if a write fails.
                log.close ();
            }

        } catch (Exception e) {
            // Any failure, including a bad date format, surfaces as WException naming the path.
            throw new WException ("Unable to append to log file " + path);
        }
    }

    /**
     * Constructs date formatter corresponding to fast format string in this log source
     * e.g., dMy will translate to ddMMyy, etc.
     * @return simple date formatter
     */
    private Format getDateFormatter () {

        if (dateFormat == null) {
            // Used when no format is set; for example, 3:04:05.006 PM on 7 Jan 2024 gives 01/07/24
            // 15:04:05:006.
            return new SimpleDateFormat ("MM/dd/yy HH:mm:ss:SSS");
        }

        // The short format must be expanded before SimpleDateFormat can use it.
        return new SimpleDateFormat (fastToSimpleDateFormat(dateFormat));
    }

    /**
     * Returns this format string with single letter occurrences repeated twice,
     * i.e. hmsMyd => HHmmssMMyydd
     */
    private static String fastToSimpleDateFormat(String argFastFormat) {

        // Traced example: "d.M.y h:m:s" gives "dd.MM.yy HH:mm:ss". Lowercase 'h' maps to the
        // 24-hour "HH", and 'S' maps to "SS". Any other character, such as '.', ':' or a space, is
        // copied unchanged.
        StringBuffer sb = new StringBuffer ();

        for (int k = 0; k < argFastFormat.length(); k ++) {

            char ch = argFastFormat.charAt(k);
            switch (ch) {
                case 's': sb.append ("ss"); break;
                case 'm': sb.append ("mm"); break;
                case 'y': sb.append ("yy"); break;
                case 'h': sb.append ("HH"); break;
                case 'd': sb.append ("dd"); break;
                case 'M': sb.append ("MM"); break;
                case 'S': sb.append ("SS"); break;
                default:
                    sb.append (ch);
            }
        }

        return sb.toString();
    }

    public void remove() {
        // Deletes the local file at path; the boolean result of delete() is ignored.
        File logFile = new File (path);
        logFile.delete();
    }

    public String getFtpHtml () {
        // Returns a small HTML label only for FTP sources and an empty string for local ones.
        return isFtp() ? "<font size='-2'>FTP</font>" : "";
    }

    /**
     * Returns unique identifier for this source, generated on first access
     * unless one has been set.
     */
    public String getUid() {
        if (uid == null) {
            // The id is generated once and then kept, so repeated calls return the same value.
            uid = "LogSource." + Util.generateGlobalId ();
        }
        return uid;
    }

    public void setUid(String argUid) {
        uid = argUid;
    }

    public TempFileManager getTempFileManager() {
        if (tempFileManager == null) {
            // Falls back to the shared TempFileManager instance unless one has been set.
            tempFileManager = TempFileManager.getInstance ();
        }

        return tempFileManager;
    }

    public void setTempFileManager(TempFileManager argTempFileManager) {
        tempFileManager = argTempFileManager;
    }
}

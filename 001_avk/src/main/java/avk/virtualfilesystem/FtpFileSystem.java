package avk.virtualfilesystem;

import avk.ftpconnectionpool.FtpConnection;
import avk.ftpconnectionpool.FtpConnectionInfo;
import avk.ftpconnectionpool.FtpConnectionPoolFactory;
import avk.util.ApplicationException;
import avk.util.LoggerUtils;
import avk.util.ProgressReporter;
import avk.util.TempFileManager;
import avk.util.UserException;
import avk.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.pool.BaseKeyedObjectPool;
import org.apache.log4j.Logger;

/**
 * Represents an FTP file system. Uses Jakarta Commons FTP API.
 * 
 */
public class FtpFileSystem extends FileSystem {

  private String hostname;
  private String username;
  private String password;

  private static final Logger logger = LoggerUtils
      .getLogger(FtpFileSystem.class);
  private TempFileManager tempFileManager = null;

  /**
   * Constructs an FTP file system instance with a specified hostname, username and password argument.
   */
  public FtpFileSystem(String argHostname, String argUsername,
      String argPassword, TempFileManager argTempFileManager) {
    hostname = argHostname;
    username = argUsername;
    password = argPassword;

    tempFileManager = argTempFileManager;
  }

  /**
   * Constructs an FTP file system instance with a specified hostname,
   * username and password argument and default instance of TempFileManager.
   */
  public FtpFileSystem(String argHostname, String argUsername,
      String argPassword) {
    this(argHostname, argUsername, argPassword, TempFileManager.getInstance());
  }

  /* (non-Javadoc)
   * @see avk.virtualfilesystem.FileSystem#getTimestamp(java.lang.String)
   */
  public long getTimestamp(String argFilePath) throws ApplicationException {

    logger.debug("List getting file info for [" + argFilePath + "]...");

    FTPFile[] files = null;

    FtpConnection connection = null;
    try {

      // The connection goes back to the pool in finally, even when listing fails.
      connection = borrowConnection();
      FTPClient ftpClient = connection.getFtpClient();

      // MLST describes the path itself, directories included, on servers that list no "." entry
      // (e.g. Apache FtpServer); servers without MLST (e.g. vsftpd) answer the listing below.
      FTPFile self = ftpClient.mlistFile(argFilePath);
      files = (self != null) ? new FTPFile[] { self } : ftpClient.listFiles(argFilePath);

    } catch (IOException e) {
      throw new ApplicationException(
          "Unable to retireve file info for [" + argFilePath + "]", e);
    } finally {
      returnConnection(connection);
    }

    FTPFile file = null;
    // An empty listing means the path does not exist and is reported as a UserException.
    if (files.length == 0) {
      throw new UserException("File [" + argFilePath + "] not found");
    } else if (files.length > 1) {
      // Listing a directory returns its entries, and the "." entry stands for the directory
      // itself.
      for (int i = 0; i < files.length; i++) {
        if (".".equals(files[i].getName())) {
          file = files[i];
          break;
        }
      }
    } else {
      file = files[0];
    }

    // A folder listed by a server that lists no "." entry (e.g. vsftpd) shows only its children;
    // getFile then finds the folder's own entry
    String name = normalizeAndSplit(normalize(argFilePath))[1];
    if (file == null || (files.length == 1 && !file.getName().equals(name) && !file.getName().endsWith("/" + name))) {
      FileBean bean = getFile(argFilePath);
      if (bean == null) {
        throw new UserException("File [" + argFilePath + "] not found");
      }
      return bean.getTimestamp().getTime().getTime();
    }

    Calendar calendar = file.getTimestamp();
    // Converts the entry's Calendar to milliseconds since the epoch.
    long timestamp = calendar.getTime().getTime();

    return timestamp;
  }

  /* (non-Javadoc)
   * @see avk.virtualfilesystem.FileSystem#getReader(java.lang.String, avk.util.ProgressReporter)
   */
  public Reader getReader(String argFilePath, ProgressReporter argProgressWriter)
      throws IOException, ApplicationException {

    // should use a temporary file here,
    // since cannot keep FTP channel connected while working with the file...

    FtpConnection connection = null;
    try {

      connection = borrowConnection();
      FTPClient ftpClient = connection.getFtpClient();

      // Binary mode copies bytes unchanged, without ASCII-mode line-ending translation.
      ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

      // create and open temporary file
      String tempFileName = tempFileManager.createFile("FtpFile", "bin");
      // The content goes to a local temp file so the pooled connection can be returned before the
      // caller starts reading.
      String tempFilePath = tempFileManager.getFileFullPath("FtpFile",
          tempFileName);
      File tempFile = new File(tempFilePath);
      FileOutputStream fos = new FileOutputStream(tempFile.getAbsolutePath());
      logger.debug("Temporary file " + tempFile.getAbsolutePath());
      if (argProgressWriter != null) {
        argProgressWriter.reportMinorProgress("Retrieving file " + argFilePath
            + " over FTP...");
      }

      logger.debug("Retrieving file " + argFilePath + "...");
      // retrieveFile reports failure through its return value and reply string, not through an
      // exception.
      boolean success = false;
      try {
        success = ftpClient.retrieveFile(argFilePath, fos);
      } finally {
        // The stream must be closed before TempFileReader opens the same file; a failed
        // retrieval leaves no temp file behind.
        fos.close();
        if (!success) {
          tempFile.delete();
        }
      }
      logger.debug(ftpClient.getReplyString());
      if (!success) {
        throw new ApplicationException("Error retrieving FTP file ["
            + argFilePath + "]. Message: " + ftpClient.getReplyString());
      }

      // Closing the returned reader deletes the temp file, so the caller owns its cleanup.
      return new TempFileReader(tempFile);

    } finally {
      returnConnection(connection);
    }
  }

  // *** USERS ***

  public void connect() throws ApplicationException, IOException {
    // do nothing, connection checked and maintained by BaseKeyedObjectPool
    return;
  }

  /**
   * Like connect, this leaves the inherited connected flag untouched, so isConnected stays false
   * for this class.
   */
  public void disconnect() throws IOException, ApplicationException {
    // do nothing, connection checked and maintained by BaseKeyedObjectPool
    return;
  }

  public String getHostname() {
    return hostname;
  }

  public void setHostname(String argHostname) {
    hostname = argHostname;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String argUsername) {
    username = argUsername;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String argPassword) {
    password = argPassword;
  }

  // *** INTERNAL ***

  private FtpConnection borrowConnection() throws ApplicationException {
    try {
      // The key uses the host, user and password as they are at call time, so the setters take
      // effect on the next borrow.
      FtpConnectionInfo key = new FtpConnectionInfo(hostname, username,
          password);
      BaseKeyedObjectPool pool = FtpConnectionPoolFactory.getUnlimitedPool();
      return (FtpConnection) pool.borrowObject(key);
    } catch (ApplicationException e) {
      // re-throw exceptions we can understand...
      throw e;
    } catch (NoSuchElementException e) {
      // A NoSuchElementException from borrowObject is reported to the user as a connection or
      // login failure.
      throw new UserException(
          "Unable to establish connection or login to '" + hostname +
          "' using account '" + username + "'");
    } catch (Exception e) {
      throw new ApplicationException("internal error", e);
    }
  }

  // wraps unexpected failures into a rather uninformative ApplicationException
  private void returnConnection(FtpConnection argConnection)
      throws ApplicationException {
    // The connection is null when borrowing threw, which lets finally blocks call this
    // unconditionally.
    if (argConnection == null) {
      return;
    }
    try {
      BaseKeyedObjectPool pool = FtpConnectionPoolFactory.getUnlimitedPool();
      // The connection goes back under the key it carries, not one rebuilt from the current
      // fields.
      pool.returnObject(argConnection.getConnectionInfo(), argConnection);
    } catch (ApplicationException e) {
      // re-throw exceptions we can understand...
      throw e;
    } catch (Exception e) {
      throw new ApplicationException("internal error", e);
    }
  }

  public char getSeparator() {
    return '/';
  }

  /* (non-Javadoc)
   * @see avk.virtualfilesystem.FileSystem#getFile(java.lang.String)
   */
  public FileBean getFile(String argFilePath) throws ApplicationException {

    logger.debug("Getting file info for [" + argFilePath + "]");

    // Normalizing first makes "/a/./b/" and "/a/b" look up the same entry.
    String normalPath = normalize(argFilePath);

    FTPFile[] files = null;
    FtpConnection connection = null;
    try {

      connection = borrowConnection();
      FTPClient ftpClient = connection.getFtpClient();

      FTPFile theFile = null;

      files = ftpClient.listFiles(normalPath);
      // A missing path returns null here, whereas getTimestamp throws.
      if (files.length == 0) {
        return null;
      } else if (files.length == 1) {
        theFile = files[0];
      } else {
        for (int i = 0; i < files.length; i++) {
          FTPFile file = files[i];
          // when multiple files, look for the current one:
          if (".".equals(file.getName())) {
            theFile = file;
            break;
          }
        }
      }

      // For example, "/pub/a.txt" splits into parent "/pub" and name "a.txt".
      String[] split = normalizeAndSplit(normalPath);

      // With no "." entry, or a single entry of another name, the listing shows a folder's
      // children: the folder's own entry is in its parent's listing (the root, in none, keeps what
      // its own listing gave)
      if (theFile == null || (!theFile.getName().equals(split[1]) && !".".equals(theFile.getName()))) {
        FTPFile[] entries = ftpClient.listFiles(split[0]);
        for (int i = 0; i < entries.length; i++) {
          if (split[1].equals(entries[i].getName())) {
            theFile = entries[i];
            break;
          }
        }
      }

      // A path that its parent's listing does not show either gives null.
      if (theFile == null) {
        return null;
      }

      return createFileBean(split[1], split[0], theFile);

    } catch (IOException e) {
      throw new ApplicationException(
          "Unable to read file info for [" + argFilePath + "]", e);
    } finally {
      returnConnection(connection);
    }

  }

  /**
   * Returns list of special beans, using which now can access information
   * associated with a file: full path, timestamp, isDirectory? and other
   * properties.
   */
  public List getFiles(String argFilePath) throws ApplicationException {

    logger.debug("Listing files for [" + argFilePath + "]");

    // make sure path has normal common look for starters
    String filePath = normalize(argFilePath);

    // manage if there're wildcards present
    String mask = null;
    if (filePath.indexOf('*') >= 0) {
      String[] split = normalizeAndSplit(filePath);
      filePath = split[0];
      mask = split[1];
    }

    FTPFile[] files = null;
    FtpConnection connection = null;
    try {

      connection = borrowConnection();
      FTPClient ftpClient = connection.getFtpClient();

      files = ftpClient.listFiles(filePath);

      // An empty listing gives an empty list, as LocalFileSystem does.
      if (files.length == 0) {
        return new ArrayList();
      }

      List selectedFiles = new ArrayList();

      for (int i = 0; i < files.length; i++) {

        FTPFile file = files[i];

        String name = file.getName();

        // skip "." and ".." entries
        if (".".equals(name) || "..".equals(name)) {
          continue;
        }

        // match against mask
        if (mask == null || "*".equals(mask) || Util.matchMask(name, mask)) {
          FileBean bean = createFileBean(name, filePath, file);
          selectedFiles.add(bean);
        }

      }

      return selectedFiles;

    } catch (IOException e) {
      throw new ApplicationException(
          "Unable to read file info for [" + argFilePath + "]", e);
    } finally {
      returnConnection(connection);
    }
  }

  private FileBean createFileBean(String argName, String argPath, FTPFile argFile) {

    // A root parent "/" is stored as empty so that getFullPath gives "/name" rather than "//name".
    if (argPath.equals("" + getSeparator())) {
      argPath = "";
    }
    FileBean bean = new FileBean(argName);
    bean.setParent(argPath);
    bean.setDirectory(argFile.isDirectory());
    bean.setLength(argFile.getSize());
    bean.setTimestamp(argFile.getTimestamp());
    return bean;
  }

  /* (non-Javadoc)
   * @see avk.virtualfilesystem.FileSystem#ommitLeadingSeparator()
   */
  public boolean ommitLeadingSeparator() {
    // FTP paths always begin with the separator.
    return false;
  }

}

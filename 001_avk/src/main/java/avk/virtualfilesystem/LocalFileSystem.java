package avk.virtualfilesystem;

import avk.util.ApplicationException;
import avk.util.ProgressReporter;
import avk.util.Util;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Represents a file system on a local disk accessible using standard
 * java.io.* package.
 * 
 */
public class LocalFileSystem extends FileSystem {

  // filter used to filter files in the specified directory
  // according to filemask specified when calling getFiles method
  // implemented as inner class
  class MaskFilter implements FilenameFilter {
    String mask = null;

    public boolean accept(File argDirectory, String argName) {
      try {
        return Util.matchMask(argName, mask);
      } catch (ApplicationException e) {
        // FilenameFilter.accept cannot throw checked exceptions, so the cause is wrapped and kept
        // only as text.
        throw new RuntimeException(e.toString());
      }
    }

  }

  /* (non-Javadoc)
   * @see avk.virtualfilesystem.FileSystem#getReader(java.lang.String, avk.util.ProgressReporter)
   */
  public Reader getReader(String argFilePath, ProgressReporter argProgressWriter) throws IOException,
      ApplicationException {
    // Unlike FtpFileSystem, this class requires connect() to be called first.
    verifyConnection();
    // should probably use buffering in case this method is called *WITH* ProgressReporter instance
    // in order to report file size [in bytes] as two-part progress...
    return new FileReader(argFilePath);
  }

  public long getTimestamp(String argFilePath) throws ApplicationException {
    verifyConnection();
    File file = new File(argFilePath);
    // File.lastModified returns 0 for a missing file instead of throwing.
    return file.lastModified();
  }

  /* (non-Javadoc)
   * @see avk.virtualfilesystem.FileSystem#getFiles(java.lang.String)
   */
  public List getFiles(String argFilePath) throws ApplicationException {

    // make sure path has normal common look for starters
    String filePath = normalize(argFilePath);

    // manage if there're wildcards present
    String mask = null;
    String filePathSuffix = "";
    if (filePath.indexOf('*') >= 0) {
      String[] split = normalizeAndSplit(filePath);
      filePath = split[0];
      // A bare "c:" names the drive's current directory, so the separator is added to reach the
      // drive root.
      if (filePath.endsWith(":")) {
        // this is drive letter for e.g. Windows systems
        filePath = filePath + "" + getSeparator();
      }
      mask = split[1];
    } else {
      // Without a mask the path is a folder, and a separator is appended before listing it.
      filePathSuffix = "" + getSeparator();
    }
    // normalize roots every POSIX path; a relative one (e.g. under the home directory) stays relative
    if (argFilePath != null && !ommitLeadingSeparator() && !new File(argFilePath).isAbsolute()) {
      filePath = filePath.length() > 1 ? filePath.substring(1) : ".";
    }

    File[] childs = null;

    // An empty path, which is what null normalizes to on Windows, lists the file system roots.
    boolean roots = "".equals(filePath);
    if (roots) {
      childs = File.listRoots(); // in case of Windows, this will return drive letters
    } else {
      File parent = new File(filePath + filePathSuffix);
      childs = parent.listFiles();
      // listFiles returns null for a missing path, which is treated as an empty folder, or for a
      // file, which lists that file alone (as FTP does).
      if (childs == null) {
        childs = parent.isFile() ? new File[] { parent } : new File[0];
      }
      // listFiles gives the directory's own order; files are listed by name, as FTP lists them
      java.util.Arrays.sort(childs);
    }

    List selectedFiles = new ArrayList();

    for (int i = 0; i < childs.length; i++) {

      File file = childs[i];

      String name = file.getName();

      // match against mask
      if (mask == null || "*".equals(mask) || Util.matchMask(name, mask)) {
        // Roots have empty names, so normalizeName uses their path as the name instead.
        FileBean bean = createFileBean(normalizeName(name, file.getPath()), filePath, file);
        selectedFiles.add(bean);
      }

    }

    return selectedFiles;

  }

  private String normalizeName(String argName, String argPath) {
    if (!"".equals(argName)) {
      return argName;
    }
    // "argName" is empty, probably happens when root drive is selected in Windows FS
    if (argPath.endsWith("" + getSeparator())) {
      // For example, root "C:\\" becomes the name "C:".
      return argPath.substring(0, argPath.length() - 1);
    }
    return argPath;
  }

  /**
   * Returns the platform's file separator character.
   */
  public char getSeparator() {
    return File.separatorChar;
  }

  public FileBean getFile(String argFilePath) throws ApplicationException {
    String normalPath = normalize(argFilePath);
    String[] split = normalizeAndSplit(normalPath);
    File file = new File(normalPath);
    return createFileBean(split[1], split[0], file);
  }

  private FileBean createFileBean(String argName, String argPath, File argFile) {
    FileBean bean = new FileBean(argName);
    bean.setParent(argPath);
    bean.setLength(argFile.length());
    bean.setDirectory(argFile.isDirectory());
    long lastModifiedMillis = argFile.lastModified();
    // Uses the default time zone. A missing file yields the epoch, because lastModified is 0.
    Calendar lastModified = Calendar.getInstance();
    lastModified.setTime(new Date(lastModifiedMillis));
    bean.setTimestamp(lastModified);
    return bean;
  }

  /* (non-Javadoc)
   * @see avk.virtualfilesystem.FileSystem#ommitLeadingSeparator()
   */
  public boolean ommitLeadingSeparator() {
    // Windows paths start with a drive, not a separator.
    return (File.separatorChar == '\\'); // true for Windows
  }

}

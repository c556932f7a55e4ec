package avk.virtualfilesystem;

import avk.util.ApplicationException;
import avk.util.ProgressReporter;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Represents a file system, for example local disk file system or a file system
 * available through FTP. Provides an object oriented way to perform some
 * primitive ("atomic") file system operations such as reading file listing,
 * reading particular file (with an {@link java.io.Reader}, etc.
 * 
 */
public abstract class FileSystem {

  // Contains an indicator whether the connection is established or not.
  private boolean connected;

  /**
   * Package-private, so only classes in this package can extend FileSystem.
   */
  FileSystem() {
    // do nothing
  }

  /**
   * Returns an indicator whether this File System is connected or not. See
   * {@link FileSystem#connect} and {@link FileSystem#disconnect}.
   */
  public boolean isConnected() {
    return connected;
  }

  /**
   * Sets whether this File System is connected.
   */
  public void setConnected(boolean argConnected) {
    connected = argConnected;
  }

  /**
   * Returns Reader instance with the contents of the file with a specified
   * path. The path has a format ready-to-use to the method
   * {@link #getFiles(String)}.
   * 
   * For example, in case of Windows local File System it could be c:\Temp\test.txt, and
   * for some other file system it could even be like folder/test.txt.
   */
  public abstract Reader getReader(String argFilePath, ProgressReporter argProgressWriter)
      throws IOException, ApplicationException;

  /**
   * Throws a checked ApplicationException, so callers must declare or handle it.
   */
  protected void verifyConnection() throws ApplicationException {
    if (!connected) {
      // TODO: make this a RuntimeException...
      throw new ApplicationException("Not connected");
    }
  }

  /**
   * Retrieves current timestamp of the file at a specified path.
   */
  public abstract long getTimestamp(String argFilePath)
      throws ApplicationException;

  /**
   * Establishes connection with this File System.
   */
  public void connect() throws ApplicationException, IOException {
    // Connecting twice is an error, not a no-op.
    if (connected) {
      throw new ApplicationException("Already connected");
    }
    connected = true;
  }

  /**
   * Disconnects from this File System.
   */
  public void disconnect() throws IOException, ApplicationException {
    if (!connected) {
      throw new ApplicationException("Already disconnected");
    }
    connected = false;
  }

  /**
   * Returns a list of files (containing info about files using instances of
   * {@link FileBean}) within a folder specified by argument. The return value is
   * dependant on the semantics and underlying implementation of this File
   * System.
   * 
   * @param argFilePath
   *          Full path to the folder or file. May use the wildcard characters.
   */
  public abstract List getFiles(String argFilePath) throws ApplicationException;
  
  /**
   * Returns {@link FileBean} info on the folder or file specified by the
   * argument.
   * 
   * @param argFilePath
   *          Full path to the folder or file. May NOT use the wildcard characters.
   */
  public abstract FileBean getFile(String argFilePath) throws ApplicationException;

  /**
   * A wrapper over method getFiles(String) that returns files from the root
   * directory of this File System.
   */
  public List getRootFiles() throws ApplicationException {
    // normalizeAndSplit treats a null path as the root.
    return getFiles(null);
  }

  /**
   * Splits a path into a parent folder, a separator and a name.
   * 
   * @return A three-element array containing the parent, the separator and the name, in that order.
   */
  public static String[] splitPath(String argPath) {

    // Both '/' and '\\' count as separators whatever the file system is, and the rightmost one of
    // either kind wins.
    int forwardSlash = argPath.lastIndexOf('/');
    int backwardSlash = argPath.lastIndexOf('\\');
    if ((forwardSlash < 0) && (backwardSlash < 0)) {
      // With no separator, the parent and separator are empty and the whole argument is the name.
      String[] result = { "", "", argPath };
      return result;
    }

    int separatorPos = (forwardSlash > backwardSlash) ? forwardSlash
        : backwardSlash;

    // get the head and the tail
    String path = argPath.substring(0, separatorPos);
    // The separator is returned as it was written in the input.
    String separator = argPath.substring(separatorPos, separatorPos + 1);
    String name = argPath.substring(separatorPos + 1);

    // special case, e.g. c:\ or ftp://:
    if (path.endsWith(":")) {
      // For "c:\\temp" the head is "c:", which gets its separator back as "c:\\", so the parent
      // stays a drive root.
      path = path + separator;
    }
    String[] result = { path, separator, name };
    return result;

  }

  /**
   * Returns a parent of something (path, file or folder) identified by an
   * argument.
   */
  public static String getParent(String argPath) throws ApplicationException {
    String[] split = splitPath(argPath);
    return split[0];
  }

  public abstract boolean ommitLeadingSeparator();

  /**
   * Returns character separator used within tokens in the path that can
   * uniquely identify a file in this file system.
   */
  public abstract char getSeparator();

  /**
   * Retrieves a parent path and name from supplied full path. A trailing
   * separator will always be removed. No leading separator will be added or
   * removed. When the "." and ".." tokens are present in the full path, they
   * will be "resolved".
   * 
   * @return the parent path and the name (in that order) in a two-element array
   */
  public String[] normalizeAndSplit(String argPath) {
    // a null path stands for the root
    String path = argPath == null ? "" : argPath;

    // The prepended separator is itself a delimiter for the tokenizer below, so it never becomes a
    // token.
    if (ommitLeadingSeparator()) {
      path = getSeparator() + path;
    }

    // Both slash kinds split tokens, and empty tokens from doubled separators are dropped, so
    // "a//b" gives a and b.
    StringTokenizer st = new StringTokenizer(path, "/\\");

    List tokens = new ArrayList();
    while (st.hasMoreTokens()) {
      tokens.add(st.nextToken());
    }

    // remove a single dot and two dots together with a preceding folder.
    List cleanTokens = new ArrayList();
    int parentRefCount = 0;
    // Walking right to left lets each ".." cancel the nearest real folder to its left. For
    // example, "/a/b/../c" keeps a and c. A ".." with no folder left to cancel is simply dropped.
    for (int i = tokens.size() - 1; i >= 0; i--) {
      String token = (String) tokens.get(i);
      if (".".equals(token)) {
        // skip single dots
      } else if ("..".equals(token)) {
        parentRefCount++; // prepare for the token to the left
      } else {
        if (parentRefCount > 0) {
          parentRefCount--; // skip token when encountered as *NOT* last
        } else {
          cleanTokens.add(0, token);
        }
      }
    }

    // An empty path, a root-only path or a fully cancelled path gives two empty strings.
    if (cleanTokens.size() == 0) {
      return new String[] { "", "" };
    }
    String lastPart = (String) cleanTokens.get(cleanTokens.size() - 1);
    StringBuffer buffer = new StringBuffer();
    // Unless it is omitted, the parent always begins with the separator, so "/a" gives {"/", "a"}.
    if (!ommitLeadingSeparator()) {
      buffer.append(getSeparator()); // leading separator
    }

    // The last token is left out here because it is returned as the name.
    for (int i = 0; i < cleanTokens.size() - 1; i++) {
      if (i != 0) {
        buffer.append(getSeparator()); // add separator
      }
      buffer.append((String) cleanTokens.get(i)); // append token itself
    }

    return new String[] { buffer.toString(), lastPart };

  }

  /**
   * This method works similar to normalizeAndSplit, with a
   * difference that the parent folder and separator are returned as onoe single
   * value. Unless leading separator is "omitted", it will be present in the
   * returned string.
   */
  public String normalize(String argPath) throws ApplicationException {
    String[] split = normalizeAndSplit(argPath);
    // When the parent is just the root separator, no second separator is added: "/a" stays "/a",
    // not "//a".
    if (!ommitLeadingSeparator()
        && split[0].equalsIgnoreCase("" + getSeparator())) {
      return split[0] + split[1];
    }
    // A separator goes between parent and name unless the parent is empty and leading separators
    // are omitted. On Windows "c:\\x" gives "c:\\x" and "x" gives "x". A null path gives "/" on
    // FTP and "" on Windows.
    return split[0]
        + ((!"".equals(split[0]) || !ommitLeadingSeparator()) ? ("" + getSeparator())
            : "")
        + split[1];
  }

  /**
   * Sorts a list of {@link FileBean}-s so that folders (directories) are
   * located first, step by step sorted by names.
   */
  public static List sortByFolderAndName(List argInput) {
    // A null input gives an empty list instead of null.
    if (argInput == null) {
      return new ArrayList();
    }
    // The TreeSet orders by FileBean.compareTo, so same-kind entries whose names differ only in
    // case collapse into one. Every element must be a FileBean.
    TreeSet set = new TreeSet(argInput);
    return new ArrayList(set);
  }

}

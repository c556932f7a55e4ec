package avk.virtualfilesystem;

import java.util.Calendar;

/**
 * The natural order puts directories before files, then compares names case-insensitively. Two
 * beans of the same kind whose names differ only in case compare as equal.
 */
public class FileBean implements Comparable {

  private String name;
  private boolean directory;
  private long length;
  private Calendar timestamp;
  private String parent;

  public FileBean(String argName) {
    name = argName;
  }

  /** Returns the name of this file or directory. */
  public String getName() {
    return name;
  }

  /** Sets the name (within containing folder, not full path) of this file or directory.*/
  public void setName(String argName) {
    name = argName;
  }
  
  /**
   * Joins the parent, this file system's separator and the name. For example, parent "/pub" and
   * name "a.txt" with '/' give "/pub/a.txt", and an empty parent gives "/a.txt".
   */
  public String getFullPath(FileSystem argFileSystem) {
    return new StringBuffer()
     .append(getParent())
     .append(argFileSystem.getSeparator())
     .append(getName())
     .toString();
  }

  /** Returns whether or not this File is a directory. */
  public boolean isDirectory() {
    return directory;
  }

  /** Sets whether or not this File is a directory. */
  public void setDirectory(boolean argDirectory) {
    directory = argDirectory;
  }

  /** Returns the length in bytes of this file, or undefined if this File is a directory. */
  public long getLength() {
    return length;
  }

  /** Sets the length in bytes of this file, or undefined if this File is a directory. */
  public void setLength(long argLength) {
    length = argLength;
  }

  /** Returns the timestamp of this file. If the timestamp is unknown, then this value returns null.*/
  public Calendar getTimestamp() {
    return timestamp;
  }

  /** Sets the timestamp of this file. If the timestamp is unknown, then the specified value should be null.*/
  public void setTimestamp(Calendar argTimestamp) {
    timestamp = argTimestamp;
  }

  /** Returns the "parent", i.e. parent folder or file. */
  public String getParent() {
    return parent;
  }

  /** Sets the "parent", i.e. parent folder or file. */
  public void setParent(String argParent) {
    parent = argParent;
  }

  public String getDirectoryLabel() {
    return (isDirectory()) ? "[folder]" : "";
  }

  public String toString() {
    return new StringBuffer()
      .append("FileBean[name=")
      .append(name)
      .append(", path=")
      .append(parent)
      .append(", isDirectory=")
      .append(isDirectory())
      .append(", size=")
      .append(length)
      .append("]")
      .toString();
  }

  // comparison logic
  public int /* implements Comparable */compareTo(Object argArgument) {
    // Throws ClassCastException when the argument is not a FileBean.
    FileBean arg = (FileBean) argArgument;
    if (isDirectory() && !arg.isDirectory()) {
      return -1;
    } else if (!isDirectory() && arg.isDirectory()) {
      return 1;
    } else {
      // Upper-casing both sides makes "readme" and "README" equal, which decides what a TreeSet
      // keeps as duplicates.
      return (name.toUpperCase().compareTo(arg.getName().toUpperCase()));
    }
  }

}

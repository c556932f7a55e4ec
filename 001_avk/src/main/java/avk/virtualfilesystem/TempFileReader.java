package avk.virtualfilesystem;

import avk.util.LoggerUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.log4j.Logger;

/**
 * A simple wrapper to {@link FileReader} instance that remembers path to temp file and deletes it upon
 * closing the reader.
 * 
 */
public class TempFileReader extends Reader {
  
  private File tempFile;
  
  private Reader originalReader;
  
  private static Logger logger = LoggerUtils.getLogger(TempFileReader.class);
  
  public TempFileReader(File argTempFile) throws FileNotFoundException {
    super();
    logger.debug("Opening file " + argTempFile.getAbsolutePath());
    tempFile = argTempFile;
    // Opening here makes a missing file fail in the constructor rather than on the first read.
    originalReader = new FileReader(argTempFile);
  }

  public int read(char[] cbuf, int off, int len) throws IOException {
    return originalReader.read(cbuf, off, len);
  }

  public void close() throws IOException {
    logger.debug("Closing and deleting file " + tempFile.getAbsolutePath());
    originalReader.close();
    // Deletion comes after close, since an open handle can block deletion on some platforms.
    tempFile.delete();
  }

}

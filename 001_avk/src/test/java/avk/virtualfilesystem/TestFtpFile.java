/*
 * Integration test that logs in to the FTP test server, reads the first line of a remote log
 * through getReader and prints the file's timestamp in GMT. It then checks what getReader does
 * when the file is missing.
 */
package avk.virtualfilesystem;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.Date;

import junit.framework.TestCase;

public class TestFtpFile extends TestCase {

   public TestFtpFile(String name) {
      super(name);
   }

   public void testFtpGet() throws Exception {
      // getReader copies through the default TempFileManager, which only the web application sets.
      avk.util.TempFileManager.setInstance(new avk.util.TempFileManager("target/tmp"));
      FileSystem fs = new FtpFileSystem(FtpTestServer.host(), "ftpuser2", "");
      fs.connect();
      Reader reader = fs.getReader("/ftpuser3/admin/midware/tmp/testcases/ftpfile/testftp.log", null);
      BufferedReader stringReader = new BufferedReader(reader);
      String line = stringReader.readLine();
      System.out.println("First Line: " + line);

      long timestamp = fs.getTimestamp("/ftpuser3/admin/midware/tmp/testcases/ftpfile/testftp.log");
      Date date = new Date(timestamp);
      System.out.println("Timestamp: " + date.toGMTString());

      // a file that is not there leaves no temp file behind
      int tempFiles = new java.io.File("target/tmp").list().length;
      // getReader must throw ApplicationException for the missing file, and the number of entries
      // in target/tmp must equal the count taken before the call.
      try {
         fs.getReader("/ftpuser3/admin/midware/tmp/testcases/ftpfile/gone.log", null);
         fail();
      } catch (avk.util.ApplicationException e) {
         assertEquals(tempFiles, new java.io.File("target/tmp").list().length);
      }
      fs.disconnect();
   }

}

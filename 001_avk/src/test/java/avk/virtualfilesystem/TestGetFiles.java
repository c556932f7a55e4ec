/*
 * Checks that getFiles expands a file mask the same way on the local file system and over FTP:
 * file*.log yields the three files in name order, and a plain name yields only that file.
 */
package avk.virtualfilesystem;

import java.util.List;

import junit.framework.TestCase;

/**
 * Unit tests for <code>getFiles()</code> for local and ftp file systems.
 */
public class TestGetFiles extends TestCase {

   public TestGetFiles(String name) {
      super(name);
   }

   public void testLocalGetFiles() throws Exception {
      LocalFileSystem fs = new LocalFileSystem();
      fs.connect();
      // The path is written with '/' and converted to the host separator. Its tail matches the FTP
      // path used in testFtpGetFiles, so both tests expect the same three file names.
      String dir = "src/test/resources/ftp/ftpuser2/ftpuser3/admin/midware/tmp/testcases/getfiles/".replace('/', java.io.File.separatorChar);

      List files = fs.getFiles(dir + "file*.log");
      assertTrue(files.size() == 3);
      assertEquals(((FileBean)files.get(0)).getName(), "file1.log");
      assertEquals(((FileBean)files.get(1)).getName(), "file2.log");
      assertEquals(((FileBean)files.get(2)).getName(), "file3.log");

      files = fs.getFiles(dir + "file2.log");
      assertTrue(files.size() == 1);
      assertEquals(((FileBean)files.get(0)).getName(), "file2.log");

      // Regular expression characters of a mask match as themselves
      java.io.File masked = new java.io.File("target/masked");
      masked.mkdirs();
      // createNewFile leaves existing files alone, so this setup can run again.
      new java.io.File(masked, "app(1).log").createNewFile();
      new java.io.File(masked, "app1.log").createNewFile();
      // If the parentheses acted as a regex group, app(1)*.log would also match app1.log and the
      // count would be 2.
      files = fs.getFiles(masked.getPath() + java.io.File.separator + "app(1)*.log");
      assertEquals(1, files.size());
      assertEquals("app(1).log", ((FileBean)files.get(0)).getName());

      fs.disconnect();
   }

   public void testFtpGetFiles() throws Exception {
      FtpFileSystem fs = new FtpFileSystem(FtpTestServer.host(), "ftpuser2", "");
      fs.connect();

      List files = fs.getFiles("/ftpuser3/admin/midware/tmp/testcases/getfiles/file*.log");
      assertTrue(files.size() == 3);
      assertEquals(((FileBean)files.get(0)).getName(), "file1.log");
      assertEquals(((FileBean)files.get(1)).getName(), "file2.log");
      assertEquals(((FileBean)files.get(2)).getName(), "file3.log");

      files = fs.getFiles("/ftpuser3/admin/midware/tmp/testcases/getfiles/file2.log");
      assertTrue(files.size() == 1);
      assertEquals(((FileBean)files.get(0)).getName(), "file2.log");

      fs.disconnect();
   }
}

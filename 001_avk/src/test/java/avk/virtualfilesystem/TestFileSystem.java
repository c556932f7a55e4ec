/*
 * JUnit tests that run FtpFileSystem against the FTP test server and, where the path separator is
 * a backslash, LocalFileSystem as well. Path normalization and splitPath results are checked with
 * assertions. The getFile and getFiles calls mostly print what they return for inspection, and
 * fail only when the call throws or getFile returns null.
 */
package avk.virtualfilesystem;

import java.util.List;

import junit.framework.TestCase;

/**
 * Tests for the various operations on <code>FileSystem</code>.
 */
public class TestFileSystem extends TestCase {

   public TestFileSystem(String name) {
      super(name);

   }

   public void testNormalize() throws Exception {
      FtpFileSystem fs1 = new FtpFileSystem(FtpTestServer.host(), "ftpuser1", "");
      // Steps above the root are clamped: /tmp/../.. climbs to / and then stays there.
      assertNormalize(fs1, "/tmp/../..", "/");
      assertNormalize(fs1, "/tmp/../.", "/");
      assertNormalize(fs1, "/tmp/..", "/");
      assertNormalize(fs1, "/tmp/../x*", "/x*");
      assertNormalize(fs1, "/tmp", "/tmp");
      assertFile(fs1, "/tmp/pf.out");
      assertFile(fs1, "/tmp");
      // a folder of one file is described as the folder, not as that file
      assertTrue(fs1.getFile("/tmp").isDirectory());
      assertFile(fs1, "/");

      assertFiles(fs1, "/");
      assertFiles(fs1, "/tmp");
      assertFiles(fs1, "/tmp/*.txt");
      assertFiles(fs1, "/tmp/pf.out");

      // The local half uses Windows paths (e:\tmp): it can only pass where '\\' is the separator.
      if (java.io.File.separatorChar != '\\') return;
      LocalFileSystem fs2 = new LocalFileSystem();
      assertNormalize(fs2, "e:\\tmp\\pf.out", "e:\\tmp\\pf.out");
      assertNormalize(fs2, "e:\\tmp\\", "e:\\tmp");
      // On the local side the drive is the top level: e:\tmp\.. gives e:, and any further .. gives
      // the empty string.
      assertNormalize(fs2, "e:\\tmp\\..", "e:");
      assertNormalize(fs2, "e:\\tmp\\..\\..", "");
      assertNormalize(fs2, "e:\\tmp\\..\\..\\..", "");


      assertFile(fs2, "e:\\tmp\\pf.out");
      assertFile(fs2, "e:\\tmp");
      assertFile(fs2, "e:\\");

      assertFiles(fs2, "e:\\tmp\\*.txt");
      assertFiles(fs2, "e:\\tmp");
      assertFiles(fs2, "e:\\");
      assertFiles(fs2, "");
   }

   private void assertNormalize(FileSystem argFileSystem,
                                String argInput,
                                String argExpected) throws Exception {
      System.out.println();
      System.out.println("Input    : " + argInput);
      String result = argFileSystem.normalize(argInput);
      System.out.println("Normal   : " + result);
      System.out.println("Expected : " + argExpected);
      assertEquals(result, argExpected);
   }


   /**
    * Passes as long as getFile neither throws nor returns null, since calling toString on a null
    * result would throw.
    */
   private void assertFile(FileSystem argFileSystem, String argFilePath) throws Exception {
      FileBean file = argFileSystem.getFile(argFilePath);
      System.out.println();
      System.out.println(argFilePath);
      System.out.println("  " + file.toString());
   }

   /**
    * Prints at most the first 20 entries; the listing itself is not checked.
    */
   private void assertFiles(FileSystem argFileSystem, String argPath) throws Exception {
      System.out.println();
      System.out.println(argPath);
      List files = argFileSystem.getFiles(argPath);
      for(int i = 0; i < files.size() && i < 20; i++) {
         FileBean fb = (FileBean)files.get(i);
         System.out.println("  " + fb);
      }
   }

   /**
    * splitPath returns the parent, the separator and the name; a bare name gets an empty parent
    * and an empty separator.
    */
   public void testSplitPath() {
      String[] split = FileSystem.splitPath("/path/file");
      assertEquals(split[0], "/path");
      assertEquals(split[1], "/");
      assertEquals(split[2], "file");

      String[] sp = FileSystem.splitPath("file");
      assertEquals(sp[0], "");
      assertEquals(sp[1], "");
      assertEquals(sp[2], "file");
   }
}

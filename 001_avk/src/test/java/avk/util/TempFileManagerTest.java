/*
 * Tests TempFileManager in the current directory. A created file's full path is found under its
 * own key and is null under any other key. A file created with a 3000 ms limit is still found
 * after 500 ms and is gone after waiting longer.
 */
package avk.util;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TempFileManagerTest extends TestCase {

    public TempFileManagerTest(String name) {
        super(name);
    }

    public void testBasic() {
        TempFileManager fm = new TempFileManager(".");
        String name = fm.createFile("k1", "png");
        String path = fm.getFileFullPath("k1", name);
        Assert.assertTrue(path.endsWith(name));
        System.out.println(name);
        System.out.println(path);
        Assert.assertNull(fm.getFileFullPath("k2", name));
    }

    public void testExpiration() throws Exception {
        TempFileManager fm = new TempFileManager(".");
        String name = fm.createFile("k1", "png", 3000L);
        Thread.sleep(500L);
        String fullPath = fm.getFileFullPath("k1", name);
        Assert.assertNotNull(fullPath);
        // 4000 ms is more than the 3000 ms limit whether it counts from creation or from the
        // lookup above.
        Thread.sleep(4000L);
        String fullPath1 = fm.getFileFullPath("k1", name);
        Assert.assertNull(fullPath1);
    }



    protected void setUp() throws Exception {
        super.setUp();
        LoggerUtils.initializeForConsole();
    }

}

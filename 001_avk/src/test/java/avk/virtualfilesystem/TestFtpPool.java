package avk.virtualfilesystem;

import avk.ftpconnectionpool.FtpConnection;
import avk.ftpconnectionpool.FtpConnectionInfo;
import avk.ftpconnectionpool.FtpConnectionPoolFactory;
import avk.util.UserException;

import org.apache.commons.pool.KeyedObjectPool;

import junit.framework.TestCase;

/**
 * FTP rules that the first commit's tests do not reach.
 */
public class TestFtpPool extends TestCase {

   /** A folder with nothing to list gives an empty list, as on the local file system. */
   public void testEmptyListing() throws Exception {
      FtpFileSystem fs = new FtpFileSystem(FtpTestServer.host(), "ftpuser1", "");
      assertEquals(0, fs.getFiles("/no-such-folder/*.log").size());
   }

   /** A directory of several entries has a timestamp, though the server lists no "." entry. */
   public void testDirectoryTimestamp() throws Exception {
      FtpFileSystem fs = new FtpFileSystem(FtpTestServer.host(), "ftpuser2", "");
      assertTrue(fs.getTimestamp("/ftpuser3/admin/midware/tmp/testcases/getfiles") > 0);
   }

   /** A pooled connection that was dropped is replaced before it is lent again. */
   public void testDroppedConnection() throws Exception {
      FtpConnectionInfo key = new FtpConnectionInfo(FtpTestServer.host(), "ftpuser2", "");
      KeyedObjectPool pool = FtpConnectionPoolFactory.getUnlimitedPool();
      FtpConnection connection = (FtpConnection) pool.borrowObject(key);
      connection.getFtpClient().disconnect();
      pool.returnObject(key, connection);
      FtpFileSystem fs = new FtpFileSystem(FtpTestServer.host(), "ftpuser2", "");
      assertEquals(3, fs.getFiles("/ftpuser3/admin/midware/tmp/testcases/getfiles/*.log").size());
   }

   /** A wrong password is told to the user, naming the account, though the right one is pooled. */
   public void testWrongPassword() throws Exception {
      new FtpFileSystem(FtpTestServer.host(), "ftpuser1", "").getFiles("/");
      FtpFileSystem fs = new FtpFileSystem(FtpTestServer.host(), "ftpuser1", "wrong");
      try {
         fs.getFiles("/");
         fail();
      } catch (UserException e) {
         assertTrue(e.getMessage(), e.getMessage().contains("'ftpuser1'"));
      }
   }
}

package avk.virtualfilesystem;

import java.io.File;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.ftplet.UserManager;

/**
 * The tests' FTP server: Apache FtpServer on port 21 of the host named by the system property
 * ftp.host (default localhost), started once per JVM. Users ftpuser1 and ftpuser2, password "",
 * have their homes in ftp/ftpuser1 and ftp/ftpuser2 of the running module's test class path.
 */
public final class FtpTestServer {

   private static String host;

   private FtpTestServer() {}

   /** Starts the server on the first call and returns the host the tests connect to. */
   public static synchronized String host() throws Exception {
      if (host == null) {
         String name = System.getProperty("ftp.host", "localhost");
         File homes = new File(FtpTestServer.class.getResource("/ftp").toURI());
         PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
         users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
         UserManager userManager = users.createUserManager();
         for (String user : new String[] { "ftpuser1", "ftpuser2" }) {
            BaseUser account = new BaseUser();
            account.setName(user);
            account.setPassword("");
            account.setHomeDirectory(new File(homes, user).getAbsolutePath());
            account.setAuthorities(java.util.List.of(new ConcurrentLoginPermission(0, 0)));
            userManager.save(account);
         }
         ListenerFactory listener = new ListenerFactory();
         listener.setServerAddress(name);
         listener.setPort(21);
         ConnectionConfigFactory limits = new ConnectionConfigFactory();
         limits.setMaxLogins(0); // no limit: the pool opens as many connections as are borrowed
         FtpServerFactory server = new FtpServerFactory();
         server.setConnectionConfig(limits.createConnectionConfig());
         server.setUserManager(userManager);
         server.addListener("default", listener.createListener());
         server.createServer().start();
         host = name;
      }
      return host;
   }
}

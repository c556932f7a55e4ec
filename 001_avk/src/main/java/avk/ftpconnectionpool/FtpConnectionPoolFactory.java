package avk.ftpconnectionpool;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Shares logged-in FTP connections, keyed by their FtpConnectionInfo.
 */
public final class FtpConnectionPoolFactory {

    private static GenericKeyedObjectPool unlimitedPool;

    private FtpConnectionPoolFactory() {}

    /**
     * Returns the shared pool that opens as many connections as are borrowed at once and checks
     * each one before lending it.
     */
    public static synchronized GenericKeyedObjectPool getUnlimitedPool() {
        if (unlimitedPool == null) {
            unlimitedPool = new GenericKeyedObjectPool(new ConnectionFactory());
            unlimitedPool.setMaxActive(-1);
            unlimitedPool.setMaxTotal(-1);
            unlimitedPool.setTestOnBorrow(true);
        }
        return unlimitedPool;
    }

    private static class ConnectionFactory extends BaseKeyedPoolableObjectFactory {

        public Object makeObject(Object argKey) throws Exception {
            FtpConnection connection = new FtpConnection((FtpConnectionInfo) argKey);
            connection.connect();
            return connection;
        }

        public boolean validateObject(Object argKey, Object argConnection) {
            return ((FtpConnection) argConnection).validate();
        }

        public void destroyObject(Object argKey, Object argConnection) {
            ((FtpConnection) argConnection).disconnect();
        }
    }
}

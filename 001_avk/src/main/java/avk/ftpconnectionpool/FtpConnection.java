/*
 * Wraps one Apache Commons Net FTPClient that is bound to a single host and account. connect opens
 * the control connection on port 21, checks the reply code and logs in, then sets binary
 * transfers, passive mode and the listing of hidden files. validate probes the live session with
 * NOOP, and disconnect logs out and closes it. connect must succeed before the client returned by
 * getFtpClient is used; a failed connect leaves the client disconnected.
 */
package avk.ftpconnectionpool;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import avk.util.UserException;

/**
 * A logged-in FTP client for one host and account.
 */
public class FtpConnection {

    private static final int FTP_PORT = 21;

    private FtpConnectionInfo connectionInfo;
    /**
     * Created together with the object, so each FtpConnection owns exactly one client for its
     * whole life.
     */
    private FTPClient ftpClient = new FTPClient();

    public FtpConnection(FtpConnectionInfo argConnectionInfo) {
        connectionInfo = argConnectionInfo;
    }

    /**
     * Connects and logs in; a failure is reported with a message for the user.
     */
    public void connect() throws UserException {
        // Built once so both the login and the IOException messages name the host and the user in
        // quotes.
        String account = "'" + connectionInfo.getHostname() + "' using account '"
            + connectionInfo.getUsername() + "'";
        try {
            ftpClient.connect(connectionInfo.getHostname(), FTP_PORT);
            // A TCP connect can succeed even when the server answers with a refusal code, so the
            // reply is checked before trying to log in.
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                throw new UserException("FTP server '" + connectionInfo.getHostname()
                    + "' refused the connection: " + ftpClient.getReplyString());
            }
            if (!ftpClient.login(connectionInfo.getUsername(), connectionInfo.getPassword())) {
                throw new UserException("Unable to login to " + account + ": "
                    + ftpClient.getReplyString());
            }
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            ftpClient.setListHiddenFiles(true);
        } catch (IOException e) {
            // Closes the half-open socket before reporting, so a failed connect leaves the client
            // disconnected rather than holding a connection.
            disconnect();
            throw new UserException("Unable to connect to " + account + ": " + e.getMessage(), e);
        } catch (UserException e) {
            // Refusals and failed logins thrown above also get the socket closed before they
            // propagate unchanged.
            disconnect();
            throw e;
        }
    }

    /**
     * Returns true while the server still answers on this connection.
     */
    public boolean validate() {
        try {
            // isConnected is tested first, so NOOP is only sent on an open socket; a dropped
            // socket makes sendNoOp throw, which is reported as false.
            return ftpClient.isConnected() && ftpClient.sendNoOp();
        } catch (IOException e) {
            return false;
        }
    }

    public void disconnect() {
        try {
            if (ftpClient.isConnected()) {
                // The finally closes the socket even when logout fails.
                try {
                    ftpClient.logout();
                } finally {
                    ftpClient.disconnect();
                }
            }
        } catch (IOException e) {
            // the connection is dropped anyway
        }
    }

    public FTPClient getFtpClient() {
        return ftpClient;
    }

    public FtpConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }
}

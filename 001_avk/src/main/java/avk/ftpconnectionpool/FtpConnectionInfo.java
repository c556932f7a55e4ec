/*
 * Holds the host, user and password that identify an FTP connection, and serves as the pool key.
 * Two infos are equal only when all three fields match, with nulls treated as equal to each other.
 * hashCode agrees with equals, and toString leaves the password out.
 */
package avk.ftpconnectionpool;

/**
 * Host and account of an FTP connection; the key of the connection pool.
 */
public class FtpConnectionInfo {

    private String hostname;
    private String username;
    private String password;

    public FtpConnectionInfo(String argHostname, String argUsername, String argPassword) {
        hostname = argHostname;
        username = argUsername;
        password = argPassword;
    }

    public String getHostname() {
        return hostname;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean equals(Object argOther) {
        if (!(argOther instanceof FtpConnectionInfo)) {
            return false;
        }
        FtpConnectionInfo other = (FtpConnectionInfo) argOther;
        // The password is part of equality, so the same host and user with another password counts
        // as a different key.
        return same(hostname, other.hostname) && same(username, other.username)
            && same(password, other.password);
    }

    public int hashCode() {
        // Joining the fields with newlines keeps them apart, so "ab"+"c" and "a"+"bc" hash
        // different strings; a null field becomes "null".
        return (String.valueOf(hostname) + '\n' + username + '\n' + password).hashCode();
    }

    public String toString() {
        return username + "@" + hostname;
    }

    private static boolean same(String argFirst, String argSecond) {
        // Null-safe comparison: two nulls match, and null never matches a non-null value.
        return argFirst == null ? argSecond == null : argFirst.equals(argSecond);
    }
}

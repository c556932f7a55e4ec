/*
 * Describes a named shell command with a working directory and runs it either on this machine
 * through CommandProcessor or on another host over telnet when connection info is set. Either path
 * writes output, or an error description, into the caller's StringBuffer and returns a status code
 * instead of throwing for the failures it catches. The remote path opens a new session per run,
 * changes to the working directory, runs the command and disconnects.
 */
package avk.logprocessor;

import avk.util.ApplicationError;
import avk.util.ApplicationException;
import avk.util.CommandProcessor;
import avk.util.TelnetSession;

import org.apache.log4j.Logger;

public class Command {
    private String name;
    private RemoteConnectionInfo connectionInfo;
    private String command;
    private String directory;
    private String commandPrompt;            
    /**
     * Shared by all instances; traces the steps of the remote path.
     */
    private static Logger logger = Logger.getLogger(Command.class);

    public Command() {
        // Leaves every field null, so run takes the local path until connection info is set.
        this(null, null, null, null, null);
    }

    public Command(
            String argName,
            String argWorkingDirectory,
            String argCommand,
            RemoteConnectionInfo argRemoteConnectionInfo,
            String argCommandPrompt) {
        this.name = argName;
        this.command = argCommand;
        this.directory = argWorkingDirectory;
        this.connectionInfo = argRemoteConnectionInfo;
        this.commandPrompt = argCommandPrompt;
    }

    public RemoteConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(RemoteConnectionInfo argConnectionInfo) {
        connectionInfo = argConnectionInfo;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String argCommand) {
        command = argCommand;
    }

    public String getName() {
        return name;
    }

    public void setName(String argName) {
        name = argName;
    }

    /**
     * Run command locally, or over telnet when connection info is set.
     * @return Exit code returned by the command, 0 for a remote run, 1 on error.
     */
    public int run(StringBuffer argStdoutBuffer) {
        // The path is chosen on each call from the current connectionInfo.
        if (connectionInfo == null) {
            return runLocal(argStdoutBuffer);
        } else {
            return runRemote(argStdoutBuffer);
        }
    }

    private int runLocal(StringBuffer argStdoutBuffer) {
        try {
            // The two nulls and false go straight to CommandProcessor, with output written into
            // the caller's buffer.
            return CommandProcessor.execute(
                            command,
                            null,
                            null,
                            argStdoutBuffer,
                            false,
                            directory);
        } catch (ApplicationException e) {
            // Error text is appended after any output already in the buffer.
            argStdoutBuffer.append(
                    "Error executing [" + command + "] in [" + directory + "]: ");
            argStdoutBuffer.append(e.getMessage());
            return 1;
        }
    }

    private int runRemote(StringBuffer argStdoutBuffer) {
        TelnetSession session = null;
        try {
            String hostname = connectionInfo.getHostname();
            String username = connectionInfo.getUsername();
            logger.debug(
                    "Establishing telnet connection to " +
                            hostname +
                            " as " +
                            username);
            session =
                    new TelnetSession(
                            hostname,
                            username,
                            connectionInfo.getPassword());
            session.connect();
            
            logger.debug("Connected");
            logger.debug("Changing directory to " + directory);
            // The directory is quoted so a path with spaces stays one argument to cd.
            session.execute("cd \"" + directory + "\"");
            logger.debug("Executing command [" + command + "]");
            // Only this command's output is kept; the cd output is discarded.
            String out = session.execute(command);

            argStdoutBuffer.append(out);
            
            logger.debug("Disconnecting");
            session.disconnect();
            
            // Success here means the session calls did not throw; the remote command's own exit
            // status isn't read.
            return 0;
        } catch (ApplicationError e) {
            // Only ApplicationError is caught; the session is disconnected only if its constructor
            // returned.
            argStdoutBuffer.append(
                    "Error executing [" + command + "] in [" + directory + "]: ");
            argStdoutBuffer.append(e.getMessage());
            if (session != null) {
                session.disconnect();
            }
            return 1;
        }
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String argDirectory) {
        directory = argDirectory;
    }

    public String getCommandPrompt() {
        return commandPrompt;
    }

    public void setCommandPrompt(String argCommandPrompt) {
        commandPrompt = argCommandPrompt;
    }
}

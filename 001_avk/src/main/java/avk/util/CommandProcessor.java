/*
 * Runs one command line through the platform shell and returns its exit code. Each execute
 * overload reaches run, which starts the process, closes its input and copies its standard output
 * and errors to the caller's streams on two StreamHandler threads. The threads are joined only
 * after the process exits. When argTerminateIfFails is set, a non-zero exit code becomes an
 * ApplicationException.
 */
package avk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Runs operating system commands through the shell and collects their output.
 */
public class CommandProcessor {

    private static Logger logger = Logger.getLogger(CommandProcessor.class);

    public CommandProcessor() {}

    public static Logger getLogger() {
        return logger;
    }

    public static int execute(String argCommand, Object argEnvironment, Object argInput,
            StringBuffer argOutput, boolean argTerminateIfFails) throws ApplicationException {
        return execute(argCommand, argEnvironment, argInput, argOutput, argTerminateIfFails, null);
    }

    /**
     * Runs the command in argWorkingDirectory (the current one when null) and appends its
     * standard output and errors to argOutput.
     */
    public static int execute(String argCommand, Object argEnvironment, Object argInput,
            StringBuffer argOutput, boolean argTerminateIfFails, String argWorkingDirectory)
            throws ApplicationException {
        // Both standard output and errors are written into this one buffer, so argOutput receives
        // them together.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int code = run(argCommand, output, output, argTerminateIfFails, argWorkingDirectory);
        if (argOutput != null) {
            // Bytes are turned into text with the platform's default charset.
            argOutput.append(output.toString());
        }
        return code;
    }

    public static int execute(String argCommand, Object argEnvironment, Object argInput,
            OutputStream argOutput, OutputStream argErrors, boolean argTerminateIfFails)
            throws ApplicationException {
        return run(argCommand, argOutput, argErrors, argTerminateIfFails, null);
    }

    private static int run(String argCommand, OutputStream argOutput, OutputStream argErrors,
            boolean argTerminateIfFails, String argWorkingDirectory) throws ApplicationException {
        logger.debug("Executing [" + argCommand + "]");
        int code;
        try {
            // The whole command goes to the shell as one string, so the shell handles quoting,
            // pipes and redirection.
            ProcessBuilder builder = new ProcessBuilder(shell(argCommand));
            // A null or empty directory keeps the JVM's working directory.
            if (argWorkingDirectory != null && argWorkingDirectory.length() > 0) {
                builder.directory(new File(argWorkingDirectory));
            }
            Process process = builder.start();
            // Closing standard input gives a command that reads its input an immediate end of file
            // instead of waiting forever.
            process.getOutputStream().close();
            StreamHandler out = new StreamHandler(null, process.getInputStream(), argOutput);
            StreamHandler err = new StreamHandler(null, process.getErrorStream(), argErrors);
            out.start();
            err.start();
            // Waiting first and then joining both copiers ensures every byte of output has been
            // written before the code is returned.
            code = process.waitFor();
            out.join();
            err.join();
        } catch (Exception e) {
            throw new ApplicationException("Unable to execute [" + argCommand + "]: " + e.getMessage(), e);
        }
        // Without argTerminateIfFails a failing command only shows up in the returned code.
        if (code != 0 && argTerminateIfFails) {
            throw new ApplicationException("Command [" + argCommand + "] failed with exit code " + code);
        }
        return code;
    }

    private static String[] shell(String argCommand) {
        // A backslash separator marks Windows, which uses cmd.exe /c; every other platform gets
        // /bin/sh -c.
        if (File.separatorChar == '\\') {
            return new String[] {"cmd.exe", "/c", argCommand};
        }
        return new String[] {"/bin/sh", "-c", argCommand};
    }
}

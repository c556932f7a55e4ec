/*
 * Drives a remote shell over telnet on port 23. connect must run first: it logs in by waiting for
 * the login and password prompts, optionally starts another shell, detects the shell from the
 * output of set and replaces the shell prompt with a fixed marker. execute then sends one command
 * and returns what was read before that marker, so the prompt field must match what the shell
 * prints. Socket failures surface as ApplicationError.
 */
package avk.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import org.apache.commons.net.telnet.TelnetClient;
import org.apache.log4j.Logger;
import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class TelnetSession {

    /**
     * When set before connect, this command is typed right after login, for example "ksh" to run
     * the session under that shell.
     */
    private String shellCommand;

    private TelnetClient telnetClient;
    private String hostname;
    private String username;
    private String password;
    private InputStream inputStream;
    private PrintWriter output;
    private String prompt;
    /**
     * The prompt marker that connect installs; execute uses it to find where a command's output
     * ends.
     */
    private static final String PS1 = "==+>";

    private static Logger logger = Logger.getLogger(TelnetSession.class);

    public TelnetSession(String argHostname, String argUsername, String argPassword) {
        hostname = argHostname;
        username = argUsername;
        password = argPassword;
        prompt = PS1;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String argPassword) {
        password = argPassword;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String argUsername) {
        username = argUsername;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String argHostname) {
        hostname = argHostname;
    }

    public void connect() {
        telnetClient = new TelnetClient();
        try {
            logger.debug("Connecting to host ["+hostname+"]");
            telnetClient.connect(hostname, 23);
        } catch (IOException e) {
            throw new ApplicationError("Unable to establish socket connection to ["+hostname+"]", e);
        }

        inputStream = telnetClient.getInputStream();
        output = new PrintWriter(telnetClient.getOutputStream());
        try {
            logger.debug("Logging in as ["+username+"]");
            // The patterns leave out the first letter, so both "Login: " and "login: " match.
            readUntil("ogin: ");
            writeln(username);
            readUntil("assword: ");
            // Silent write: the log shows asterisks instead of the password.
            writeln(password, true);
            waitTillQuiet();

            if (shellCommand != null) {
                writeln(shellCommand);
                waitTillQuiet();
            }

            // "Login incorrect" means the login was rejected (login drops the "set" typed ahead)
            writeln("set");
            StringBuffer buffer = new StringBuffer();
            // Only the second pattern is matched without regard to case, so a line such as
            // "SHELL=/bin/bash" stops the read at "SHELL".
            int result = readUntilPattern("incorrect", "shell", buffer);
            if (result == 1) {
                throw new ApplicationError("Invalid login ("+username+") or passowrd "+" while connecting to "+hostname);
            }
            // The rest of that line, "=/bin/bash" in the example, goes to extractShellName, which
            // returns "bash".
            String shell = readUntil("\n");
            shell = extractShellName(shell);
            logger.debug("Detected shell: "+shell);

            // Drops the rest of the set listing so it is not read as output of later commands.
            depleat();
            writeln("unalias cd");

            String setPromptCommand = generateSetPrompt(shell);
            writeln(setPromptCommand);
            // Blocks until the shell prints the new prompt; if it never appears, the read ends
            // only at end of stream.
            readUntil(PS1);
            depleat();
            setPrompt(PS1);

        } catch (IOException e) {
            throw new ApplicationError("Unable read from socket", e);
        }
        
    }

    /**
     * "tcsh", "ksh", "bash" and "csh" all end in "sh", so the longer suffixes are tested first;
     * anything unrecognised counts as "sh".
     */
    private static String extractShellName(String argShellString) {
        if (argShellString.endsWith("tcsh")) {
            return "tcsh";
        }
        if (argShellString.endsWith("ksh")) {
            return "ksh";
        }
        if (argShellString.endsWith("bash")) {
            return "bash";
        }
        if (argShellString.endsWith("csh")) {
            return "csh";
        }
        if (argShellString.endsWith("sh")) {
            return "sh";
        }
        return "sh";
    }

    public String execute(String argCommand) {
        try {
            logger.debug("Executing command ["+argCommand+"]");
            // Leftover output of an earlier command is discarded first, so it is not returned with
            // this one.
            depleat();
            writeln(argCommand);
            String output = readUntil(prompt);
            logger.debug("Recieved output: "+output);
            return output;
        } catch (IOException e) {
            throw new ApplicationError("Unable read from socket", e);
        }
    }

    private void writeln(String argText) {
        writeln(argText, false);
    }

    private void writeln(String argText, boolean argSilent) {
        logger.debug("Writing: "+(argSilent?"*****":argText));
        output.println(argText);
        output.flush();
    }

    private String readUntil(String argPattern) throws IOException {
        StringBuffer buffer = new StringBuffer();
        readUntilPattern(argPattern, null, buffer);
        return buffer.toString();
    }

    // login and a starting shell drop what is typed ahead: waits till their output stops,
    // or gives up when nothing arrives for a few seconds
    private void waitTillQuiet() throws IOException {
        // Stops when two samples half a second apart show the same non-zero count, meaning output
        // arrived and stopped growing, or after ten samples with nothing available, about five
        // seconds; an interrupt ends the wait at once.
        int seen = -1;
        int quietRounds = 0;
        while ((seen != inputStream.available() || seen == 0) && quietRounds < 10) {
            seen = inputStream.available();
            if (seen == 0) quietRounds++;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // discards whatever input is currently available
    private void depleat() throws IOException {
        int available = inputStream.available();

        // Reads only as many bytes as were available at the start; bytes that arrive later stay
        // for the next read.
        for (int i= 0; i < available; i++) {
            int c = inputStream.read();
            if (c == -1) break;
        }
    }


    // returns 1 if argPattern matched, 2 if argSecondPattern matched, -1 on end of stream
    private int readUntilPattern(String argPattern, String argSecondPattern, StringBuffer argResult) throws IOException {
        int result = -1;
        int newLength = 0;
        argResult.setLength(0);
        while (true) {
            inputStream.available();
            int c = inputStream.read();
            if (c == -1) break;
            // Each byte becomes one char, so multi-byte characters are not decoded.
            char ch = (char)c;
            if (ch == '\r') continue;
            argResult.append(ch);

            String content = argResult.toString();
            // The first pattern is tested before the second on every character, so if both end at
            // the same point the first wins.
            if (content.endsWith(argPattern)) {
                // The matched pattern is cut off: "ls\nfoo\n==+>" with pattern "==+>" keeps 11
                // minus 4 characters, "ls\nfoo\n".
                newLength = content.length() - argPattern.length();
                result = 1;
                break;
            } else if (argSecondPattern != null) {
                if (content.toLowerCase().endsWith(argSecondPattern)) {
                    newLength = content.length() - argSecondPattern.length();
                    result = 2;
                    break;
                }
            }
        }
        // At end of stream newLength is still 0, so the buffer is emptied and the caller gets an
        // empty string.
        argResult.setLength(newLength);
        return result;
    }

    public TelnetClient getTelnetClient() {
        return telnetClient;
    }

    public void setTelnetClient(TelnetClient argTelnetClient) {
        telnetClient = argTelnetClient;
    }

    public void disconnect() {
        try {
            telnetClient.disconnect();
        } catch (IOException e) {
            throw new ApplicationError("Unable disconnect from socket", e);
        }
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String argPrompt) {
        prompt = argPrompt;
    }

    static String extractSerchablePrompt(String argSetOutput) {
        try {
            // quoted, possibly multi-line value
            RE re = new RE("PS1\\s*=\\s*[\"']([^\"']+)[\"']", RE.MATCH_MULTILINE);
            if (!re.match(argSetOutput)) {
                // unquoted value
                re = new RE("PS1\\s*=([^\"']+)\\n", RE.MATCH_MULTILINE);
                if (!re.match(argSetOutput)) {
                    throw new ApplicationError("Unable to find prompt in "+argSetOutput);
                }
            }
            String multilinePs1 = re.getParen(1);
            getLastLine(multilinePs1);
            return null;
        } catch (RESyntaxException e) {
            throw new ApplicationError("IE");
        }
    }

    static String getLastLine(String argInput) {
        // "a\nb\nc" gives "c"; input without a newline is returned whole.
        int idx = argInput.lastIndexOf('\n');
        if (idx < 0) return argInput;
        return argInput.substring(idx+1);
    }

    static String generateSetPrompt(String argShell) {
        // quoted in two parts ("==+"">"), so that the echo of the command does not show the prompt
        if (argShell.equals("csh") || argShell.equals("tcsh")) {
            // For csh or tcsh this yields set prompt="==+"">"; other shells get the same value
            // assigned to PS1.
            return "set prompt="+"\""+PS1.replace(">", "\"\">")+"\"";
        }
        return "PS1="+"\""+PS1.replace(">", "\"\">")+"\"";
    }

    public String getShellCommand() {
        return shellCommand;
    }

    public void setShellCommand(String argShellCommand) {
        shellCommand = argShellCommand;
    }

}

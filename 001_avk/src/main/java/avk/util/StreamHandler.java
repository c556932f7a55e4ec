/*
 * Runs as a thread that copies an input stream to an output stream line by line, writing the
 * prefix's bytes before each line. At end of input a final line without a newline is still written
 * with its prefix; a read or write error is logged and ends the thread.
 */
package avk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class StreamHandler extends Thread {

    private InputStream input;
    private OutputStream output;
    private String prefix;

    public StreamHandler(String argPrefix, InputStream argInput, OutputStream argOutput) {
        prefix = argPrefix;
        input = argInput;
        output = argOutput;
    }

    public void run() {
        // Bytes, forwarded as they came: a char a byte would break multi-byte characters
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            while (true) {
                int c = input.read();
                if (c == -1) {
                    if (buffer.size() > 0) {
                        if (prefix != null) {
                            // The prefix is encoded with the platform's default charset.
                            output.write(prefix.getBytes());
                        }
                        output.write(buffer.toByteArray());
                    }
                    break;
                }
                buffer.write(c);
                // With prefix "[out] " and input "a\nb", the output is "[out] a\n[out] b".
                if (c == '\n') {
                    if (prefix != null) {
                        output.write(prefix.getBytes());
                    }
                    output.write(buffer.toByteArray());
                    buffer.reset();
                }
            }
        } catch (IOException e) {
            Logger logger = CommandProcessor.getLogger();
            logger.error("Error redirecting stream", e);
        }
    }

}

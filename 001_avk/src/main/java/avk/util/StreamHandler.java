package avk.util;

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
        StringBuffer buffer = new StringBuffer();
        try {
            while (true) {
                int c = input.read();
                if (c == -1) {
                    if (buffer.length() > 0) {
                        if (prefix != null) {
                            output.write(prefix.getBytes());
                        }
                        output.write(buffer.toString().getBytes());
                    }
                    break;
                }
                char ch = (char)c;
                buffer.append(ch);
                if (ch == '\n') {
                    if (prefix != null) {
                        output.write(prefix.getBytes());
                    }
                    output.write(buffer.toString().getBytes());
                    buffer = new StringBuffer();
                }
            }
        } catch (IOException e) {
            Logger logger = CommandProcessor.getLogger();
            logger.error("Error redirecting stream", e);
        }
    }

}

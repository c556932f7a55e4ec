/*
 * Writes each progress message to an output stream, System.out by default, as the message bytes
 * followed by a newline; minor progress is reported the same way.
 */
package avk.util;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamProgressReporter implements ProgressReporter{

    public OutputStreamProgressReporter(){
        this(System.out);
    }

    public OutputStreamProgressReporter(OutputStream printStream){
        setOutput(printStream);
    }

    public void reportProgress(String argProgressMessage){
        try{
            // getBytes uses the platform default charset; an IOException is printed and rethrown
            // as an Error.
            output.write(argProgressMessage.getBytes());
            output.write('\n');
        }
        catch(IOException e){
            e.printStackTrace();
            throw new Error("error reporting progress");
        }
    }

    public void reportMinorProgress(String argMinorProgressMessage){
        reportProgress(argMinorProgressMessage); // just report it
    }

    public OutputStream getOutput(){
        return output;
    }

    public void setOutput(OutputStream argOutput){
        output = argOutput;
    }

    private OutputStream output;
}

/*
 * Writes text to an output stream (System.out, a given stream or a newly opened file) with nesting
 * indentation, where each line starts with the prefix repeated once per indent level. indent and
 * unindent change the level, and write tracks whether output sits at a line start so that
 * indentation is added lazily on the next write.
 */
package avk.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <code>FormattedOutputStream</code> A nested output stream that
 * allows indentation and proper termination of lines.
 */
public class FormattedOutputStream
{

    public FormattedOutputStream()
    {
        mStream = System.out;
    }

    public FormattedOutputStream(OutputStream os)
    {
        mStream = os;
    }

    public FormattedOutputStream(String aFileName)
    {
        try
        {
            mStream = new FileOutputStream(aFileName);
        }
        catch (Exception lException)
        {
            // Open failures are rethrown as an unchecked Error, as write and close also do.
            throw new Error("Error opening file '" + aFileName + "' for writing. " + lException);
        }
    }

    public void setStream(OutputStream stream)
    {
        mStream = stream;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void write(String aStringToWrite)
    {
        String lIndentation = "";
        for(int i = 0; i < mIndent; i++)
        {
            lIndentation += prefix;
        }

        if(mBeginningOfLine)
        {
            aStringToWrite = lIndentation + aStringToWrite;
        }
        int lStringSize = aStringToWrite.length();
        // Trace with indent 2 and a four-space prefix: write("a\nb\n") at a line start strips the
        // last newline, indents after the inner one, then restores the newline, giving eight
        // spaces, a, newline, eight spaces, b, newline. The next write supplies the following
        // indent, so an unindent between calls takes effect.
        mBeginningOfLine = lStringSize > 0 ? aStringToWrite.charAt(lStringSize - 1) == '\n' : false;
        if(mBeginningOfLine) aStringToWrite = aStringToWrite.substring(0, lStringSize - 1);
        aStringToWrite = Util.replace(aStringToWrite, "\n", "\n" + lIndentation);
        if(mBeginningOfLine) aStringToWrite += "\n";

        try
        {
            mStream.write(aStringToWrite.getBytes());
        }
        catch (IOException lException)
        {
            throw new Error("Error writing to file. " + lException);
        }
    }

    public void writeLine(String aStringToWrite)
    {
        write(aStringToWrite + "\n");
    }

    public void writeLine()
    {
        write("\n");
    }

    public void writeAttribute(String aName, String aValue)
    {
        write(" " + aName + "=\"" + aValue + "\"");
    }

    public void indent()
    {
        mIndent++;
    }

    public void unindent()
    {
        mIndent--;
    }

    public void close()
    {
        try {
            mStream.close();
        }
        catch (IOException lException)
        {
            throw new Error("Error closing file. " + lException);
        }
    }

    OutputStream mStream;
    int mIndent = 0;
    boolean mBeginningOfLine = true;
    String prefix = "    ";
}

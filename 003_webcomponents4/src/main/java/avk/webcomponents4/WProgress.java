/*
 * Implements ProgressReporter by streaming script fragments into the response while a long
 * operation runs. render writes only a table hidden with display:none that holds a text div. reset
 * takes over the current request's response, writes the page start and a WProgress_show call, and
 * stores the context. writeProgress sends each message as a WProgress_report call and flushes it.
 * complete sends a last message, calls WProgress_refresh and closes the document. reset must run
 * before any report or complete call, because writeProgress writes through the context that reset
 * stores.
 */
package avk.webcomponents4;

import avk.util.ProgressReporter;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This component is used only to show progress information. The component 
 * can be placed anywhere in interface, however the component normally is 
 * invisible and appears as separate popup window when progress is reset.
 * @see avk.util.ProgressReporter
 */
public class WProgress extends WComponent implements ProgressReporter {

    /**
     * Null until reset assigns it. Every message written by writeProgress goes through this
     * context.
     */
    private RequestProcessingContext currentContext;

    /**
     * Constructs progress component with default size
     */
    public WProgress() {
        // These defaults equal the 400px by 300px inline style in render and are also passed to
        // WProgress_show by reset.
        setWidth("400");
        setHeight("300");
    }

    /**
     * {@inheritDoc}
     */
    public void render(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) throws IOException {
        validate();
        if (!isVisible()) {
            return;
        }

        PrintWriter output = argResponse.getWriter();

        output.print("<table style='display:none; position:absolute; top:100px; left:100px; width:400px; height:300px' ");
        output.print("border='0' cellspacing='1' cellpadding='10' bgcolor='black'");
        writeAttribute(output, "id", makeFieldName("table"));
        output.print("><tr><td bgcolor='#FFFFFF' valign='top'>");
        output.print("<b>Progress</b><hr size='1'>");
        output.print("<div class='WProgress_text'");
        writeAttribute(output, "id", makeFieldName("progress"));
        output.print("></div>");
        output.print("</table>");
    }

    /**
     * {@inheritDoc}
     */
    public void reset(RequestProcessingContext argContext) {
        try {
            currentContext = argContext;

            // The flag is set before any progress output is written to the response.
            argContext.setRenderingComplete(true);
            argContext.getResponse().setContentType("text/html");
            // Under the servlet API, setBufferSize must be called before any content is written. A
            // buffer of 1 lets each flush send the page out as soon as it is written.
            argContext.getResponse().setBufferSize(1);
            write(argContext, "<html><body>");
            // Width and height are inserted without quotes as script arguments, so they must be
            // plain numbers such as "400", not "400px".
            write(argContext, "<script>" + getWindow().generateGetWindowJavaScript() + ".WProgress_show('" + makeFieldName("table") + "'," + getWidth() + "," + getHeight()
                    + ")</script>");
            writeProgress("Processing started...");
        } catch (IOException e) {
            throw new WException("Error processing progress request " + argContext, e);
        }
    }

    private void write(RequestProcessingContext argContext, String argText) throws IOException {
        PrintWriter output = argContext.getResponse().getWriter();
        output.print(argText);
    }

    private void writeProgress(String argMessage) {
        try {
            write(currentContext, "<script>" + getWindow().generateGetWindowJavaScript() + ".WProgress_report('" + makeFieldName("progress") + "','" + escapeJavaScript(argMessage)
                    + "')</script>");
            flush(currentContext);
        } catch (IOException e) {
            throw new WException("Error reporting progress", e);
        }
    }

    /**
     * Escapes text for use inside a single quoted JavaScript string within a script block
     */
    private static String escapeJavaScript(String argText) {
        if (argText == null) {
            return null;
        }
        // Backslashes must be escaped first. Otherwise "it's" would become it\'s and then it\\'s,
        // and the quote would end the string. Turning "</" into "<\/" keeps a message containing
        // "</script>" from closing the script block. A null argument returns null, and
        // concatenating it writes the text null into the script.
        return argText.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");
    }

    private void flush(RequestProcessingContext argContext) throws IOException {
        PrintWriter output = argContext.getResponse().getWriter();
        // Each flush is preceded by ten lines of fifteen spaces, about 160 characters of
        // whitespace.
        for (int i = 0; i < 10; i++) {
            output.println("               ");
        }
        output.flush();
    }

    /**
     * {@inheritDoc}
     */
    public void complete(RequestProcessingContext argContext) {
        try {
            writeProgress("Processing complete.");
            // The final message is written and flushed through the stored context before the
            // refresh call and the closing tags are written.
            write(argContext, "<script>" + getWindow().generateGetWindowJavaScript() + ".WProgress_refresh()</script>");
            write(argContext, "</body></html>");
        } catch (IOException e) {
            throw new WException("Error processing progress request " + argContext, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void reportMinorProgress(String argMinorProgressMessage) {
        // Minor and regular reports are written the same way, each as one flushed WProgress_report
        // call.
        writeProgress(argMinorProgressMessage);
    }

    /**
     * {@inheritDoc}
     */
    public void reportProgress(String argProgressMessage) {
        writeProgress(argProgressMessage);
    }
}

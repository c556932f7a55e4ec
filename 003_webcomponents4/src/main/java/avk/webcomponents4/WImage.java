package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This component is used to display an image.
 * Sources starting with "resource://" are rendered as "resource__" paths.
 */
public class WImage extends WComponent {

    private String src;
    private static final String RESOURCE_URL_PREFIX = "resource://";

    /**
     * {@inheritDoc}
     */
    @Override
    public void render(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) throws IOException {
        validate();
        if (!isVisible()) {
            return;
        }

        PrintWriter output = argResponse.getWriter();

        // A null or empty src writes nothing at all, not even an empty img tag.
        if (!isNullOrEmpty(src)) {
            String path = null;
            if (src.startsWith(RESOURCE_URL_PREFIX)) {
                path = WServlet.RESOURCE_DIRECT_PREFIX + src.substring(RESOURCE_URL_PREFIX.length());
            } else {
                path = src;
            }

            output.println("<img border='0' hspace='0' vspace='0'");
            // The src attribute is written between the opening text and the closing ">".
            writeAttribute(output, "src", path);
            output.println(">");
        }
    }

    /**
     * @return the src
     */
    public String getSrc() {
        return src;
    }

    /**
     * @param argSrc
     *            the src to set
     */
    public void setSrc(String argSrc) {
        this.src = argSrc;
    }
}

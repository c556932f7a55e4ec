package avk.webcomponents4;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This component defines an user interface. It cannot be rendered itself.
 */
public class WInterface extends WComponent {

    /**
     * {@inheritDoc}
     */
    @Override
    public void render(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) throws IOException {
        // An interface only defines a tree of components, so rendering it always fails.
        throw new WException("WInterface could not be rendered");
    }
}

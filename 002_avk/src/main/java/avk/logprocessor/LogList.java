/*
 * Holds the list of log sources; it starts empty, and the setter replaces the whole list.
 */
package avk.logprocessor;

import java.util.ArrayList;
import java.util.List;

public class LogList {
    private List logSources = new ArrayList();

    public List getLogSources() {
        return logSources;
    }

    public void setLogSources(List argLogSources) {
        logSources = argLogSources;
    }
}

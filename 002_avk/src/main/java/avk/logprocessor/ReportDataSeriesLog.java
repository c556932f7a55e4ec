/*
 * Data series that reads one LogSource directly and matches its entries against a pattern compiled
 * with Jakarta Regexp. setMatchingRe compiles before storing anything, so a pattern that fails to
 * compile throws ApplicationError and leaves both the text and the compiled program as they were.
 */
package avk.logprocessor;

import avk.util.ApplicationError;

import org.apache.regexp.RECompiler;
import org.apache.regexp.REProgram;
import org.apache.regexp.RESyntaxException;

public class ReportDataSeriesLog extends ReportDataSeries {
    private LogSource logSource;
    private String matchingRe;

    private REProgram compiledMatchingRe;

    /**
     * Leaves source and pattern null; getSourceTitle throws a NullPointerException until a source
     * is set.
     */
    public ReportDataSeriesLog() {
    }

    public ReportDataSeriesLog(String argName, LogSource argLogSource, String argMatchingRe) {
        super(argName);
        logSource = argLogSource;
        setMatchingRe(argMatchingRe);
    }

    //***********************************************************************
    // GETTERS/SETTERS
    //***********************************************************************
    public LogSource getLogSource() {
        return logSource;
    }

    public void setLogSource(LogSource argLogSource) {
        logSource = argLogSource;
    }
    
    //***********************************************************************
    // METHODS
    //***********************************************************************
    protected LogSource getOperationalLogSource() {
        return logSource;
    }

    public String getSourceTitle() {
        return "Log: " + logSource.getName();
    }

    public REProgram getCompiledRe() {
        return compiledMatchingRe;
    }

    public String getMatchingRe() {
        return matchingRe;
    }

    public void setMatchingRe(String argMatchingRe) {
        if (argMatchingRe != null) {
            try {
                RECompiler compiler = new RECompiler();
                compiledMatchingRe = compiler.compile(argMatchingRe);
            } catch (RESyntaxException e) {
                throw new ApplicationError("Unable to compile RE: " + argMatchingRe, e);
            }
        } else {
        	// A null pattern clears the compiled program as well, so getCompiledRe returns null.
        	compiledMatchingRe = null;
        }
        matchingRe = argMatchingRe;
    }
}

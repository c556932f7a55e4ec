/*
 * Data series backed by a Monitor, matched with the monitor's alarm pattern. Entries come from the
 * monitor's log destination for command-output monitors and otherwise from its monitored log
 * source. The pattern is compiled on demand and recompiled whenever the alarm's pattern text
 * differs from the last one compiled, so later edits to the alarm take effect at the next match.
 */
package avk.logprocessor;

import avk.util.ApplicationError;

import org.apache.regexp.RECompiler;
import org.apache.regexp.REProgram;
import org.apache.regexp.RESyntaxException;

public class ReportDataSeriesMonitor extends ReportDataSeries {
    private Monitor monitor;
    private String monitorRe;
    private REProgram compiledMonitorRe;

    /**
     * The monitor stays null until setMonitor is called; every method that reads it throws a
     * NullPointerException before then.
     */
    public ReportDataSeriesMonitor() {
    }

    public ReportDataSeriesMonitor(String argName, Monitor argMonitor) {
        super(argName);
        setMonitor(argMonitor);
    }

    //***********************************************************************
    // METHODS
    //***********************************************************************
    protected LogSource getOperationalLogSource() {
        return monitor.getMonitorType() == Monitor.TYPE_COMMAND_OUTPUT ? monitor.getLogDestination() : monitor.getMonitoredLogSource();
    }

    public String getSourceTitle() {
        return "Monitor: " + monitor.getName();
    }

    public String getMatchingRe() {
        return monitor.getAlarm().getPattern();
    }

    public REProgram getCompiledRe() {
        String re = monitor.getAlarm().getPattern();
        // monitorRe is assigned only after a successful compile, so a failure keeps the previous
        // program cached and is retried on the next call.
        if (monitorRe == null || compiledMonitorRe == null || !monitorRe.equals(re)) {
            try {
                RECompiler compiler = new RECompiler();
                compiledMonitorRe = compiler.compile(re);
                monitorRe = re;
            } catch (RESyntaxException e) {
                throw new ApplicationError("Unable to compile RE: " + re, e);
            }
        }

        return compiledMonitorRe;
    }

    //***********************************************************************
    // GETTERS/SETTERS
    //***********************************************************************
    public Monitor getMonitor() {
        return monitor;
    }

    /**
     * No cache reset is needed here, because getCompiledRe compares the current pattern text with
     * the last one compiled.
     */
    public void setMonitor(Monitor argMonitor) {
        monitor = argMonitor;
    }
}

/*
 * Collects switch declarations and then reads an argument array made of switch and value pairs
 * into a map keyed by each switch's name. addParam must be called before parse, and values are
 * read after it. parse rejects unknown switches and switches that have no value, then checks the
 * required ones. Every error message ends with a usage text listing the declared switches.
 */
package avk.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parses the switches of a program's command line, such as "-port 8080".
 */
public class CommandLine {

    private String program;
    /**
     * Each entry is a String[] of {switch, name, required as "true"/"false", description,
     * default}; the indices used below refer to this order.
     */
    private List params = new ArrayList();
    private Map values = new HashMap();

    public CommandLine(String argProgram) {
        program = argProgram;
    }

    /**
     * Declares a switch whose value is read under argName, or is argDefault when not given.
     */
    public void addParam(String argSwitch, String argName, boolean argRequired, String argDescription, String argDefault) {
        params.add(new String[] {argSwitch, argName, String.valueOf(argRequired), argDescription, argDefault});
        if (argDefault != null) {
            // Filling in the default now means a required switch that has a default passes the
            // check in parse even when it is not given.
            values.put(argName, argDefault);
        }
    }

    public void parse(String[] argParams) {
        for (int i = 0; i < argParams.length; i++) {
            String[] param = find(argParams[i]);
            // Each argument must be a declared switch followed by a value; a trailing switch such
            // as {"-port"} fails because i + 1 equals the length.
            if (param == null || i + 1 >= argParams.length) {
                throw new ApplicationError("Invalid parameter " + argParams[i] + "\n" + getUsage());
            }
            // Pre-increment consumes the value, so {"-port", "8080"} stores "8080" under the
            // switch's name; a repeated switch overwrites the earlier value.
            values.put(param[1], argParams[++i]);
        }
        for (Iterator it = params.iterator(); it.hasNext();) {
            String[] param = (String[]) it.next();
            // Runs after all arguments are read, so a required switch may appear anywhere in the
            // array.
            if (Boolean.valueOf(param[2]).booleanValue() && !values.containsKey(param[1])) {
                throw new ApplicationError("Missing parameter " + param[0] + "\n" + getUsage());
            }
        }
    }

    public String getValue(String argName) {
        return (String) values.get(argName);
    }

    public int getIntValue(String argName) {
        String value = getValue(argName);
        try {
            // A name with no value passes null here, which also throws NumberFormatException and
            // is reported with the value "null".
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ApplicationError("Parameter " + argName + " must be a number: " + value);
        }
    }

    private String[] find(String argSwitch) {
        for (Iterator it = params.iterator(); it.hasNext();) {
            String[] param = (String[]) it.next();
            // Linear search that returns the first declaration with this switch, or null.
            if (param[0].equals(argSwitch)) {
                return param;
            }
        }
        return null;
    }

    private String getUsage() {
        StringBuffer usage = new StringBuffer("Usage: " + program);
        for (Iterator it = params.iterator(); it.hasNext();) {
            String[] param = (String[]) it.next();
            usage.append("\n  " + param[0] + " <" + param[1] + ">  " + param[3]);
        }
        return usage.toString();
    }
}

package avk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Enum class is used to represent Java 5.0 style enumerations. Client code
 * can create Enum object to describle Enumerated type and work with 
 * ID-s and Values.
 * <p><pre>
 * Example:
 *   Enum e = new Enum(new int[]{ 0, 1, 3}, new String[]{ "a", "b", "c" });
 *   e.getIntIdByValue("a"); // 0
 *   e.getValueById(2); // IllegalArgumentException
 * </pre>
 */
public class Enum {
    
    public Enum(int[] argIds, String[] argValues) {
        // IDs and values are paired by position. Duplicates are not rejected, and lookups use the
        // first match.
        if (argIds.length != argValues.length) {
            throw new IllegalArgumentException("Length of IDs and Values " +
                "arrays dont match");
        }
        
        ids = new ArrayList();
        for (int i = 0; i < argIds.length; i++) {
            // Boxed so that List.indexOf, which compares with equals, can find them.
            ids.add(new Integer(argIds[i]));
        }

        values = new ArrayList();
        for (int i = 0; i < argValues.length; i++) {
            values.add(argValues[i]);
        }
    }
    
    public List getIds() {
        return ids;
    }

    /**
     * The setters replace each list independently, so callers must keep both lists the same length
     * and order.
     */
    public void setIds(List ids) {
        this.ids = ids;
    }

    public List getValues() {
        return values;
    }

    public void setValues(List values) {
        this.values = values;
    }

    /**
     * Returns the ID of the value argument.
     */
    public int getIntIdByValue(String argValue) {
        int idx = values.indexOf(argValue);
        if (idx < 0) {
            throw new IllegalArgumentException("Value " + argValue + " is not" +
                " defined in Enum");
        }
        Integer i = (Integer) ids.get(idx);
        return i.intValue();
    }
    
    /**
     * Returns value by it's ID argument.
     */
    public String getValueById(int argValue) {
        return getValueById(new Integer(argValue));
    }
    
    /**
     * Returns value by it's ID argument.
     */
    public String getValueById(Object argValue) {
        // Matches only an equal Integer. A Long with the same number is not found and throws.
        int idx = ids.indexOf(argValue);
        if (idx < 0) {
            throw new IllegalArgumentException("ID " + argValue + " is not" +
                " defined in Enum");
        }
        return (String) values.get(idx);
    }
    
    private List ids;
    private List values;
}

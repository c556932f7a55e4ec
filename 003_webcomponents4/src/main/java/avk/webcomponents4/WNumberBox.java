package avk.webcomponents4;

import avk.util.ApplicationError;

/**
 * Component for editing numbers with controlled input
 * @see WTextBox
 */
public class WNumberBox extends WTextBox {

    private String type = TYPE_INTEGER;

    private static final String TYPE_INTEGER = "integer";

    private static final String TYPE_FLOAT = "float";

    /**
     * Construction new number box without children
     */
    public WNumberBox() {
        // A number box always has one row.
        setRows(1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue() {
        // The text is parsed on every read. Empty text gives null; non-numeric text, such as "12.5"
        // in an integer box, throws an ApplicationError that names it.
        String text = (String) super.getValue();
        if (text == null || text.trim().length() == 0) {
            return null;
        }

        try {
            if (TYPE_INTEGER.equals(type)) {
                int value = Integer.parseInt(text);
                return new Integer(value);
            } else if (TYPE_FLOAT.equals(type)) {
                float value = Float.parseFloat(text);
                return new Float(value);
            } else {
                // Any type other than "integer" or "float" fails here and in setValue.
                throw new ApplicationError("Invalid type");
            }
        } catch (NumberFormatException e) {
            throw new ApplicationError("Invalid number [" + text + "]", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValue(Object argValue) {
        if (TYPE_INTEGER.equals(type)) {
            // The value must match the type. A Float given to an integer box throws
            // ClassCastException.
            Integer value = (Integer) argValue;
            super.setValue(value == null ? null : value.toString());
        } else if (TYPE_FLOAT.equals(type)) {
            Float value = (Float) argValue;
            super.setValue(value == null ? null : value.toString());
        } else {
            throw new ApplicationError("Invalid type");
        }
    }

    /**
     * @return the type
     */
    public String getType() {
        return this.type;
    }

    /**
     * @param argType integer | float the type to set
     */
    public void setType(String argType) {
        // The type is not checked here. A bad type only fails on the next getValue or setValue.
        this.type = argType;
    }
}

package zenvedex.textField;

/**
 * Text field for an INTEGER value.
 */
public class IntegerField extends WholeNumberField {

    /**
     * Zero columns leaves the width to the layout and the text.
     */
    public IntegerField() {
        this(0);
    }

    /**
     * @param columns the width in columns
     */
    public IntegerField(int columns) {
        super(Integer.MIN_VALUE, Integer.MAX_VALUE, columns);
    }

    /**
     * @param value   the value shown at first
     * @param columns the width in columns
     */
    public IntegerField(int value, int columns) {
        this(columns);
        setText(String.valueOf(value));
    }

    /**
     * @return the value as an Integer, null when the field holds no number
     */
    public Object getValue() {
        Long value = getLongValue();
        // getLongValue already bounds the value to Integer.MIN_VALUE .. MAX_VALUE, so intValue
        // never wraps.
        return value == null ? null : Integer.valueOf(value.intValue());
    }
}

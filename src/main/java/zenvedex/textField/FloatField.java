package zenvedex.textField;

/**
 * Text field for a FLOAT (single precision) value.
 */
public class FloatField extends FilteredField {

    /**
     * @param columns the width in columns
     */
    public FloatField(int columns) {
        super(0, false, columns);
    }

    boolean accept(String text) {
        // Same typing rule as DoubleField; the range is checked only in getValue.
        return text.matches(DoubleField.TYPING);
    }

    /**
     * @return the value as a Float, null when the field holds no complete number or one too
     *         large for a float
     */
    public Object getValue() {
        try {
            Float value = Float.valueOf(getText());
            // Values past the float range, such as "1e39", round to infinity and give null.
            return value.isInfinite() ? null : value;
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}

package zenvedex.textField;

/**
 * Text field for a DOUBLE value: a decimal number with an optional exponent.
 */
public class DoubleField extends FilteredField {

    /**
     * What may stand in a floating point field while it is typed.
     */
    static final String TYPING = "-?[0-9]*\\.?[0-9]*([eE][-+]?[0-9]*)?";

    /**
     * @param columns the width in columns
     */
    public DoubleField(int columns) {
        super(0, false, columns);
    }

    boolean accept(String text) {
        // Partial input such as "-", "." or "1e" passes while typing; getValue then returns null
        // for it.
        return text.matches(TYPING);
    }

    /**
     * @return the value as a Double, null when the field holds no complete number or one too
     *         large for a double
     */
    public Object getValue() {
        try {
            // Double.valueOf also fails on "", "-" and "1e-".
            Double value = Double.valueOf(getText());
            // An overflow such as "1e400" parses to infinity and is refused.
            return value.isInfinite() ? null : value;
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}

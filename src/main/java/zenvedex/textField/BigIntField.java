package zenvedex.textField;

/**
 * Text field for a BIGINT value.
 */
public class BigIntField extends WholeNumberField {

    public BigIntField() {
        // Accepts the full signed 64-bit range of BIGINT.
        super(Long.MIN_VALUE, Long.MAX_VALUE, 0);
    }

    /**
     * @return the value as a Long, null when the field holds no number
     */
    public Object getValue() {
        return getLongValue();
    }
}

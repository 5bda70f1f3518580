package zenvedex.textField;

/**
 * Text field for a BIGSERIAL value: a BIGINT that is never negative.
 */
public class BigSerialField extends WholeNumberField {

    public BigSerialField() {
        // Lower bound 0 keeps negative values out; the upper bound is Long.MAX_VALUE.
        super(0, Long.MAX_VALUE, 0);
    }

    /**
     * @return the value as a Long, null when the field holds no number
     */
    public Object getValue() {
        return getLongValue();
    }
}

package zenvedex.textField;

/**
 * Text field for a SMALLINT value.
 */
public class SmallintField extends WholeNumberField {

    public SmallintField() {
        super(Short.MIN_VALUE, Short.MAX_VALUE, 0);
    }

    /**
     * @return the value as a Short, null when the field holds no number
     */
    public Object getValue() {
        Long value = getLongValue();
        // The value is bounded to Short.MIN_VALUE .. MAX_VALUE, so shortValue never wraps.
        return value == null ? null : Short.valueOf(value.shortValue());
    }
}

package zenvedex.textField;

/**
 * Text field for a DECIMAL value: an optional minus sign, digits and at most one decimal point.
 * The value stays text, so no digits are lost to a binary number.
 */
public class DecimalField extends FilteredField {

    public DecimalField() {
        super(0, false, 0);
    }

    boolean accept(String text) {
        return text.matches("-?[0-9]*\\.?[0-9]*");
    }

    /**
     * @return the number as a String, null when the field holds no digits
     */
    public Object getValue() {
        String text = getText();
        return text.matches(".*[0-9].*") ? text : null;
    }
}

package zenvedex.textField;

/**
 * Text field for a BINARY value written as hexadecimal digits.
 */
public class BinaryField extends FilteredField {

    /**
     * @param columns the width in columns
     */
    public BinaryField(int columns) {
        super(0, false, columns);
    }

    boolean accept(String text) {
        // Checked on the whole text, so an odd number of digits such as "abc" is still accepted.
        return text.matches("[0-9a-fA-F]*");
    }

    /**
     * @return the hexadecimal text, null when it is empty
     */
    public Object getValue() {
        String text = getText();
        return text.length() == 0 ? null : text;
    }
}

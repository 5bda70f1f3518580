package zenvedex.textField;

import javax.swing.JTextField;

/**
 * Text field for a DECIMAL value, the type DbaTable.setUpDecimalEditorStr takes. The value stays
 * text, so no digits are lost to a binary number.
 */
public class DecimalField extends JTextField {

    /**
     * @return the number as a String, null when the field holds no digits
     */
    public Object getValue() {
        String text = getText();
        // No input filter, so any text may stand here; any text with at least one digit is
        // returned as it is, while "-" or "." alone give null.
        return text.matches(".*[0-9].*") ? text : null;
    }
}

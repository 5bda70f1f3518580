package zenvedex.textField;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

/**
 * Base of the text fields in this package: a JTextField that takes only the text its subclass
 * accepts, up to an optional length limit.
 */
abstract class FilteredField extends JTextField {

    /**
     * @param maxLength the longest text allowed; 0 means no limit
     * @param inBytes   true to count maxLength in bytes rather than characters
     * @param columns   the width in columns, 0 for the default
     */
    FilteredField(int maxLength, boolean inBytes, int columns) {
        // With 0 columns, the field's width comes from its text and the layout.
        super(columns);
        ((AbstractDocument)getDocument()).setDocumentFilter(
            new InputFilter(maxLength, inBytes) {
                // Routes the filter to this field's accept, so a subclass only needs to override
                // accept; InputFilter's own accept is never used here.
                boolean accept(String text) {
                    return FilteredField.this.accept(text);
                }
            });
    }

    /**
     * Whether the whole text, as an edit would leave it, may stand in the field; any text by
     * default.
     */
    boolean accept(String text) {
        return true;
    }
}

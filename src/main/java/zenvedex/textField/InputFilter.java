package zenvedex.textField;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Document filter of the fields in this package: an edit goes through only when the text it
 * leaves behind is within the length limit and passes accept(); otherwise it beeps and the text
 * stays as it was. Typing, pasting and setText all pass through here.
 */
class InputFilter extends DocumentFilter {

    private int maxLength;
    private boolean inBytes;

    /**
     * @param maxLength the longest text allowed; 0 means no limit
     * @param inBytes   true to count the length in bytes of the platform encoding, as the text
     *                  is later handed on
     */
    InputFilter(int maxLength, boolean inBytes) {
        this.maxLength = maxLength;
        this.inBytes = inBytes;
    }

    /**
     * Whether the whole text, as the edit would leave it, is allowed. Every text is by default.
     */
    boolean accept(String text) {
        return true;
    }

    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
        throws BadLocationException {
        // An insert is a replace of zero characters, so both edits share one check.
        replace(fb, offset, 0, string, attr);
    }

    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        // Removals are checked too, so deleting a character can also be refused.
        replace(fb, offset, length, "", null);
    }

    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
        throws BadLocationException {
        Document doc = fb.getDocument();
        // Builds the text as the edit would leave it, so accept sees the whole result. Example:
        // old "12", offset 1, length 0, text "x" gives "1x2".
        String old = doc.getText(0, doc.getLength());
        String result = old.substring(0, offset) + (text == null ? "" : text)
                        + old.substring(offset + length);
        // getBytes uses the platform encoding, so the byte count of non-ASCII text depends on it.
        int len = inBytes ? result.getBytes().length : result.length();
        // maxLength <= 0 means no limit; a paste that is too long is refused whole, not cut.
        if ((maxLength <= 0 || len <= maxLength) && accept(result)) {
            // The bypass applies the edit without calling this filter again.
            fb.replace(offset, length, text, attrs);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}

package zenvedex.textField;

import javax.swing.JPasswordField;
import javax.swing.text.AbstractDocument;

/**
 * Password field with the length limit of a CharField.
 */
public class CharPasswordField extends JPasswordField {

    /**
     * @param maxLength the longest password allowed
     * @param inBytes   true to count maxLength in bytes of the platform encoding
     */
    public CharPasswordField(int maxLength, boolean inBytes) {
        ((AbstractDocument)getDocument()).setDocumentFilter(new InputFilter(maxLength, inBytes));
    }
}

package zenvedex.comp;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.JTextPane;

/**
 * Read-only text pane for a wizard page's explanation.
 */
public class WizardTextPane extends JTextPane {

    private static final long serialVersionUID = 6029390541733296548L;

    /**
     * @param margin   blank space in pixels around the text
     * @param fontSize point size of the text
     */
    public WizardTextPane(int margin, int fontSize) {
        super();
        setEditable(false);
        setMargin(new Insets(margin, margin, margin, margin));
        // deriveFont keeps the current family and replaces style and size; the float cast selects
        // the overload that sets the size.
        setFont(getFont().deriveFont(Font.PLAIN, (float)fontSize));
    }
}

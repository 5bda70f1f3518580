package zenvedex.comp;

import javax.swing.JComboBox;

/**
 * The combo box the wizards and dialogs use for database names.
 */
public class SteppedComboBox extends JComboBox {

    private static final long serialVersionUID = -2165346236479112733L;

    public SteppedComboBox() {
        // Behaves as a plain, empty JComboBox with the default model.
        super();
    }
}

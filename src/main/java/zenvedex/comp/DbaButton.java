package zenvedex.comp;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * JButton built in one statement from its text, mnemonic and action, and optionally its size and
 * icon.
 */
public class DbaButton extends JButton {

    private static final long serialVersionUID = 4417268413960575412L;

    public DbaButton() {
        super();
    }

    /**
     * A null action adds no listener.
     */
    public DbaButton(String text, char mnemonic, ActionListener action) {
        super(text);
        // The char is turned into a key code, so a lower-case letter counts as its upper-case key.
        setMnemonic(mnemonic);
        addActionListener(action);
    }

    /**
     * A null action adds no listener, so the caller can attach one later.
     */
    public DbaButton(Dimension size, String text, char mnemonic, Icon icon, ActionListener action) {
        super(text, icon);
        // A null size leaves the preferred size to be computed from the text and icon.
        setPreferredSize(size);
        setMnemonic(mnemonic);
        addActionListener(action);
    }
}

package zenvedex.CommonUt;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Blank space that separates groups of buttons in a button bar.
 */
public class EmptyPanel extends JPanel {

    private static final long serialVersionUID = -771625373391564931L;

    public EmptyPanel() {
        super();
        // In a FlowLayout bar the width of 20 gives the gap.
        setPreferredSize(new Dimension(20, 10));
    }
}

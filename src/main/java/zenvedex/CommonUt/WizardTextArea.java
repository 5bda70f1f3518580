/*
 * Gives a framed wizard page its heading; AbstractWizardPanel.setTextArea puts it at the top of
 * the page's frame, above the content set by setContent.
 */
package zenvedex.CommonUt;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * The heading of a framed wizard page: its title in bold over a read-only, word-wrapped
 * description.
 */
public class WizardTextArea extends JPanel {

    private static final long serialVersionUID = -5180925496347519946L;

    public WizardTextArea(String title, String description) {
        super(new BorderLayout(5, 5));
        JLabel titleLabel = new JLabel(title);
        // deriveFont keeps the label's font family and size and changes only the style.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        JTextArea descriptionArea = new JTextArea(description);
        descriptionArea.setEditable(false);
        // Word-style wrapping breaks lines between words, so the description fits the width of the
        // page.
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        // A transparent area lets the page's background show through behind the description.
        descriptionArea.setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(titleLabel, BorderLayout.NORTH);
        add(descriptionArea, BorderLayout.CENTER);
    }
}

package zenvedex.CommonUt;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One page of a wizard dialog, laid out with a BorderLayout; its button bar goes at the bottom.
 * A page built with the no-argument constructor adds its own content at the centre. A page built
 * with framed = true fills the standard frame instead: setImage puts a picture on the left,
 * setTextArea a title and description at the top right and setContent the page's fields below it.
 */
public abstract class AbstractWizardPanel extends JPanel {

    private static final long serialVersionUID = 3906476587151187423L;

    private JLabel imageLabel = null;
    private JPanel framePanel = null;

    public AbstractWizardPanel() {
        super(new BorderLayout());
    }

    /**
     * framed = false gives the same page as the no-argument constructor.
     */
    public AbstractWizardPanel(boolean framed) {
        this();
        if (framed) {
            imageLabel = new JLabel();
            imageLabel.setBorder(BorderFactory.createLoweredBevelBorder());
            framePanel = new JPanel(new BorderLayout(5, 5));
            framePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            add(imageLabel, BorderLayout.WEST);
            add(framePanel, BorderLayout.CENTER);
        }
    }

    /** Framed pages only. */
    public void setImage(ImageIcon image) {
        // On a page that is not framed imageLabel is null and this throws NullPointerException.
        imageLabel.setIcon(image);
    }

    /** Framed pages only. */
    public void setTextArea(WizardTextArea textArea) {
        // A later call takes the north place from the earlier text area.
        framePanel.add(textArea, BorderLayout.NORTH);
    }

    /** Framed pages only. */
    public void setContent(JPanel content) {
        // A later call takes the centre place from the earlier content.
        framePanel.add(content, BorderLayout.CENTER);
    }

    public void setButtonBar(JPanel buttonBar) {
        add(buttonBar, BorderLayout.SOUTH);
    }

    /**
     * @return the page title: the backup wizard looks it up as a key of its resource bundle, the
     *         stored-procedure wizard shows it as it is
     */
    public abstract String getTitle();

    /**
     * Called by the wizard dialog when its window is being closed while this page is shown. Pages
     * that must clean up override it; by default nothing happens.
     */
    public void windowClosing() {
    }
}

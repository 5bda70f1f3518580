package zallalix.taperestore;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Wizard that restores a database from a tape backup: the first page chooses the database and
 * the tape device, the second lists the files on the tape and runs the restore. Each page moves
 * to another by calling Next.
 */
public class Wizard_taperestore extends JDialog {

    private static final long serialVersionUID = 6204938561720336093L;

    private DBAResourceBundle res = new DBAResourceBundle(
            "svrmgrproperties.svrmgr.ResWizard", LocaleManager.getLocale());

    private AbstractWizardPanel current = null;
    private JPanel self = new JPanel(new BorderLayout());

    public Wizard_taperestore(Frame frame) {
        super(frame);
        // Modal, so showing the wizard blocks the caller until it is closed.
        setModal(true);
        init();
        setTitle(res.getString("Restore_Database_From_Tape"));
    }

    /**
     * Title and modality come from the caller; no title is set from the bundle here.
     */
    public Wizard_taperestore(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        init();
    }

    private void init() {
        this.setSize(655, 540);
        this.setResizable(false);
        this.getContentPane().add(self);
        Next(new PanelTapeRestoreLocation(this));
    }

    /**
     * Show next panel
     * 
     * @param panel
     */
    public void Next(AbstractWizardPanel panel) {
        // Only one page is held at a time; the next page keeps the previous one for going back.
        self.removeAll();
        current = panel;
        self.add(current, BorderLayout.CENTER);
        current.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // A shown container needs revalidate and repaint after its children change, or the old
        // page stays drawn.
        self.revalidate();
        self.repaint();
        current.grabFocus();
    }
}

/*
 * Hosts the restore wizard as one dialog that holds a single page at a time, starting with
 * PanelRestoreIntroduce; pages move forward and back by calling Next with the page to show.
 */
package zallalix.restore;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class RestoreDlg extends JDialog {

    private static final long serialVersionUID = -2771750776379047863L;

    private DBAResourceBundle res = new DBAResourceBundle(
            "svrmgrproperties.svrmgr.ResWizard", LocaleManager.getLocale());

    private AbstractWizardPanel current = null;
    private JPanel self = new JPanel(new BorderLayout());

    /**
     * Static, so one value is shared by every wizard page and dialog; the summary page reads it to
     * name the file-object restore type.
     */
    public static int restoreFOType = RestoreConstants.NO_FO_RESTORE;
    public static String nowDataTimeString = null;
    
    /**
     * Constructor.
     * @param frame
     * @param modal
     */
    public RestoreDlg(Frame frame, boolean modal) {
        super(frame, modal);
        this.setSize(655, 540);
        this.setResizable(false);
        Next(new PanelRestoreIntroduce(this));
        this.getContentPane().add(self);
        self.add(current, BorderLayout.CENTER);
    }

    /**
     * Show next panel
     * 
     * @param panel
     */
    public void Next(AbstractWizardPanel panel) {
        // Removing first keeps only one page in the dialog; revalidate and repaint afterwards make
        // the swap appear on a dialog already on screen.
        self.removeAll();
        current = panel;
        this.setTitle(res.getString("Restore_Database"));
        self.add(current, BorderLayout.CENTER);
        current.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        self.revalidate();
        self.repaint();
        current.grabFocus();
    }
}

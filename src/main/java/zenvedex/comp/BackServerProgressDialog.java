package zenvedex.comp;

import zenvedex.GuiUt;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

/**
 * Progress dialog for a backup that the backup server runs. The server finishes that backup on its
 * own and nothing here can stop it, so closing the window does nothing and Cancel only says so.
 * Unlike the base class it never notifies the semaphore that the interactive backups wait on.
 */
public class BackServerProgressDialog extends ProgressDialog {

    private static final long serialVersionUID = -3312870476585095329L;

    public BackServerProgressDialog(JDialog parentDialog, String title) {
        super(parentDialog, title);
        // Taking off the inherited close listener is what makes closing the window do nothing
        // here.
        removeWindowListener(closeListener);
    }

    /**
     * Tells the user the backup goes on; the dialog closes when the server reports completion.
     */
    public void cancelButtonActionPerformed(ActionEvent e) {
        // Only informs the user; the dialog stays open and nothing is sent to the server.
        GuiUt.showInformationDlg(this, res.getString("Backup_Server_Backup_Cannot_Be_Canceled"));
    }
}

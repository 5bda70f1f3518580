package ElreMex;

import ElreMex.runtimesetting.RunTimeSettingDlg;

import zallalix.backup.BackupDlg;
import zallalix.restore.RestoreOptionsDlg;

import zenvedex.GuiUt;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;
import zenvedex.resource.HelpResourceBundle;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * The server manager: a frame whose menu opens the backup wizard, the restore wizards and the
 * runtime settings. Those dialogs reach it through the static frame: for their help, the config
 * file name and as their owner. It runs in the directory that holds dmconfig.ini.
 */
public class SmFrame extends JFrame {
    /**
     * main sets this before any dialog opens. UserPasswordDlg and the wizard pages call through
     * it, so they need it set.
     */
    public static SmFrame frame = null;
    public static HelpResourceBundle helpres = new HelpResourceBundle();

    /** Full path of the working directory's dmconfig.ini. */
    public String configfilename = new File("dmconfig.ini").getAbsolutePath();
    public HelpBroker mainHB = HelpResourceBundle.createHelpBroker();

    private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.ElreMexRes", LocaleManager.getLocale());

    public SmFrame() {
        setTitle(res.getString("Server_Manager"));
        // Closing the window ends the process just like the Exit item; no connection is held here.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Mnemonic letters and handler names pair with the items by position. The names must match
        // the public methods below.
        GuiUt.setMenu(this, res.getString("Tools"),
                new String[] {res.getString("Backup"), res.getString("Restore"), res.getString("RunTime_Setting"), res.getString("Exit")},
                "BRSX", new String[] {"backup_actionPerformed", "restore_actionPerformed", "runTimeSetting_actionPerformed", "exit_actionPerformed"});
        setSize(400, 300);
    }

    public static boolean isWindows() {
        return GuiUt.isWindows();
    }

    /**
     * Makes the button and F1 show the topic of helpId. The wizard pages call this from their
     * constructors, before they are in a dialog, so root is null there: F1 is then bound to the
     * button, and works in the dialog while the button's page is shown.
     */
    public void enableDialogHelp(JRootPane root, SmHelpButton button, String helpId, HelpSet hs) {
        String id = helpres.getString(helpId);
        mainHB.enableHelpOnButton(button, id, hs);
        if (root != null) {
            mainHB.enableHelpKey(root, id, hs);
        } else {
            button.registerKeyboardAction(new CSH.DisplayHelpFromSource(mainHB),
                    KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }

    public void backup_actionPerformed(ActionEvent e) {
        showDialog(new BackupDlg(this));
    }

    public void restore_actionPerformed(ActionEvent e) {
        showDialog(new RestoreOptionsDlg(this));
    }

    public void runTimeSetting_actionPerformed(ActionEvent e) {
        // No database name is passed, unlike DbFrame, which passes its logged-in database and
        // connection.
        showDialog(new RunTimeSettingDlg(this, null));
    }

    public void exit_actionPerformed(ActionEvent e) {
        System.exit(0);
    }

    private void showDialog(JDialog dlg) {
        GuiUt.setCenterLocation(this, dlg);
        dlg.setVisible(true);
    }

    public static void main(String[] args) {
        // Assigned before the frame is shown, so every menu action finds it set.
        frame = new SmFrame();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}

package ElreMex;

import ElreMex.runtimesetting.RunTimeSettingDlg;

import zallalix.backup.BackupDlg;
import zallalix.restore.RestoreOptionsDlg;

import zenvedex.GuiUt;
import zenvedex.comp.ReflectionAction;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;
import zenvedex.resource.HelpResourceBundle;

import java.awt.event.ActionEvent;
import java.io.File;
import java.sql.Connection;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;

/**
 * The server manager: a frame whose menu opens the backup wizard, the restore wizards and the
 * runtime settings. Those dialogs reach it through the static frame: for their help, the config
 * file name and as their owner. It runs in the directory that holds dmconfig.ini.
 */
public class SmFrame extends JFrame {
    public static SmFrame frame = null;
    public static HelpResourceBundle helpres = new HelpResourceBundle();

    /** Full path of the working directory's dmconfig.ini. */
    public String configfilename = new File("dmconfig.ini").getAbsolutePath();
    public HelpBroker mainHB = HelpResourceBundle.createHelpBroker();

    private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.ElreMexRes", LocaleManager.getLocale());

    public SmFrame() {
        setTitle(res.getString("Server_Manager"));
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JMenu menu = new JMenu(res.getString("Tools"));
        menu.setMnemonic('T');
        addMenuItem(menu, res.getString("Backup"), 'B', "backup_actionPerformed");
        addMenuItem(menu, res.getString("Restore"), 'R', "restore_actionPerformed");
        addMenuItem(menu, res.getString("RunTime_Setting"), 'S', "runTimeSetting_actionPerformed");
        menu.addSeparator();
        addMenuItem(menu, res.getString("Exit"), 'X', "exit_actionPerformed");
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu);
        setJMenuBar(menuBar);
        setSize(400, 300);
    }

    private void addMenuItem(JMenu menu, String text, char mnemonic, String method) {
        JMenuItem item = new JMenuItem(text, mnemonic);
        item.addActionListener(new ReflectionAction(this, method));
        menu.add(item);
    }

    public static boolean isWindows() {
        return GuiUt.isWindows();
    }

    /**
     * Makes the button show the topic of helpId, and F1 too when root is given. The wizard pages
     * call this from their constructors, before they are in a dialog, so root is null there.
     */
    public void enableDialogHelp(JRootPane root, SmHelpButton button, String helpId, HelpSet hs) {
        String id = helpres.getString(helpId);
        mainHB.enableHelpOnButton(button, id, hs);
        if (root != null) {
            mainHB.enableHelpKey(root, id, hs);
        }
    }

    public void backup_actionPerformed(ActionEvent e) {
        showDialog(new BackupDlg(this));
    }

    public void restore_actionPerformed(ActionEvent e) {
        showDialog(new RestoreOptionsDlg(this));
    }

    public void runTimeSetting_actionPerformed(ActionEvent e) {
        showDialog(new RunTimeSettingDlg(this, (Connection) null));
    }

    public void exit_actionPerformed(ActionEvent e) {
        System.exit(0);
    }

    private void showDialog(JDialog dlg) {
        GuiUt.setCenterLocation(this, dlg);
        dlg.setVisible(true);
    }

    public static void main(String[] args) {
        frame = new SmFrame();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}

package ElreMex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Swing.*;

import ElreMex.runtimesetting.RunTimeSettingDlg;

import NorviRix.AllSectionInfo.BkDirDlg;
import NorviRix.Preferences.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.help.HelpBroker;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import testsupport.WorkDir;

/** J22: the server manager starts, and Help buttons and F1 open the help viewer at their topic. */
class SmFrameTest {

    @Test
    void helpButtonAndF1ShowTheirTopic() throws Exception {
        WorkDir.reset();
        SwingUtilities.invokeAndWait(() -> SmFrame.main(new String[0]));
        assertTrue(SmFrame.frame.isShowing());
        assertEquals(WorkDir.DIR.resolve("dmconfig.ini").toString(), SmFrame.frame.configfilename);
        HelpBroker hb = SmFrame.frame.mainHB;

        // A wizard page wires its button before it is in a dialog: no root pane yet.
        JDialog page = new JDialog(SmFrame.frame);
        SwingUtilities.invokeAndWait(() -> {
            SmHelpButton button = new SmHelpButton();
            SmFrame.frame.enableDialogHelp(null, button, "Wizard_restore_introduce", null);
            page.getContentPane().add(button);
            page.pack();
            page.setVisible(true);
            button.doClick();
        });
        assertTrue(hb.isDisplayed());
        assertEquals("Wizard_restore_introduce", hb.getCurrentID().id);

        // A dialog that passes its root pane gets F1 as well.
        SwingUtilities.invokeAndWait(() -> {
            JDialog dlg = new JDialog(SmFrame.frame);
            JRootPane root = dlg.getRootPane();
            SmFrame.frame.enableDialogHelp(root, new SmHelpButton(), "RestoreOptionsDlgHelpIDInformation", null);
            dlg.setVisible(true);
            root.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0))
                    .actionPerformed(new ActionEvent(root, ActionEvent.ACTION_PERFORMED, null));
        });
        assertEquals("RestoreOptionsDlgHelpIDInformation", hb.getCurrentID().id);
        // F1 works on the page all the same, once it is shown.
        SwingUtilities.invokeAndWait(() -> pressF1(page.getContentPane()));
        assertEquals("Wizard_restore_introduce", hb.getCurrentID().id);

        // The runtime settings' Help button and F1 show the tab on screen, the first one included.
        SwingUtilities.invokeLater(() -> SmFrame.frame.runTimeSetting_actionPerformed(null));
        RunTimeSettingDlg rts = showing(RunTimeSettingDlg.class);
        JTabbedPane tabs = find(rts, JTabbedPane.class);
        SwingUtilities.invokeAndWait(() -> find(rts, SmHelpButton.class).doClick());
        assertEquals("Runtime_Setting_Backup", hb.getCurrentID().id);
        SwingUtilities.invokeAndWait(() -> {
            tabs.setSelectedIndex(2);
            pressF1(tabs);
        });
        assertEquals("Runtime_Setting_File_Object", hb.getCurrentID().id);
        SwingUtilities.invokeAndWait(() -> {
            tabs.setSelectedIndex(3);
            find(rts, SmHelpButton.class).doClick();
        });
        assertEquals("Runtime_Setting_System_Control", hb.getCurrentID().id);

        // The backup directory list that the Backup tab opens has its topic, on its own broker.
        SwingUtilities.invokeLater(() -> new BkDirDlg(rts, "", BkDirDlg.DB_BKDIR).setVisible(true));
        BkDirDlg bk = showing(BkDirDlg.class);
        SwingUtilities.invokeAndWait(() -> pressF1(find(bk, JTable.class)));
        assertEquals("jconfigurationtool.backup", Preferences.mainHB.getCurrentID().id);
        SwingUtilities.invokeAndWait(() -> {
            bk.dispose();
            rts.dispose();
        });
    }
}

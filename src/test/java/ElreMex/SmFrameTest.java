package ElreMex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Swing.*;

import ElreMex.runtimesetting.RunTimeSettingDlg;

import NorviRix.AllSectionInfo.BkDirDlg;
import NorviRix.Preferences.Preferences;

import zallalix.restore.RestoreDlg;
import zallalix.restore.RestoreOptionsDlg;

import javax.help.HelpBroker;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import testsupport.WorkDir;

/** The server manager starts, and Help buttons and F1 open the help viewer at their topic. */
class SmFrameTest {

    @Test
    void helpButtonAndF1ShowTheirTopic() throws Exception {
        // A fresh work directory gives the dmconfig.ini that the frame must report as its config
        // file.
        WorkDir.reset();
        // invokeAndWait, so the frame exists before it is checked.
        SwingUtilities.invokeAndWait(() -> SmFrame.main(new String[0]));
        assertTrue(SmFrame.frame.isShowing());
        assertEquals(WorkDir.DIR.resolve("dmconfig.ini").toString(), SmFrame.frame.configfilename);
        HelpBroker hb = SmFrame.frame.mainHB;

        // The restore wizard's first page, from the Restore menu: its Help button and F1 show its topic.
        SwingUtilities.invokeLater(() -> SmFrame.frame.restore_actionPerformed(null));
        click(showing(RestoreOptionsDlg.class), "OK");
        RestoreDlg restore = showing(RestoreDlg.class);
        SwingUtilities.invokeAndWait(() -> find(restore, SmHelpButton.class).doClick());
        assertTrue(hb.isDisplayed());
        assertEquals("Wizard_restore_introduce", hb.getCurrentID().id);
        SwingUtilities.invokeAndWait(() -> {
            // The viewer is hidden first, so the check below shows that F1 itself displayed it.
            hb.setDisplayed(false);
            pressF1(restore.getContentPane());
        });
        assertTrue(hb.isDisplayed());
        assertEquals("Wizard_restore_introduce", hb.getCurrentID().id);
        SwingUtilities.invokeAndWait(restore::dispose);

        // The runtime settings' Help button and F1 show the tab on screen, the first one included.
        SwingUtilities.invokeLater(() -> SmFrame.frame.runTimeSetting_actionPerformed(null));
        RunTimeSettingDlg rts = showing(RunTimeSettingDlg.class);
        JTabbedPane tabs = find(rts, JTabbedPane.class);
        // No tab has been chosen yet, so this covers the first tab's topic.
        SwingUtilities.invokeAndWait(() -> find(rts, SmHelpButton.class).doClick());
        assertEquals("Runtime_Setting_Backup", hb.getCurrentID().id);
        SwingUtilities.invokeAndWait(() -> {
            // Selecting a tab and pressing F1 in one event-thread task leaves no event in between.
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
        // This topic is read from Preferences.mainHB, not from the frame's broker.
        assertEquals("jconfigurationtool.backup", Preferences.mainHB.getCurrentID().id);
        SwingUtilities.invokeAndWait(() -> {
            bk.dispose();
            rts.dispose();
        });
    }
}

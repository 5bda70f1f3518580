package ElreMex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.help.HelpBroker;
import javax.swing.JDialog;
import javax.swing.JRootPane;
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
        SwingUtilities.invokeAndWait(() -> {
            SmHelpButton button = new SmHelpButton();
            SmFrame.frame.enableDialogHelp(null, button, "Wizard_restore_introduce", null);
            JDialog dlg = new JDialog(SmFrame.frame);
            dlg.getContentPane().add(button);
            dlg.pack();
            dlg.setVisible(true);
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
    }
}

package zallalix.restore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static testsupport.Swing.*;

import ElreMex.DatabaseConnection;
import ElreMex.SmFrame;

import dbmaker.sql.Server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import testsupport.WorkDir;

/**
 * Drives the restore wizards from the server manager's Restore menu item, and the backup wizard
 * that makes the backups. Every message box is answered Yes / OK and kept in said as
 * "E|message|detail" for errors, "I|message|detail" otherwise.
 */
abstract class RestoreSupport {
    static final String DB = "EXAMPLEDB";
    static final Path DATA = WorkDir.DIR.resolve("data");
    /**
     * The history file the location page proposes by default, compared with the page's own path in
     * the wizard tests.
     */
    static final String HIS = DATA.resolve("backup").resolve("dmBackup.his").toString();
    /**
     * The open wizard: page() and the click, select and type helpers all act on it, so each
     * openRestore or wizardBackup replaces it.
     */
    JDialog dlg;

    @BeforeAll
    static void startServerManager() throws Exception {
        // All tests share this one frame, built on the event thread; the menu actions are called
        // on it.
        edt(() -> SmFrame.frame = new SmFrame());
        answerDialogs(p -> {
            JTextArea detail = find(p, JTextArea.class);
            // With no detail area the entry still ends in '|', so error checks can match the
            // detail as empty.
            return (p.getMessageType() == JOptionPane.ERROR_MESSAGE ? "E|" : "I|") + message(p) + "|"
                    + (detail == null ? "" : detail.getText());
        });
    }

    @BeforeEach
    void reset() throws Exception {
        WorkDir.reset();
        // Cleared so the messages in said belong to this test alone.
        said.clear();
    }

    @AfterEach
    void stop() {
        // Stopped after every test so a failed one does not leave the server running into the next
        // test's reset.
        Server.stop(DB);
    }

    /** Restore menu item, then that choice of RestoreOptionsDlg (0 restore, 1 from tape). */
    void openRestore(int choice, Class<? extends JDialog> wizard) throws Exception {
        // Cleared again so said.get(0) is this wizard's first message and finish returns this
        // run's last one.
        said.clear();
        // Queued rather than awaited, so this thread is free to wait for the options dialog with
        // showing.
        SwingUtilities.invokeLater(() -> SmFrame.frame.restore_actionPerformed(null));
        RestoreOptionsDlg options = showing(RestoreOptionsDlg.class);
        JList list = get(options, "OptionList");
        AbstractButton ok = get(options, "OK_Button");
        // Selection and click run in one event task, so the choice is set before OK reads it.
        SwingUtilities.invokeLater(() -> {
            list.setSelectedIndex(choice);
            ok.doClick();
        });
        dlg = showing(wizard);
    }

    /** The restore wizard through its introduction to the location page, with the database chosen. */
    void toLocation() throws Exception {
        openRestore(RestoreOptionsDlg.NORMAL_RESTORE, RestoreDlg.class);
        click("nextButton");
        select("DatabaseNames_ComboBox", DB);
    }

    Object page() throws Exception {
        return edt(() -> get(dlg, "current"));
    }

    /** Clicks the page's button (or check box) held in that field. */
    void click(String field) throws Exception {
        Object p = page();
        // The page is read before the task, so the click goes to the page that was current at call
        // time.
        edt(() -> ((AbstractButton) get(p, field)).doClick());
    }

    void select(String field, Object item) throws Exception {
        Object p = page();
        edt(() -> ((JComboBox) get(p, field)).setSelectedItem(item));
    }

    /** Types text into the page's text field or FilePathField, ending with a key release. */
    void type(String field, String text) throws Exception {
        Object p = page();
        edt(() -> typeInto(get(p, field), text));
    }

    /** Clicks Finish and waits until the wizard has closed; returns the last message. */
    String finish(String field) throws Exception {
        click(field);
        waitFor(() -> !dlg.isDisplayable());
        // Only valid once the wizard has shown at least one message box; an empty said throws
        // here.
        return said.get(said.size() - 1);
    }

    /** A backup by the engine's backup server: '1' full, '2' incremental. */
    static void backupServer(String type) throws Exception {
        DatabaseConnection c = new DatabaseConnection(DB, "SYSADM", "", null);
        Statement st = c.dbconn.createStatement();
        // STARTBACKUP is issued only after bksvr is set to '1'.
        st.execute("call SetSystemOption('bksvr', '1')");
        st.execute("call SETSYSTEMOPTION('STARTBACKUP', '" + type + "')");
        // A refused backup shows up as a statement warning rather than an exception, so the
        // warnings are checked.
        if (st.getWarnings() != null)
            fail(st.getWarnings().getMessage());
        st.close();
        c.disconnect();
    }

    /** A full backup by the backup wizard online or offline, to tape when device is given. */
    void wizardBackup(boolean offline, String device) throws Exception {
        SwingUtilities.invokeLater(() -> SmFrame.frame.backup_actionPerformed(null));
        dlg = showing(zallalix.backup.BackupDlg.class);
        select("databaseNameComboBox", DB);
        click(offline ? "offlineRadioButton" : "onlineRadioButton");
        click("nextButton");
        // A tape device takes precedence over the online or offline choice of full backup.
        click(device != null ? "isToTapeCheckBox" : offline ? "fullBackupRadioButton" : "interactiveFullBackupRadioButton");
        click("nextButton");
        if (device != null)
            type("backupDestinationField", device);
        String m = finish("finishButton");
        if (!m.startsWith("I|"))
            fail(m);
    }

    /** A restore refused while the server runs (its last message m) left the database file alone. */
    static void assertRefusedWhileRunning(String m) throws Exception {
        assertTrue(m.startsWith("E|") && m.contains("is running"), m);
        // The tests write "lost" over the database file before restoring, so finding it still
        // there shows nothing was restored.
        assertEquals("lost", read("EXAMPLEDB.DB"));
    }

    /** The restore is done (its last message m no error) and each file holds its content: file, content, ... */
    static void assertRestored(String m, String... fileContent) throws Exception {
        assertTrue(m.startsWith("I|"), m);
        // Arguments are read in pairs; an odd count throws on the last one.
        for (int i = 0; i < fileContent.length; i += 2)
            assertEquals(fileContent[i + 1], read(fileContent[i]), fileContent[i]);
    }

    static void write(String file, String s) throws Exception {
        Files.writeString(DATA.resolve(file), s);
    }

    static String read(String file) throws Exception {
        return Files.readString(DATA.resolve(file));
    }
}

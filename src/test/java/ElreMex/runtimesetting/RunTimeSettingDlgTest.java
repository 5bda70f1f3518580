/*
 * Drives the runtime setting dialog through SmFrame's menu action against two started servers,
 * EXAMPLEDB and REMOTEDB, whose section is appended to dmconfig.ini before each test. Each test
 * logs in through choose, changes widgets found by field name with Swing.get, then presses OK
 * through pressOK, which needs the success message to be the last note in said. Results are
 * checked on the server through GetSystemOption over the test's own SYSADM connection, and in
 * dmconfig.ini read back with JdmConfig. The answering timer runs for the whole class, so said is
 * cleared before each dialog opens.
 */
package ElreMex.runtimesetting;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Swing.*;

import ElreMex.SmFrame;
import ElreMex.UserPasswordDlg;

import NorviRix.AllSectionInfo.BkDirDlg;
import NorviRix.ConfigDateTimeObject;
import NorviRix.ConfigTimeIntervalObject;

import zenvedex.JdmConfig;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dbmaker.sql.JdbcOdbcConnection;
import dbmaker.sql.Server;

import testsupport.Swing;
import testsupport.WorkDir;

/**
 * Options and backup directories through the dialog as the server manager's Runtime Setting menu item opens it: no
 * connection, so it asks for the login itself. Every message box is answered OK and kept.
 */
class RunTimeSettingDlgTest {
    /**
     * The dialog opened for the current test; each BeforeEach replaces it.
     */
    RunTimeSettingDlg dlg;
    /**
     * The test's own SYSADM connection to EXAMPLEDB, used to set and read options on the server
     * apart from the dialog; it is closed in AfterEach before the servers stop.
     */
    Connection c;

    @BeforeAll
    static void startServerManager() throws Exception {
        // The menu action used in BeforeEach reads SmFrame.frame, so one frame is built on the
        // event thread and stored there.
        edt(() -> SmFrame.frame = new SmFrame());
        // The timer started here keeps running for every test of the class, answering each message
        // box with OK and noting its first message in said.
        answerDialogs(Swing::message);
    }

    @BeforeEach
    void start() throws Exception {
        WorkDir.reset();
        // The appended section gives REMOTEDB a server address and port in the same file the
        // dialog writes, and the second test relies on it to find the write-to-file box disabled.
        Files.write(WorkDir.DIR.resolve("dmconfig.ini"),
                "\n[REMOTEDB]\nDB_DBDIR = remote\nDB_SVADR = 10.11.12.13\nDB_PTNUM = 23001\n".getBytes(),
                StandardOpenOption.APPEND);
        Server.start("EXAMPLEDB");
        Server.start("REMOTEDB");
        Class.forName("dbmaker.sql.JdbcOdbcDriver");
        c = DriverManager.getConnection("jdbc:dbmaker:EXAMPLEDB", "SYSADM", "");
        // Cleared after connecting and before the dialog opens, so checks on said see only this
        // test's message boxes.
        said.clear();
        // Queued with invokeLater so the test thread is not held while the action shows its
        // dialog; showing then waits for it to appear.
        SwingUtilities.invokeLater(() -> SmFrame.frame.runTimeSetting_actionPerformed(null));
        dlg = showing(RunTimeSettingDlg.class);
    }

    @AfterEach
    void stop() throws Exception {
        c.close();
        Server.stop("EXAMPLEDB");
        Server.stop("REMOTEDB");
    }

    @Test
    void changedOptionsReachServerAndFileAndBkdirDialogChecksTheList() throws Exception {
        ((JdbcOdbcConnection) c).setOption(0x460, 1);
        choose("EXAMPLEDB");
        // Set on the server after choose has read the options, so the dialog still holds the older
        // bkrts value; the end of the test checks that OK neither resets it nor writes DB_BKRTS
        // into the file.
        c.createStatement().execute("call SetSystemOption('bkrts', '1')");
        BackupPanel bp = get(dlg, "backupPanel");
        DiffIncBackupPanel dib = get(dlg, "diffIncBackupPanel");
        AbstractButton bksvr = get(bp, "dbBksvrCheckBox");
        JTextComponent percent = get(dib, "dbBkfulTextField");
        // the chosen percentage field is greyed with its panel when the backup server goes off
        edt(() -> {
            // The backup-server box is clicked three times in all, the third below; the bksvr of 1
            // expected at the end means it starts unticked, so the percentage radio button is
            // chosen while it is on.
            bksvr.doClick();
            ((AbstractButton) get(dib, "dbBkfulRadioButton2")).doClick();
            bksvr.doClick();
        });
        // Read on the event thread through edt, as every widget here, so the value follows the
        // events the clicks caused.
        assertFalse(edt(() -> percent.isEnabled()));
        edt(() -> bksvr.doClick());
        assertTrue(edt(() -> percent.isEnabled()));

        // A file is no directory, so the list is refused; a legal one comes back quoted, the
        // example's relative backup directory as written.
        Path file = Files.createFile(WorkDir.DIR.resolve("afile"));
        // The directory name holds a space, and the value the list returns holds it between double
        // quotes.
        String dir = WorkDir.DIR.resolve("bk dir").toString();
        // Queued because the button opens the directory list, which the test must fill in while it
        // is shown.
        SwingUtilities.invokeLater(() -> ((AbstractButton) get(bp, "bkMoreButton")).doClick());
        BkDirDlg bk = showing(BkDirDlg.class);
        TableModel m = ((JTable) get(bk, "table")).getModel();
        edt(() -> {
            // Row 1 gets a plain file as its directory and 10 as its number; the expected text
            // further down keeps the example's entry first, unquoted, before this row.
            m.setValueAt(file.toString(), 1, 0);
            m.setValueAt("10", 1, 1);
            ((AbstractButton) get(bk, "OK_Button")).doClick();
        });
        // Looked up for the current locale, so the check holds in any language; the list must hold
        // exactly this note, so no other box was raised.
        assertEquals(List.of(new DBAResourceBundle("dbautproperties.zenvedex.Res", LocaleManager.getLocale())
                .getString("Please_input_correct_backup_directory_format")), said);
        assertTrue(bk.isShowing());
        edt(() -> {
            m.setValueAt(dir, 1, 0);
            ((AbstractButton) get(bk, "OK_Button")).doClick();
        });
        // Closing the list is awaited before its result is read from the backup panel's text
        // field.
        waitFor(() -> !bk.isShowing());
        assertEquals("backup 1 \"" + dir + "\" 10", edt(() -> ((JTextComponent) get(bp, "dbBkdirTextField")).getText()));

        // One option of each kind; bkrts, changed on the server meanwhile, is left alone.
        edt(() -> {
            ((JTextComponent) get(dlg, "dbExtnpRangeField")).setText("50");
            ((AbstractButton) get(dlg, "dbSqlstRadioButton3")).doClick();
            ((AbstractButton) get(bp, "dbBkzipCheckBox")).doClick();
            ((AbstractButton) get(bp, "dbBkchkRadioButton2")).doClick();
            ((AbstractButton) get(bp, "dbBmodeRadioButton1")).doClick();
            ((ConfigDateTimeObject) get(bp, "dbFbktmConfigDateTimeObject")).setValue("2030/01/02 03:04:05");
            ((ConfigTimeIntervalObject) get(bp, "dbFbktvConfigTimeIntervalObject")).setValue("2-03:00:00");
            ((JTextComponent) get(dib, "diffMaxField")).setText("20");
            dib.dbBkfrmTextField.setText("%4B.bak");
            ((AbstractButton) get(dib, "dbBkfulRadioButton2")).doClick();
            ((JTextComponent) get(dib, "dbBkfulTextField")).setText("80");
            ((JComboBox) get(get(dlg, "charSetEncodingPanel"), "clilcodeComboBox")).setSelectedItem("UTF8");
            ((AbstractButton) get(get(dlg, "logSystemPanel"), "dbLgsysCheckBox")).doClick();
        });
        // All the changes above are applied by this one OK press.
        pressOK();

        // Each pair is a server option keyword and the value the dialog should have set; the file
        // keyword is DB_ plus the keyword in capitals, so extnp is read back as DB_EXTNP, and
        // bkdir must match, quotes included, in both places.
        String[][] expected = {{"extnp", "50"}, {"sqlst", "2"}, {"bksvr", "1"}, {"bkzip", "1"}, {"bkchk", "1"},
            {"bmode", "0"}, {"fbktm", "2030/01/02 03:04:05"}, {"fbktv", "2-03:00:00"}, {"dbkmx", "20"},
            {"bkfrm", "%4B.bak"}, {"bkful", "80"}, {"bkdir", "backup 1 \"" + dir + "\" 10"}, {"lgsys", "1"},
            {"clilcode", "UTF8"}};
        JdmConfig cfg = new JdmConfig();
        // Opens dmconfig.ini for reading with EXAMPLEDB as the section, the database chosen in the
        // dialog.
        cfg.fileOpen("dmconfig.ini", "EXAMPLEDB", "r");
        for (String[] e : expected) {
            // The keyword is the assertion message, so a failure names the option.
            assertEquals(e[1], option(e[0]), e[0]);
            assertEquals(e[1], cfg.getPara("DB_" + e[0].toUpperCase(), 4096), e[0]);
        }
        assertEquals("1", option("bkrts"));
        // Null means the file has no DB_BKRTS entry at all.
        assertNull(cfg.getPara("DB_BKRTS", 4096));
        cfg.fileClose();
    }

    @Test
    void remoteDatabaseOrUntickedBoxLeavesTheFileAlone() throws Exception {
        // REMOTEDB comes first so the box's state has to change when EXAMPLEDB follows.
        choose("REMOTEDB");
        AbstractButton write = get(dlg, "writeToConfig_CheckBox");
        assertFalse(edt(() -> write.isSelected() || write.isEnabled()));

        choose("EXAMPLEDB");
        assertTrue(edt(() -> write.isSelected() && write.isEnabled()));
        // A byte copy from before OK, compared whole afterwards, so any change to the file fails
        // the test.
        byte[] before = Files.readAllBytes(WorkDir.DIR.resolve("dmconfig.ini"));
        edt(() -> {
            // One click unticks the box, which came back ticked above.
            write.doClick();
            ((JTextComponent) get(dlg, "dbExtnpRangeField")).setText("60");
        });
        pressOK();
        // The server still takes the new value though the file is left as it was.
        assertEquals("60", option("extnp"));
        assertArrayEquals(before, Files.readAllBytes(WorkDir.DIR.resolve("dmconfig.ini")));
    }

    /** Picks the database in the combo box and logs in as SYSADM; waits until its options are read. */
    void choose(String db) throws Exception {
        // Choosing a database raises the login box, so the choice is queued with invokeLater and
        // the login box is awaited from the test thread.
        SwingUtilities.invokeLater(() -> ((JComboBox) get(dlg, "DatabaseNames_ComboBox")).setSelectedItem(db));
        UserPasswordDlg up = showing(UserPasswordDlg.class);
        edt(() -> {
            ((JTextComponent) get(up, "userTextField")).setText("SYSADM");
            ((AbstractButton) get(up, "OK_Button")).doClick();
        });
        // An enabled OK button is taken as the sign that loading is done, so choose returns only
        // after it.
        waitFor(() -> ((AbstractButton) get(dlg, "OK_Button")).isEnabled());
    }

    void pressOK() throws Exception {
        // Queued because OK raises the success box, which the timer answers while this thread
        // waits.
        SwingUtilities.invokeLater(() -> ((AbstractButton) get(dlg, "OK_Button")).doClick());
        waitFor(() -> !dlg.isShowing());
        // Only the last note is compared, so message boxes raised earlier in the test don't
        // matter.
        assertEquals(List.of(new DBAResourceBundle("svrmgrproperties.svrmgr.ElreMexRes", LocaleManager.getLocale())
                .getString("Runtime_setting_is_successfully")), said.subList(said.size() - 1, said.size()));
    }

    String option(String keyword) throws Exception {
        // The keyword goes into the call text between single quotes; the value comes back through
        // the one output parameter, registered as CHAR.
        CallableStatement cs = c.prepareCall("{call GetSystemOption('" + keyword + "', ?)}");
        cs.registerOutParameter(1, Types.CHAR);
        cs.execute();
        return cs.getString(1);
    }
}

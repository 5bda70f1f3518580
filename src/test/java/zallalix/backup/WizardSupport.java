package zallalix.backup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Swing.*;

import ElreMex.SmFrame;

import dbmaker.sql.Server;

import zenvedex.FullBackupFile;
import zenvedex.JBackupHistory;
import zenvedex.JdmTape;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import com.nothome.delta.GDiffPatcher;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import testsupport.Swing;
import testsupport.WorkDir;

/**
 * Drives the backup wizard as a user would: opens it from the server manager's Backup menu item,
 * fills and clicks the controls of each page, and answers every option dialog the pages raise
 * (Yes / OK), keeping the messages shown.
 */
abstract class WizardSupport {
    static final String DB = "EXAMPLEDB";
    static final Path DATA = WorkDir.DIR.resolve("data");
    static final DBAResourceBundle RES = new DBAResourceBundle("svrmgrproperties.svrmgr.BackupRes",
            LocaleManager.getLocale());
    BackupDlg dlg;

    @BeforeAll
    static void startServerManager() throws Exception {
        // One server manager frame serves every test of the class.
        edt(() -> SmFrame.frame = new SmFrame());
        // From here on, every option dialog is answered and its message kept in said.
        answerDialogs(Swing::message);
    }

    @BeforeEach
    void reset() throws Exception {
        WorkDir.reset();
    }

    /** Closes a wizard a failed test left open (dropping its connection), and stops the server. */
    @AfterEach
    void close() throws Exception {
        if (dlg != null)
            edt(() -> {
                // A finished wizard is already disposed, so only an open one is closed through its
                // current page.
                if (dlg.isDisplayable())
                    dlg.current.windowClosing();
            });
        // Stopped after every test, since the offline tests need no server running.
        Server.stop(DB);
    }

    /** Opens the wizard from the Backup menu item and waits for its first page. */
    void open() throws Exception {
        said.clear();
        // Cleared first, so close() never acts on a wizard an earlier open() showed.
        dlg = null;
        // invokeLater, not edt(), so the test thread goes on to wait for the dialog instead of
        // waiting for the action.
        SwingUtilities.invokeLater(() -> SmFrame.frame.backup_actionPerformed(null));
        dlg = showing(BackupDlg.class);
    }

    Object page() throws Exception {
        return edt(() -> dlg.current);
    }

    /** Clicks the page's button (or radio button, check box) held in that field, as shown. */
    void click(String field) throws Exception {
        Object p = page();
        AbstractButton b = get(p, field);
        // doClick works on a hidden button too, so this check keeps a click on an unshown control
        // from passing.
        assertTrue(edt(() -> b.isShowing()), field + " is not shown");
        edt(() -> b.doClick());
    }

    /** Logs in to the example database with that password, online or offline. */
    void login(String password, boolean offline) throws Exception {
        LoginDatabasePanel p = (LoginDatabasePanel) page();
        edt(() -> {
            p.databaseNameComboBox.setSelectedItem(DB);
            ((JTextField) get(p, "passwordField")).setText(password);
        });
        click(offline ? "offlineRadioButton" : "onlineRadioButton");
        click("nextButton");
    }

    /** Puts text into the page's field (a text field or a FilePathField) and releases a key there. */
    void type(String field, String text) throws Exception {
        Object p = page();
        edt(() -> typeInto(get(p, field), text));
    }

    /** The rows of the page's table, each {logical, database file, ..., destination}. */
    List<String[]> rows() throws Exception {
        TableModel m = ((JTable) get(page(), "table")).getModel();
        return edt(() -> {
            List<String[]> l = new ArrayList<String[]>();
            for (int i = 0; i < m.getRowCount(); i++) {
                String[] r = new String[m.getColumnCount()];
                for (int j = 0; j < r.length; j++)
                    r[j] = String.valueOf(m.getValueAt(i, j));
                l.add(r);
            }
            return l;
        });
    }

    /** Clicks Finish and waits until the wizard has closed. */
    void finish() throws Exception {
        click("finishButton");
        waitFor(() -> !dlg.isDisplayable());
    }

    /** Finish into a directory that holds the backup of rows, answered No: the wizard stays open and those files as they were. */
    void finishNo(List<String[]> rows, boolean gz) throws Exception {
        String replace = RES.getString("Replace_The_Existing_Files_QuestionMark");
        // Names the replace question for the handler to answer No. The list is cleared afterwards,
        // so later dialogs get Yes again.
        declined.add(replace);
        click("finishButton");
        waitFor(() -> said.contains(replace));
        // Gives the wizard time to act on the No before it is checked still open.
        Thread.sleep(500);
        declined.clear();
        assertTrue(dlg.isShowing());
        assertCopied(rows, gz);
    }

    static byte[] content(String path) throws Exception {
        // The .gz suffix alone decides whether the copy is decompressed.
        try (InputStream in = path.endsWith(".gz") ? new GZIPInputStream(new FileInputStream(path))
                : new FileInputStream(path)) {
            return in.readAllBytes();
        }
    }

    /** Each row's destination (last column) holds its database file (column 1), dmconfig.ini's section with its server lines for CONFIG. */
    static void assertCopied(List<String[]> rows, boolean gz) throws Exception {
        for (String[] r : rows) {
            String dest = r[r.length - 1];
            // The CONFIG row holds a section of dmconfig.ini, not a byte copy, so only its
            // contents are checked.
            if (r[0].equals("CONFIG")) {
                String copy = Files.readString(Path.of(dest));
                assertTrue(copy.contains("[" + DB + "]") && copy.contains("DB_SVADR") && copy.contains("DB_PTNUM"), copy);
            }
            else {
                assertTrue(dest.endsWith(".gz") == gz, dest);
                assertArrayEquals(Files.readAllBytes(Path.of(r[1])), content(dest), dest);
            }
        }
    }

    /**
     * Rows {logical, database file, base, destination} of a differential backup: each data file's
     * destination is a delta that turns its base (the full backup's copy) into the file; the other
     * files are copied.
     */
    static void assertDifferential(List<String[]> rows) throws Exception {
        List<String[]> copies = new ArrayList<String[]>();
        for (String[] r : rows)
            if (r[2].isEmpty())
                copies.add(r);
            else {
                assertTrue(r[3].endsWith(".dif"), r[3]);
                byte[] patched = new GDiffPatcher().patch(content(r[2]), Files.readAllBytes(Path.of(r[3])));
                assertArrayEquals(Files.readAllBytes(Path.of(r[1])), patched, r[3]);
            }
        // Exactly three data files must get deltas.
        assertEquals(3, rows.size() - copies.size());
        assertCopied(copies, false);
    }

    /**
     * The rows (logical, database file) of a backup to tape, each with the file written first to
     * the tape under that logical name and path, taken out of the tape.
     */
    static List<String[]> fromTape(String dev, List<String[]> rows) throws Exception {
        JdmTape tape = new JdmTape();
        Vector onTape = tape.listTapeFiles(dev);
        List<String[]> l = new ArrayList<String[]>();
        for (String[] r : rows) {
            int i = 0;
            // The tape entry must equal the row in every column. A row missing from the tape ends
            // in an index error.
            while (!Arrays.equals(r, (String[]) onTape.get(i)))
                i++;
            // Extracted copies are named dev.0, dev.1 and so on, in row order.
            String out = dev + "." + l.size();
            assertEquals(0, tape.extractTapeFile(dev, i, out));
            // The extracted copy becomes the last column, which is where assertCopied reads the
            // destination.
            l.add(new String[] {r[0], r[1], out});
        }
        return l;
    }

    /** The backup files of the latest full (or differential) backup the history records. */
    static List<String> history(String his, boolean full) {
        JBackupHistory h = new JBackupHistory();
        List<String> l = new ArrayList<String>();
        // A history that cannot be opened gives an empty list, so a comparison fails as a
        // mismatch.
        if (h.FileOpen(DB, his, "0") != 0)
            return l;
        Vector v = full ? h.getFullBackupList() : h.getDiffBackupList();
        // The list's size is passed as the number of its latest backup.
        Vector info = full ? h.getFullBackupInfo(v.size()) : h.getDiffBackupInfo(v.size());
        h.FileClose();
        for (Object f : info)
            l.add(((FullBackupFile) f).getBackupFile());
        return l;
    }

    static List<String> column(List<String[]> rows, int col) {
        List<String> l = new ArrayList<String>();
        for (String[] r : rows)
            l.add(r[col < 0 ? r.length + col : col]);
        return l;
    }
}

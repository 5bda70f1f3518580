/*
 * Tests online backups against a running server: full backups to a directory and to tape, failing
 * tape writes, refusals before any full backup, differential and compressed incremental backups,
 * backups run by the backup server, and the removal of partial output when a copy fails. Options
 * are appended to dmconfig.ini before Server.start, and the differential and incremental tests run
 * fullBackup first because those types refuse to run without one. Results are checked through the
 * written files, the history file read with JBackupHistory, and the engine's full backup id that
 * fullBackupId reads on a separate connection.
 */
package zallalix.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Swing.*;

import ElreMex.DatabaseConnection;

import dbmaker.sql.Server;

import zenvedex.DbaObject;
import zenvedex.IncBackupFile;
import zenvedex.JBackupHistory;
import zenvedex.JdmTape;
import zenvedex.comp.ProgressDialog;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.CallableStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import testsupport.WorkDir;

/** The online backups, run from the server manager against a running server. */
@Timeout(120)
class OnlineBackupTest extends WizardSupport {
    /**
     * The server's default backup directory; fullBackup writes there and leaves dmBackup.his in
     * it.
     */
    static final String BKDIR = DATA.resolve("backup").toString();

    static void config(String line) throws Exception {
        // Each caller appends before Server.start; WorkDir.reset drops the line before the next
        // test.
        Files.writeString(WorkDir.DIR.resolve("dmconfig.ini"), line + "\n", StandardOpenOption.APPEND);
    }

    /** Logs in online and goes past the backup-type page with that choice. */
    void choose(String radio) throws Exception {
        open();
        // Unlike the offline choose, no page check follows the login.
        login("", false);
        click(radio);
        click("nextButton");
    }

    /** An online full backup done into the server's backup directory, as the other backups need it. */
    void fullBackup() throws Exception {
        choose("interactiveFullBackupRadioButton");
        finish();
    }

    /** The engine's id of the last full backup, asked on a new connection. */
    static int fullBackupId() throws Exception {
        // A separate connection as SYSADM with an empty password, closed again before returning,
        // so the wizard's own connection is untouched.
        DatabaseConnection c = new DatabaseConnection(DB, "SYSADM", "", null);
        CallableStatement cs = c.dbconn.prepareCall("{call GetSystemOption('fullbkid', ?)}");
        cs.registerOutParameter(1, Types.INTEGER);
        cs.executeQuery();
        // The tests expect 0 before any full backup, then 1 and 2 after each finished one.
        int id = cs.getInt(1);
        cs.close();
        c.disconnect();
        return id;
    }

    @Test
    void fullBackupToDirectoryAfterWrongPassword() throws Exception {
        Server.start(DB);
        open();
        login("secret", false);
        // A wrong password keeps the wizard on the login page; the second login then goes through.
        assertTrue(page() instanceof LoginDatabasePanel);
        login("", false);
        click("nextButton");
        String dir = WorkDir.DIR.resolve("bk1").toString();
        // bk1 does not exist yet, so Finish raises the create-directory question, answered Yes.
        type("backupDestinationField", dir);
        List<String[]> rows = rows();
        // Six rows: the database's files plus CONFIG.
        assertEquals(6, rows.size());
        finish();
        assertTrue(said.contains(RES.getString("Do_You_Want_Create_Backup_Directory_QuestionMark")));
        assertTrue(said.contains(RES.getString("Backup_Successfully_FullStop")), said.toString());
        assertTrue(rows.get(1)[2].startsWith(dir + File.separator));
        assertCopied(rows, false);
        // The history file lands in the chosen directory, not the default one.
        assertEquals(column(rows, -1), history(dir + "/dmBackup.his", true));
        assertEquals(1, fullBackupId());
        choose("interactiveFullBackupRadioButton");
        type("backupDestinationField", dir);
        // Declining the replace question must not count as a backup; only the following Finish
        // raises the id to 2.
        finishNo(rows, false);
        finish();
        assertEquals(2, fullBackupId());
    }

    @Test
    void fullBackupToTape() throws Exception {
        Server.start(DB);
        choose("isToTapeCheckBox");
        String dev = WorkDir.DIR.resolve("tape0").toString();
        type("backupDestinationField", dev);
        List<String[]> rows = rows();
        finish();
        assertTrue(said.contains(RES.getString("Backup_Successfully_FullStop")), said.toString());
        Vector tapeFiles = new JdmTape().listTapeFiles(dev);
        // The tape holds the row files first, then dmconfig.ini, and ends with the history file.
        assertEquals("dmconfig.ini", ((String[]) tapeFiles.get(rows.size()))[0]);
        assertEquals("dmBackup.his", ((String[]) tapeFiles.lastElement())[0]);
        assertCopied(fromTape(dev, rows), false);
        List<String> onTape = new ArrayList<String>();
        for (String[] r : rows)
            onTape.add(dev + ":" + r[0]);
        // The history path comes from JBackupHistory.FilePath with an empty directory argument; it
        // records each file as device, colon, logical name.
        assertEquals(onTape, history(new JBackupHistory().FilePath(DB, "", "0"), true));
        assertEquals(1, fullBackupId());
    }

    @Test
    void failedTapeWriteIsShownAsAnError() throws Exception {
        Server.start(DB);
        choose("isToTapeCheckBox");
        Path dev = WorkDir.DIR.resolve("tape0");
        // The link points into a directory that does not exist, so writing through it fails.
        Files.createSymbolicLink(dev, WorkDir.DIR.resolve("missing/tape0"));
        type("backupDestinationField", dev.toString());
        click("finishButton");
        // The error text carries JdmTape.ERR_WRITE and the device path; no success message may
        // follow, and the wizard stays open.
        assertTrue(said.contains("rc = " + JdmTape.ERR_WRITE + " Writing to tape " + dev + " failed"), said.toString());
        assertFalse(said.contains(RES.getString("Backup_Successfully_FullStop")));
        assertTrue(dlg.isShowing());
    }

    @Test
    void incrementalAndDifferentialRefusedBeforeAnyFullBackup() throws Exception {
        Server.start(DB);
        choose("interactiveIncrementalBackupRadioButton");
        // Choosing incremental keeps the type page, where the to-current sub-option is then
        // picked.
        assertTrue(page() instanceof SelectOnlineBackupTypePanel);
        click("interactiveIncrementalBackupToCurrentRadioButton");
        click("nextButton");
        click("finishButton");
        assertTrue(said.contains(RES.getString("You_Must_Do_Full_Backup_Before_Incremental_Backup_To_Current_FullStop")));
        click("previousButton");
        click("interactiveDifferentialBackupRadioButton");
        click("nextButton");
        assertTrue(page() instanceof OnlineDifferentialBackupPanel);
        click("finishButton");
        assertTrue(said.contains(RES.getString("You_Must_Do_Full_Backup_Before_Differential_Backup_FullStop")));
        assertTrue(dlg.isShowing());
        click("cancelButton");
        // Refused backups must create no backup directory and leave the full backup id at 0.
        assertFalse(new File(BKDIR).exists());
        assertEquals(0, fullBackupId());
    }

    @Test
    void differentialBackupWritesDeltasOfDataFiles() throws Exception {
        Server.start(DB);
        fullBackup();
        // Changes a data file after the full backup so the differential has a delta to write.
        Files.writeString(DATA.resolve("EXAMPLEDB.DB"), "new rows\n", StandardOpenOption.APPEND);
        choose("interactiveDifferentialBackupRadioButton");
        assertTrue(page() instanceof OnlineDifferentialBackupPanel, said.toString());
        List<String[]> rows = rows();
        finish();
        assertTrue(said.contains(RES.getString("Backup_Successfully_FullStop")), said.toString());
        assertDifferential(rows);
        // The history's differential list holds the delta files, in table order.
        assertEquals(column(rows, 3), history(BKDIR + "/dmBackup.his", false));
    }

    @Test
    void differentialBackupShowsConnectionLostWhileAskedForItsDirectory() throws Exception {
        Server.start(DB);
        fullBackup();
        choose("interactiveDifferentialBackupRadioButton");
        // bk3 does not exist, so Finish first asks whether to create it.
        type("backupDestinationField", WorkDir.DIR.resolve("bk3").toString());
        DatabaseConnection c = get(page(), "connection");
        String ask = RES.getString("Do_You_Want_Create_Backup_Directory_QuestionMark");
        // Closes the wizard's connection just as the create-directory question's option pane is
        // added, so the backup proceeds on a closed connection.
        AWTEventListener drop = e -> {
            Object p = ((ContainerEvent) e).getChild();
            if (e.getID() == ContainerEvent.COMPONENT_ADDED && p instanceof JOptionPane && ask.equals(message((JOptionPane) p)))
                DbaObject.close(c.dbconn);
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(drop, AWTEvent.CONTAINER_EVENT_MASK);
        try {
            click("finishButton");
            // The closed-connection error must reach the user as a message.
            waitFor(() -> said.contains("The connection is closed"));
        } finally {
            // Removed in finally so the listener cannot close connections in later tests.
            Toolkit.getDefaultToolkit().removeAWTEventListener(drop);
        }
        // No progress dialog may stay on screen after the failure.
        for (Window w : Window.getWindows())
            assertFalse(w instanceof ProgressDialog && w.isShowing());
    }

    @Test
    void incrementalBackupsCopyJournalsCompressed() throws Exception {
        config("DB_BKZIP = 1");
        Server.start(DB);
        fullBackup();
        List<String> done = new ArrayList<String>();
        for (String radio : new String[] {"interactiveIncrementalBackupRadioButton",
                "interactiveIncrementalBackupToCurrentRadioButton"}) {
            choose(radio);
            List<String[]> rows = rows();
            assertFalse(rows.isEmpty());
            finish();
            assertTrue(said.contains(RES.getString("Backup_Successfully_FullStop")), said.toString());
            assertCopied(rows, true);
            // Destinations of both runs, in order, to compare with the history afterwards.
            done.addAll(column(rows, 2));
        }
        JBackupHistory h = new JBackupHistory();
        assertEquals(0, h.FileOpen(DB, BKDIR + "/dmBackup.his", "0"));
        // This slice of the first full backup entry is passed to getIncBackupInfo to select that
        // backup's incremental files.
        String time = ((String) h.getFullBackupList().get(0)).substring(6, 25);
        List<String> recorded = new ArrayList<String>();
        for (Object f : h.getIncBackupInfo(1, time))
            recorded.add(((IncBackupFile) f).filename.trim());
        h.FileClose();
        // Both incremental runs must be recorded under that full backup, in run order.
        assertEquals(done, recorded);
    }

    @Test
    void backupServerRunsEachBackupType() throws Exception {
        config("DB_BKSVR = 1");
        Server.start(DB);
        for (String radio : new String[] {"backupServerFullBackupRadioButton",
                "backupServerDifferentialBackupRadioButton", "backupServerIncrementalBackupRadioButton"}) {
            choose(radio);
            assertTrue(page() instanceof OnlineBackupByBackupServerPanel);
            finish();
            assertTrue(said.contains(RES.getString("Backup_Successfully_FullStop")), said.toString());
        }
        List<String> full = history(BKDIR + "/dmBackup.his", true);
        // Only the first of the three runs is a full backup, so both lists hold its six files and
        // the id ends at 1.
        assertEquals(6, full.size());
        assertEquals(6, history(BKDIR + "/dmBackup.his", false).size());
        for (String f : full)
            assertTrue(new File(f).exists(), f);
        assertEquals(1, fullBackupId());
    }

    @Test
    void failingCopyAbortsTheBackupAndRemovesWhatWasWritten() throws Exception {
        Server.start(DB);
        choose("interactiveFullBackupRadioButton");
        // Rows are read before the edit, so the last row still holds its own destination for the
        // checks below.
        List<String[]> rows = rows();
        JTable table = get(page(), "table");
        // Points the last file at a directory that does not exist, so the final copy fails after
        // the earlier ones succeed.
        edt(() -> table.getModel().setValueAt(BKDIR + "/missing/EXAMPLEDB1.JNL", rows.size() - 1, 2));
        finish();
        assertFalse(said.contains(RES.getString("Backup_Successfully_FullStop")));
        for (String[] r : rows)
            assertFalse(new File(r[2]).exists(), r[2]);
        assertFalse(new File(BKDIR, "dmBackup.his").exists());
        // The history file is not written and the full backup id stays at 0.
        assertEquals(0, fullBackupId());
    }
}

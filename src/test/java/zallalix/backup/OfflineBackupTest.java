/*
 * Tests the offline backup path of the wizard against a database whose server is stopped. Each
 * test logs in offline, picks a backup type, may change the destination, finishes, and then checks
 * the copied files, the history file the backup wrote and that dmconfig.ini and the server state
 * are as before. WorkDir.reset restores the work directory before each test, so edits to
 * dmconfig.ini last only for that test.
 */
package zallalix.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Swing.*;

import dbmaker.sql.Server;

import zenvedex.JdmTape;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import testsupport.WorkDir;

/** The offline backups, run from the server manager while no server runs. */
@Timeout(120)
class OfflineBackupTest extends WizardSupport {
    /**
     * Work copy of dmconfig.ini; tests edit it before opening the wizard, and assertEndedClean
     * reads it back.
     */
    static final Path CONFIG = WorkDir.DIR.resolve("dmconfig.ini");
    /**
     * Default directory of an offline backup's history file, data/backup/offline.
     */
    static final String OFFDIR = DATA.resolve("backup").resolve("offline").toString();

    /** Logs in offline and goes past the backup-type page with that choice. */
    void choose(String radio) throws Exception {
        open();
        login("", true);
        // The type page must come right after an offline login; the shown messages are the failure
        // text so a refused login is visible.
        assertTrue(page() instanceof SelectOfflineBackupTypePanel, said.toString());
        click(radio);
        click("nextButton");
    }

    /** Puts dir into the backup directory field as a drop there does, with no key released. */
    void drop(String dir) throws Exception {
        Object p = page();
        // Unlike type, no key event follows; later checks that destinations start with dir show
        // the wizard still takes the field's text.
        edt(() -> find(get(p, "backupDestinationField"), JTextField.class).setText(dir));
    }

    /** The backup is over, the database is not left started (nor a later one stopped) and its server address is back. */
    void assertEndedClean() throws Exception {
        assertTrue(said.contains(RES.getString("Backup_Successfully_FullStop")), said.toString());
        assertFalse(Server.isRunning(DB));
        // A connection opened after the backup must not inherit a disconnect mode set for this
        // one.
        assertNull(System.getProperty("DM_DISCONNECT_MODE"), "a later connection's disconnect must not stop its database");
        String config = Files.readString(CONFIG);
        // The loopback address and port 23000 must be in dmconfig.ini again, so whatever the
        // backup changed there was put back.
        assertTrue(config.contains("127.0.0.1") && config.contains("23000"), config);
    }

    @Test
    void offlineBackupRefusedWhileServerRuns() throws Exception {
        // With the server up, an offline login is refused with a message and the wizard stays on
        // the login page.
        Server.start(DB);
        open();
        login("", true);
        assertTrue(said.contains(RES.getString("Can_Not_Do_Offline_Backup_While_Server_Is_On_FullStop")));
        assertTrue(page() instanceof LoginDatabasePanel);
    }

    @Test
    void offlineFullBackupCompressed() throws Exception {
        // Switches compression on; if the line were not found, replace would change nothing and
        // the later gz checks would fail.
        Files.writeString(CONFIG, Files.readString(CONFIG).replace("DB_BKZIP = 0", "DB_BKZIP = 1"));
        choose("fullBackupRadioButton");
        List<String[]> rows = rows();
        finish();
        assertEndedClean();
        assertCopied(rows, true);
        // The history file is written beside the backup; it must record each row's destination, in
        // table order.
        String his = OFFDIR + File.separator + "dmOffBK.his";
        assertEquals(column(rows, -1), history(his, true));
        // The first line of the list file must point at that history file.
        List<String> list = Files.readAllLines(DATA.resolve("backup/dmOffBK.lst"));
        assertEquals(his, new File(list.get(0)).getAbsolutePath());
        choose("fullBackupRadioButton");
        // A second backup to the same files, answered No at the replace question, must leave the
        // first backup intact.
        finishNo(rows, true);
        click("previousButton");
        click("isToTapeCheckBox");
        click("nextButton");
        // Turning tape on and back must keep the table's logical names in the same order.
        assertEquals(column(rows, 0), column(rows(), 0));
        click("previousButton");
        click("isToTapeCheckBox");
        click("nextButton");
        finish();
        assertEndedClean();
        // Backing up again to the same place must not add a second copy of the history path.
        assertEquals(List.of(his), Files.readAllLines(DATA.resolve("backup/dmOffBK.lst")));
        choose("fullBackupRadioButton");
        String dir = DATA.resolve("full").toString();
        drop(dir);
        finish();
        // Rows are read after Finish, so they show the destinations used for the dropped
        // directory.
        rows = rows();
        assertCopied(rows, true);
        assertTrue(rows.get(0)[2].startsWith(dir + File.separator), rows.get(0)[2]);
        assertEquals(column(rows, -1), history(dir + File.separator + "dmOffBK.his", true));
    }

    @Test
    void offlineFullBackupToTape() throws Exception {
        choose("isToTapeCheckBox");
        // Writing to this device fails, so Finish must report the error and keep the wizard open.
        type("backupDestinationField", "/dev/full");
        click("finishButton");
        assertTrue(said.contains("rc = 10005 Writing to tape /dev/full failed"), said.toString());
        assertTrue(dlg.isShowing());
        // A plain file in the work directory serves as the tape.
        String dev = WorkDir.DIR.resolve("tape0").toString();
        type("backupDestinationField", dev);
        List<String[]> rows = rows();
        finish();
        assertEndedClean();
        Vector tapeFiles = new JdmTape().listTapeFiles(dev);
        // Besides one entry per row, the tape holds two more, the last being the history file.
        assertEquals(rows.size() + 2, tapeFiles.size());
        assertCopied(fromTape(dev, rows), false);
        List<String> onTape = new ArrayList<String>();
        for (String[] r : rows)
            onTape.add(dev + ":" + r[0]);
        assertEquals("dmOffBK.his", ((String[]) tapeFiles.lastElement())[0]);
        assertEquals(onTape, history(OFFDIR + File.separator + "dmOffBK.his", true));
    }

    @Test
    void offlineDifferentialBackupWritesDeltasOfDataFiles() throws Exception {
        choose("fullBackupRadioButton");
        finish();
        // Appending to a data file after the full backup gives the differential a change to
        // record.
        Files.writeString(DATA.resolve("EXAMPLEDB.SDB"), "new rows\n", StandardOpenOption.APPEND);
        choose("differentialBackupRadioButton");
        String dir = DATA.resolve("diff").toString();
        drop(dir);
        finish();
        List<String[]> rows = rows();
        assertEndedClean();
        assertDifferential(rows);
        assertTrue(rows.get(0)[3].startsWith(dir + File.separator), rows.get(0)[3]);
        // The differential list of the history must hold the delta files, in table order.
        assertEquals(column(rows, 3), history(dir + File.separator + "dmOffBK.his", false));
    }
}

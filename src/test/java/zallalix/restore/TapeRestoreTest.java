/*
 * Checks the restore from tape. An online backup goes through the backup wizard to a file standing
 * as the tape device, an incremental backup follows, and the files are overwritten with "lost". A
 * wrong device must be reported, a running server must refuse, and after the stop the database
 * comes from tape while the journal is rolled forward to the incremental. A marker appended to
 * dmconfig.ini must survive the restore.
 */
package zallalix.restore;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Swing.said;

import dbmaker.sql.Server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import zallalix.taperestore.PanelTapeRestoreLocation;
import zallalix.taperestore.PanelTapeRestoreSummary;
import zallalix.taperestore.Wizard_taperestore;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import testsupport.WorkDir;

/** The restore from tape run from the server manager on an online backup to tape. */
@Timeout(120)
class TapeRestoreTest extends RestoreSupport {

    /**
     * Returns the last message; when Next does not reach the summary, the wizard stays on the
     * location page and is cancelled.
     */
    String restoreFromTape(String device) throws Exception {
        openRestore(RestoreOptionsDlg.TAPE_RESTORE, Wizard_taperestore.class);
        select("DatabaseNames_ComboBox", DB);
        type("TapeDevice_Field", device);
        click("nextButton");
        if (!(page() instanceof PanelTapeRestoreSummary)) {
            assertTrue(page() instanceof PanelTapeRestoreLocation);
            click("cancelButton");
            return said.get(said.size() - 1);
        }
        return finish("finishButton");
    }

    @Test
    void restoreFromTapeRollsOverTheIncrementalBackupsAfterIt() throws Exception {
        Server.start(DB);
        write("EXAMPLEDB.DB", "rows on tape");
        write("EXAMPLEDB1.JNL", "journal on tape");
        // The device is a plain file path under the working directory.
        String dev = WorkDir.DIR.resolve("tape0").toString();
        wizardBackup(false, dev);
        write("EXAMPLEDB1.JNL", "journal of the incremental backup");
        backupServer("2");
        write("EXAMPLEDB.DB", "lost");
        write("EXAMPLEDB1.JNL", "lost");

        String m = restoreFromTape(WorkDir.DIR.resolve("tape9").toString());
        // The error message must name the missing device.
        assertTrue(m.startsWith("E|") && m.contains("tape9"), m);
        assertRefusedWhileRunning(restoreFromTape(dev));
        Server.stop(DB);
        Path config = WorkDir.DIR.resolve("dmconfig.ini");
        Files.writeString(config, "; marker\n", StandardOpenOption.APPEND);

        assertRestored(restoreFromTape(dev), "EXAMPLEDB.DB", "rows on tape",
                "EXAMPLEDB1.JNL", "journal of the incremental backup");
        assertTrue(Files.readString(config).contains("; marker"));
    }
}

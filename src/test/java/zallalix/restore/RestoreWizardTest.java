package zallalix.restore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Swing.*;

import dbmaker.sql.Server;

import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import testsupport.WorkDir;

/** J10-J12, the restore wizard run from the server manager on backups of the example database. */
@Timeout(120)
class RestoreWizardTest extends RestoreSupport {
    static final DBAResourceBundle RES = new DBAResourceBundle("svrmgrproperties.svrmgr.ResWizard",
            LocaleManager.getLocale());

    /** Location page, backup list, incremental backups (all, or none), summary, Finish. */
    String restoreOnline(boolean incremental) throws Exception {
        toLocation();
        click("nextButton");
        assertTrue(page() instanceof PanelRestoreOnlineFullBackup, said.toString());
        click("nextButton");
        PanelRestoreIncJNL p = (PanelRestoreIncJNL) page();
        JTable t = get(p, "incBackupTable");
        assertEquals(1, edt(() -> t.getRowCount()));
        if (!incremental)
            edt(() -> {
                t.editCellAt(0, 0);
                ((AbstractButton) t.getEditorComponent()).doClick();
            });
        assertEquals(incremental, ((JCheckBox) get(p, "restoreCrashJNLCheckBox")).isSelected());
        click("nextButton");
        assertTrue(page() instanceof PanelRestoreOnlineSummary);
        return finish("finishButton");
    }

    @Test
    void onlineRestoreBeforeAndAfterAnIncrementalBackup() throws Exception {
        Server.start(DB);
        write("EXAMPLEDB.DB", "rows of the full backup");
        write("EXAMPLEDB1.JNL", "journal of the full backup");
        backupServer("1");
        Thread.sleep(1100);
        write("EXAMPLEDB1.JNL", "journal of the incremental backup");
        backupServer("2");
        write("EXAMPLEDB.DB", "lost");
        write("EXAMPLEDB1.JNL", "lost");

        String m = restoreOnline(true);
        assertTrue(m.contains("dmRestore.log"), m);
        assertRefusedWhileRunning(m);
        Server.stop(DB);

        assertRestored(restoreOnline(false), "EXAMPLEDB.DB", "rows of the full backup",
                "EXAMPLEDB1.JNL", "journal of the full backup");
        assertRestored(restoreOnline(true), "EXAMPLEDB1.JNL", "journal of the incremental backup");
    }

    @Test
    void locationPageKeepsAMissingWronglyNamedOrBrokenHistory() throws Exception {
        Server.start(DB);
        backupServer("1");
        Server.stop(DB);
        toLocation();
        PanelRestoreInitLocation p = (PanelRestoreInitLocation) page();
        assertEquals(HIS, WorkDir.DIR.resolve(p.getHistoryFilePath()).toString());
        type("HistoryFile_Field", WorkDir.DIR.resolve("none/dmBackup.his").toString());
        click("nextButton");
        assertSame(p, page());
        assertTrue(said.get(0).startsWith("E|") && said.get(0).endsWith(RES.getString("file_not_exist_fullstop") + "|"), said.toString());
        type("HistoryFile_Field", WorkDir.DIR.resolve("dmconfig.ini").toString());
        assertFalse(((AbstractButton) get(p, "nextButton")).isEnabled());
        assertFalse(((AbstractButton) get(p, "lastButton")).isEnabled());
        Files.delete(DATA.resolve("backup/EXAMPLEDB.DB"));
        type("HistoryFile_Field", HIS);
        click("nextButton");
        assertSame(p, page());
        assertEquals("E|" + RES.getString("backup_sequence_is_incomplete_excalmatorymark") + "|", said.get(1));
        click("cancelButton");
    }

    @Test
    void quickRestoreByLast() throws Exception {
        Server.start(DB);
        write("EXAMPLEDB.DB", "rows of the full backup");
        backupServer("1");
        Server.stop(DB);
        Files.delete(DATA.resolve("EXAMPLEDB.DB"));
        Path config = WorkDir.DIR.resolve("dmconfig.ini");
        Files.writeString(config, Files.readString(config).replace("DB_BKZIP = 0", "DB_BKZIP = 1"));
        toLocation();
        click("lastButton");
        assertTrue(page() instanceof PanelRestoreOnlineSummary);
        assertRestored(finish("finishButton"), "EXAMPLEDB.DB", "rows of the full backup");
        assertTrue(Files.readString(config).contains("DB_BKZIP = 0"));
    }

    @Test
    void offlineRestoreFromHistoryAndFromList() throws Exception {
        Server.start(DB);
        write("EXAMPLEDB.SDB", "system data of the backup");
        Server.stop(DB);
        wizardBackup(true, null);
        for (String his : new String[] {"backup/offline/dmOffBK.his", "backup/dmOffBK.lst"}) {
            write("EXAMPLEDB.SDB", "lost");
            toLocation();
            type("HistoryFile_Field", DATA.resolve(his).toString());
            click("nextButton");
            assertTrue(page() instanceof PanelRestoreOfflineFullBackup, said.toString());
            click("nextButton");
            assertTrue(page() instanceof PanelRestoreOfflineSummary);
            assertRestored(finish("finishButton"), "EXAMPLEDB.SDB", "system data of the backup");
        }
    }
}

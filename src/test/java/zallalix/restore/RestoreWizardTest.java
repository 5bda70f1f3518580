/*
 * Drives the restore wizard end to end on the example database. Each test writes marker text into
 * the data files, makes backups through the backup server or the backup wizard, overwrites the
 * files with "lost", then walks the wizard pages and checks the last message and the file
 * contents. restoreOnline and restoreOffline share the opening pages through toLocation and
 * reselect. A restore tried while the server runs must be refused and must leave the database file
 * alone. Messages pile up in said, which openRestore clears, so indexes into said count from the
 * start of the current wizard run.
 */
package zallalix.restore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Swing.*;

import ElreMex.SmFrame;

import dbmaker.sql.Server;

import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import testsupport.WorkDir;

/** The restore wizard run from the server manager on backups of the example database. */
@Timeout(120)
class RestoreWizardTest extends RestoreSupport {
    /**
     * Loaded in the current locale so that the expected error texts match the ones the wizard
     * shows.
     */
    static final DBAResourceBundle RES = new DBAResourceBundle("svrmgrproperties.svrmgr.ResWizard",
            LocaleManager.getLocale());

    /** Location page, backup list, incremental backups (all, or none), summary, Finish. */
    String restoreOnline(boolean incremental) throws Exception {
        toLocation();
        click("nextButton");
        // said goes into the failure text because a wizard that stays on the location page reports
        // why in a message box.
        assertTrue(page() instanceof PanelRestoreOnlineFullBackup, said.toString());
        // Row 0 is the only full backup made by the test that calls this.
        reselect(0);
        click("nextButton");
        PanelRestoreIncJNL p = (PanelRestoreIncJNL) page();
        JTable t = get(p, "incBackupTable");
        // The single row is the incremental backup made by backupServer("2").
        assertEquals(1, edt(() -> t.getRowCount()));
        // Clearing the row's check box goes through the cell editor of column 0, as a click would.
        if (!incremental)
            edt(() -> {
                t.editCellAt(0, 0);
                ((AbstractButton) t.getEditorComponent()).doClick();
            });
        // The crash journal check box is expected to follow the incremental choice: on with the
        // incremental kept, off once it is cleared.
        assertEquals(incremental, ((JCheckBox) get(p, "restoreCrashJNLCheckBox")).isSelected());
        click("nextButton");
        assertTrue(page() instanceof PanelRestoreOnlineSummary);
        return finish("finishButton");
    }

    /** A ctrl-click on the selected backup clears the selection, which turns Next off; then row is chosen. */
    void reselect(int row) throws Exception {
        JList l = get(page(), "backupHistoryList");
        edt(() -> l.clearSelection());
        // With no backup chosen, the wizard must not let the user go on.
        assertFalse(((AbstractButton) get(page(), "nextButton")).isEnabled());
        edt(() -> l.setSelectedIndex(row));
    }

    @Test
    void onlineRestoreBeforeAndAfterAnIncrementalBackup() throws Exception {
        // The server is left running so that the first restore meets a live database.
        Server.start(DB);
        write("EXAMPLEDB.DB", "rows of the full backup");
        write("EXAMPLEDB1.JNL", "journal of the full backup");
        backupServer("1");
        // The history times shown in the list have one-second resolution, so the pause keeps the
        // two backups at distinct times.
        Thread.sleep(1100);
        write("EXAMPLEDB1.JNL", "journal of the incremental backup");
        backupServer("2");
        // "lost" marks files the restore has not touched; assertRefusedWhileRunning relies on it.
        write("EXAMPLEDB.DB", "lost");
        write("EXAMPLEDB1.JNL", "lost");

        // Still running: the wizard reports the refusal and names its log file.
        String m = restoreOnline(true);
        assertTrue(m.contains("dmRestore.log"), m);
        assertRefusedWhileRunning(m);
        Server.stop(DB);

        // Without the incremental both files get their full-backup text; the second run then rolls
        // the journal forward to the incremental text.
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
        // The page shows the history path relative to the working directory, so it is resolved
        // before the compare.
        assertEquals(HIS, WorkDir.DIR.resolve(p.getHistoryFilePath()).toString());
        type("HistoryFile_Field", WorkDir.DIR.resolve("none/dmBackup.his").toString());
        click("nextButton");
        assertSame(p, page());
        // The message has an empty detail part, hence the trailing "|".
        assertTrue(said.get(0).startsWith("E|") && said.get(0).endsWith(RES.getString("file_not_exist_fullstop") + "|"), said.toString());
        // A file not named like a history turns both Next and Last off without any message.
        type("HistoryFile_Field", WorkDir.DIR.resolve("dmconfig.ini").toString());
        assertFalse(((AbstractButton) get(p, "nextButton")).isEnabled());
        assertFalse(((AbstractButton) get(p, "lastButton")).isEnabled());
        // Removing one backed-up file leaves the history pointing at a missing piece, which the
        // page must catch as an incomplete sequence.
        Files.delete(DATA.resolve("backup/EXAMPLEDB.DB"));
        type("HistoryFile_Field", HIS);
        click("nextButton");
        assertSame(p, page());
        assertEquals("E|" + RES.getString("backup_sequence_is_incomplete_excalmatorymark") + "|", said.get(1));
        click("cancelButton");
    }

    @Test
    void locationPageListsTheDatabasesOfTheFramesConfigFile() throws Exception {
        Path other = Files.createDirectory(WorkDir.DIR.resolve("other")).resolve("dmconfig.ini");
        // The copy names the section OTHERDB, so the list can only contain it if it is read from
        // this file.
        Files.writeString(other, Files.readString(WorkDir.DIR.resolve("dmconfig.ini")).replace("[EXAMPLEDB]", "[OTHERDB]"));
        String old = SmFrame.frame.configfilename;
        // SmFrame.frame is shared by every test, so the finally block puts the old config file
        // name back.
        SmFrame.frame.configfilename = other.toString();
        try {
            openRestore(RestoreOptionsDlg.NORMAL_RESTORE, RestoreDlg.class);
            click("nextButton");
            JComboBox c = get(page(), "DatabaseNames_ComboBox");
            // Two items, with OTHERDB second.
            assertEquals(2, c.getItemCount());
            assertEquals("OTHERDB", c.getItemAt(1));
            click("cancelButton");
        } finally {
            SmFrame.frame.configfilename = old;
        }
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
        // A directory with the log's name makes the log unwritable, so Finish fails.
        Path log = Files.createDirectory(DATA.resolve("backup/dmRestore.log"));
        toLocation();
        // Last skips the backup and incremental pages and goes straight to the summary.
        click("lastButton");
        String m = finish("finishButton");
        assertTrue(m.startsWith("E|") && m.contains("cannot write the log"), m);
        Files.delete(log);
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
        // The history holds the backup twice; the list names first an older history beside it.
        Path his1 = DATA.resolve("backup/offline/dmOffBK.his");
        List<String> rows = Files.readAllLines(his1);
        // Every line but the first is appended, so the same backup appears twice in the history.
        Files.write(his1, rows.subList(1, rows.size()), StandardOpenOption.APPEND);
        Path his0 = his1.resolveSibling("olddmOffBK.his");
        // Each year that follows a tab becomes 1999, which dates the copied history's backups
        // earlier.
        Files.write(his0, rows.stream().map(l -> l.replaceAll("\t\\d{4}/", "\t1999/")).collect(Collectors.toList()));
        Path lst = DATA.resolve("backup/dmOffBK.lst");
        // The older history goes in as the first line of the list file.
        Files.writeString(lst, his0 + "\n" + Files.readString(lst));
        Path log = Files.createDirectory(DATA.resolve("backup/offline/dmRestore.log"));
        String m = restoreOffline("backup/offline/dmOffBK.his");
        assertTrue(m.startsWith("E|") && m.contains("cannot write the log"), m);
        Files.delete(log);
        // The same backup is restored once through the history file and once through the list
        // file.
        for (String his : new String[] {"backup/offline/dmOffBK.his", "backup/dmOffBK.lst"}) {
            write("EXAMPLEDB.SDB", "lost");
            assertRestored(restoreOffline(his), "EXAMPLEDB.SDB", "system data of the backup");
        }
    }

    /** Location page with that history or list file, its first backup, summary, Finish. */
    String restoreOffline(String his) throws Exception {
        toLocation();
        type("HistoryFile_Field", DATA.resolve(his).toString());
        click("nextButton");
        assertTrue(page() instanceof PanelRestoreOfflineFullBackup, said.toString());
        reselect(0);
        click("nextButton");
        assertTrue(page() instanceof PanelRestoreOfflineSummary);
        return finish("finishButton");
    }
}

/*
 * Writes backups into a history file through setBackupData, then reopens it read-only and reads
 * them back. The rows written with (0, 3) come back as one full backup of three files, those with
 * (0, 4) as one differential of two, and the rows (7, 8) and (8, 8) as incrementals. Full-list
 * entries give "Full: " and a time, and that time selects the incrementals. A second history for
 * the offline path shows its entries marked "off" and no differentials.
 */
package zenvedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import testsupport.WorkDir;

/** The backup history: what setBackupData writes comes back through the list and data calls. */
class JBackupHistoryTest {

    static final String DB = "EXAMPLEDB";

    @Test
    void writtenBackupsComeBackAsListsFilesAndIncrementals() throws Exception {
        WorkDir.reset();
        JBackupHistory h = new JBackupHistory();
        // Third argument "0" gives the online history under data/backup; "1" gives the offline
        // one.
        String his = h.FilePath(DB, "", "0");
        assertEquals(new File("data/backup/dmBackup.his").getAbsolutePath(), his);
        assertEquals(0, h.FileOpen(DB, his, JBackupHistory.WRITABLE));
        h.setBackupData(0, 3, "dmconfig.ini", "CONFIG", "bk/dmconfig.ini", 1);
        h.setBackupData(0, 3, "data/EXAMPLEDB.SDB", "SYSDB", "bk/EXAMPLEDB.SDB.gz", 0);
        h.setBackupData(0, 3, "data/EXAMPLEDB.JNL", "SYSJNL", "bk/EXAMPLEDB.JNL", 2);
        h.setBackupData(7, 8, "data/EXAMPLEDB.JNL", "", "bk/I1.jnl", 0);
        h.setBackupData(0, 4, "data/EXAMPLEDB.SDB", "SYSDB", "bk/D1_EXAMPLEDB.SDB.dif", 1);
        h.setBackupData(0, 4, "data/EXAMPLEDB.JNL", "SYSJNL", "bk/D1_EXAMPLEDB.JNL", 2);
        h.setBackupData(8, 8, "data/EXAMPLEDB1.JNL", "", "bk/I2.jnl", 0);
        assertEquals(0, h.FileClose());

        assertEquals(0, h.FileOpen(DB, his, JBackupHistory.READ_ONLY));
        // Writing to a history opened read-only must fail with a non-zero code.
        assertTrue(h.setBackupData(9, 8, "x", "", "y", 0) != 0);
        Vector full = h.getFullBackupList();
        assertEquals(1, full.size());
        String entry = (String) full.get(0);
        // Format: "Full: ", a yyyy/MM/dd HH:mm:ss time, three spaces, then text.
        assertTrue(entry.matches("Full: \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d   \\S.*"), entry);
        assertFalse(entry.contains("off"));
        assertEquals(entry.trim(), entry, "no trailing zero characters");
        // "Full: " is 6 characters and the time 19, so the time runs from 6 to 25.
        String time = entry.substring(6, 25);
        Vector diff = h.getDiffBackupList();
        assertEquals(1, diff.size());
        assertTrue(((String) diff.get(0)).startsWith("Diff: "));

        // Two passes show a second call returns the same files as the first.
        for (int pass = 0; pass < 2; pass++) {
            Vector files = h.getFullBackupInfo(1);
            assertEquals(3, files.size());
            FullBackupFile f = (FullBackupFile) files.get(1);
            assertEquals("SYSDB", f.getLogicalFile());
            assertEquals("bk/EXAMPLEDB.SDB.gz", f.getBackupFile());
            assertEquals("data/EXAMPLEDB.SDB", f.getPhysicalFile());
        }
        assertEquals(2, h.getDiffBackupInfo(1).size());
        // Only one full backup exists, so index 2 gives an empty list.
        assertEquals(0, h.getFullBackupInfo(2).size());

        Vector inc = h.getIncBackupInfo(1, time);
        assertEquals(2, inc.size());
        IncBackupFile i2 = (IncBackupFile) inc.get(1);
        // The second incremental comes back with bkid 3.
        assertEquals(3, i2.bkid);
        assertEquals("bk/I2.jnl", i2.filename);
        assertEquals(1, h.getIncBackupInfo(2, time).size());
        h.FileClose();

        JBackupHistory off = new JBackupHistory();
        String offHis = off.FilePath(DB, "", "1");
        assertTrue(offHis.endsWith("offline" + File.separator + "dmOffBK.his"));
        off.FileOpen(DB, offHis, JBackupHistory.WRITABLE);
        off.setBackupData(0, 1, "data/EXAMPLEDB.SDB", "SYSDB", "bk/EXAMPLEDB.SDB", 1);
        off.FileClose();
        off.FileOpen(DB, offHis, JBackupHistory.READ_ONLY);
        assertTrue(((String) off.getFullBackupList().get(0)).contains("off"));
        assertEquals(0, off.getDiffBackupList().size());
        off.FileClose();
    }
}

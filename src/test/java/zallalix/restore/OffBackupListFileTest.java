/*
 * Tests that the offline backup list file keeps only history file paths and that appending and
 * removing through one object update the file on disk.
 */
package zallalix.restore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import testsupport.WorkDir;

/** dmOffBK.lst: only history paths are kept; one is appended, then another removed on the same object and the file rewritten. */
class OffBackupListFileTest {

    @Test
    void keepsHistoryPathsAppendsAndRemoves() throws Exception {
        Path lst = WorkDir.reset().resolve("dmOffBK.lst");
        // The middle line is not a history path, so it must be left out of the list.
        Files.write(lst, Arrays.asList("/bk/a/dmOffBK.his", "notes.txt", "/bk/b/dmOffBK.his"));

        OffBackupListFile list = new OffBackupListFile(lst.toString());
        assertTrue(list.isExist());
        assertEquals(Arrays.asList("/bk/a/dmOffBK.his", "/bk/b/dmOffBK.his"), list.getAllHisPath());
        assertEquals("/bk/b/dmOffBK.his", list.getLastHisPath());

        list.appendHisPath("/bk/c/dmOffBK.his");
        // A new object reads the file again, so this proves the append was written, not just kept
        // in memory.
        assertTrue(new OffBackupListFile(lst.toString()).isHisPathExist("/bk/c/dmOffBK.his"));
        assertEquals(3, list.getHisCount());

        list.removeExistHisPath("/bk/a/dmOffBK.his");
        assertFalse(list.isHisPathExist("/bk/a/dmOffBK.his"));
        // Removal rewrites the file, dropping the unrelated line too.
        assertEquals(Arrays.asList("/bk/b/dmOffBK.his", "/bk/c/dmOffBK.his"), Files.readAllLines(lst));
    }
}

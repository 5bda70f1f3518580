/*
 * Exercises the dmconfig.ini API on a fresh copy per test. Writes go through fileOpen with "r+",
 * insertPara or procDelete, then fileClose; reads reopen with "r" and call getPara with the same
 * type code the value was written with. Further tests cover database listing, backup directories
 * resolved against DB_DBDIR, the terminal-server switch and the single-writer lock, and copying a
 * section out and back.
 */
package zenvedex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.WorkDir;

/** The config-file API over dmconfig.ini. */
class JdmConfigTest {

    static final String DB = "EXAMPLEDB";
    static final String SEP = File.separator;
    Path dir;

    @BeforeEach
    void reset() throws Exception {
        // reset gives back the working directory holding a fresh dmconfig.ini.
        dir = WorkDir.reset();
    }

    void append(String text) throws Exception {
        Files.write(dir.resolve("dmconfig.ini"), text.getBytes(), StandardOpenOption.APPEND);
    }

    @Test
    void databaseNamesAreFilteredDeduplicatedAndSorted() throws Exception {
        append("[DM_COMMON_OPTION]\nDM_X = 1\n[beta]\nDB_DBDIR = b\n[REMOTE]\nDB_SVADR = remote.invalid\n[beta]\n");
        // Sorting ignores case: beta, EXAMPLEDB, REMOTE. The option section is dropped and the
        // second [beta] is listed once.
        assertEquals(Arrays.asList("beta", DB, "REMOTE"), JdmConfig.getDatabaseNames("dmconfig.ini", false));
        // true drops REMOTE, the section with DB_SVADR.
        assertEquals(Arrays.asList("beta", DB), JdmConfig.getDatabaseNames("dmconfig.ini", true));
        assertEquals(Arrays.asList(DB, "REMOTE"), JdmConfig.getDatabaseNames("dmconfig.ini", false, true));
        // A missing file yields an empty list, not an error.
        assertTrue(JdmConfig.getDatabaseNames("missing.ini", false).isEmpty());
    }

    @Test
    void parametersOfEachTypeAreWrittenAndReadBack() throws Exception {
        append("DB_FBKTL = 1234567890123\nDD_SLAVE = hostA:2300 10.0.0.2:2301\n");
        JdmConfig c = new JdmConfig();
        assertEquals(0, c.fileOpen("dmconfig.ini", DB, "r+"));
        c.insertPara("DB_FODIR", "fo dir", 4096);
        c.insertPara("DB_BKODR", new String_array(new String[] {"old one", "5", ""}), 53504);
        c.insertPara("DB_USRFO", Boolean.TRUE, 40960);
        c.insertPara("DB_BMODE", new Integer(2), 8192);
        c.insertPara("USERDATA", new Logical_file("USERDATA", "USER DATA.DB", "300", 0), 53760);
        assertEquals(0, c.procDelete("DB_USRID", 0));
        c.fileClose();

        assertEquals(0, c.fileOpen("dmconfig.ini", DB, "r"));
        assertEquals("data", c.getPara("DB_DBDIR", 4096));
        assertEquals("fo dir", c.getPara("DB_FODIR", 4096));
        // DB_PTNUM was never inserted; it comes from the file as shipped.
        assertEquals(23000, c.getPara("DB_PTNUM", 8192));
        assertEquals(2, c.getPara("DB_BMODE", 50176));
        assertEquals(Boolean.TRUE, c.getPara("DB_USRFO", 40960));
        assertEquals(Boolean.FALSE, c.getPara("DB_BKZIP", 40960));
        assertEquals(1234567890123L, c.getPara("DB_FBKTL", 45056));
        assertEquals("EXAMPLEDB.SDB", c.getPara("DB_DBFIL", 49152));
        String_array jn = (String_array) c.getPara("DB_JNFIL", 53504);
        assertEquals(8, jn.size());
        assertEquals(Arrays.asList("EXAMPLEDB.JNL", "EXAMPLEDB1.JNL", ""), Arrays.asList(jn.content).subList(0, 3));
        String_array odr = (String_array) c.getPara("DB_BKODR", 53504);
        assertEquals(64, odr.size());
        assertEquals(Arrays.asList("old one", "5", ""), Arrays.asList(odr.content).subList(0, 3));
        Address_array adr = (Address_array) c.getPara("DD_SLAVE", 37120);
        assertEquals("10.0.0.2", adr.address[1]);
        assertEquals(2301, adr.port[1]);
        Logical_file f = (Logical_file) c.getPara("USERDATA", 53760);
        assertEquals("USER DATA.DB", f.getFilename());
        assertEquals("300", f.getPagenum());
        assertNull(c.getPara("DB_USRID", 4096));
        // The same key asked for with another type code yields null.
        assertNull(c.getPara("DB_DBDIR", 8192));
        c.fileClose();
        assertEquals("SYSADM", JdmConfig.getDefaultUser(DB));
        // The expected name is 3 as "03", the first four letters of the database, 5 as "0005", and
        // "jnl".
        assertEquals("03EXAM0005.jnl", c.getFormatBackupName(DB, 5, "data/EXAMPLEDB.JNL", 3));
    }

    /**
     * With no values DB_BKDIR is deleted; otherwise the values are written as the array.
     */
    void setBkdir(String... value) {
        JdmConfig c = new JdmConfig();
        c.fileOpen("dmconfig.ini", DB, "r+");
        if (value.length == 0)
            c.procDelete("DB_BKDIR", 0);
        else
            c.insertPara("DB_BKDIR", new String_array(value), 53504);
        c.fileClose();
    }

    @Test
    void backupDirectoriesAreAbsoluteRelativeToDbdirOrDefault() throws Exception {
        assertEquals("data" + SEP + "backup", JdmConfig.getOnlineBackupDir(DB));
        assertEquals("data" + SEP + "backup" + SEP + "offline", JdmConfig.getOfflineBackupDir(DB));
        setBkdir("bk2", "100");
        // A relative entry is joined to DB_DBDIR, which is "data".
        assertEquals("data" + SEP + "bk2", JdmConfig.getOnlineBackupDir("dmconfig.ini", DB));
        String abs = dir.resolve("abs bk").toString();
        setBkdir(abs, "100");
        assertEquals(abs, JdmConfig.getOnlineBackupDir(DB));
        assertEquals(abs + SEP + "offline", JdmConfig.getOfflineBackupDir(DB));
        // With DB_BKDIR gone the default under the data directory comes back.
        setBkdir();
        assertEquals("data" + SEP + "backup", JdmConfig.getOnlineBackupDir(DB));
        // An unknown database gives null.
        assertNull(JdmConfig.getOnlineBackupDir("NODB"));
    }

    @Test
    void terminalServerSwitchAndWriterLock() {
        JdmConfig c = new JdmConfig();
        assertFalse(c.isTerminalServer(DB));
        JdmConfig.setTerminalServer(true, DB, null, null);
        assertTrue(c.isTerminalServer(DB));
        JdmConfig.setTerminalServer(false, DB, "127.0.0.1", new Integer(23001));
        assertFalse(c.isTerminalServer(DB));
        assertTrue(c.isLocalHost(DB));

        assertEquals(0, c.fileOpen("dmconfig.ini", DB, "r+"));
        JdmConfig other = new JdmConfig();
        // While c holds the file for writing, another writer gets -1 but a reader still gets in.
        assertEquals(-1, other.fileOpen("dmconfig.ini", DB, "r+"));
        assertEquals(0, other.fileOpen("dmconfig.ini", DB, "r"));
        assertEquals(23001, other.getPara("DB_PTNUM", 8192));
        c.fileClose();
        // Once c closes, the writer lock is free again.
        assertEquals(0, other.fileOpen("dmconfig.ini", DB, "r+"));
        other.fileClose();
    }

    @Test
    void sectionCopyAndRestore() throws Exception {
        assertEquals(0, JdmConfig.copyDBSection("dmconfig.ini", "copy.ini", DB));
        assertEquals(Arrays.asList(DB), JdmConfig.getDatabaseNames("copy.ini", false));
        // Copying a section that does not exist fails with a non-zero code.
        assertTrue(JdmConfig.copyDBSection("dmconfig.ini", "copy.ini", "NODB") != 0);
        setBkdir("changed", "1");
        JdmConfig c = new JdmConfig();
        // Putting back the saved section undoes the bkdir change and does not add a second copy of
        // the section.
        assertEquals(0, c.restoreSection("copy.ini", "dmconfig.ini", DB, false));
        assertEquals("data" + SEP + "backup", JdmConfig.getOnlineBackupDir(DB));
        assertEquals(1, JdmConfig.getDatabaseNames("dmconfig.ini", false).size());
        assertEquals(-1, c.restoreSection("copy.ini", "dmconfig.ini", "NODB", false));
    }

    @Test
    void bkdirParsingAndChecking() throws Exception {
        // Splits on spaces; quotes keep "a b" as one entry; a blank string gives null.
        assertArrayEquals(new String[] {"a b", "100", "c", "-1"}, JdmConfig.getBkdirStringArray("\"a b\" 100 c -1"));
        assertNull(JdmConfig.getBkdirStringArray(" "));
        // Directory and size come in pairs; a size of -1 is accepted and a quoted path may hold
        // spaces.
        assertTrue(JdmConfig.isLegalBkdir("new/dir 100 \"" + dir.resolve("x y") + "\" -1"));
        // Checking does not create a directory that does not exist.
        assertFalse(new File("new/dir").exists());
        // Refused: a size that is not a number, an existing file as directory, and an unclosed
        // quote.
        assertFalse(JdmConfig.isLegalBkdir("data size"));
        assertFalse(JdmConfig.isLegalBkdir("dmconfig.ini 100"));
        assertFalse(JdmConfig.isLegalBkdir("\"open 100"));
    }
}

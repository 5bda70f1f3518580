package zenvedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

import dbmaker.sql.Server;
import testsupport.WorkDir;
import zallalix.restore.CreateHistoryFailedException;

/** J10/J11 restore calls: files recorded in a history come back, and the message names the log. */
class JRestoreTest {

    static final String DB = "EXAMPLEDB";
    static final String NOW = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 2000));

    static void write(Path p, String s) throws Exception {
        Files.write(p, s.getBytes());
    }

    static String read(String p) throws Exception {
        return new String(Files.readAllBytes(new File(p).toPath()));
    }

    /** The restore's message; its log is the last double-quoted text. */
    static String log(byte[] msg) throws Exception {
        String m = new String(msg).trim();
        String path = m.substring(m.lastIndexOf('"', m.length() - 2) + 1, m.length() - 1);
        return read(path);
    }

    @Test
    void restoreOfAHistoryPutsItsFilesBack() throws Exception {
        Path dir = WorkDir.reset();
        Path data = Files.createDirectories(dir.resolve("data"));
        Files.createDirectories(dir.resolve("bk"));
        String sdb = "data/EXAMPLEDB.SDB", jnl = "data/EXAMPLEDB.JNL";
        write(data.resolve("EXAMPLEDB.SDB"), "data version 1");
        write(data.resolve("EXAMPLEDB.JNL"), "journal 1");
        JBackupHistory h = new JBackupHistory();
        String his = dir.resolve("bk/dmBackup.his").toString();
        h.FileOpen(DB, his, JBackupHistory.WRITABLE);
        // full backup: the section, the data file packed, the journal
        JdmConfig.copyDBSection("dmconfig.ini", "bk/dmconfig.ini", DB);
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(dir.resolve("bk/F.SDB.gz")))) {
            out.write(Files.readAllBytes(data.resolve("EXAMPLEDB.SDB")));
        }
        Files.copy(data.resolve("EXAMPLEDB.JNL"), dir.resolve("bk/F.JNL"));
        h.setBackupData(0, 3, "dmconfig.ini", "CONFIG", "bk/dmconfig.ini", 1);
        h.setBackupData(0, 3, sdb, "SYSDB", "bk/F.SDB.gz", 0);
        h.setBackupData(0, 3, jnl, "SYSJNL", "bk/F.JNL", 2);
        // differential backup: the data file as a delta against the full backup's file
        write(data.resolve("EXAMPLEDB.SDB"), "data version 2, longer than the first");
        assertEquals(0, new svrmgrlib().utXdeltaEncode("bk/F.SDB.gz", sdb, "bk/D.SDB.dif", new byte[1024]));
        Files.copy(dir.resolve("dmconfig.ini"), dir.resolve("bk/D_dmconfig.ini"));
        h.setBackupData(0, 4, "dmconfig.ini", "CONFIG", "bk/D_dmconfig.ini", 1);
        h.setBackupData(0, 4, sdb, "SYSDB", "bk/D.SDB.dif", 2);
        // incremental backup of the journal
        write(dir.resolve("bk/I.jnl"), "journal 3");
        h.setBackupData(2, 8, jnl, "", "bk/I.jnl", 0);
        h.FileClose();

        write(data.resolve("EXAMPLEDB.SDB"), "lost");
        write(data.resolve("EXAMPLEDB.JNL"), "lost");
        JdmConfig c = new JdmConfig();
        c.fileOpen("dmconfig.ini", DB, "r+");
        c.insertPara("DB_BKZIP", new Integer(1), 8192);
        c.fileClose();
        JRestore r = new JRestore();
        String real = r.getHistoryFilePath(his) + "dmBackup.his.real";
        r.createRealHistoryFile("dmconfig.ini", DB, his, real);

        // a running server refuses the restore
        byte[] msg = new byte[1024];
        Server.start(DB);
        assertTrue(r.onlineutrolsvr(0, NOW, DB, "dmconfig.ini", real, "", msg) != 0);
        Server.stop(DB);
        assertTrue(log(msg).contains("running"));
        assertEquals("lost", read(sdb));

        msg = new byte[1024];
        assertEquals(0, r.onlineutrolsvr(0, NOW, DB, "dmconfig.ini", real, "", msg));
        assertEquals("data version 2, longer than the first", read(sdb));
        assertEquals("journal 3", read(jnl));
        assertTrue(log(msg).contains("bk/I.jnl"));
        c.fileOpen("dmconfig.ini", DB, "r");
        assertEquals(0, c.getPara("DB_BKZIP", 8192));
        c.fileClose();

        // nothing was backed up by then; a missing backup file breaks the history
        msg = new byte[1024];
        assertTrue(r.offlineutrolsvr("2000/01/01 00:00:00", DB, "dmconfig.ini", real, msg) != 0);
        assertTrue(log(msg).contains("No backup"));

        Files.delete(dir.resolve("bk/F.SDB.gz"));
        assertThrows(CreateHistoryFailedException.class, () -> r.createRealHistoryFile("dmconfig.ini", DB, his, real));
    }
}

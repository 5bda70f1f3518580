/*
 * With a live connection, getOnlineBackupDir reads the server's bkdir option instead of the file.
 * It takes the first entry only, joins a relative entry to the data directory, drops a trailing
 * slash, keeps quoted spaces, and gives null for an empty value. The handles map of dbalib is read
 * by reflection so its size before and after shows that no config file stays open.
 */
package zenvedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ElreMex.DatabaseConnection;
import dbmaker.sql.Server;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.Statement;
import java.util.Map;
import org.junit.jupiter.api.Test;
import testsupport.WorkDir;

/** JdmConfig.getOnlineBackupDir(db, connection) takes the first entry of the server's bkdir. */
class JdmConfigServerBkdirTest {

    @Test
    void firstEntryOfTheServersBkdir() throws Exception {
        WorkDir.reset();
        Server.start("EXAMPLEDB");
        DatabaseConnection conn = new DatabaseConnection("EXAMPLEDB", "SYSADM", "", null);
        // Private static map; its size is the count of open handles.
        Field f = dbalib.class.getDeclaredField("handles");
        f.setAccessible(true);
        Map handles = (Map) f.get(null);
        int open = handles.size();
        try {
            String data = "data" + File.separator;
            // not set at run time: the section's DB_BKDIR, relative to DB_DBDIR
            assertEquals(data + "backup", JdmConfig.getOnlineBackupDir("EXAMPLEDB", conn));
            assertEquals(data + "bk1", bkdir(conn, "bk1 100 /other 50"));
            // An absolute entry is kept as is, minus its trailing slash.
            assertEquals("/abs/dir", bkdir(conn, "/abs/dir/ 5"));
            assertEquals(data + "my bk", bkdir(conn, "\"my bk/\" 10 other 5"));
            assertNull(bkdir(conn, ""));
            assertEquals(open, handles.size(), "dmconfig.ini is closed after each relative entry");
        } finally {
            conn.disconnect();
            Server.stop("EXAMPLEDB");
        }
    }

    private static String bkdir(DatabaseConnection conn, String value) throws Exception {
        Statement stmt = conn.dbconn.createStatement();
        // The value goes into a quoted SQL literal, so it must not contain a single quote.
        stmt.execute("call SetSystemOption('bkdir', '" + value + "')");
        stmt.close();
        return JdmConfig.getOnlineBackupDir("EXAMPLEDB", conn);
    }
}

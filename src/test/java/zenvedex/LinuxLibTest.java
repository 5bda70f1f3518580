/*
 * Runs LinuxLib.main against an .odbc.ini holding two data sources, GHOST on a missing database
 * and EXAMPLE on the running one, with output captured. Each source's URL must print in file
 * order, EXAMPLE's database name must follow, and GHOST's failure must go to standard error
 * without stopping the run.
 */
package zenvedex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dbmaker.sql.Server;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import testsupport.WorkDir;

/** LinuxLib.main tries every data source of ~/.odbc.ini through the JDBC-ODBC bridge. */
class LinuxLibTest {

    @Test
    void triesEachDataSourceAndGoesOnAfterAFailure() throws Exception {
        Path home = Files.createDirectories(WorkDir.reset().resolve("home"));
        Files.write(home.resolve(".odbc.ini"), ("[GHOST]\nDriver = engine\nDatabase = NODB\n\n"
                + "[EXAMPLE]\nDriver = engine\nDatabase = EXAMPLEDB\n").getBytes());
        // main finds .odbc.ini through user.home, so that property is set first.
        System.setProperty("user.home", home.toString());
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        Server.start("EXAMPLEDB");
        try {
            // Output is swapped for buffers and put back in finally, even when main throws.
            System.setOut(new PrintStream(o, true));
            System.setErr(new PrintStream(e, true));
            LinuxLib.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setErr(err);
            Server.stop("EXAMPLEDB");
        }
        String nl = System.lineSeparator();
        // Exact output: only the working source adds its database name after its URL.
        assertTrue(o.toString().equals("jdbc:odbc:GHOST" + nl + "jdbc:odbc:EXAMPLE" + nl + "EXAMPLEDB" + nl), o.toString());
        assertTrue(e.toString().contains("NODB"), e.toString());
    }
}

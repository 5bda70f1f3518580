/*
 * Starts the monitor as the command line does, logs in through its login dialog and checks
 * connection state, the labels filled in on connect, and disconnect. The tests run in a fixed
 * order: the first starts and stops the server itself, the second removes the server address and
 * port from dmconfig.ini so the connection starts the database and its disconnect stops it. Error
 * boxes are answered by the Swing timer, and login returns the first one's message.
 */
package monitor;

import static org.junit.jupiter.api.Assertions.*;
import static testsupport.Swing.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dbmaker.sql.Server;
import testsupport.Swing;
import testsupport.WorkDir;

/** The monitor through MonitorFrame.main: log in, version and directory shown, failed logins, disconnect. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MonitorFrameTest {

    @BeforeAll
    static void answerErrors() {
        // Every option box the monitor raises is answered OK and its message noted in said, which
        // login reads.
        answerDialogs(Swing::message);
    }

    @Test
    @Order(1)
    void logsInShowsVersionAndDisconnects() throws Exception {
        WorkDir.reset();
        Server.start("EXAMPLEDB");
        try {
            LoginDlg dlg = startMonitor();
            // The same dialog is reused for the next try, so a refused login must leave it open.
            assertTrue(login(dlg, "wrong").contains("8004"), "a wrong password is refused by the engine");
            assertFalse(MonitorFrame.frame.isConnect);
            assertTrue(dlg.isShowing(), "the login dialog stays open");
            // An empty password logs in; null means no error box was raised.
            assertNull(login(dlg, ""));
            assertTrue(MonitorFrame.frame.isConnect);
            MonitorFrame f = MonitorFrame.frame;
            // Both versions must read as decimal numbers of at least 3.6; a label that doesn't
            // parse throws.
            assertTrue(Float.parseFloat(f.versionLabel.getText()) >= 3.6F);
            assertTrue(Float.parseFloat(f.fileVersionLabel.getText()) >= 3.6F);
            // Compared as canonical files, so a relative or differently written path to the data
            // directory still matches.
            assertEquals(new File(WorkDir.DIR.toFile(), "data").getCanonicalFile(),
                    new File(f.dbdirLabel.getText()).getCanonicalFile());
            // Kept before the disconnect so its connection can be checked afterwards.
            DatabaseConnection c = f.connection;
            SwingUtilities.invokeAndWait(() -> f.disconnectButton_actionPerformed(null));
            assertTrue(c.dbconn.isClosed());
            assertFalse(f.isConnect);
            assertEquals(f.res.getString("Not_Connected"), f.stateLabel.getText());
        } finally {
            // Stops the server even when an assertion fails, so the second test finds it stopped.
            Server.stop("EXAMPLEDB");
        }
        // A fresh monitor started after the server stopped must report it.
        assertTrue(login(startMonitor(), "").contains("8001"), "a stopped server is reported");
        assertFalse(MonitorFrame.frame.isConnect);
    }

    @Test
    @Order(2)
    void databaseStartedByTheConnectionStopsWithIt() throws Exception {
        Path ini = WorkDir.reset().resolve("dmconfig.ini");
        // The (?m) flag makes ^ match every line start, so each whole DB_SVADR and DB_PTNUM line,
        // newline included, is removed.
        Files.write(ini, Files.readString(ini).replaceAll("(?m)^DB_(SVADR|PTNUM).*\\n", "").getBytes());
        LoginDlg dlg = startMonitor();
        assertNull(login(dlg, ""));
        // The test did not start the server, so its running shows the login started it.
        assertTrue(Server.isRunning("EXAMPLEDB"));
        SwingUtilities.invokeAndWait(() -> MonitorFrame.frame.disconnectButton_actionPerformed(null));
        assertFalse(Server.isRunning("EXAMPLEDB"));
        assertNull(System.getProperty("DM_DISCONNECT_MODE"), "a later connection's disconnect must not stop its database");
    }

    /** Runs main as the command line does and returns its login dialog. */
    private static LoginDlg startMonitor() throws Exception {
        // Earlier windows are disposed first so showing finds the new login dialog, not one left
        // from a previous start.
        for (Window w : Window.getWindows())
            SwingUtilities.invokeAndWait(w::dispose);
        // Queued because main shows the login dialog, which the test thread then awaits.
        SwingUtilities.invokeLater(() -> MonitorFrame.main(new String[0]));
        return showing(LoginDlg.class);
    }

    /** Presses OK with the password; returns the text of the error box it raised, or null. */
    private static String login(LoginDlg dlg, String password) throws Exception {
        said.clear();
        dlg.passwordField.setText(password);
        SwingUtilities.invokeLater(() -> dlg.OK_Button_actionPerformed(null));
        // Waits until either an error box was noted or the dialog closed on success.
        waitFor(() -> !said.isEmpty() || !dlg.isShowing());
        return said.isEmpty() ? null : said.get(0);
    }
}

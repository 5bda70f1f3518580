/*
 * Runs the DBA tool through DbFrame.main once for the whole class, logged in to a started
 * EXAMPLEDB, and drives its menus, tree and dialogs from the test thread. All tests share that one
 * frame, server and work directory, so a file one test changes there, such as the DB_BKZIP line of
 * dmconfig.ini, is what the others see. Helpers find a menu item in the first menu by its text,
 * open the stored-procedure wizard with a script typed in, edit dmconfig.ini in place and read a
 * keyword's value out of the configuration table.
 */
package dalravia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Swing.*;

import dalravia.Monitor.SysConfigInfo;
import dalravia.Popupmenu.List_Popupmenu;
import dalravia.TreeNode.DatabaseTreeNode;
import dbmaker.sql.Server;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.WorkDir;
import zenvedex.editorPanel.SQLSPTextPane;

/** The DBA tool from its main: tree and refresh, system configuration, stored-procedure wizard, runtime settings. */
class DbFrameTest {
    /**
     * The work directory WorkDir.reset returned, shared by all tests and helpers.
     */
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        dir = WorkDir.reset();
        // A commented-out keyword line is appended so the configuration view can be checked to
        // leave it out.
        Files.writeString(dir.resolve("dmconfig.ini"), "; DB_LTIMO = 10\n", StandardOpenOption.APPEND);
        Files.writeString(dir.resolve(DbaPreferences.PREFERENCES_FILE), "4=1\n"); // auto refresh every second
        // Started once and not stopped in this class, so every test runs against the same database
        // state.
        Server.start("EXAMPLEDB");
        // on the event thread, so the login box has taken its shown event (which resets its answer) before the click
        SwingUtilities.invokeLater(() -> DbFrame.main(new String[0]));
        click(dialog("Login"), "OK");
        // The frame field is set by main, so the wait covers both a null field and a frame not
        // shown yet.
        waitFor(() -> DbFrame.frame != null && DbFrame.frame.isShowing());
    }

    @Test
    void treeHoldsTheKindsAndRefreshListsTheProcedureTheWizardCreates() throws Exception {
        JTree tree = find(DbFrame.frame, JTree.class);
        TreeModel model = tree.getModel();
        // The root holds 25 kinds and each child's type equals its position, which lets getChild
        // with a type constant such as PROCEDURE or SYSCONFIG pick that kind's node.
        assertEquals(25, model.getChildCount(model.getRoot()));
        for (int i = 0; i < 25; i++)
            assertEquals(i, ((DatabaseTreeNode) model.getChild(model.getRoot(), i)).getType());
        DatabaseTreeNode procs = (DatabaseTreeNode) model.getChild(model.getRoot(), DatabaseTreeNode.PROCEDURE);
        assertEquals("Stored Procedures", procs.toString());
        // No procedure exists yet, so the one child after the refresh below can only be the
        // wizard's.
        assertEquals(0, procs.getChildCount());

        JDialog wizard = wizardWithScript("SQL", "CREATE PROCEDURE sp_hello() BEGIN END;");
        // Finish sends the script; this class starts no answering timer, so the Information box is
        // clicked by hand.
        click(wizard, "Finish");
        click(dialog("Information"), "OK");
        waitFor(() -> !wizard.isDisplayable());
        // After a successful create the temporary script file is gone from the work directory.
        assertFalse(Files.exists(dir.resolve("proctmp.sp")));

        // displayMenu gets a right-button release marked as a popup trigger, queued on the event
        // thread so the popup can be awaited.
        SwingUtilities.invokeLater(() -> procs.displayMenu(
                new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, 20, 20, 1, true, MouseEvent.BUTTON3)));
        click(waitFor(() -> find(DbFrame.frame, List_Popupmenu.class)), "Refresh");
        waitFor(() -> procs.getChildCount() == 1);
        // The listed name is in capitals though the script wrote sp_hello.
        assertEquals("SP_HELLO", procs.getChildAt(0).toString());

        // A select statement, not a procedure, sent down the Java branch, which the database
        // refuses.
        JDialog refused = wizardWithScript("Java", "select 1 from SYSTEM.SYSINFO");
        click(refused, "Finish");
        click(dialog("Database Error"), "OK");
        assertTrue(Files.exists(dir.resolve("proctmp.sp")));
        assertTrue(refused.isShowing());
        click(refused, "Cancel");
        waitFor(() -> !refused.isDisplayable());

        // the script file can't be written: an error, nothing sent, the wizard stays
        Files.delete(dir.resolve("proctmp.sp"));
        Files.createDirectory(dir.resolve("proctmp.sp"));
        JDialog unwritten = wizardWithScript("SQL", "CREATE PROCEDURE sp_lost() BEGIN END;");
        click(unwritten, "Finish");
        click(dialog("Error"), "OK");
        assertTrue(unwritten.isShowing());
        click(unwritten, "Cancel");
        // Removed so later work in the shared directory can write the script file again.
        Files.delete(dir.resolve("proctmp.sp"));
    }

    @Test
    void systemConfigurationShowsTheSectionAndRefreshes() throws Exception {
        JTree tree = find(DbFrame.frame, JTree.class);
        Object root = tree.getModel().getRoot();
        // Selecting the node is queued on the event thread; the panel it shows is then awaited.
        SwingUtilities.invokeLater(() -> tree.setSelectionPath(new TreePath(new Object[] {root,
                tree.getModel().getChild(root, DatabaseTreeNode.SYSCONFIG)})));
        SysConfigInfo panel = waitFor(() -> find(DbFrame.frame, SysConfigInfo.class));
        JTable table = find(panel, JTable.class);
        assertEquals("data", value(table, "DB_DBDIR"));
        assertEquals("0", value(table, "DB_BKZIP"));
        // value gives null for an absent keyword, so the commented line is not a row.
        assertNull(value(table, "; DB_LTIMO"));

        // Changes the file behind the panel; only Refresh should bring the new value in.
        setBkzip("1");
        click(panel, "Refresh");
        waitFor(() -> "1".equals(value(table, "DB_BKZIP")));

        click(panel, "Auto Refresh");
        // Waited for on the frame's preferences, then a fresh DbaPreferences confirms the setting
        // was saved.
        waitFor(() -> DbFrame.frame.px.getAutoRefresh());
        assertTrue(new DbaPreferences().getAutoRefresh());
        // With auto refresh on, the new value must arrive without any click.
        setBkzip("2");
        waitFor(() -> "2".equals(value(table, "DB_BKZIP")));
        // a panel built while the saved setting is on refreshes by itself too
        DatabaseTreeNode node = (DatabaseTreeNode) tree.getModel().getChild(root, DatabaseTreeNode.SYSCONFIG);
        // Builds a new panel, which must start refreshing by itself from the saved preference.
        edt(node::displayObject);
        SysConfigInfo built = waitFor(() -> find(DbFrame.frame, SysConfigInfo.class));
        JTable again = find(built, JTable.class);
        setBkzip("3");
        waitFor(() -> "3".equals(value(again, "DB_BKZIP")));
        // Turning it off again, and waiting for the saved setting to read off, leaves the
        // preference off.
        click(built, "Auto Refresh");
        waitFor(() -> !new DbaPreferences().getAutoRefresh());
    }

    @Test
    void runtimeSettingUsesAndKeepsTheToolsConnection() throws Exception {
        SwingUtilities.invokeLater(() -> menuItem("Runtime Setting").doClick());
        JDialog dlg = dialog("Runtime Setting");
        JComboBox<?> databases = find(dlg, JComboBox.class);
        // The dialog comes with the tool's own database chosen and the choice locked.
        assertEquals("EXAMPLEDB", databases.getSelectedItem());
        assertFalse(databases.isEnabled());
        JTabbedPane tabs = find(dlg, JTabbedPane.class);
        edt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Connection")));
        edt(() -> pressF1(tabs));
        assertEquals("Runtime_Setting_Connection", DbFrame.frame.mainHB.getCurrentID().id); // F1 shows the tab's topic
        // Ticks the option that the server check below expects as 1.
        click(dlg, "Block new connections");
        click(dlg, "OK");
        click(dialog("Information"), "OK");
        waitFor(() -> !dlg.isShowing());

        // The dialog worked over the tool's connection, which must still be open for the option to
        // be read over it.
        Connection conn = DbFrame.conn_DatabaseConnection.getDbConnection();
        assertFalse(conn.isClosed());
        CallableStatement cs = conn.prepareCall("{call GetSystemOption('blockcon', ?)}");
        cs.registerOutParameter(1, Types.INTEGER);
        cs.executeQuery();
        assertEquals(1, cs.getInt(1));
    }

    /** Opens the wizard from the menu, takes the language's branch and types script into its editor. */
    static JDialog wizardWithScript(String language, String script) throws Exception {
        SwingUtilities.invokeLater(() -> menuItem("Create Stored Procedure").doClick());
        JDialog wizard = dialog("Language of the stored procedure");
        // language is the text of the branch's button, e.g. "SQL" or "Java".
        click(wizard, language);
        click(wizard, "Next");
        SQLSPTextPane pane = waitFor(() -> find(wizard, SQLSPTextPane.class));
        edt(() -> {
            pane.setText(script);
            // setText raises no key event, so a key release is sent by hand for listeners that
            // watch typing; Finish is clicked only once waitFor finds it enabled.
            pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
        });
        return wizard;
    }

    static void setBkzip(String value) throws Exception {
        Path ini = dir.resolve("dmconfig.ini");
        // The pattern matches one digit after "DB_BKZIP = ", so "DB_BKZIP = 0" becomes "DB_BKZIP =
        // 1"; without such a line the file is written back unchanged and the wait on the table
        // times out.
        Files.writeString(ini, Files.readString(ini).replaceAll("DB_BKZIP = \\d", "DB_BKZIP = " + value));
    }

    static String value(JTable table, String keyword) {
        // Column 0 holds keywords and column 1 their values; the first match wins, null when none.
        for (int i = 0; i < table.getRowCount(); i++)
            if (keyword.equals(table.getValueAt(i, 0)))
                return (String) table.getValueAt(i, 1);
        return null;
    }

    static JMenuItem menuItem(String text) {
        // Only the first menu of the menu bar is searched.
        JMenu menu = DbFrame.frame.getJMenuBar().getMenu(0);
        for (int i = 0; i < menu.getItemCount(); i++)
            if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText()))
                return menu.getItem(i);
        // Fails the test with the missing item's text.
        throw new AssertionError(text);
    }
}

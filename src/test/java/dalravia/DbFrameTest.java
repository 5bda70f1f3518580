package dalravia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dalravia.Monitor.SysConfigInfo;
import dalravia.Popupmenu.List_Popupmenu;
import dalravia.TreeNode.DatabaseTreeNode;
import dbmaker.sql.Server;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.concurrent.Callable;
import javax.swing.AbstractButton;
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

/** The DBA tool from its main: J16 tree and refresh, J17 system configuration, J18 wizard, J19 runtime settings. */
class DbFrameTest {
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        dir = WorkDir.reset();
        Files.writeString(dir.resolve(DbaPreferences.PREFERENCES_FILE), "4=1\n"); // auto refresh every second
        Server.start("EXAMPLEDB");
        new Thread(() -> DbFrame.main(new String[0])).start();
        click(dialog("Login"), "OK");
        waitFor(() -> DbFrame.frame != null && DbFrame.frame.isShowing());
    }

    @Test
    void treeHoldsTheKindsAndRefreshListsTheProcedureTheWizardCreates() throws Exception {
        JTree tree = DbFrame.frame.treePanel.tree;
        TreeModel model = tree.getModel();
        assertEquals(25, model.getChildCount(model.getRoot()));
        for (int i = 0; i < 25; i++)
            assertEquals(i, ((DatabaseTreeNode) model.getChild(model.getRoot(), i)).getType());
        DatabaseTreeNode procs = (DatabaseTreeNode) model.getChild(model.getRoot(), DatabaseTreeNode.PROCEDURE);
        assertEquals("Stored Procedures", procs.toString());
        assertEquals(0, procs.getChildCount());

        JDialog wizard = wizardWithScript("SQL", "CREATE PROCEDURE sp_hello() BEGIN END;");
        click(wizard, "Finish");
        click(dialog("Information"), "OK");
        waitFor(() -> !wizard.isDisplayable());
        assertFalse(Files.exists(dir.resolve("proctmp.sp")));

        SwingUtilities.invokeLater(() -> procs.displayMenu(
                new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, 20, 20, 1, true, MouseEvent.BUTTON3)));
        List_Popupmenu[] popup = new List_Popupmenu[1];
        waitFor(() -> (popup[0] = find(DbFrame.frame, List_Popupmenu.class, null)) != null);
        click(popup[0], "Refresh");
        waitFor(() -> procs.getChildCount() == 1);
        assertEquals("SP_HELLO", procs.getChildAt(0).toString());

        JDialog refused = wizardWithScript("Java", "select 1 from SYSTEM.SYSINFO");
        click(refused, "Finish");
        click(dialog("Database Error"), "OK");
        assertTrue(Files.exists(dir.resolve("proctmp.sp")));
        assertTrue(refused.isShowing());
        click(refused, "Cancel");
        waitFor(() -> !refused.isDisplayable());
    }

    @Test
    void systemConfigurationShowsTheSectionAndRefreshes() throws Exception {
        JTree tree = DbFrame.frame.treePanel.tree;
        Object root = tree.getModel().getRoot();
        SwingUtilities.invokeLater(() -> tree.setSelectionPath(new TreePath(new Object[] {root,
                tree.getModel().getChild(root, DatabaseTreeNode.SYSCONFIG)})));
        SysConfigInfo[] panel = new SysConfigInfo[1];
        waitFor(() -> (panel[0] = find(DbFrame.frame, SysConfigInfo.class, null)) != null);
        JTable table = find(panel[0], JTable.class, null);
        assertEquals("data", value(table, "DB_DBDIR"));
        assertEquals("0", value(table, "DB_BKZIP"));

        setBkzip("1");
        click(panel[0], "Refresh");
        waitFor(() -> "1".equals(value(table, "DB_BKZIP")));

        click(panel[0], "Auto Refresh");
        waitFor(() -> DbFrame.frame.px.getAutoRefresh());
        assertTrue(new DbaPreferences().getAutoRefresh());
        setBkzip("2");
        waitFor(() -> "2".equals(value(table, "DB_BKZIP")));
        // a panel built while the saved setting is on refreshes by itself too
        DatabaseTreeNode node = (DatabaseTreeNode) tree.getModel().getChild(root, DatabaseTreeNode.SYSCONFIG);
        onEdt(node::displayObject);
        waitFor(() -> (panel[0] = find(DbFrame.frame, SysConfigInfo.class, null)) != null);
        JTable again = find(panel[0], JTable.class, null);
        setBkzip("3");
        waitFor(() -> "3".equals(value(again, "DB_BKZIP")));
        click(panel[0], "Auto Refresh");
        waitFor(() -> !new DbaPreferences().getAutoRefresh());
    }

    @Test
    void runtimeSettingUsesAndKeepsTheToolsConnection() throws Exception {
        SwingUtilities.invokeLater(() -> menuItem("Runtime Setting").doClick());
        JDialog dlg = dialog("Runtime Setting");
        JComboBox<?> databases = find(dlg, JComboBox.class, null);
        assertEquals("EXAMPLEDB", databases.getSelectedItem());
        assertFalse(databases.isEnabled());
        JTabbedPane tabs = find(dlg, JTabbedPane.class, null);
        onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Connection")));
        click(dlg, "Block new connections");
        click(dlg, "OK");
        click(dialog("Information"), "OK");
        waitFor(() -> !dlg.isShowing());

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
        click(wizard, language);
        click(wizard, "Next");
        SQLSPTextPane[] pane = new SQLSPTextPane[1];
        waitFor(() -> (pane[0] = find(wizard, SQLSPTextPane.class, null)) != null);
        onEdt(() -> {
            pane[0].setText(script);
            pane[0].dispatchEvent(new KeyEvent(pane[0], KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
        });
        return wizard;
    }

    static void setBkzip(String value) throws Exception {
        Path ini = dir.resolve("dmconfig.ini");
        Files.writeString(ini, Files.readString(ini).replaceAll("DB_BKZIP = \\d", "DB_BKZIP = " + value));
    }

    static String value(JTable table, String keyword) {
        for (int i = 0; i < table.getRowCount(); i++)
            if (keyword.equals(table.getValueAt(i, 0)))
                return (String) table.getValueAt(i, 1);
        return null;
    }

    static JMenuItem menuItem(String text) {
        JMenu menu = DbFrame.frame.getJMenuBar().getMenu(0);
        for (int i = 0; i < menu.getItemCount(); i++)
            if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText()))
                return menu.getItem(i);
        throw new AssertionError(text);
    }

    /** The showing dialog titled title, waited for. */
    static JDialog dialog(String title) throws Exception {
        JDialog[] found = new JDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                    found[0] = (JDialog) w;
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks the button with text in c, later on the event thread. */
    static void click(Container c, String text) throws Exception {
        AbstractButton[] b = new AbstractButton[1];
        waitFor(() -> (b[0] = find(c, AbstractButton.class, text)) != null && b[0].isShowing() && b[0].isEnabled());
        SwingUtilities.invokeLater(b[0]::doClick);
    }

    /** The first component of type in c whose button text is text (any when text is null). */
    static <T> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type, text);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            Boolean[] ok = new Boolean[1];
            Exception[] ex = new Exception[1];
            onEdt(() -> {
                try {
                    ok[0] = condition.call();
                } catch (Exception e) {
                    ex[0] = e;
                }
            });
            if (ex[0] == null && ok[0])
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}

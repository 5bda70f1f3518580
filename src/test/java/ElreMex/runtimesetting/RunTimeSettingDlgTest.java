package ElreMex.runtimesetting;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import ElreMex.SmFrame;
import ElreMex.UserPasswordDlg;

import NorviRix.AllSectionInfo.BkDirDlg;
import NorviRix.ConfigDateTimeObject;
import NorviRix.ConfigTimeIntervalObject;

import zenvedex.JdmConfig;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dbmaker.sql.JdbcOdbcConnection;
import dbmaker.sql.Server;

import testsupport.WorkDir;

/**
 * J14 and J15 through the dialog as the server manager's Runtime Setting menu item opens it: no
 * connection, so it asks for the login itself. Every message box is answered OK and kept.
 */
class RunTimeSettingDlgTest {
    static final List<String> said = Collections.synchronizedList(new ArrayList<String>());
    RunTimeSettingDlg dlg;
    Connection c;

    @BeforeAll
    static void startServerManager() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SmFrame.frame = new SmFrame();
            new Timer(50, e -> {
                for (Window w : Window.getWindows()) {
                    JOptionPane p = w.isShowing() && w instanceof JDialog ? find(w, JOptionPane.class) : null;
                    if (p != null && p.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                        said.add(String.valueOf(p.getMessage()));
                        p.setValue(JOptionPane.OK_OPTION);
                    }
                }
            }).start();
        });
    }

    @BeforeEach
    void start() throws Exception {
        WorkDir.reset();
        Files.write(WorkDir.DIR.resolve("dmconfig.ini"),
                "\n[REMOTEDB]\nDB_DBDIR = remote\nDB_SVADR = 10.11.12.13\nDB_PTNUM = 23001\n".getBytes(),
                StandardOpenOption.APPEND);
        Server.start("EXAMPLEDB");
        Server.start("REMOTEDB");
        Class.forName("dbmaker.sql.JdbcOdbcDriver");
        c = DriverManager.getConnection("jdbc:dbmaker:EXAMPLEDB", "SYSADM", "");
        said.clear();
        SwingUtilities.invokeLater(() -> SmFrame.frame.runTimeSetting_actionPerformed(null));
        waitFor(() -> (dlg = showing(RunTimeSettingDlg.class)) != null);
    }

    @AfterEach
    void stop() throws Exception {
        c.close();
        Server.stop("EXAMPLEDB");
        Server.stop("REMOTEDB");
    }

    @Test
    void changedOptionsReachServerAndFileAndBkdirDialogChecksTheList() throws Exception {
        ((JdbcOdbcConnection) c).setOption(0x460, 1);
        choose("EXAMPLEDB");
        c.createStatement().execute("call SetSystemOption('bkrts', '1')");
        BackupPanel bp = get(dlg, "backupPanel");
        edt(() -> {
            ((AbstractButton) get(bp, "dbBksvrCheckBox")).doClick();
            return null;
        });

        // J15: a file is no directory, so the list is refused; a legal one comes back quoted.
        Path file = Files.createFile(WorkDir.DIR.resolve("afile"));
        String dir = WorkDir.DIR.resolve("bk dir").toString();
        SwingUtilities.invokeLater(() -> ((AbstractButton) get(bp, "bkMoreButton")).doClick());
        BkDirDlg[] bk = new BkDirDlg[1];
        waitFor(() -> (bk[0] = showing(BkDirDlg.class)) != null);
        TableModel m = ((JTable) get(bk[0], "table")).getModel();
        edt(() -> {
            m.setValueAt(file.toString(), 0, 0);
            m.setValueAt("10", 0, 1);
            ((AbstractButton) get(bk[0], "OK_Button")).doClick();
            return null;
        });
        assertEquals(List.of(new DBAResourceBundle("dbautproperties.zenvedex.Res", LocaleManager.getLocale())
                .getString("Please_input_correct_backup_directory_format")), said);
        assertTrue(bk[0].isShowing());
        edt(() -> {
            m.setValueAt(dir, 0, 0);
            ((AbstractButton) get(bk[0], "OK_Button")).doClick();
            return null;
        });
        waitFor(() -> !bk[0].isShowing());
        assertEquals("\"" + dir + "\" 10", edt(() -> ((JTextComponent) get(bp, "dbBkdirTextField")).getText()));

        // J14: one option of each kind; bkrts, changed on the server meanwhile, is left alone.
        DiffIncBackupPanel dib = get(dlg, "diffIncBackupPanel");
        edt(() -> {
            ((JTextComponent) get(dlg, "dbExtnpRangeField")).setText("50");
            ((AbstractButton) get(dlg, "dbSqlstRadioButton3")).doClick();
            ((AbstractButton) get(bp, "dbBkzipCheckBox")).doClick();
            ((AbstractButton) get(bp, "dbBkchkRadioButton2")).doClick();
            ((AbstractButton) get(bp, "dbBmodeRadioButton1")).doClick();
            ((ConfigDateTimeObject) get(bp, "dbFbktmConfigDateTimeObject")).setValue("2030/01/02 03:04:05");
            ((ConfigTimeIntervalObject) get(bp, "dbFbktvConfigTimeIntervalObject")).setValue("2-03:00:00");
            ((JTextComponent) get(dib, "diffMaxField")).setText("20");
            dib.dbBkfrmTextField.setText("%4B.bak");
            ((AbstractButton) get(dib, "dbBkfulRadioButton2")).doClick();
            ((JTextComponent) get(dib, "dbBkfulTextField")).setText("80");
            ((JComboBox) get(get(dlg, "charSetEncodingPanel"), "clilcodeComboBox")).setSelectedItem("UTF8");
            ((AbstractButton) get(get(dlg, "logSystemPanel"), "dbLgsysCheckBox")).doClick();
            return null;
        });
        pressOK();

        String[][] expected = {{"extnp", "50"}, {"sqlst", "2"}, {"bksvr", "1"}, {"bkzip", "1"}, {"bkchk", "1"},
            {"bmode", "0"}, {"fbktm", "2030/01/02 03:04:05"}, {"fbktv", "2-03:00:00"}, {"dbkmx", "20"},
            {"bkfrm", "%4B.bak"}, {"bkful", "80"}, {"bkdir", "\"" + dir + "\" 10"}, {"lgsys", "1"},
            {"clilcode", "UTF8"}};
        JdmConfig cfg = new JdmConfig();
        cfg.fileOpen("dmconfig.ini", "EXAMPLEDB", "r");
        for (String[] e : expected) {
            assertEquals(e[1], option(e[0]), e[0]);
            assertEquals(e[1], cfg.getPara("DB_" + e[0].toUpperCase(), 4096), e[0]);
        }
        assertEquals("1", option("bkrts"));
        assertNull(cfg.getPara("DB_BKRTS", 4096));
        cfg.fileClose();
    }

    @Test
    void remoteDatabaseOrUntickedBoxLeavesTheFileAlone() throws Exception {
        choose("REMOTEDB");
        AbstractButton write = get(dlg, "writeToConfig_CheckBox");
        assertFalse(edt(() -> write.isSelected() || write.isEnabled()));

        choose("EXAMPLEDB");
        assertTrue(edt(() -> write.isSelected() && write.isEnabled()));
        byte[] before = Files.readAllBytes(WorkDir.DIR.resolve("dmconfig.ini"));
        edt(() -> {
            write.doClick();
            ((JTextComponent) get(dlg, "dbExtnpRangeField")).setText("60");
            return null;
        });
        pressOK();
        assertEquals("60", option("extnp"));
        assertArrayEquals(before, Files.readAllBytes(WorkDir.DIR.resolve("dmconfig.ini")));
    }

    /** Picks the database in the combo box and logs in as SYSADM; waits until its options are read. */
    void choose(String db) throws Exception {
        SwingUtilities.invokeLater(() -> ((JComboBox) get(dlg, "DatabaseNames_ComboBox")).setSelectedItem(db));
        UserPasswordDlg[] up = new UserPasswordDlg[1];
        waitFor(() -> (up[0] = showing(UserPasswordDlg.class)) != null);
        edt(() -> {
            ((JTextComponent) get(up[0], "userTextField")).setText("SYSADM");
            ((AbstractButton) get(up[0], "OK_Button")).doClick();
            return null;
        });
        waitFor(() -> ((AbstractButton) get(dlg, "OK_Button")).isEnabled());
    }

    void pressOK() throws Exception {
        SwingUtilities.invokeLater(() -> ((AbstractButton) get(dlg, "OK_Button")).doClick());
        waitFor(() -> !dlg.isShowing());
        assertEquals(List.of(new DBAResourceBundle("svrmgrproperties.svrmgr.ElreMexRes", LocaleManager.getLocale())
                .getString("Runtime_setting_is_successfully")), said.subList(said.size() - 1, said.size()));
    }

    String option(String keyword) throws Exception {
        CallableStatement cs = c.prepareCall("{call GetSystemOption('" + keyword + "', ?)}");
        cs.registerOutParameter(1, Types.CHAR);
        cs.execute();
        return cs.getString(1);
    }

    static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                return type.cast(w);
        return null;
    }

    static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c))
            return type.cast(c);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                T t = find(k, type);
                if (t != null)
                    return t;
            }
        return null;
    }

    static <T> T edt(Callable<T> c) throws Exception {
        Object[] r = new Object[1];
        Exception[] x = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception e) {
                x[0] = e;
            }
        });
        if (x[0] != null)
            throw x[0];
        @SuppressWarnings("unchecked")
        T t = (T) r[0];
        return t;
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (edt(() -> done.getAsBoolean()))
                return;
            Thread.sleep(50);
        }
        fail("timed out; messages: " + said);
    }

    /** A field of o or of its superclasses, read by reflection. */
    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass())
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // look further up
            }
        throw new IllegalArgumentException(name);
    }
}

package zallalix.restore;

import static org.junit.jupiter.api.Assertions.fail;

import ElreMex.DatabaseConnection;
import ElreMex.SmFrame;

import dbmaker.sql.Server;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import testsupport.WorkDir;

/**
 * Drives the restore wizards from the server manager's Restore menu item, and the backup wizard
 * that makes the backups. Every message box is answered Yes / OK and kept in said as
 * "E|message|detail" for errors, "I|message|detail" otherwise.
 */
abstract class RestoreSupport {
    static final String DB = "EXAMPLEDB";
    static final Path DATA = WorkDir.DIR.resolve("data");
    static final String HIS = DATA.resolve("backup").resolve("dmBackup.his").toString();
    static final List<String> said = Collections.synchronizedList(new ArrayList<String>());
    JDialog dlg;

    @BeforeAll
    static void startServerManager() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SmFrame.frame = new SmFrame();
            new Timer(50, e -> answerDialogs()).start();
        });
    }

    @BeforeEach
    void reset() throws Exception {
        WorkDir.reset();
        said.clear();
    }

    @AfterEach
    void stop() {
        Server.stop(DB);
    }

    private static void answerDialogs() {
        for (Window w : Window.getWindows()) {
            JOptionPane p = w.isShowing() && w instanceof JDialog ? find(w, JOptionPane.class) : null;
            if (p != null && p.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                Object m = p.getMessage();
                JTextArea detail = find(p, JTextArea.class);
                said.add((p.getMessageType() == JOptionPane.ERROR_MESSAGE ? "E|" : "I|")
                        + (m instanceof Object[] ? ((Object[]) m)[0] : m) + "|" + (detail == null ? "" : detail.getText()));
                p.setValue(JOptionPane.YES_OPTION);
            }
        }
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
        for (int i = 0; i < 600; i++) {
            if (edt(() -> done.getAsBoolean()))
                return;
            Thread.sleep(50);
        }
        fail("timed out; messages: " + said);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                if (c == Object.class)
                    throw e;
            }
    }

    /** Waits for a shown dialog of that class and makes it the one driven. */
    void showing(Class<? extends JDialog> type) throws Exception {
        dlg = null;
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    dlg = (JDialog) w;
            return dlg != null;
        });
    }

    /** Restore menu item, then that choice of RestoreOptionsDlg (0 restore, 1 from tape). */
    void openRestore(int choice, Class<? extends JDialog> wizard) throws Exception {
        said.clear();
        SwingUtilities.invokeLater(() -> SmFrame.frame.restore_actionPerformed(null));
        showing(RestoreOptionsDlg.class);
        JList list = get(dlg, "OptionList");
        AbstractButton ok = get(dlg, "OK_Button");
        SwingUtilities.invokeLater(() -> {
            list.setSelectedIndex(choice);
            ok.doClick();
        });
        showing(wizard);
    }

    /** The restore wizard through its introduction to the location page, with the database chosen. */
    void toLocation() throws Exception {
        openRestore(RestoreOptionsDlg.NORMAL_RESTORE, RestoreDlg.class);
        click("nextButton");
        select("DatabaseNames_ComboBox", DB);
    }

    Object page() throws Exception {
        return edt(() -> get(dlg, "current"));
    }

    /** Clicks the page's button (or check box) held in that field. */
    void click(String field) throws Exception {
        Object p = page();
        edt(() -> {
            ((AbstractButton) get(p, field)).doClick();
            return null;
        });
    }

    void select(String field, Object item) throws Exception {
        Object p = page();
        edt(() -> {
            ((JComboBox) get(p, field)).setSelectedItem(item);
            return null;
        });
    }

    /** Types text into the page's text field or FilePathField, ending with a key release. */
    void type(String field, String text) throws Exception {
        Object p = page();
        edt(() -> {
            Component f = get(p, field);
            JTextField t = f instanceof JTextField ? (JTextField) f : find(f, JTextField.class);
            t.setText(text);
            t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }

    /** Clicks Finish and waits until the wizard has closed; returns the last message. */
    String finish(String field) throws Exception {
        click(field);
        waitFor(() -> !dlg.isDisplayable());
        return said.get(said.size() - 1);
    }

    /** A backup by the engine's backup server: '1' full, '2' incremental. */
    static void backupServer(String type) throws Exception {
        DatabaseConnection c = new DatabaseConnection(DB, "SYSADM", "", null);
        Statement st = c.dbconn.createStatement();
        st.execute("call SetSystemOption('bksvr', '1')");
        st.execute("call SETSYSTEMOPTION('STARTBACKUP', '" + type + "')");
        if (st.getWarnings() != null)
            fail(st.getWarnings().getMessage());
        st.close();
        c.disconnect();
    }

    /** A full backup by the backup wizard (J1, J2, J7), online or offline, to tape when device is given. */
    void wizardBackup(boolean offline, String device) throws Exception {
        SwingUtilities.invokeLater(() -> SmFrame.frame.backup_actionPerformed(null));
        showing(zallalix.backup.BackupDlg.class);
        select("databaseNameComboBox", DB);
        click(offline ? "offlineRadioButton" : "onlineRadioButton");
        click("nextButton");
        click(device != null ? "isToTapeCheckBox" : offline ? "fullBackupRadioButton" : "interactiveFullBackupRadioButton");
        click("nextButton");
        if (device != null)
            type("backupDestinationField", device);
        String m = finish("finishButton");
        if (!m.startsWith("I|"))
            fail(m);
    }

    static void write(String file, String s) throws Exception {
        Files.writeString(DATA.resolve(file), s);
    }

    static String read(String file) throws Exception {
        return Files.readString(DATA.resolve(file));
    }
}

package testsupport;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Drives Swing windows from a test thread: work on the event thread, waiting for a condition
 * there, finding windows, components and fields, clicking buttons, and answering every option
 * dialog (Yes / OK) while keeping a note of each in said.
 */
public final class Swing {
    /** The notes of the option dialogs answered so far. */
    public static final List<String> said = Collections.synchronizedList(new ArrayList<String>());
    /** The notes of the option dialogs to answer No instead. */
    public static final List<String> declined = Collections.synchronizedList(new ArrayList<String>());

    private Swing() {
    }

    /** From now on answers every option dialog shown with Yes / OK (No when declined), adding note(its pane) to said. */
    public static void answerDialogs(Function<JOptionPane, String> note) {
        // The timer runs on the event thread every 50 ms and is never stopped.
        new Timer(50, e -> {
            for (Window w : Window.getWindows()) {
                JOptionPane p = w.isShowing() && w instanceof JDialog ? find(w, JOptionPane.class) : null;
                // A pane still holding UNINITIALIZED_VALUE has not been answered, so each dialog
                // is noted and answered once even though the timer sees it many times.
                if (p != null && p.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                    String n = note.apply(p);
                    said.add(n);
                    // YES_OPTION and OK_OPTION are both 0, so this also answers OK dialogs.
                    p.setValue(declined.contains(n) ? JOptionPane.NO_OPTION : JOptionPane.YES_OPTION);
                }
            }
        }).start();
    }

    /** The pane's message, the first of them when it has several. */
    public static String message(JOptionPane p) {
        Object m = p.getMessage();
        // A null message gives the text "null".
        return String.valueOf(m instanceof Object[] ? ((Object[]) m)[0] : m);
    }

    public static <T> T find(Component c, Class<T> type) {
        return find(c, type, null);
    }

    /** The first component of type in c (c itself too) whose button text is text (any when text is null). */
    public static <T> T find(Component c, Class<T> type, String text) {
        // When text is given, only buttons match. The search is depth first, in component order.
        if (type.isInstance(c) && (text == null || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))
            return type.cast(c);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                T t = find(k, type, text);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** A field of o or of its superclasses, read by reflection. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, String name) {
        // The search walks up from the object's own class, so a field in a subclass hides a
        // base-class field with the same name.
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

    /** Runs c on the event thread and returns its result, throwing what it threw. */
    public static <T> T edt(Callable<T> c) throws Exception {
        Object[] r = new Object[1];
        Exception[] x = new Exception[1];
        // The exception is kept and thrown again on the calling thread. Errors such as failed
        // assertions are not caught here, and invokeAndWait reports them in its own wrapper.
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

    /** Runs r on the event thread, throwing what it threw. */
    public static void edt(Runnable r) throws Exception {
        edt(() -> {
            r.run();
            return null;
        });
    }

    /**
     * Waits up to 30 s until value, computed on the event thread, gives neither null nor false (one
     * that throws gives nothing yet), and returns what it gave.
     */
    public static <T> T waitFor(Callable<T> value) throws Exception {
        Exception[] last = new Exception[1];
        // 600 tries of 50 ms make the 30 s, plus the time each check takes.
        for (int i = 0; i < 600; i++) {
            T v = edt(() -> {
                try {
                    return value.call();
                } catch (Exception e) {
                    last[0] = e;
                    return null;
                }
            });
            // Boolean.FALSE counts as not yet, like null.
            if (v != null && !Boolean.FALSE.equals(v))
                return v;
            Thread.sleep(50);
        }
        // fail always throws. It carries the notes so far, with the last exception as the cause.
        return fail("timed out; messages: " + said, last[0]);
    }

    /** The showing window of that type, waited for. */
    public static <T extends Window> T showing(Class<T> type) throws Exception {
        return showing(type, null);
    }

    /** The showing dialog titled title, waited for. */
    public static JDialog dialog(String title) throws Exception {
        return showing(JDialog.class, title);
    }

    private static <T extends Window> T showing(Class<T> type, String title) throws Exception {
        return type.cast(waitFor(() -> {
            Window found = null;
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing() && (title == null || title.equals(((JDialog) w).getTitle())))
                    found = w;
            return found;
        }));
    }

    /** Clicks the button with text in c, once it is shown and enabled, later on the event thread. */
    public static void click(Container c, String text) throws Exception {
        AbstractButton b = waitFor(() -> {
            AbstractButton found = find(c, AbstractButton.class, text);
            return found != null && found.isShowing() && found.isEnabled() ? found : null;
        });
        // invokeLater, so a click that opens a blocking dialog does not hold up the calling
        // thread.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Presses F1 in c's window, wherever the focus is (on the event thread). */
    public static void pressF1(Component c) {
        // processKeyBindings runs the key bindings of c and its window without a focus change.
        SwingUtilities.processKeyBindings(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
    }

    /** Types text into the text field f (or the first one in f) and releases a key there (on the event thread). */
    public static void typeInto(Component f, String text) {
        JTextField t = find(f, JTextField.class);
        t.setText(text);
        // The released End key lets the field's key listeners react to the new text.
        t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
    }
}

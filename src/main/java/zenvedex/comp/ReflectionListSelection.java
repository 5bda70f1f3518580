package zenvedex.comp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ListSelectionListener that calls the target's public void methodName(ListSelectionEvent),
 * looked up each time the selection changes.
 */
public class ReflectionListSelection implements ListSelectionListener {

    private Object target = null;
    private String methodName = null;

    public ReflectionListSelection(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    /**
     * An exception thrown by the handler is passed on as it is; a missing or unreachable method
     * is printed.
     */
    public void valueChanged(ListSelectionEvent e) {
        try {
            Method method = target.getClass().getMethod(methodName, new Class[] {ListSelectionEvent.class});
            method.invoke(target, new Object[] {e});
        } catch (InvocationTargetException ite) {
            Throwable t = ite.getTargetException();
            if (t instanceof RuntimeException) {
                throw (RuntimeException)t;
            }
            if (t instanceof Error) {
                throw (Error)t;
            }
            t.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

package zenvedex.comp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ActionListener that calls the target's public void methodName(ActionEvent). The method is looked
 * up each time the action fires, not at construction, so a listener naming a method its target
 * lacks fails only when it is used.
 */
public class ReflectionAction implements ActionListener {

    private Object target = null;
    private String methodName = null;

    public ReflectionAction(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    public void actionPerformed(ActionEvent e) {
        call(target, methodName, ActionEvent.class, e);
    }

    /**
     * Calls the target's public void methodName(eventType), also for ReflectionListSelection. An
     * exception thrown by the handler is passed on as it is; a missing or unreachable method is
     * printed.
     */
    static void call(Object target, String methodName, Class eventType, Object event) {
        try {
            // getMethod finds only public methods, inherited ones included; a non-public handler
            // ends in the printed NoSuchMethodException.
            Method method = target.getClass().getMethod(methodName, new Class[] {eventType});
            method.invoke(target, new Object[] {event});
        } catch (InvocationTargetException ite) {
            // Unchecked throwables are rethrown unwrapped, so the caller sees the handler's own
            // exception. A checked one cannot be rethrown from here and is printed.
            Throwable t = ite.getTargetException();
            if (t instanceof RuntimeException) {
                // A throw from this catch clause is not caught by the catch (Exception) below.
                throw (RuntimeException)t;
            }
            if (t instanceof Error) {
                throw (Error)t;
            }
            t.printStackTrace();
        } catch (Exception ex) {
            // Lookup and access failures land here; the event is then dropped.
            ex.printStackTrace();
        }
    }
}

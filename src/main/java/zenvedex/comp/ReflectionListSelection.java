package zenvedex.comp;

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

    /** As ReflectionAction: a handler's exception passes on, a missing method is printed. */
    public void valueChanged(ListSelectionEvent e) {
        // Fires for every selection change, including those with getValueIsAdjusting() true during
        // a drag; the handler must filter these itself.
        ReflectionAction.call(target, methodName, ListSelectionEvent.class, e);
    }
}

package zenvedex.comp;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Column model listener for callers that only want column selection changes; the other column
 * model events are ignored.
 */
public abstract class TableColumnSelectionListener implements TableColumnModelListener {

    public void columnAdded(TableColumnModelEvent e) {
    }

    public void columnRemoved(TableColumnModelEvent e) {
    }

    public void columnMoved(TableColumnModelEvent e) {
    }

    public void columnMarginChanged(ChangeEvent e) {
    }

    /**
     * The event's indices are positions in the column model, which is view order, not the table
     * model's column indices.
     */
    public abstract void columnSelectionChanged(ListSelectionEvent e);
}

package zenvedex.comp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.junit.jupiter.api.Test;

/**
 * Tab navigation: when focus comes back to the table with a typed Tab queued, editing moves to
 * the next editable cell of the row, then to the first editable cell of the next row.
 */
class DbaTableTest {

    /** Two rows of three text cells; the middle column cannot be edited. */
    static class Model extends AbstractTableModel {
        /**
         * setValueAt writes into this array, so the test reads edits from it.
         */
        String[][] cells = {{"a", "b", "c"}, {"d", "e", "f"}};

        public int getRowCount() {
            return cells.length;
        }

        public int getColumnCount() {
            return 3;
        }

        public Object getValueAt(int row, int col) {
            return cells[row][col];
        }

        public Class getColumnClass(int col) {
            return String.class;
        }

        public boolean isCellEditable(int row, int col) {
            // Column 1 cannot be edited, so Tab must pass over it.
            return col != 1;
        }

        public void setValueAt(Object value, int row, int col) {
            cells[row][col] = (String)value;
        }
    }

    /** Queues a typed Tab, as leaving the editor with Tab does, and hands the table the focus. */
    static void tabBackIntoTable(DbaTable table) {
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        // A KEY_TYPED event must carry VK_UNDEFINED; the Tab travels as its key character.
        queue.postEvent(new KeyEvent(table, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                KeyEvent.VK_UNDEFINED, '\t'));
        FocusEvent gained = new FocusEvent(table, FocusEvent.FOCUS_GAINED);
        // The listeners are called directly, so no window or real focus is needed.
        for (FocusListener l : table.getFocusListeners()) {
            l.focusGained(gained);
        }
    }

    @Test
    void tabMovesEditingToNextEditableCellThenNextRow() throws Exception {
        final Model model = new Model();
        // A one-element array, because the lambdas can only capture effectively final locals.
        final DbaTable[] t = new DbaTable[1];
        // Each step runs on the event thread, and a step that queues a Tab starts with the queue
        // drained by the step before, so the table peeks that Tab first, as it does in use.
        SwingUtilities.invokeAndWait(() -> {
            t[0] = new DbaTable(model);
            // Selection and editing are both set, since Tab moves from the selected cell.
            t[0].setSelectedCell(0, 0);
            t[0].editCellAt(0, 0);
            ((JTextField)t[0].getEditorComponent()).setText("x");
        });
        SwingUtilities.invokeAndWait(() -> {
            tabBackIntoTable(t[0]);
            assertEquals("x", model.cells[0][0], "the edit is kept when Tab stops it");
            assertEquals(0, t[0].getSelectedRow());
            assertEquals(2, t[0].getSelectedColumn(), "the read-only column is skipped");
            // what the callers' selection listeners do
            t[0].editCellAt(0, 2);
        });
        SwingUtilities.invokeAndWait(() -> {
            tabBackIntoTable(t[0]);
            assertEquals(1, t[0].getSelectedRow());
            assertEquals(0, t[0].getSelectedColumn());
        });
    }

    @Test
    void tabFromTheLastViewColumnWithAColumnHidden() throws Exception {
        final DbaTable[] t = new DbaTable[1];
        SwingUtilities.invokeAndWait(() -> {
            t[0] = new DbaTable(new Model());
            // With the middle column hidden, view column 1 is model column 2, the last one shown.
            t[0].removeColumn(t[0].getColumnModel().getColumn(1));
            t[0].setSelectedCell(0, 1);
            t[0].editCellAt(0, 1);
        });
        SwingUtilities.invokeAndWait(() -> {
            tabBackIntoTable(t[0]);
            // Tab from the last view column wraps to the first column of the next row.
            assertEquals(1, t[0].getSelectedRow());
            assertEquals(0, t[0].getSelectedColumn());
        });
    }
}

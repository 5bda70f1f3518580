package zallalix.restore;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Edits a Boolean cell with a check box; one click changes it. The value goes into the model,
 * which may change other rows too (IncBackupTableCols checks or clears a whole run), so all rows
 * are redrawn, and the edited cell is selected again so the page's selection listeners see the
 * new value.
 */
public class BooleanEditor extends DefaultCellEditor {

  private static final long serialVersionUID = -2440167404387406528L;

  private JTable table = null;
  private TableModel model = null;

  public BooleanEditor(JTable table, TableModel model) {
    // With a JCheckBox, DefaultCellEditor starts on one click and stops editing as soon as the box
    // changes.
    super(new JCheckBox());
    ((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
    this.table = table;
    this.model = model;
  }

  public boolean stopCellEditing() {
    // Read before super.stopCellEditing, which removes the editor and resets the editing row and
    // column to -1.
    int row = table.getEditingRow();
    int col = table.getEditingColumn();
    boolean stopped = super.stopCellEditing();
    // row < 0 means no edit was running; an empty model has no rows to redraw.
    if (stopped && row >= 0 && model.getRowCount() > 0) {
      ((AbstractTableModel) model).fireTableRowsUpdated(0, model.getRowCount() - 1);
      // Clearing first makes the reselection a real change, so listeners fire even if this cell
      // was already selected.
      table.clearSelection();
      table.changeSelection(row, col, false, false);
    }
    return stopped;
  }
}

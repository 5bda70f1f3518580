package dalravia.tableModel;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table model of DBARowInfo rows under fixed column names. addValue does not fire an
 * event, so a caller adding many rows fires fireTableDataChanged once at the end.
 */
public class DbaTableModel extends AbstractTableModel {

  private String[] columnNames = null;
  /**
   * Holds DBARowInfo only; getValueAt casts every element.
   */
  private Vector rows = new Vector();

  public DbaTableModel(String[] columnNames) {
    this.columnNames = columnNames;
  }

  public void addValue(DBARowInfo row) {
    // Fires no event; the table shows the row only after the caller fires fireTableDataChanged.
    rows.addElement(row);
  }

  public void removeAll() {
    rows.removeAllElements();
    // Fires at once, so the table empties immediately.
    fireTableDataChanged();
  }

  public int getRowCount() {
    return rows.size();
  }

  public int getColumnCount() {
    // Every row needs at least this many values, or getValueAt throws.
    return columnNames.length;
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }

  public Object getValueAt(int row, int column) {
    return ((DBARowInfo)rows.elementAt(row)).getValue(column);
  }
}

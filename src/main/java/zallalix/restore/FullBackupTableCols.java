/*
 * Read-only Swing table model listing full-backup rows, each a FullBackupRowInfo that supplies its
 * own cell values by column index; rows live in a Vector filled through addValue.
 */
package zallalix.restore;

import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class FullBackupTableCols extends AbstractTableModel {
  private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.ResWizard",
      LocaleManager.getLocale());
  /**
   * Header text is looked up once per instance, which works only because res is declared, and so
   * initialized, above this field.
   */
  private final String[] columnNames = { res.getString("Logical_File_Name"), res.getString("From_Backup_Files"), res.getString("To_Physical_Files") };

  private Vector data = new Vector();

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return data.size();
  }

  public String getColumnName(int col) {
    return columnNames[col].toString().trim();
  }

  public Object getValueAt(int row, int col) {
    FullBackupRowInfo rowData = (FullBackupRowInfo) data.elementAt(row);
    return rowData.getValueAt(col);
  }

  public Class getColumnClass(int c) {
    // The class of a column is taken from the first row, so calling this with no rows throws from
    // elementAt(0).
    FullBackupRowInfo rowData = (FullBackupRowInfo) data.elementAt(0);
    return rowData.getValueAt(c).getClass();
  }

  public void addValue(FullBackupRowInfo newData) {
    data.addElement(newData);
  }

  public void removeValue(int x) {
    data.remove(x);
  }

  public void removeAll() {
    data.removeAllElements();
  }

  public boolean isCellEditable(int row, int col) {
    return false;
  }

  public void setValueAt(Object value, int row, int col) {
    // Null values are dropped rather than stored.
    if (value == null) {
      return;
    }
    FullBackupRowInfo rowData = (FullBackupRowInfo) data.elementAt(row);
    rowData.setValueAt(value, col);
  }
}

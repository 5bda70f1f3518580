/*
 * Table model for picking incremental backups to restore, with a checkbox column followed by ID,
 * file name and time columns. addAll loads the rows and unchecks those later than the restore time
 * set through setRTime, so that must be called first. Edits to the checkbox go through setValueAt,
 * which spreads each change along the list.
 */
package zallalix.restore;

import zenvedex.GuiUt;
import zenvedex.IncBackupFile;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class IncBackupTableCols extends AbstractTableModel {
  private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.ResWizard",
      LocaleManager.getLocale());
  private final String[] columnNames = { "", res.getString("Backup_ID"), res.getString("Incremental_Backup_File_Name"), res.getString("Time") };

  private Vector data = new Vector();
  private int rtime = 0;
  private int point = -1;//记录第一个不在指定还原时间点之前的行

  public static final int IS_RESTORE = 0;
  public static final int INC_BACKUP_ID = 1;
  public static final int INC_BACKUP_FILENAME = 2;
  public static final int INC_RESTORE_TIME = 3;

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
    IncBackupFile rowData = (IncBackupFile) data.elementAt(row);
    return rowData.getValueAt(col);
  }

  public Class getColumnClass(int c) {
    // With no rows, elementAt(0) throws, since column classes come from the first row.
    IncBackupFile rowData = (IncBackupFile) data.elementAt(0);
    return rowData.getValueAt(c).getClass();
  }

  public void addValue(IncBackupFile newData) {
    data.addElement(newData);
  }

  public void removeValue(int x) {
    data.remove(x);
  }

  public void removeAll() {
    data.removeAllElements();
  }

  public boolean isCellEditable(int row, int col) {
    if (col == IS_RESTORE)
      return true;
    else
      return false;
  }

  public void setRTime(int rTime) {
    rtime = rTime;
  }
  
  /**
   * Keeps the caller's vector itself as the data. Example: rtime 100 and row times 50, 120, 150
   * unchecks row 1, which by cascade also unchecks row 2, and sets point to 1.
   */
  public void addAll(Vector v) {
    // 初始化时check状态
    data = v;
    IncBackupFile ibf = null;
    int fileTime = 0;
    for(int i=0; i<data.size();i++){
      ibf = (IncBackupFile) data.elementAt(i);
      fileTime =GuiUt.convertStrToTime(ibf.time);
      if (rtime < fileTime){
        setValueAt(Boolean.FALSE, i, IS_RESTORE);
        //添加此行目的记录第一个不在指定还原时间点的记录
        if(this.point == -1){
          this.point = i;
        }
      }
    }

    fireTableChanged(new TableModelEvent(this));
  }

  public Vector getAll() {
    return data;
  }


  public void setValueAt(Object value, int row, int col) {
    if (value == null)
      return;
    IncBackupFile rowData = (IncBackupFile) data.elementAt(row);
    rowData.setValueAt(value, col);
    // Checking a row also checks every earlier row; unchecking also unchecks every later row; the
    // value must be a Boolean here.
    if (col == IS_RESTORE) {
      if (((Boolean) value).booleanValue()) {
        for (int i = row - 1; i >= 0; i--) {
          rowData = (IncBackupFile) data.elementAt(i);
          rowData.setValueAt(value, col);
        }
      } else {
        for (int i = row + 1; i < data.size(); i++) {
          rowData = (IncBackupFile) data.elementAt(i);
          rowData.setValueAt(value, col);
        }
      }
      // Repaints all rows, since the cascade can touch any of them.
      fireTableRowsUpdated(0, data.size() - 1);
    }
  }
}

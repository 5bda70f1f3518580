package zallalix.restore;

/**
 * One row of FullBackupTableCols: column 0 the logical file name, 1 the backup file, 2 the
 * physical file it goes back to.
 */
public class FullBackupRowInfo {
  /**
   * Always three columns; an index outside 0..2 throws.
   */
  private Object[] values = new Object[3];

  public FullBackupRowInfo(String logicalFile, String backupFile, String physicalFile) {
    values[0] = logicalFile;
    values[1] = backupFile;
    values[2] = physicalFile;
  }

  public Object getValueAt(int col) {
    return values[col];
  }

  public void setValueAt(Object value, int col) {
    // Any column can be replaced, and the value is not type-checked.
    values[col] = value;
  }
}

package dalravia.tableModel;

/**
 * One row of a DbaTableModel: a value per column.
 */
public class DBARowInfo {

  private Object[] values = null;

  public DBARowInfo(Object[] values) {
    // The array is kept, not copied; later changes to it show in the table.
    this.values = values;
  }

  public Object getValue(int column) {
    // column must lie within the array, or this throws.
    return values[column];
  }
}

package zenvedex.CommonUt;

import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the backup directory list: 32 editable rows of a directory and its order
 * number. Every cell holds text and starts empty.
 */
public class DbaBkTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 2248861537447330214L;

    private DBAResourceBundle res = new DBAResourceBundle("dbautproperties.zenvedex.Res", LocaleManager.getLocale());
    /**
     * Column names are read once, in the locale current at construction.
     */
    private String[] columnNames = {res.getString("Directory"), res.getString("Order")};
    /**
     * Always 32 rows; rows are never added or removed.
     */
    private Object[][] data = new Object[32][2];

    public DbaBkTableModel() {
        for (int i = 0; i < data.length; i++) {
            data[i][0] = "";
            data[i][1] = "";
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return data.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        return data[row][col];
    }

    /**
     * A null value empties the cell, so a cell never holds null.
     */
    public void setValueAt(Object value, int row, int col) {
        // null is stored as "", so readers of a cell never see null.
        data[row][col] = (value == null) ? "" : value;
        fireTableCellUpdated(row, col);
    }

    public boolean isCellEditable(int row, int col) {
        // Every cell, the order column too, is edited as free text.
        return true;
    }
}

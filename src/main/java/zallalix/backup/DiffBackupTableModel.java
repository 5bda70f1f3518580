/*
 * A table model for differential backups, with one Object array per row holding the logical file,
 * database file, base file and diff file, kept in a Vector. Rows are added with addValue and
 * cleared with removeAll. Only the diff file column (index 3) is editable, and setValueAt ignores
 * null so an edit cannot blank a cell.
 */
package zallalix.backup;

import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class DiffBackupTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = -2072197151595114883L;
	/** store resource */
	private DBAResourceBundle res = new DBAResourceBundle(
			"svrmgrproperties.svrmgr.BackupRes", LocaleManager.getLocale());
	
	private String[] columnNames = { res.getString("Logical_File"),
			res.getString("Database_File"), res.getString("Base_File"),
			res.getString("Diff_File") };
	private Vector data = new Vector();
	
	public int getColumnCount() {
		return columnNames.length;
	}
	
	public int getRowCount() {
		return data.size();
	}
	
	public String getColumnName(int col) {
		return columnNames[col];
	}
	public Object getValueAt(int row, int col) {
		Object[] one_row =(Object[])data.elementAt(row);
		return one_row[col];
	}
	
	/**
	 * The column class comes from row 0, so this throws on an empty model, and row 0 needs a
	 * non-null value in every column.
	 */
	public Class getColumnClass(int c) {
		Object[] one_row =(Object[])data.elementAt(0);
		
		return one_row[c].getClass();
	}
	
	/**
	 * The array is stored without copying, so later changes the caller makes to it show up in the
	 * table.
	 */
	public void addValue(Object one_row[]) {
		data.addElement(one_row);
	}
	public void setValueAt(Object value, int row, int col) {
		if(value == null)
			return;
		Object[] one_row =(Object[])data.elementAt(row);
		one_row[col] =value;
	}
	
	public boolean isCellEditable(int row, int col) {
		if(col == 3)
			return true;
		else
			return false;
	}
	public void removeAll(){
		this.data.removeAllElements();
	}
}

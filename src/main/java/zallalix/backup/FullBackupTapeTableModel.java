/*
 * A read-only table model listing logical file and database file pairs for a full backup to tape,
 * with rows stored as Object arrays in a Vector. No cell is editable, so JTable editing never
 * calls setValueAt, which, unlike the other backup models, writes null values as given.
 */
package zallalix.backup;

import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class FullBackupTapeTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 4811388624843527930L;
	/**
	 * store resource
	 */
	private DBAResourceBundle res = 
		new DBAResourceBundle("svrmgrproperties.svrmgr.BackupRes", LocaleManager.getLocale());

	private String[] columnNames = { res.getString("Logical_File"),
			res.getString("Database_File")};
	private Vector data = new Vector();
	
	/**
	 * Constructor for FullBackupTapeTableModel
	 */
	public FullBackupTapeTableModel() {
		super();
	}
	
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
	 * The class of every column is read from row 0, so the model must hold at least one row with
	 * non-null cells before a table asks for it.
	 */
	public Class getColumnClass(int c) {
		Object[] one_row =(Object[])data.elementAt(0);
		
		return one_row[c].getClass();
	}
	
	/**
	 * Each row array needs at least two cells, because getValueAt indexes it by column 0 or 1.
	 */
	public void addValue(Object one_row[]) {
		data.addElement(one_row);
	}
	public void setValueAt(Object value, int row, int col) {
		Object[] one_row =(Object[])data.elementAt(row);
		one_row[col] =value;
	}
	
	public boolean isCellEditable(int row, int col) {
			return false;
	}
	public void removeAll(){
		this.data.removeAllElements();
	}

}

/*
 * A table model for full backups, with one Object array per row holding the logical file, database
 * file and destination file, kept in a Vector. Callers fill it through addValue and empty it
 * through removeAll. Only the destination column (index 2) can be edited, and null edits are
 * dropped.
 */
package zallalix.backup;

import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class FullBackupTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = -938060526776816754L;
	private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.BackupRes", LocaleManager.getLocale());
	private String[] columnNames = {res.getString("Logical_File"), res.getString("Database_File"), res.getString("Destination_File")};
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
	 * The column class is taken from row 0, so this throws when the model is empty and needs a
	 * non-null cell in every column of the first row.
	 */
	public Class getColumnClass(int c) {
		Object[] one_row =(Object[])data.elementAt(0);		
		return one_row[c].getClass();
	}
	
	public void addValue(Object one_row[]) {
		data.addElement(one_row);
	}
	/**
	 * A null value returns early, so the previous destination stays in place.
	 */
	public void setValueAt(Object value, int row, int col) {
		if(value == null) return;
		Object[] one_row =(Object[])data.elementAt(row);
		one_row[col] =value;
	}
	
	public boolean isCellEditable(int row, int col) {
		if(col == 2) return true;
		else return false;
	}
	
	public void removeAll(){
		this.data.removeAllElements();
	}
}

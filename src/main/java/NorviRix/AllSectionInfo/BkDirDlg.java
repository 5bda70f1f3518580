/*
 * Modal dialog that edits a list of backup directories as a two-column table of path and order
 * number, loaded either from a String_array or from a raw backup-directory string. Each
 * constructor stores its source and option, wires the help key, then calls jbInit, which builds
 * the buttons and table, installs the column renderers and editors, sets the widths and finally
 * loads the rows. On OK the pending edit is committed and the rows are joined into one
 * space-separated string, which JdmConfig.isLegalBkdir must accept before the dialog hides with
 * result set to true.
 */
package NorviRix.AllSectionInfo;

import NorviRix.Preferences.Preferences;

import ElreMex.IntegerFieldEditor;
import ElreMex.IntegerFieldRenderer;

import dalravia.tableCell.PhysicalEditor;
import dalravia.tableCell.PhysicalRenderer;

import zenvedex.CommonUt.DbaBkTableModel;
import zenvedex.GuiUt;
import zenvedex.JdmConfig;
import zenvedex.String_array;
import zenvedex.comp.DbaButton;
import zenvedex.comp.ReflectionAction;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** backup directory setting dialog */

public class BkDirDlg extends JDialog {
    /**
     * Becomes true only when OK passes validation; Cancel sets it back to false.
     */
    public boolean result = false;

    /**
     * These option values pick the dialog title in jbInit; any other value leaves the title unset.
     */
    public static final int DB_BKDIR = 0;
    public static final int DB_BKODR = 1;
    private int option = -1;

    private DBAResourceBundle res = new DBAResourceBundle("dbautproperties.zenvedex.Res",LocaleManager.getLocale());
    /**
     * Only one of these two is set by a given constructor, and saBkdir being null is what makes
     * initTableContent parse strBkdir instead.
     */
    private String_array saBkdir = null;
    private String strBkdir = null;

    private DbaBkTableModel model = new DbaBkTableModel();
    JTable table = new JTable(model);
    /**
     * Base directory handed to the path renderer and editor when saBkdir gives no usable first
     * entry.
     */
    private String default_dir = System.getProperty("user.dir");

    private DbaButton OK_Button = new DbaButton(new Dimension(80, 20), res.getString("OK"),
	'O', DBAImageResource.getResource(this.getClass(), "/dbautimages/ok.gif"),
	new ReflectionAction(this, "OK_Button_actionPerformed")
	);
    /**
     * Created with no action; jbInit attaches the help display only when a help broker exists.
     */
    private DbaButton helpButton = new DbaButton(new Dimension(80, 20), res.getString("Help"),
	'H', DBAImageResource.getResource(this.getClass(), "/dbautimages/help.gif"),
	null);

    public BkDirDlg(Frame frame, String_array sa, int option) {
		super(frame);
		try {
		    saBkdir = sa;
		    this.option = option;

		    // Without a help broker the button is disabled here and again in jbInit.
		    if (Preferences.mainHB != null) {
		        Preferences.mainHB.enableHelpKey(getRootPane(),
		        Preferences.helpres.getString("jconfigurationtool.backup"), null);
		    } else {
		        helpButton.setEnabled(false);
		    }

		    jbInit();
		    pack();
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
    }

    public BkDirDlg(Dialog dlg, String_array sa, int option) {
		super(dlg);
		try {
		    saBkdir = sa;
		    this.option = option;

		    if (Preferences.mainHB != null) {
		        Preferences.mainHB.enableHelpKey(getRootPane(),
		        Preferences.helpres.getString("jconfigurationtool.backup"), null);
		    } else {
		        helpButton.setEnabled(false);
		    }

		    jbInit();
		    pack();
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
    }

    /**
     * This form has no String_array, so initTableContent parses bkdir through JdmConfig, and
     * setUpColumns falls back to the working directory.
     */
    public BkDirDlg(Dialog dlg, String bkdir, int option) {
		super(dlg);
		strBkdir = bkdir;
		this.option = option;

		try {
		    // This form skips disabling the button here, but jbInit still disables it when no help
		    // broker exists.
		    if (Preferences.mainHB != null) {
		        Preferences.mainHB.enableHelpKey(getRootPane(),
		        Preferences.helpres.getString("jconfigurationtool.backup"), null);
		    }
		    jbInit();
		    pack();
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
    }

    /**
     * The size set below is replaced by the pack call that each constructor makes right after this
     * method returns.
     */
    private void jbInit() throws Exception {
		this.setModal(true);
		this.setSize(new Dimension(350, 450));

		switch (option) {
		    case DB_BKDIR :
		        this.setTitle(res.getString("Backup_Directory_Setting"));
		        break;
		    case DB_BKODR :
		        this.setTitle(res.getString("Previous_Backup_Directory_Setting"));
		        break;
		}

		JPanel bottomPanel = new JPanel();	
		DbaButton Cancel_Button = new DbaButton(new Dimension(80,
		    20), res.getString("Cancel"), 'C', DBAImageResource.getResource(this.getClass(),
		    "/dbautimages/cancel.gif"),
		    new ReflectionAction(this, "Cancel_Button_actionPerformed"));
		bottomPanel.add(this.OK_Button);
		bottomPanel.add(Cancel_Button);
		bottomPanel.add(helpButton);

		JScrollPane scroll = new JScrollPane();
		scroll.getViewport().add(table);

		this.getContentPane().add(scroll, BorderLayout.CENTER);
		this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);

		// Clicking a column header while a cell is being edited ends the edit first, so the typed
		// value is stored in the model.
		this.table.getTableHeader().addMouseListener(new MouseAdapter() {
		    public void mousePressed(MouseEvent e) {
		        if (table.getEditingColumn() >= 0 && table.getEditingRow() >= 0) {
		            if (table.getCellEditor(table.getEditingRow(), table.getEditingColumn()) != null) {
		                table.getCellEditor().stopCellEditing();
		            }

		            return;
		        }
		    }
		});

		if (Preferences.mainHB == null) {
		    helpButton.setEnabled(false);
		} else {
		    helpButton.addActionListener(new CSH.DisplayHelpFromSource(Preferences.mainHB));
		}

		this.setUpColumns();
		this.initColumnSizes();
		this.initTableContent();
    }

    private void initColumnSizes() {
		TableColumn column = null;	
		column = table.getColumnModel().getColumn(0);
		column.setPreferredWidth(300);

		column = table.getColumnModel().getColumn(1);
		column.setPreferredWidth(40);
    }

    /**
     * Example: entries {"D:\bk", "1", "E:\bk2", "x"} give row 0 = D:\bk with order 1, and row 1 =
     * E:\bk2 with an empty order, because "x" fails parseInt. With an odd count, the last path
     * gets no order cell written.
     */
    private void initTableContent() {
		String[] strArrayBkdir = null;
		if (saBkdir == null) {
			strArrayBkdir = JdmConfig.getBkdirStringArray(strBkdir);
		} else {
			strArrayBkdir = saBkdir.content;
		}

		if (strArrayBkdir == null || strArrayBkdir.length == 0) {
		    return;
		}

		// entries come in pairs: path followed by its order number
		int size = strArrayBkdir.length;
		String path = null;
		for (int i = 0, j = 0; i < size; i += 2, j += 1) {
		    path = strArrayBkdir[i];
		    model.setValueAt(path, j, 0);
	
		    if ((i + 1) < size) {
				try {
				    Integer.parseInt(strArrayBkdir[i + 1]);
				    model.setValueAt(strArrayBkdir[i + 1], j, 1);
				} catch (Exception e) {
				    model.setValueAt("", j, 1);
				}
		    }
		}
    }

    /**
     * Rows whose path and order are both blank are skipped. Example: rows (C:\My Backup, 1) and
     * (D:\bk, 2) give "\"C:\My Backup\" 1 D:\bk 2". Each of the 32 cells must return a non-null
     * value, or toString throws.
     */
    public String getBackUpPath() {
		String bk_dir = "";
		String path = "";
		String order = "";
		// 32 rows in the backup table model
		for (int i = 0; i < 32; i++) {
		    path = this.model.getValueAt(i, 0).toString().trim();
		    order = this.model.getValueAt(i, 1).toString().trim();

		    if (path.length() > 0 || order.length() > 0) {

				// A path is quoted only if it contains a space and has no quote at either end, so
				// an already quoted path is left as it is.
				if (path.indexOf(' ') >= 0 && !path.startsWith("\"") && !path.endsWith("\"")) {
				    path = "\"" + path + "\"";
				}

				bk_dir += path + " " + order + " ";
		    }
		}

		bk_dir = bk_dir.trim();

		return bk_dir;
    }

    /**
     * Returns a flat path/order list with no quoting. Unlike getBackUpPath, it drops a blank half
     * of a row, so a row with only a path shifts the following entries out of their pairs.
     */
    public String[] getContent4SA() {
     	Vector v = new Vector();
		String path = "";
		String order = "";
		for (int i = 0; i < 32; i++) {
		    path = this.model.getValueAt(i, 0).toString().trim();
		    order = this.model.getValueAt(i, 1).toString().trim();

		    if (path.length() > 0 || order.length() > 0) {
				if (path.length() > 0) {
				    v.add(path);
				}

				if (order.length() > 0) {
				    v.add(order);
				}
		    }
		}

		String[] sa = new String[v.size()];
		for (int i = 0, size = v.size(); i < size; i++) {
		    sa[i] = v.elementAt(i).toString().trim();
		}

		return sa;
    }

    // Create column handler
	private void setUpColumns() {
		TableCellRenderer renderer = null;
		TableCellEditor editor = null;
		TableColumn column = table.getColumnModel().getColumn(0);
		
		// restrict length of path name	
		int maxPathLength = 255 - "dmBackup.his".length();
		// The first content entry, a path, serves as the base directory when it is present and
		// non-empty.
		if (saBkdir != null && saBkdir.content != null && saBkdir.content.length > 0 && 
				saBkdir.content[0] != null && saBkdir.content[0].length() > 0 )
		{
			renderer = new PhysicalRenderer(this, saBkdir.content[0], maxPathLength);
			editor = new PhysicalEditor(this, saBkdir.content[0], maxPathLength);
		}
		else {
			renderer = new PhysicalRenderer(this, default_dir, maxPathLength);
			editor = new PhysicalEditor(this, default_dir, maxPathLength);
		}
		
		column.setCellRenderer(renderer);
		column.setCellEditor(editor);

		column = table.getColumnModel().getColumn(1);
		renderer = new IntegerFieldRenderer();
		editor = new IntegerFieldEditor();
		column.setCellRenderer(renderer);
		column.setCellEditor(editor);
   }

    /**
     * Committing the active editor first ensures getBackUpPath reads the value the user is still
     * typing.
     */
    public void OK_Button_actionPerformed(ActionEvent e) {
        // If the table is still in editing mode, stop editing
        table.editingStopped(null);

		String newBkdir = getBackUpPath();
		if (!JdmConfig.isLegalBkdir(newBkdir)) {

			// On an illegal string the dialog stays open and result keeps its previous value.
			System.out.println("illegal backup path: " + newBkdir);
			GuiUt.showErrorDlg(this, res.getString("Please_input_correct_backup_directory_format"), null);
			return;
		}

		result = true;

		setVisible(false);
    }

    public void Cancel_Button_actionPerformed(ActionEvent e) {
		result = false;
		setVisible(false);
    }
}

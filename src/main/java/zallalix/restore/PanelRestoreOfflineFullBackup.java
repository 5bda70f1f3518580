/*
 * Second step of the offline restore wizard: it rebuilds one or more backup history files, lists
 * the full backups found in them, and shows the files of the selected backup in a table. During
 * construction, init lays out the panel and then initFullBackupList fills backupHistoryList. It
 * also fills the parallel lists fullInfoVector and, in list mode, validHis, so that one list index
 * addresses the matching entry in each. Selecting a list row sets rTime, realHistoryFullPath and
 * the table contents, and enables Next when there are files. Next then hands these values to a
 * PanelRestoreOfflineSummary, which parentDlg shows.
 */
package zallalix.restore;

import ElreMex.SmFrame;
import ElreMex.SmHelpButton;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.ZenveDexDef;
import zenvedex.FullBackupFile;
import zenvedex.JBackupHistory;
import zenvedex.JRestore;
import zenvedex.comp.DbaButton;
import zenvedex.comp.DbaTable;
import zenvedex.comp.ReflectionAction;
import zenvedex.comp.ReflectionListSelection;
import zenvedex.comp.TableColumnSelectionListener;
import zenvedex.comp.WizardTextPane;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class PanelRestoreOfflineFullBackup extends AbstractWizardPanel {
	private static final long serialVersionUID = -4317451713858330421L;
	private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.ResWizard", LocaleManager
            .getLocale());
    private RestoreDlg parentDlg = null;
    private AbstractWizardPanel previousPanel = null;
    private String title = null;
    private AbstractWizardPanel next = null;
    private SmHelpButton helpButton = new SmHelpButton();
    private DbaButton cancelButton = new DbaButton(new Dimension(80, 20), res.getString("Cancel"), 'C', DBAImageResource
            .getResource(getClass(), "/dbautimages/cancel.gif"), new ReflectionAction(this, "cancelButtonActionPerformed"));
    private DbaButton nextButton = new DbaButton(new Dimension(80, 20), res.getString("Next_"), 'N', DBAImageResource
            .getResource(getClass(), "/dbautimages/next.gif"), new ReflectionAction(this, "nextButtonActionPerformed"));
    private DbaButton previousButton = new DbaButton(new Dimension(80, 20), res.getString("_Previous"), 'P', DBAImageResource
            .getResource(getClass(), "/dbautimages/previous.gif"), new ReflectionAction(this, "previousButtonActionPerformed"));

    /**
     * Table model behind table; setTable clears and refills it on each list selection.
     */
    private FullBackupTableCols jFullBackupTableCols = new FullBackupTableCols();
    private JList backupHistoryList = new JList();
    private DbaTable table = new DbaTable(jFullBackupTableCols);

    /**
     * One entry per list row, each a Vector of FullBackupFile for that full backup; its order and
     * size must match backupHistoryList's model, since backupHistoryList_valueChanged looks
     * entries up by the selected index.
     */
    private Vector fullInfoVector = new Vector();
    private String configFileFullPath = null;
    private String restoreDBName = null;
    /**
     * Path given by the caller: in list mode a list file read by OffBackupListFile, otherwise a
     * single history file.
     */
    private String historyFileFullPath = null;
    /**
     * Rebuilt history file for the current selection; handed to the summary panel, which passes it
     * to the restore.
     */
    private String realHistoryFullPath = null;
    
    /**
     * List index for which next was last built; -1 means no summary panel exists yet, so the first
     * Next always builds one.
     */
    private int oldSelectIndex = -1;
    /**
     * Backup time text cut from the selected list row by getFullBackupTime.
     */
    private String rTime = null;
    /**
     * True when historyFileFullPath names a list of history files rather than one history file.
     */
    private boolean isList = false;
    //history files that are valid for list backup
    private ArrayList validHis = new ArrayList();

    /**
     * Any CreateHistoryFailedException from init propagates to the caller, so no panel is
     * returned.
     */
    public PanelRestoreOfflineFullBackup(RestoreDlg parentDlg, AbstractWizardPanel previousPanel, String configFileFullPath,
            String restoreDBName, String historyFileFullPath, boolean isList)
            throws CreateHistoryFailedException {
        this.parentDlg = parentDlg;
        this.previousPanel = previousPanel;
        this.configFileFullPath = configFileFullPath;
        this.restoreDBName = restoreDBName;
        this.historyFileFullPath = historyFileFullPath;
        this.isList = isList;
        init();
        this.repaint();
        this.validate();
    }

    /**
     * UI init
     * 
     * @throws CreateHistoryFailedException
     */
    private void init() throws CreateHistoryFailedException {
        JPanel mainPanel = new JPanel(new BorderLayout());
        ImageIcon imgWizard = DBAImageResource.getResource(getClass(),
                "/svrmgrimages/restorewizard-1.gif");
        JLabel imgLabel = new JLabel();
        imgLabel.setBorder(BorderFactory.createEtchedBorder());
        // The wizard image is scaled to 150 by 450 to fill the west side beside the 500 by 450
        // content panel.
        imgLabel.setIcon(new ImageIcon(imgWizard.getImage().getScaledInstance(
                150, 450, Image.SCALE_SMOOTH)));
        mainPanel.add(imgLabel, BorderLayout.WEST);

        JPanel panel = new JPanel();
        XYLayout xYLayout1 = new XYLayout(500, 450);
        panel.setLayout(xYLayout1);
        panel.setPreferredSize(new Dimension(500, 450));

        WizardTextPane jTextPane1 = new WizardTextPane(20, 12);
        jTextPane1.setText(res.getString("Restore_offline_full_backup_files"));
        jTextPane1.setBackground(Color.WHITE);
        JScrollPane jScrollPane1 = new JScrollPane();
        jScrollPane1.getViewport().add(jTextPane1, null);
        // The intro text takes the top 150 pixels; the list and table area is placed below it at y
        // 150.
        panel.add(jScrollPane1, new XYConstraints(0, 0, 490, 150));

        JSplitPane jSplitPane1 = new JSplitPane();
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setDividerSize(2);
        // In a vertical split, LEFT is the top pane and RIGHT the bottom, so the history list sits
        // above the file table with the divider 100 pixels down.
        jSplitPane1.setDividerLocation(100);
        JScrollPane jScrollPane2 = new JScrollPane();
        backupHistoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selection changes are routed by method name, so this string must match
        // backupHistoryList_valueChanged exactly.
        backupHistoryList.addListSelectionListener(new ReflectionListSelection(this,
        		"backupHistoryList_valueChanged"));
        jScrollPane2.getViewport().add(backupHistoryList, null);
        jSplitPane1.add(jScrollPane2, JSplitPane.LEFT);
        JScrollPane jScrollPane3 = new JScrollPane();
        jScrollPane3.getViewport().add(table, null);
        jSplitPane1.add(jScrollPane3, JSplitPane.RIGHT);

        JLabel restoreLabel = new JLabel();
        restoreLabel.setText(res.getString("Restore_full_backup"));
        JPanel jPanel1 = new JPanel();
        jPanel1.setLayout(new XYLayout());
        jPanel1.add(restoreLabel, new XYConstraints(10, 5, -1, -1));
        jPanel1.add(jSplitPane1, new XYConstraints(0, 25, 490, 275));

        // Needs the table's column model to hold at least three columns.
        initColumnSizes(table);
        // Both listeners react only when column 1 is selected and the selection has settled; a
        // column change and a row change can each land on a new cell in that column, so both are
        // needed to start editing it.
        table.addColumnSelectionListener(new TableColumnSelectionListener() {
            public void columnSelectionChanged(ListSelectionEvent e) {
                if (table.getSelectedColumn() == 1) {
                    if (!e.getValueIsAdjusting()) {
                        TableSelectionChanged(e);
                    }
                }
            }
        });

        table.addRowSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (table.getSelectedColumn() == 1) {
                    if (!e.getValueIsAdjusting()) {
                        TableSelectionChanged(e);
                    }
                }
            }
        });

        panel.add(jPanel1, new XYConstraints(0, 150, 490, 300));

        mainPanel.add(panel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        nextButton.setBorder(BorderFactory.createRaisedBevelBorder());
        nextButton.setHorizontalTextPosition(SwingConstants.LEFT);
        previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
        previousButton.setHorizontalTextPosition(SwingConstants.LEFT);
        cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
        cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);

        SmFrame.frame.enableDialogHelp(getRootPane(), helpButton,
                "Wizard_restore_offline_backup", null);

        buttonPanel.add(previousButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        this.add(mainPanel, BorderLayout.CENTER);
        setButtonBar(buttonPanel);
        // Stays off until a selected backup has files to show.
        nextButton.setEnabled(false);
        // Filled last, after the buttons exist, because preselecting a row drives
        // backupHistoryList_valueChanged, which toggles nextButton.
        initFullBackupList();
    }

    /**
     * Builds a new summary panel only when the selected row differs from the one used last time;
     * going back and pressing Next without changing the row reuses the existing panel, which
     * copied realHistoryFullPath and rTime in its constructor.
     */
    public void nextButtonActionPerformed(ActionEvent e) {
        if (oldSelectIndex != backupHistoryList.getSelectedIndex()) {
        	next = new PanelRestoreOfflineSummary(parentDlg, this, configFileFullPath,
                    restoreDBName, historyFileFullPath, realHistoryFullPath, rTime);
        }
        parentDlg.Next(next);
        // Recorded after the move so the next call compares against the row just used.
        oldSelectIndex = backupHistoryList.getSelectedIndex();
    }

    public void previousButtonActionPerformed(ActionEvent e) {
        parentDlg.Next(previousPanel);
    }

    /**
     * Disposes the whole wizard dialog, not just this step.
     */
    public void cancelButtonActionPerformed(ActionEvent e) {
        parentDlg.dispose();
    }

    /**
     * Returns the same fixed string on every call; the title field is simply overwritten each
     * time.
     */
    public String getTitle() {
        title = "Restore_Offline_Full_Backup_Files";
        return title;
    }

    /**
     * Selection handler for the backup list; with no row selected (index -1) Next is disabled.
     */
    public void backupHistoryList_valueChanged(ListSelectionEvent e) {
        int index = backupHistoryList.getSelectedIndex();
        if (index < 0) {
            nextButton.setEnabled(false);
            return;
        }
        // validHis is filled only in list mode; in single-file mode realHistoryFullPath keeps the
        // one path set in initFullBackupList.
        if (isList){
        	realHistoryFullPath = (String)validHis.get(index);
        }
        String listValue = backupHistoryList.getSelectedValue().toString()
                .trim();
        rTime = getFullBackupTime(listValue);
        // Relies on fullInfoVector sharing the list's order, so row index equals vector index.
        Vector tableVector = (Vector) fullInfoVector.elementAt(index);

        // Next is enabled only when the selected backup has at least one file entry.
        if (tableVector != null && tableVector.size() > 0) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
        // tableVector must not be null here, since setTable iterates it.
        setTable(tableVector);
        table.revalidate();
        table.repaint();
    }

    /**
     * get full backup time in the list string;
     * 
     * @param inStr
     * @return
     */
    private String getFullBackupTime(String inStr) {
        // Takes the text after the first colon and before the first run of three spaces, then
        // trims. For example "Backup 2: T5   extra" gives " T5   extra", then " T5", then "T5".
        // With no colon, or a colon at index 0, the result is the empty string.
        String s = "";
        int index = 0;
        //get time
        if ((index = inStr.indexOf(":")) > 0) {
            s = inStr.substring(index + 1, inStr.length());
        }
        //cut off the text after the time
        if ((index = s.indexOf("   ")) > 0) {
            s = s.substring(0, index);
        }
        s = s.trim();
        return s;
    }

    /**
     * set informations to tables
     * 
     * @param paraVector
     */
    private void setTable(Vector paraVector) {
        // Clears the previous selection's rows first, so only files of this backup remain.
        jFullBackupTableCols.removeAll();
        FullBackupRowInfo newRow = null;
        FullBackupFile myFullBackupFile = null;

        String physicalFile = null;

        for (int i = 0; i < paraVector.size(); i++) {
            myFullBackupFile = (FullBackupFile) paraVector.elementAt(i);
            String backupFile = myFullBackupFile.getBackupFile();
            physicalFile = myFullBackupFile.getPhysicalFile();
            String logicalFile = myFullBackupFile.getLogicalFile();
            // Entries whose backup file is exactly FILEOBJ get no row; every other entry becomes a
            // row of logical, backup and physical file, in vector order.
            if (!backupFile.equals("FILEOBJ")) {
                newRow = new FullBackupRowInfo(logicalFile, backupFile,
                        physicalFile);
                jFullBackupTableCols.addValue(newRow);
            }
        }
    }

    /**
     * init full backup list, show full backup's name
     * 
     * @throws CreateHistoryFailedException
     */
    private void initFullBackupList() throws CreateHistoryFailedException {
        JRestore restore = new JRestore();
        DefaultListModel listModel = new DefaultListModel();
        Vector fullBackupListVector = new Vector();
        
        // List mode: each existing history path from the list file is rebuilt and opened, and only
        // its first full backup is kept, so each history file gives at most one list row.
        if (isList){
            OffBackupListFile listFile = new OffBackupListFile(historyFileFullPath);
            ArrayList records = listFile.getAllHisPath();
            String tempHisPath = null;
            Vector tempVector = null;
            Vector tempVector1 = null;
            File tempHisFile = null;
            for (int i = 0; i < records.size(); i++){
            	tempHisPath = (String)records.get(i);
            	tempHisFile = new File(tempHisPath);
            	// Paths that no longer exist on disk are skipped and add no row.
            	if (tempHisFile.exists()){
	    	        String historyPath =restore.getHistoryFilePath(tempHisPath);
	    	        // The rebuilt history file sits beside the source one and takes its name, so
	    	        // each source in one directory keeps its own; realHistoryFullPath ends on the
	    	        // last one processed until a row is selected.
	    	        realHistoryFullPath=historyPath + tempHisFile.getName() + ".real";
			        restore.createRealHistoryFile(configFileFullPath, restoreDBName, tempHisPath, realHistoryFullPath);
	        
			        JBackupHistory historyFile = new JBackupHistory();
			        int rc = historyFile.FileOpen(restoreDBName, realHistoryFullPath, "0");
	
			        // A history that fails to open is skipped before anything is appended, so the
			        // parallel lists stay aligned.
			        if (rc != ZenveDexDef.RTN_OK) {
			            continue;
		        	}
		        	tempVector = historyFile.getFullBackupList();
		        	// All three lists are appended together, and only when both the backup list
		        	// and the details of backup number 1 are non-empty; this keeps index i
		        	// pointing at the same history in each.
		        	if (tempVector.size() >= 1){
		        		tempVector1 = historyFile.getFullBackupInfo(1);
		        		if (tempVector1.size() >= 1){
		        			validHis.add(realHistoryFullPath);
		        			fullBackupListVector.add(tempVector.get(0));
		        			fullInfoVector.add(tempVector1);
		        		}
		        	}
		        	historyFile.FileClose();
            	}
	        }
       } else {
	        // Single-file mode: every full backup in the file is listed with its details.
	        String historyPath =restore.getHistoryFilePath(historyFileFullPath);
	        // Every single-file rebuild writes to the same fixed name in the history file's
	        // directory.
	        realHistoryFullPath=historyPath + "dmOffBK.his.real";
	        restore.createRealHistoryFile(configFileFullPath, restoreDBName, historyFileFullPath, realHistoryFullPath);
	        JBackupHistory historyFile = new JBackupHistory();
	        int rc = historyFile.FileOpen(restoreDBName, realHistoryFullPath, "0");
	
	        // On open failure the method returns before the disabling step below, leaving the list
	        // empty; Next is already off from init.
	        if (rc != ZenveDexDef.RTN_OK) {
	            return;
	        }
	        fullBackupListVector = historyFile.getFullBackupList();
	        for (int i = 0; i < fullBackupListVector.size(); i++) {
	            // Backup numbers start at 1, so entry i holds the details of backup i + 1,
	            // matching list row i.
	            fullInfoVector.add(historyFile.getFullBackupInfo(i + 1));
	        }
	        historyFile.FileClose();
        }
        
        for (int i = 0; i < fullBackupListVector.size(); i++) {
            // Each row shows the trimmed text of a backup entry, which getFullBackupTime later
            // parses for the time.
            listModel.addElement(fullBackupListVector.elementAt(i).toString()
                    .trim());
        }
        backupHistoryList.setModel(listModel);
        if (listModel.size() > 0) {
            // Preselects the last row, which fires the list's selection listener and fills the
            // table.
            backupHistoryList.setSelectedIndex(listModel.size() - 1);
        }
        // With no backups, the list, table and Next are all disabled.
        if (fullBackupListVector.size() <= 0) {
            table.setEnabled(false);
            backupHistoryList.setEnabled(false);
            nextButton.setEnabled(false);
        }
    }

    /**
     * set column size for full table.
     * 
     * @param table
     */
    private void initColumnSizes(JTable table) {

        TableColumn column = null;
        // Preferred widths are 100, 220 and 220 for columns 0 to 2; getColumn throws if the model
        // has fewer than three columns.
        column = table.getColumnModel().getColumn(0);
        column.setPreferredWidth(100);
        column = table.getColumnModel().getColumn(1);
        column.setPreferredWidth(220);
        column = table.getColumnModel().getColumn(2);
        column.setPreferredWidth(220);
    }

    /**
     * listen the table selection event
     * 
     * @param e
     */
    private void TableSelectionChanged(ListSelectionEvent e) {
        int row = table.getSelectedRow();
        int col = table.getSelectedColumn();
        // Starts editing the selected cell only when both indices are set and inside the current
        // table size; indices left over after setTable shrinks the table cause a plain return.
        if (row < 0 || col < 0) {
            return;
        } else {
            if (row < table.getRowCount() && col < table.getColumnCount()) {
                table.editCellAt(row, col);
            } else {
                return;
            }
        }
    }
}

/*
 * Builds the last step of a backup wizard, which runs an online differential backup of one
 * database. On open it lists the files to save in a five-column table: the config file, each data
 * file from SYSTEM.SYSFILE except the journal, and each journal file named by DB_JNFIL. Data files
 * are paired with their full-backup file from the backup history. Finish checks on disk that a
 * full backup exists, then runs runBackupTask on its own thread, which: begins the server backup;
 * copies or delta-encodes each row; ends the server backup; writes the history and the config. If
 * the copy loop or a server statement fails, the backup is aborted and the destination files are
 * deleted; once the server has ended the backup, a later failure keeps the files.
 */
package zallalix.backup;

import ElreMex.DatabaseConnection;
import ElreMex.SmFrame;
import ElreMex.SmHelpButton;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.DbaObject;
import zenvedex.ZenveDexDef;
import zenvedex.FullBackupFile;
import zenvedex.GuiUt;
import zenvedex.JBackupHistory;
import zenvedex.JdmConfig;
import zenvedex.String_array;
import zenvedex.comp.DbaButton;
import zenvedex.comp.DbaTable;
import zenvedex.comp.ProgressDialog;
import zenvedex.comp.ReflectionAction;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;
import zenvedex.svrmgrlib;
import zenvedex.system.BackupFile;
import zenvedex.textField.FilePathField;

import dbmaker.sql.JdbcOdbcConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;

import zallalix.backup.exception.CopyFileErrorException;
import zallalix.backup.exception.DeleteFileFailedException;
import zallalix.backup.exception.DiffFileErrorException;
import zallalix.backup.exception.UserCancelException;

public class OnlineDifferentialBackupPanel extends AbstractWizardPanel
{
	/**
	 * Column indexes into each five-element row held by the model; every row builder fills them in
	 * this order, and initColumnSizes, runBackupTask and cleanBackupFile read rows by them.
	 */
	public static final short LOGICAL_NAME = 0;
	public static final short PHYSICAL_NAME = 1;
	public static final short BASE_NAME = 2;
	public static final short DESTINATION = 3;
	public static final short FILE_TYPE = 4;
	
	/**
	 * Values stored in the FILE_TYPE column: the config row and data-file rows get DATA_FILE, and
	 * journal rows get JOURNAL_FILE.
	 */
	public static final short DATA_FILE = 0;
	public static final short JOURNAL_FILE = 1;

	private BackupDlg parentDialog = null;
	private AbstractWizardPanel previousPanel = null;

	private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.BackupRes", LocaleManager.getLocale());
	
	private String title = null;
	
	private SmHelpButton helpButton = new SmHelpButton();
	private DbaButton cancelButton = new DbaButton(
		new Dimension(80, 20),
		res.getString("Cancel"),
		'C',
		DBAImageResource.getResource(getClass(), "/dbautimages/cancel.gif"),
		new ReflectionAction(this, "cancelButtonActionPerformed"));

	private DbaButton finishButton = new DbaButton(
		new Dimension(80, 20),
		res.getString("Finish"),
		'F',
		DBAImageResource.getResource(getClass(), "/dbautimages/finish.gif"),
		new ReflectionAction(this, "finishButtonActionPerformed"));

	private DbaButton previousButton = new DbaButton(
		new Dimension(80, 20),
		res.getString("Previous"),
		'P',
		DBAImageResource.getResource(getClass(), "/dbautimages/previous.gif"),
		new ReflectionAction(this, "previousButtonActionPerformed"));

	private JLabel backupDestinationLabel = new JLabel(res.getString("Backup_Directory_Colon"));
	private FilePathField backupDestinationField = new FilePathField(this, "", res.getString("Select_Path"), true);
	private JRadioButton nonBackup = new JRadioButton(res.getString("Turn_Off_Backup_Mode"));
	private JRadioButton backupData = new JRadioButton(res.getString("Backup_Data"));
	private JRadioButton backupDataBlob = new JRadioButton(res.getString("Backup_Data_And_Blob"));
	private JCheckBox isWriteToConfig = new JCheckBox(res.getString("Write_To_Dmconfig"));

	/**
	 * The model owns the row arrays that drive the backup; the table lets the user edit them, so
	 * readers call table.editingStopped first to commit an open edit.
	 */
	private DiffBackupTableModel model = new DiffBackupTableModel();
	private DbaTable table = new DbaTable(model);
	
	private DatabaseConnection connection = null;
	private ArrayList connectionInfo = null;

	private String dbName = null;
	/**
	 * Current backup directory and the prefix of every destination path;
	 * backupDestinationFieldKeyReleased compares against it and then replaces it, so each rename
	 * matches the prefix written by the previous one.
	 */
	private String db_bkdir = null;
	/**
	 * Parsed from the server option 'bkzip'; a value of 1 adds ".gz" to journal destinations only.
	 */
	private Integer db_bkzip = null;
	/**
	 * Written on the event thread inside invokeAndWait and read by the worker thread once that
	 * call returns; 0 means the user agreed to create the directory.
	 */
	private int option = -1;
	/**
	 * Backup mode read from the connection at open; runBackupTask sets the option only when the
	 * chosen mode differs from it.
	 */
	private int bmode = -1;

	/**
	 * Full-backup entries read from the history file; getBaseFile searches them, so they must be
	 * loaded before any data-file row is built.
	 */
	private ArrayList fullBackupItems = new ArrayList();

	private svrmgrlib lib = new svrmgrlib();

	public OnlineDifferentialBackupPanel(BackupDlg parentDialog, AbstractWizardPanel previousPanel,
		DatabaseConnection connection, ArrayList connectionInfo)
	{
		this.parentDialog = parentDialog;
		this.previousPanel = previousPanel;
		this.connection = connection;
		this.connectionInfo = connectionInfo;
		// With no connection information the panel is left empty; the connection list is expected
		// to hold the database name at 0.
		if (this.connectionInfo.size() <= 0)
		{
			System.out.println(new StringBuffer().append("No connection information.")
									.append(this.getClass().getName()).toString());
			return;
		}
		dbName = (String)this.connectionInfo.get(0);
		try
		{
			// The option comes back as CHAR text that must parse as an integer; if the call
			// throws, the error is shown and init never runs, leaving the panel without controls
			// or rows.
			java.sql.CallableStatement cstmt = connection.dbconn.prepareCall("{call GetSystemOption('bkzip', ?)}");
			cstmt.registerOutParameter(1, java.sql.Types.CHAR);
			cstmt.execute();
			db_bkzip = new Integer(cstmt.getString(1));
			cstmt.close();
			// Runs only after db_bkzip is set, because the journal rows it builds read that value.
			init();
		}
		catch (SQLException e)
		{
			GuiUt.showErrorDlg(this.parentDialog, e.getMessage(), "");
		}
	}
	
	private void init() throws SQLException
	{
		//init this panel
		JPanel jPanel1 = new JPanel();
		jPanel1.setPreferredSize(new Dimension(640, 440));
		jPanel1.setBorder(BorderFactory.createEtchedBorder()); 
		jPanel1.setLayout(new BorderLayout());

		//destination panel & backup mode panel
		JPanel topPanel = new JPanel(new GridLayout(2, 1));

		//destination panel
		JPanel destinationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		destinationPanel.setBorder(BorderFactory.createTitledBorder(res.getString("Destination"))); 
		backupDestinationField.setBorder(BorderFactory.createLoweredBevelBorder());
		backupDestinationField.setPreferredSize(new Dimension(440, 20));
		// Each action event from the path field rewrites the destination column to match the new
		// directory.
		backupDestinationField.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					backupDestinationFieldKeyReleased();
				}	
			}
		);
		destinationPanel.add(backupDestinationLabel);
		destinationPanel.add(backupDestinationField);
		
		//backup mode panel
		JPanel backupModePanel = new JPanel(new BorderLayout());
		backupModePanel.setBorder(BorderFactory.createTitledBorder(res.getString("Backup_Mode"))); 
		JPanel tmpPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ButtonGroup bg = new ButtonGroup();
		bg.add(nonBackup);
		bg.add(backupData);
		bg.add(backupDataBlob);
		tmpPanel.add(nonBackup);
		tmpPanel.add(backupData);
		tmpPanel.add(backupDataBlob);
		backupModePanel.add(tmpPanel, BorderLayout.CENTER);
		// Checked by default, so the chosen backup mode is written into dmconfig.ini after a
		// successful backup unless the user clears it.
		isWriteToConfig.setSelected(true);
		backupModePanel.add(isWriteToConfig, BorderLayout.EAST);
		
		//add destination panel & backup mode panel to the top panel
		topPanel.add(destinationPanel);
		topPanel.add(backupModePanel);
		
		//backup contents Panel
		JPanel tableContentsPanel = new JPanel(new BorderLayout());
		tableContentsPanel.setBorder(BorderFactory.createTitledBorder(res.getString("Backup_Contents"))); 
		JScrollPane tableContentsScrollPane = new JScrollPane();
		tableContentsScrollPane.setBorder(BorderFactory.createEtchedBorder());
		tableContentsScrollPane.getViewport().add(table);
		tableContentsPanel.add(tableContentsScrollPane);
		
		//add the top panel and the tableContentsPanel to the jPanel1
		jPanel1.add(topPanel, BorderLayout.NORTH);		
		jPanel1.add(tableContentsPanel, BorderLayout.CENTER);
		
		//add jPanel to this panel
		add(jPanel1, BorderLayout.CENTER);		
			
		//button bar
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		finishButton.setBorder(BorderFactory.createRaisedBevelBorder());
		finishButton.setHorizontalTextPosition(SwingConstants.LEFT);
		previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
		previousButton.setHorizontalTextPosition(SwingConstants.LEFT);
		cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
		cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);
		SmFrame.frame.enableDialogHelp(this.getRootPane(), helpButton, "Help_Backup_OnlineDifferentialBackupPanel", null);		
		buttonPanel.add(previousButton);
		buttonPanel.add(finishButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		setButtonBar(buttonPanel);

		//initialize this panel's value
		initBackupDir();
		initBackupMode();
		initColumnSizes(table);
		initTableContents();
	}
	
	private void backupDestinationFieldKeyReleased()
	{
		// Commits any open cell edit so the loop below reads the destinations the user typed.
		table.editingStopped(null);
		String current_bkdir = backupDestinationField.getText();
		if (!current_bkdir.equals(db_bkdir))
		{
			//change the destination path of each backup file
			String bk_file = null;
			for (int j = 0; j < model.getRowCount(); j++)
			{
				bk_file = (String)model.getValueAt(j, OnlineDifferentialBackupPanel.DESTINATION);
				// For example, with db_bkdir "/bk/old" and new text "/bk/new", the row
				// "/bk/old/D1000_a.db" becomes "/bk/new/D1000_a.db". A row the user moved
				// elsewhere by hand keeps its path.
				bk_file = replacePath(bk_file, db_bkdir, current_bkdir);
				model.setValueAt(bk_file, j, OnlineDifferentialBackupPanel.DESTINATION);
			}
			model.fireTableChanged(new TableModelEvent(model));
			db_bkdir = current_bkdir;
		}		
	}

	private String replacePath(String filename, String origPath, String replacePath)
	{
		// Splits at the last separator and compares the directory part with origPath exactly,
		// including case. On a match it keeps the separator and file name and swaps in the new
		// directory; on no match it returns the input unchanged.
		int i = filename.lastIndexOf(BackupConstants.FILE_SEPARATOR);
		String temp = filename.substring(0, i);
		if (temp.equals(origPath))
		{
			return new StringBuffer().append(replacePath)
									 .append(filename.substring(i)).toString();
		} 
		else
		{
			return filename;
		}
	}

	private void initBackupDir() throws SQLException
	{
		// Reads the configured online-backup directory for this database; isFullBackupIntegrity
		// reads the same setting again rather than the field text.
		db_bkdir = JdmConfig.getOnlineBackupDir(dbName, connection);
		backupDestinationField.setText(db_bkdir);
	}
	
	private void initBackupMode()
	{
		try
		{
			//1120: backup mode connection option
			bmode = ((JdbcOdbcConnection)connection.dbconn).getOptionInt(1120);
			if (bmode == 0)
				nonBackup.setSelected(true);
			else if (bmode == 1)
				backupData.setSelected(true);
			else
			{
				backupDataBlob.setSelected(true);
				backupData.setEnabled(false);
			}
		}
		catch (SQLException e)
		{
			GuiUt.showErrorDlg(this.parentDialog, e.getMessage(), "");
		}
	}
	
	public int getBackupMode()
	{
		// Maps the radio buttons back to the option values read in initBackupMode; any state other
		// than the first two, including none selected, yields 2.
		int backupMode = -1;
		if (nonBackup.isSelected())
			backupMode = 0;
		else if (backupData.isSelected())
			backupMode = 1;
		else
			backupMode = 2;
		return backupMode;
	}

	private void initTableContents()
	{
		//collect backup info of config, data and journal files
		parseBackupHisFile();
		getDmConfigBackupInfo("dmconfig.ini");
		getDataFileBackupInfo(db_bkzip);
		getJournalFileBackupInfo(dbName, db_bkzip);
    	
		//refresh the table
		model.fireTableChanged(new TableModelEvent(model));
	}
	
	private void getDmConfigBackupInfo(String fileName)
	{
		Object[] one_row = new Object[5];
    	one_row[OnlineDifferentialBackupPanel.LOGICAL_NAME] = "CONFIG";
		JdmConfig dmConfig = new JdmConfig();
		//get DmConfig.ini Absolute Path
		String dmConfigFilePath = dmConfig.filePath(fileName);
   		one_row[OnlineDifferentialBackupPanel.PHYSICAL_NAME] = dmConfigFilePath;
   		one_row[OnlineDifferentialBackupPanel.BASE_NAME] = "";
		
		// For example, "dmconfig.ini" becomes "D<current millis>_dmconfig.ini" under db_bkdir.
		String tmpFileName = getDiffBackupFileName(fileName);
		one_row[OnlineDifferentialBackupPanel.DESTINATION] = new StringBuffer().append(db_bkdir)
							 		                                          .append(BackupConstants.FILE_SEPARATOR)
							 			                                      .append(tmpFileName)
							 			                                      .toString();
		one_row[OnlineDifferentialBackupPanel.FILE_TYPE] = new Short(OnlineDifferentialBackupPanel.DATA_FILE);
		model.addValue(one_row);
	}
	
	private String getDiffBackupFileName(String fileName)
	{
		// Builds "D", the current time in milliseconds, "_" and the name, e.g. 1000 and "a.db"
		// give "D1000_a.db". The clock is read on each call, so rows built in one pass can carry
		// different stamps.
		long nowMillis = System.currentTimeMillis();
		fileName = new StringBuffer().append("D")
									 .append(nowMillis)
									 .append("_")
									 .append(fileName)
									 .toString();
		return fileName;
	}
	
	private void getDataFileBackupInfo(int db_bkzip)
	{
		Statement stmt = null;
		try
		{
			stmt = connection.dbconn.createStatement();
			// The journal's logical file is left out here; journal rows come from the config file
			// instead. The second column gives the path stored as PHYSICAL_NAME.
			String query = "select FILE_NAME, GETFILENAME(FILE_NAME) from SYSTEM.SYSFILE where FILE_NAME != 'SYSJNL'";
			ResultSet rs = stmt.executeQuery(query);
			String logicalFile = null;
			String physicalFile = null;
			Object[] one_row = null;
			while (rs.next())
			{
				one_row = new Object[5];
    			logicalFile = rs.getString(1).trim();
    			one_row[OnlineDifferentialBackupPanel.LOGICAL_NAME] = (rs.wasNull() ? "" : logicalFile);
    			physicalFile = rs.getString(2).trim();
    			String physical_name = rs.wasNull() ? "" : physicalFile;
    			one_row[OnlineDifferentialBackupPanel.PHYSICAL_NAME] = physical_name;
    			
    			// The match is case-insensitive, and the result is empty when no full backup lists
    			// this logical file; that empty value decides copy versus delta in runBackupTask.
    			String baseFile = getBaseFile(logicalFile);
    			one_row[OnlineDifferentialBackupPanel.BASE_NAME] = baseFile;

    			// Only the file name is kept for the destination, e.g. "/db/a.db" gives "a.db"; a
    			// name with no separator is used as it is.
    			int index = physical_name.lastIndexOf(BackupConstants.FILE_SEPARATOR);
    			String physicalFileName = null;
    			if (index >= 0)
    			{
    				physicalFileName = physical_name.substring(index + 1);
    			} 
    			else
    			{
    				physicalFileName = physical_name;
    			}
    			
    			String tmpDes = new StringBuffer().append(db_bkdir)
				 		                          .append(BackupConstants.FILE_SEPARATOR)
				 			                      .append(getDiffBackupFileName(physicalFileName))
				 			                      .toString();
    			//files without a full backup base get ".dif2", others ".dif"
    			String finalDes = null;
    			if (baseFile.length() == 0)
    			{
    				finalDes = new StringBuffer().append(tmpDes)
    											 .append(".dif2")
    											 .toString();
    			} 
    			else
    			{
    				// For example, with a base file, "/db/a.db" gets the destination
    				// "<db_bkdir>/D1000_a.db.dif".
    				finalDes = new StringBuffer().append(tmpDes)
    											 .append(".dif")
    											 .toString();
    			}    			
    			one_row[OnlineDifferentialBackupPanel.DESTINATION] = finalDes;
    			one_row[OnlineDifferentialBackupPanel.FILE_TYPE] = new Short(OnlineDifferentialBackupPanel.DATA_FILE);
				model.addValue(one_row);			
			}
			rs.close();
			stmt.close(); 
		}
		catch (SQLException sqle)
		{
			// The error is shown, and any rows added before the failure stay in the table.
			GuiUt.showSQLException(this, null, sqle);
			DbaObject.close(stmt);
		}		
	}
	
	private void parseBackupHisFile()
	{
		JBackupHistory his = new JBackupHistory();
		// The history is read from the directory shown when the panel opens, so base files do not
		// follow later edits of the destination field.
		String backupHisPath = new StringBuffer().append(db_bkdir)
													.append(BackupConstants.FILE_SEPARATOR)
													.append("dmBackup.his")
													.toString();
		// When the file cannot be opened, fullBackupItems stays empty. Every data file then gets
		// an empty base and a ".dif2" destination, and is copied whole.
		int rc = his.FileOpen(dbName, backupHisPath, JBackupHistory.READ_ONLY);
		if (rc != 0)
		{
			System.out.println(new StringBuffer().append("Open backup history file ")
												 .append(backupHisPath)
												 .append(" failed: rc=").append(rc).append(".").toString());
			return;
		}
		Vector fullBackupList = his.getFullBackupList();
		// Full-backup details are fetched for as many entries as the full-backup list holds, and
		// each one is appended to fullBackupItems.
		Vector fullBackupInfo = his.getFullBackupInfo(fullBackupList.size());
		FullBackupFile fullBackupFile = null;
		for (int j = 0; j < fullBackupInfo.size(); j++)
		{
			fullBackupFile = (FullBackupFile)fullBackupInfo.get(j);
			fullBackupItems.add(fullBackupFile);
		}
		his.FileClose();
	}
	
	private String getBaseFile(String logicalFile)
	{
		// Returns the backup file of the first entry whose logical name matches, or "" when none
		// does.
		String baseFile = "";
		FullBackupFile tmp = null;
		String logicalName = null;
		for (int i = 0; i < fullBackupItems.size(); i++)
		{
			tmp = (FullBackupFile)fullBackupItems.get(i);
			logicalName = tmp.getLogicalFile();
			if (logicalName.equalsIgnoreCase(logicalFile))
			{
				baseFile = tmp.getBackupFile();
				break;
			}
		}		
		return baseFile;
	}
		
	private void getJournalFileBackupInfo(String dbName, int db_bkzip)
	{
		// Used to qualify journal entries that are bare file names.
		String dbDir = JdmConfig.getDBDir(dbName);
		JdmConfig config = new JdmConfig();
		// If the config file cannot be opened, no journal rows are added.
		int rc = config.fileOpen("dmconfig.ini", dbName, "r");
		if (rc != 0)
			return;
		// DB_JNFIL holds several strings; empty entries are skipped below.
		String_array files = (String_array)config.getPara("DB_JNFIL", ZenveDexDef.MSTR_TYP);
		config.fileClose();
		String path = null;
		String filename = null;
		for (int i = 0; i < files.size(); i++)
		{
			path = files.content[i];
			if (path.length() == 0)
				continue;

			int separatorIndex = path.lastIndexOf(BackupConstants.FILE_SEPARATOR);
			if (separatorIndex >= 0)
				filename = new String(path.substring(separatorIndex + 1));
			else
				filename = path;

			Object[] one_row = new Object[5];
			one_row[OnlineDifferentialBackupPanel.LOGICAL_NAME] = "SYSJNL";
			// An entry with a separator is used as the physical path directly; a bare name is
			// placed in the database directory, e.g. "j1.jnl" becomes "<dbDir>/j1.jnl".
			one_row[OnlineDifferentialBackupPanel.PHYSICAL_NAME] = separatorIndex >= 0 ? path : new StringBuffer().append(dbDir).append(BackupConstants.FILE_SEPARATOR).append(filename).toString();
			one_row[OnlineDifferentialBackupPanel.BASE_NAME] = "";
			
			String tmpDes = null;
			tmpDes = new StringBuffer().append(db_bkdir)
								   	   .append(BackupConstants.FILE_SEPARATOR)
								   	   .append(getDiffBackupFileName(filename))
								   	   .toString();
			// Journal rows have an empty base, so they are always copied whole; only their
			// destinations get ".gz" when bkzip is 1.
			if (db_bkzip == 1)
				tmpDes = new StringBuffer().append(tmpDes).append(".gz").toString();
			one_row[OnlineDifferentialBackupPanel.DESTINATION] = tmpDes;
			one_row[OnlineDifferentialBackupPanel.FILE_TYPE] = new Short(OnlineDifferentialBackupPanel.JOURNAL_FILE);
			model.addValue(one_row);
		}	
	}
	
	private void initColumnSizes(JTable table)
	{
		TableColumn column = null;
		// Only the logical, physical and destination columns get preferred widths; BASE_NAME and
		// FILE_TYPE keep the table defaults.
		column = table.getColumnModel().getColumn(OnlineDifferentialBackupPanel.LOGICAL_NAME);
		column.setPreferredWidth(100);

		column = table.getColumnModel().getColumn(OnlineDifferentialBackupPanel.PHYSICAL_NAME);
		column.setPreferredWidth(200);

		column = table.getColumnModel().getColumn(OnlineDifferentialBackupPanel.DESTINATION);
		column.setPreferredWidth(300);
	}
	
	public void previousButtonActionPerformed(ActionEvent e)
	{
		// Hands control back to the panel that created this one; nothing chosen here is passed to
		// it.
		this.parentDialog.next(this.previousPanel);
	}

	public void finishButtonActionPerformed(ActionEvent e)
	{
		try
		{
			// Checks the disk rather than the table. It fails on a missing directory, a missing or
			// unreadable history file, a history with no full backup, or any listed full-backup
			// file that is missing.
			if (!isFullBackupIntegrity())
			{
				GuiUt.showErrorDlg(this.parentDialog, res.getString("You_Must_Do_Full_Backup_Before_Differential_Backup_FullStop"), ""); 			
				return;
			}			
		}
		catch (SQLException e1)
		{
			GuiUt.showErrorDlg(this.parentDialog, e1.getMessage(), "");
			return;
		}
		
		//sum up the size of all files to back up
		int rowCount = model.getRowCount();
		String fileFullPath = null;
		File tmpFile = null;
		long len = 0;
		for (int i = 0; i < rowCount; i++)
		{
			fileFullPath = (String)model.getValueAt(i, OnlineDifferentialBackupPanel.PHYSICAL_NAME);
			tmpFile = new File(fileFullPath);
			// File.length returns 0 for a missing file, so such rows add nothing to the total that
			// scales the progress bar.
			len += tmpFile.length();
		}//end for
		
		//run the backup in a background thread
		final long totalLen = len;	
		// The backup runs off the event thread so the progress dialog can paint and the directory
		// prompt can be shown; the worker reaches the UI only through SwingUtilities.
		Thread t1 = new Thread()
		{
			public void run()
			{
				runBackupTask(totalLen);
			}
		};
		t1.start();
	}
	
	private boolean isFullBackupIntegrity() throws SQLException
	{
		//check back directory existence
		String backupDir = JdmConfig.getOnlineBackupDir(dbName, connection);
		File file = new File(backupDir);
		if (!file.exists())
		{
			return false;
		}
		
		//check backup log file
		String absolutePath = file.getAbsolutePath();
		// Adds a trailing separator before the history file name is appended, so the name is not
		// joined onto the directory name.
		if (!absolutePath.endsWith(BackupConstants.FILE_SEPARATOR))
		{
			absolutePath = new StringBuffer().append(absolutePath)
											 .append(BackupConstants.FILE_SEPARATOR)
											 .toString();
		}
		File backupLogFile = new File(new StringBuffer().append(absolutePath)
														.append("dmBackup.his")
														.toString());
		if (!backupLogFile.exists())
		{
			return false;
		}
		
		//check if there is a full backup
		JBackupHistory hist = new JBackupHistory();
		int rc = hist.FileOpen(dbName, backupLogFile.getAbsolutePath(), JBackupHistory.READ_ONLY);
		if (rc != ZenveDexDef.RTN_OK)
		{
			System.out.println(new StringBuffer().append("Error open backup history file ")
												 .append(backupLogFile.getAbsolutePath())
												 .append(". And err no = ")
												 .append(rc).toString());
			return false;
		}
		Vector fullBackupList = hist.getFullBackupList();
		if (fullBackupList.size() < 1)
		{
			hist.FileClose();
			return false;
		}
					
		//check that the full backup files exist
		Vector fullBackupInfo = hist.getFullBackupInfo(fullBackupList.size());
		// The history is closed before the existence loop, which needs only the entries already
		// read.
		hist.FileClose();
		FullBackupFile bf = null;
		String s = null;
		File f = null;
		for (int i = 0; i < fullBackupInfo.size(); i++)
		{
			bf = (FullBackupFile)fullBackupInfo.get(i);
			s = bf.getBackupFile();
			f = new File(s);
			if (!f.exists())
			{
				System.out.println(new StringBuffer().append(f.getAbsolutePath()).append(" is not exist.").toString());
				return false;
			}
		}		
		return true;
	}
	
	final void runBackupTask(long len)
	{
		// Created on the worker thread, but shown and disposed through the event thread.
		final ProgressDialog progressDialog = new ProgressDialog(this.parentDialog, res.getString("Online_Differential_Backup")); 
		
		JBackupHistory hist = null;
		BackupFile bf = null;
		Statement stmt = null;
		try
		{
			table.editingStopped(null);
	
			String backupDir = this.backupDestinationField.getText().trim();
			File file = new File(backupDir);
			if (!file.exists())
			{
				// invokeAndWait blocks the worker until the user answers, so option is set before
				// the check below; declining returns before any server statement runs.
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						option = GuiUt.showOptionDlg(parentDialog, res.getString("Create_Directory"), res.getString("Do_You_Want_Create_Backup_Directory_QuestionMark")); 
					}
				});
				if (option != 0)
					return;
				// mkdirs also creates missing parents; on failure the error is shown on the event
				// thread and the server is never told to begin.
				boolean isMkDirsSuccessful = file.mkdirs();
				if (!isMkDirsSuccessful)
				{
					System.out.println("Create backup dir failed!");
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							GuiUt.showErrorDlg(parentDialog, res.getString("Create_Backup_Directory_Failed_FullStop"), "");
						}
					});
					return;
				}
			}
			
			//display the process bar
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					progressDialog.show();
				}
			});
	
			//begin backup
			stmt = this.connection.dbconn.createStatement();
			// From here on, a caught exception runs abortBackup on this statement and deletes the
			// destination files.
			stmt.execute("begin backup");
			
			//set backup mode
			int newBMode = this.getBackupMode();
			if (newBMode != bmode)
				((JdbcOdbcConnection)(this.connection.dbconn)).setOption(1120, newBMode);
			
			//do backup
			bf = new BackupFile();
			String logical_name = null;
			String db_file = null;
			String baseFile = null;
			String dest_file = null;
			
			//track progress by processed length
			File tmpFile = null;
			long fileLen = -1;
			long workLen = -1;
			int rowCount = this.model.getRowCount();
			// Filled by utXdeltaEncode with an error text when it returns nonzero; the trimmed
			// text becomes the exception message.
			byte[] outMessageBytes = new byte[1024];
			
			int flag = 0;
			for (int i = 0; i < rowCount; i++)
			{
				logical_name = (String)this.model.getValueAt(i, OnlineDifferentialBackupPanel.LOGICAL_NAME);
				db_file = (String)this.model.getValueAt(i, OnlineDifferentialBackupPanel.PHYSICAL_NAME);
				tmpFile = new File(db_file);
				fileLen = tmpFile.length();
				// The running byte count gives the percent as workLen / len * 100, truncated to an
				// int.
				workLen += fileLen;
				baseFile = (String)this.model.getValueAt(i, OnlineDifferentialBackupPanel.BASE_NAME);
				dest_file = (String)this.model.getValueAt(i, OnlineDifferentialBackupPanel.DESTINATION);
				
				//end data file backup before the first journal file
				if (logical_name.equalsIgnoreCase("SYSJNL") && flag == 0)
				{
					stmt.execute("end backup datafile");
					flag = 1;
				}
				
				// With no base file the whole file is copied; otherwise utXdeltaEncode writes the
				// delta from the base to the current file into the destination. Either failure
				// throws into the abort path.
				if (baseFile.length() == 0)
				{
					boolean isSuccessful = bf.copyFile(db_file, dest_file);
					if (!isSuccessful)
					{
						throw new CopyFileErrorException();
					}
				}
				else
				{
					int rc1 = lib.utXdeltaEncode(baseFile, db_file, dest_file, outMessageBytes);
					if (rc1 != 0)
					{
						String msg = new String(outMessageBytes).trim();
						throw new DiffFileErrorException(msg);
					}
				}
				int percent = (int)(((double)workLen) / len * 100);
				progressDialog.setProgressBarValue(percent);
				
				// Cancellation is checked only between files. The worker waits on the shared
				// semaphore until the user answers, clears the canceling flag, and throws only if
				// the user confirmed.
				if (progressDialog.isCanceling())
				{
					ProgressDialog.sem.semaphoreWait();
					progressDialog.setIsCanceling(false);
					if (progressDialog.isUserCanceled())
					{
						throw new UserCancelException();
					}
				}
			}//END for
		
			// Runs after every row, even when the table has no journal rows.
			stmt.execute("end backup journal");
			
			//write backup history file
			hist = new JBackupHistory();
			String backupHisFileFullPath = null;
			// Avoids a doubled separator when the typed directory already ends with one.
			if (backupDir.endsWith(BackupConstants.FILE_SEPARATOR))
			{
				backupHisFileFullPath = new StringBuffer().append(backupDir)
															 .append("dmBackup.his")
															 .toString();
			} 
			else
			{
				backupHisFileFullPath = new StringBuffer().append(backupDir)
															 .append(BackupConstants.FILE_SEPARATOR)
															 .append("dmBackup.his")
															 .toString();
			}
			
			// Opened for writing; by this point the server has ended the backup, so an open
			// failure keeps the files rather than aborting.
			int rc = hist.FileOpen(dbName, backupHisFileFullPath, JBackupHistory.WRITABLE);
			if (rc != ZenveDexDef.RTN_OK)
			{
				System.out.println(new StringBuffer().append("Error open backup history file ")
													 .append(backupHisFileFullPath)
													 .append(". And err no = ")
												     .append(rc).toString());
				keepBackup(progressDialog, null);
				return;
			}
			int isSetBackupDataSuccessful = -1;
			for (int i = 0; i < rowCount; i++)
			{
				logical_name = (String)this.model.getValueAt(i, OnlineDifferentialBackupPanel.LOGICAL_NAME);
				db_file = (String)this.model.getValueAt(i, OnlineDifferentialBackupPanel.PHYSICAL_NAME);
				dest_file = (String)this.model.getValueAt(i, OnlineDifferentialBackupPanel.DESTINATION);
				// Markers: row 0 gets BACKUP_BEGIN, the last row gets BACKUP_END, and others get
				// BACKUP_NONE. With a single row, only BEGIN is written, because the first test
				// wins.
				if (i == 0)
				{
					isSetBackupDataSuccessful = hist.setBackupData(0, JBackupHistory.BKTYP_ON_LINE_DIFF_BACKUP, db_file, logical_name, dest_file, JBackupHistory.BACKUP_BEGIN);
				}
				else if (i == rowCount - 1)
				{
					isSetBackupDataSuccessful = hist.setBackupData(0, JBackupHistory.BKTYP_ON_LINE_DIFF_BACKUP, db_file, logical_name, dest_file, JBackupHistory.BACKUP_END);
				}
				else
				{
					isSetBackupDataSuccessful = hist.setBackupData(0, JBackupHistory.BKTYP_ON_LINE_DIFF_BACKUP, db_file, logical_name, dest_file, JBackupHistory.BACKUP_NONE);
				}
				// The server has already ended the backup, so a failed history write, like a
				// failed history open or config write, keeps its files and is shown as an error.
				if (isSetBackupDataSuccessful != 0)
				{
					keepBackup(progressDialog, backupHisFileFullPath);
					return;
				}
			}
			
			//write dmconfig.ini			
			try
			{
				writeToDmConfig(newBMode);
			}
			catch (UserCancelException e)
			{
				keepBackup(progressDialog, "dmconfig.ini");
				return;
			}
			
			//hide the process bar			
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					progressDialog.setVisible(false);
					progressDialog.dispose();
					GuiUt.showInformationDlg(parentDialog, res.getString("Backup_Successfully_FullStop"));
					cancelButtonActionPerformed(null);
				}
			});
		}
		catch (UserCancelException ex1)
		{
			System.out.println("User canceled.");
			abortBackup(stmt);
			clean(progressDialog);
		}
		catch (CopyFileErrorException e)
		{
			System.out.println("Copy file error.");
			String copyFileErrorMessage = "";
			if (bf != null)
				copyFileErrorMessage = bf.copyFileErrorMessage;
			abortBackup(stmt);
			clean(progressDialog, copyFileErrorMessage);
		}
		catch (DiffFileErrorException e)
		{
			String message = e.getMessage();
			System.out.println(message);
			abortBackup(stmt);
			clean(progressDialog, message);
		}
		catch (InterruptedException e)
		{
			System.out.println("Interrupted exception.");
			abortBackup(stmt);
			clean(progressDialog);
		}
		catch (InvocationTargetException e)
		{
			System.out.println("Invocation target exception.");
			abortBackup(stmt);
			clean(progressDialog);
		}
		catch (SQLException e)
		{
			String message = e.getMessage();
			System.out.println(message);
			abortBackup(stmt);
			clean(progressDialog, message);
		}
		finally
		{
			// Runs on every exit, including the early returns, so the history file and statement
			// are closed once.
			if (hist != null)
				hist.FileClose();
			DbaObject.close(stmt);
		}
	}
	
	/**
	 * The dialog is hidden later on the event thread, while the deletion below runs at once on the
	 * calling worker thread.
	 */
	private void clean(final ProgressDialog progressDialog)
	{
		//hide the progressDialog
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progressDialog.setVisible(false);
				progressDialog.dispose();
				cancelButtonActionPerformed(null);
			}
		});		
		try
		{
			//delete back up files
			cleanBackupFile();
		}
		catch (DeleteFileFailedException e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void clean(final ProgressDialog progressDialog, final String str)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progressDialog.setVisible(false);
				progressDialog.dispose();
				GuiUt.showErrorDlg(parentDialog, str, "");
			}
		});
		try
		{
			//delete back up files
			cleanBackupFile();
		}
		catch (DeleteFileFailedException e1)
		{
			System.out.println(e1.getMessage());
			e1.printStackTrace();
		}
	}
	
	private void abortBackup(Statement stmt)
	{
		// With no statement (its creation failed) no backup was begun.
		if (stmt == null)
			return;
		try
		{
			// A failure here is only logged; the caller goes on to delete the files either way.
			stmt.execute("abort backup");
		}
		catch (SQLException e2)
		{
			System.out.println("About Backup execute exception.");
			e2.printStackTrace();
		}
	}
	
	/**
	 * The server has already ended the backup: its files stay, the wizard closes, and the file
	 * that could not be written is named in an error (null: the failed open has shown its own).
	 */
	private void keepBackup(final ProgressDialog progressDialog, final String failed)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progressDialog.setVisible(false);
				progressDialog.dispose();
				if (failed != null)
					GuiUt.showErrorDlg(parentDialog, failed + res.getString("Failed"), "");
				cancelButtonActionPerformed(null);
			}
		});
	}
	
	/**
	 * Does nothing when the box is unchecked; otherwise it stores the mode as DB_BMODE and closes
	 * the file. The file is closed even when the insert fails, and UserCancelException marks each
	 * failure.
	 */
	private void writeToDmConfig(int newBMode) throws UserCancelException
	{
		int rcDmConfig = -1;
		if (this.isWriteToConfig.isSelected())
		{
			JdmConfig dmconfig = new JdmConfig();
			rcDmConfig = dmconfig.fileOpen("dmconfig.ini", this.dbName, "r+");
			if (rcDmConfig != 0)
			{
				throw new UserCancelException();
			}
			rcDmConfig = dmconfig.insertPara("DB_BMODE", new Integer(newBMode), ZenveDexDef.INT_TYP);
			if (rcDmConfig != 0)
			{
				dmconfig.fileClose();
				throw new UserCancelException();
			}
			rcDmConfig = dmconfig.fileClose();
			if (rcDmConfig != 0)
			{
				throw new UserCancelException();
			}
		}
	}
	
	/**
	 * Deletes the destination of every row in table order, skipping files that do not exist; the
	 * first failed delete ends the loop with an exception naming that file.
	 */
	private void cleanBackupFile() throws DeleteFileFailedException
	{
		String dest_file = null;
		File desFile = null;
		int rowCount = model.getRowCount();
		for (int i = 0; i < rowCount; i++)
		{
			dest_file = (String)this.model.getValueAt(i, OnlineDifferentialBackupPanel.DESTINATION);
			desFile = new File(dest_file);
			if (desFile.exists())
			{
				boolean isDeleteSuccessful = desFile.delete();
				if (!isDeleteSuccessful)
				{
					throw new DeleteFileFailedException(desFile.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * Disconnects only if still connected, then hides and disposes the whole dialog; the cancel
	 * button, windowClosing, success and some failure paths all end here.
	 */
	public void cancelButtonActionPerformed(ActionEvent e)
	{
		if (this.connection.isConnected())
			this.connection.disconnect();
		this.parentDialog.setVisible(false);
		this.parentDialog.dispose();
	}
		
	public void windowClosing()
	{
		this.cancelButtonActionPerformed(null);
	}	

	public String getTitle()
	{
		// Returns a resource key rather than translated text, also caching it in title.
		title = "Online_Differential_Backup";
		return title;
	}
	
	private static final long serialVersionUID = 5656557991829689903L;
}

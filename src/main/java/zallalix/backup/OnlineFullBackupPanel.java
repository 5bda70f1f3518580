/*
 * Runs an online full backup of one database as a wizard page, copying its config file, data files
 * and journal files into a chosen directory. The constructor reads the bkzip option and then
 * builds the panel, whose table gets one row per file with logical name, source path, destination
 * and file type. Finish adds up the source sizes and starts a background thread for runBackupTask.
 * That thread wraps the copies in "begin backup" / "end backup" statements and records each row in
 * dmBackup.his. Any failure before the server ends the backup aborts it and deletes the copied
 * files, and every path ends by closing the wizard on the Swing thread.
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
import zenvedex.IncBackupFile;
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
import java.sql.CallableStatement;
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
import zallalix.backup.exception.UserCancelException;

/**
 * Shared state: db_bkdir is the directory currently built into every DESTINATION cell, and option
 * is written by dialogs running on the Swing thread and read afterwards by the backup thread.
 */
public class OnlineFullBackupPanel extends AbstractWizardPanel
{
	private static final long serialVersionUID = -2127470613766322757L;
	
	/**
	 * Column indexes into each Object[4] row of the model; every row-building method fills the
	 * four slots in this order.
	 */
	public static final short LOGICAL_NAME = 0;
	public static final short PHYSICAL_NAME = 1;
	public static final short DESTINATION = 2;
	public static final short FILE_TYPE = 3;
	
	/**
	 * Values stored in the FILE_TYPE column: the config and data rows get DATA_FILE, and the
	 * journal rows get JOURNAL_FILE.
	 */
	public static final short DATA_FILE = 0;
	public static final short JOURNAL_FILE = 1;
	
	private BackupDlg parentDialog = null;
	private AbstractWizardPanel previousPanel = null;
	/**
	 * Declared before the buttons and labels because field initializers run in textual order, and
	 * those fields call res.getString while they are built.
	 */
	private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.BackupRes", LocaleManager.getLocale());
	private String title = null;
	
	private SmHelpButton helpButton = new SmHelpButton();
	
	/**
	 * Each button's action is bound by the method name string given to ReflectionAction, so
	 * renaming one of the public *ActionPerformed methods means changing the matching string here.
	 */
	private DbaButton cancelButton = 
		new DbaButton(new Dimension(80,20),
					  res.getString("Cancel"), 'C',
					  DBAImageResource.getResource(getClass(),"/dbautimages/cancel.gif"),
					  new ReflectionAction(this,"cancelButtonActionPerformed"));
	private DbaButton finishButton = 
		new DbaButton(new Dimension(80,20),
		              res.getString("Finish"), 'F',
		              DBAImageResource.getResource(getClass(),"/dbautimages/finish.gif"),
		              new ReflectionAction(this,"finishButtonActionPerformed"));
	  
	private DbaButton previousButton = 
		new DbaButton(new Dimension(80,20),
					  res.getString("Previous"), 'P',
					  DBAImageResource.getResource(getClass(),"/dbautimages/previous.gif"),
					  new ReflectionAction(this,"previousButtonActionPerformed"));
 
	private JLabel backupDestinationLabel =
		new JLabel(res.getString("Backup_Directory_Colon"));
	private FilePathField backupDestinationField = 
		new FilePathField(this, 
		                  "",   
		                  res.getString("Select_Path"),
		                  true);
	              
	private JRadioButton nonBackup = new JRadioButton(res.getString("Turn_Off_Backup_Mode"));
	private JRadioButton backupData = new JRadioButton(res.getString("Backup_Data"));
	private JRadioButton backupDataBlob = new JRadioButton(res.getString("Backup_Data_And_Blob"));
	
	/**
	 * Selected by default in init; while it stays checked, writeToDmConfig stores the chosen mode
	 * as DB_BMODE before any file is copied.
	 */
	private JCheckBox isWriteToConfig = new JCheckBox(res.getString("Write_To_Dmconfig"));
	
	private FullBackupTableModel model = new FullBackupTableModel();
	private DbaTable table = new DbaTable(model);
	
	private DatabaseConnection connection = null;
	/**
	 * Element 0 is taken as the database name; an empty list makes the constructor return before
	 * init, leaving a panel with no components.
	 */
	private ArrayList connectionInfo = null;
	
	private String dbName = null;
	/**
	 * Kept without a trailing separator once the destination field has been handled, because
	 * replacePath compares it with the part of each destination before its last separator.
	 */
	private String db_bkdir = null;
	/**
	 * A value of 1 makes data and journal destinations end in ".gz"; the config row never gets the
	 * suffix.
	 */
	private Integer db_bkzip = null;
	
	/**
	 * option holds the answer of the last option dialog, where 0 is the answer that lets the code
	 * go on. bmode is the server mode read in initBackupMode, used later to skip setOption when
	 * the mode is unchanged.
	 */
	private int option = -1;
	private int bmode = -1;
	
	public OnlineFullBackupPanel(BackupDlg parentDialog, 
	                             AbstractWizardPanel previousPanel, 
								 DatabaseConnection connection, 
								 ArrayList connectionInfo)
	{
		this.parentDialog = parentDialog;
		this.previousPanel = previousPanel;
		this.connection = connection;
		this.connectionInfo = connectionInfo;
		
		if (this.connectionInfo.size() <= 0)
		{
			System.out.println("No connection information." + getClass().getName());
			return;
		}
		this.dbName = (String)this.connectionInfo.get(0);
		
		try
		{
			// The out value comes back as CHAR text and is parsed with new Integer. init runs only
			// after this call succeeds, and an SQLException from init itself (initBackupDir) also
			// lands in the catch below, so either failure leaves the panel only partly built.
			CallableStatement cstmt = connection.dbconn.prepareCall("{call GetSystemOption('bkzip', ?)}");
			cstmt.registerOutParameter(1, java.sql.Types.CHAR);
			cstmt.execute();
			String value = cstmt.getString(1);
		
			this.db_bkzip = new Integer(value);
		
			cstmt.close();
		
			init();
		}
		catch (SQLException e)
		{
			GuiUt.showErrorDlg(this.parentDialog, e.getMessage(), "");
		}
	}
	
	/**
	 * After the layout is built, the order matters: initBackupDir must set db_bkdir before
	 * initTableContents, because every destination is built as db_bkdir plus a separator plus a
	 * file name.
	 */
	private void init() throws SQLException
	{
		setName("OnlineFullBackupPanel");
		finishButton.setName("FinishButton");
		nonBackup.setName("NoBackupRadioButton");
		backupData.setName("BackupDataRadioButton");
		backupDataBlob.setName("BackupDataBlobButton");
		isWriteToConfig.setName("WriteToConfigCheckBox");
		
		JPanel jPanel1 = new JPanel();
		jPanel1.setPreferredSize(new Dimension(640,440));
		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		jPanel1.setLayout(new BorderLayout());
		
		JPanel topPanel = new JPanel(new GridLayout(2, 1));
			JPanel destinationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				destinationPanel.setBorder(BorderFactory.createTitledBorder(res.getString("Destination")));
				backupDestinationField.setBorder(BorderFactory.createLoweredBevelBorder());
				backupDestinationField.setPreferredSize(new Dimension(440,20));
				// The destination field fires an action event, and the listener then moves the
				// table's destinations into the new directory.
				backupDestinationField.addActionListener(new ActionListener()
													  {
														 public void actionPerformed(ActionEvent e)
														 {
															 backupDestinationFieldKeyReleased();
														 }
													  });
				destinationPanel.add(backupDestinationLabel);
				destinationPanel.add(backupDestinationField);
				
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
				
				isWriteToConfig.setSelected(true);
				
				backupModePanel.add(isWriteToConfig, BorderLayout.EAST);
					
			topPanel.add(destinationPanel);
			topPanel.add(backupModePanel);
		
		JPanel tableContentsPanel = new JPanel(new BorderLayout());
			tableContentsPanel.setBorder(BorderFactory.createTitledBorder(res.getString("Backup_Contents")));
			JScrollPane tableContentsScrollPane = new JScrollPane();
				tableContentsScrollPane.setBorder(BorderFactory.createEtchedBorder());
				tableContentsScrollPane.getViewport().add(table);
					
			tableContentsPanel.add(tableContentsScrollPane, null);
		
		jPanel1.add(topPanel, BorderLayout.NORTH);
		jPanel1.add(tableContentsPanel, BorderLayout.CENTER);
		
		this.add(jPanel1, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			finishButton.setBorder(BorderFactory.createRaisedBevelBorder());
			finishButton.setHorizontalTextPosition(SwingConstants.LEFT);
			previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
			previousButton.setHorizontalTextPosition(SwingConstants.LEFT);
			cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
			cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);
		              
			// Registers the help topic key with the root pane's help system through the shared
			// frame.
			SmFrame.frame.enableDialogHelp(getRootPane(), helpButton,"Help_Backup_OnlineFullBackupPanel", null);
			
			buttonPanel.add(previousButton);
			buttonPanel.add(finishButton);
			buttonPanel.add(cancelButton);
			buttonPanel.add(helpButton);
			
		this.setButtonBar(buttonPanel);
		
		initBackupDir();
		initBackupMode();
		
		initColumnSizes(table);
		
		initTableContents();
		
		setFinishButtonStatus();
	}
	
	/**
	 * Stops any cell edit first so a typed destination is committed before it is rewritten.
	 * Removes one trailing separator and, if the directory changed, rebases each row whose
	 * destination sits directly in the old directory. Example: db_bkdir "/bk", field "/new/", row
	 * "/bk/a.db" gives current "/new" and the row becomes "/new/a.db"; a row the user pointed
	 * elsewhere keeps its value.
	 */
	private void backupDestinationFieldKeyReleased()
	{
		table.editingStopped(null);
		
		String current_bkdir = backupDestinationField.getText();		
		if (current_bkdir.endsWith(BackupConstants.FILE_SEPARATOR))
		{
			current_bkdir = current_bkdir.substring(0, current_bkdir.length() - 1);
		}
		
		if (!current_bkdir.equals(db_bkdir))
		{
			String bk_file = null;
			for (int j = 0; j < model.getRowCount(); j++)
			{
				bk_file = (String)model.getValueAt(j, DESTINATION);
				
				bk_file = replacePath(bk_file, db_bkdir, current_bkdir);
				
				model.setValueAt(bk_file, j, DESTINATION);
			}
			model.fireTableChanged(new TableModelEvent(model));

			// Updated only after the loop, because replacePath must compare each row against the
			// old directory.
			db_bkdir = current_bkdir;		
		} 
		setFinishButtonStatus();
	}
	
	/**
	 * Splits at the last separator and keeps that separator in the tail. Example: "/bk/a.db" with
	 * origPath "/bk" and replacePath "/x" gives i = 3, temp "/bk", and the result "/x/a.db". The
	 * filename must contain a separator, since with none lastIndexOf returns -1 and substring(0,
	 * -1) throws.
	 */
	private String replacePath(String filename, String origPath, String replacePath)
	{
		int i = filename.lastIndexOf(BackupConstants.FILE_SEPARATOR);
		
		String temp = filename.substring(0, i);
		
		if (temp.equals(origPath))
		{
			return (replacePath + filename.substring(i));
		}
		else
		{
			return (filename);
		}
	}

	private void initBackupDir() throws SQLException
	{
		this.db_bkdir = JdmConfig.getOnlineBackupDir(this.dbName, this.connection);
		backupDestinationField.setText(this.db_bkdir);
	}
	
	private void initBackupMode()
	{
		try
		{
			// Maps the connection option value to a button: 0 selects no backup, 1 selects data,
			// and any other value selects data and blob and also disables the data-only choice. An
			// SQLException leaves bmode at -1 with no button selected.
			bmode = ((JdbcOdbcConnection)connection.dbconn).getOptionInt(1120);
			
			if (bmode == 0)
			{
				nonBackup.setSelected(true);
			}
			else if (bmode == 1)
			{
				backupData.setSelected(true);
			}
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
	
	/**
	 * Reverse of initBackupMode's mapping; when neither of the first two buttons is selected (also
	 * when none is), it returns 2.
	 */
	public int getBackupMode()
	{
		int backupMode = -1;
		
		if (nonBackup.isSelected())
		{
			backupMode = 0;
		} 
		else if (backupData.isSelected())
		{
			backupMode = 1;
		}
		else 
		{
			backupMode = 2;
		}
		return (backupMode);
	}

	/**
	 * Row order matters to runBackupTask: the config row comes first, then the data files, then
	 * the journal files. The first SYSJNL row is where "end backup datafile" is sent, so every
	 * data row must come before any journal row.
	 */
	private void initTableContents()
	{
		// get dmconfig backup information.
		getDmConfigBackupInfo("dmconfig.ini");

		// get datafile backup information
		getDataFileBackupInfo(this.db_bkzip.intValue());

		// get journal file information.
		getJournalFileBackupInfo(this.dbName, this.db_bkzip.intValue());
		
		model.fireTableChanged(new TableModelEvent(model));
	}
	
	/**
	 * The physical path comes from JdmConfig.filePath and the destination uses only its base name.
	 * The row is copied later by JdmConfig.copyDBSection rather than BackupFile.copyFile.
	 */
	private void getDmConfigBackupInfo(String fileName)
	{
		JdmConfig dmConfig = new JdmConfig();
		
		String dmConfigFilePath = dmConfig.filePath(fileName);
		
		String tmpFileName = null;
		
		if (dmConfigFilePath != null && dmConfigFilePath.length() > 0)
		{
			int index = dmConfigFilePath.lastIndexOf(BackupConstants.FILE_SEPARATOR);
			
			tmpFileName = dmConfigFilePath.substring(index + 1);
		}
		
		Object[] one_row = new Object[4];
		
		one_row[LOGICAL_NAME] = "CONFIG";
		one_row[PHYSICAL_NAME] = dmConfigFilePath;
		one_row[DESTINATION] = db_bkdir + BackupConstants.FILE_SEPARATOR + tmpFileName;
		one_row[FILE_TYPE] = new Short(DATA_FILE);
		model.addValue(one_row);		
	}

	/**
	 * This method is used to get full backup file name.
	 * Note: the file name begins with 'F', followed by the current time in milliseconds, '_' and the given name.
	 */
	@SuppressWarnings("unused")
	private String getFullBackupFileName(String fileName)
	{
		long nowMillis = System.currentTimeMillis();
		fileName = "F" + nowMillis + "_" + fileName;
		
		return (fileName);
	}
		
	/**
	 * Lists every SYSTEM.SYSFILE entry except SYSJNL: column 1 is the logical name, and column 2
	 * (GETFILENAME) is the physical path. Example: physical "/db/A.DB", db_bkdir "/bk" and bkzip 1
	 * give the destination "/bk/A.DB.gz".
	 */
	private void getDataFileBackupInfo(int db_bkzip)
	{
		// System.tables information.
		String temp = null;
		Statement stmt = null;
		
		try
		{
			stmt = connection.dbconn.createStatement();
			String query = "select FILE_NAME, GETFILENAME(FILE_NAME) from SYSTEM.SYSFILE " + 
							   "where FILE_NAME != 'SYSJNL'";
			
			ResultSet rs = stmt.executeQuery(query);
			
			while (rs.next())
			{
				Object[] one_row = new Object[4];							   
				temp = rs.getString(1);
				// wasNull is checked right after each getString, so a NULL column becomes ""
				// rather than reaching trim.
				one_row[LOGICAL_NAME] = (rs.wasNull() ? "" : temp.trim());
				temp = rs.getString(2);
				String physical_name = (rs.wasNull() ? "" : temp.trim());
				one_row[PHYSICAL_NAME] = physical_name;

				int index = physical_name.lastIndexOf(BackupConstants.FILE_SEPARATOR);
				
				String tmpDes = null;
				
				// The directory is stripped only when the separator sits past position 0; a name
				// with no separator is used as it stands.
				if (index > 0)
				{
					physical_name = new String(physical_name.substring(index + BackupConstants.FILE_SEPARATOR_LEN));
				}

				tmpDes = db_bkdir + BackupConstants.FILE_SEPARATOR + physical_name;
				
				if (db_bkzip == 1)
				{
					tmpDes = tmpDes + ".gz";
				}
				
				one_row[DESTINATION] = tmpDes;
				one_row[FILE_TYPE] = new Short(DATA_FILE);
				model.addValue(one_row);
			}
			
			rs.close();
			stmt.close();
		}
		catch (SQLException sqle)
		{
			// Rows added before the error stay in the model; the statement is closed here because
			// the normal close lines were skipped.
			GuiUt.showSQLException(this, null, sqle);
			DbaObject.close(stmt);					
		}
	}

	/**
	 * Reads the DB_JNFIL list from the database's section of dmconfig.ini; if fileOpen returns
	 * nonzero, no journal rows are added. Blank entries are skipped, and an entry with no
	 * separator is treated as a file in the database directory. Example: entry "JNL1" with dbDir
	 * "/db" gives the physical path "/db/JNL1" and the destination db_bkdir + "/JNL1".
	 */
	private void getJournalFileBackupInfo(String dbName, int db_bkzip)
	{
		// JOURNAL FILE
		String dbDir = JdmConfig.getDBDir(dbName);
	
		JdmConfig config = new JdmConfig();
		int rc = config.fileOpen("dmconfig.ini", dbName, "r");
		if (rc != 0)
		{
			return;
		}
	
		String_array files = (String_array)config.getPara("DB_JNFIL", ZenveDexDef.MSTR_TYP);
		// The config file is closed as soon as the list is read; the loop below works only on the
		// in-memory String_array.
		config.fileClose();
		
		for (int i = 0; i < files.size(); i++)
		{
			String path = files.content[i];
			if (path.length() == 0)
			{
				continue;
			}
			
			int separatorIndex = path.lastIndexOf(BackupConstants.FILE_SEPARATOR);
			
			String filename;
			
			if (separatorIndex >= 0)
			{
				filename = new String(path.substring(separatorIndex + 1));
			}
			else
			{
				filename = path;
			}
	  	 
			Object[] one_row = new Object[4];
			one_row[LOGICAL_NAME] = "SYSJNL";
			one_row[PHYSICAL_NAME] = separatorIndex >= 0 ? path : dbDir + BackupConstants.FILE_SEPARATOR + filename;
			
			String tmpDes = null;
			
			tmpDes = db_bkdir + BackupConstants.FILE_SEPARATOR + filename;
			
			if (db_bkzip == 1)
			{
				tmpDes = tmpDes + ".gz";
			}
			
			one_row[DESTINATION] = tmpDes;
			one_row[FILE_TYPE] = new Short(JOURNAL_FILE); // journal file.
			model.addValue(one_row);
		}
	}
	
	/**
	 * Only the three visible path columns are sized; the FILE_TYPE column keeps the table's
	 * default width.
	 */
	private void initColumnSizes(JTable table)
	{
		TableColumn column = null;
		
		column = table.getColumnModel().getColumn(LOGICAL_NAME);
		column.setPreferredWidth(100);

		column = table.getColumnModel().getColumn(PHYSICAL_NAME);
		column.setPreferredWidth(200);

		column = table.getColumnModel().getColumn(DESTINATION);
		column.setPreferredWidth(300);
	}
	
	public void previousButtonActionPerformed(ActionEvent e)
	{
		parentDialog.next(previousPanel);
	}
	
	/**
	 * Sums the source file sizes as the 100% mark for the progress bar; File.length gives 0 for a
	 * missing file. The work runs on a new thread because runBackupTask calls
	 * SwingUtilities.invokeAndWait, which throws if it is called on the event dispatch thread.
	 */
	public void finishButtonActionPerformed(ActionEvent e)
	{
		int rowCount = model.getRowCount();
		
		String fileFullPath = null;
		File tmpFile = null;
		long len = 0L;
		
		for (int i = 0; i < rowCount; i++)
		{
			fileFullPath = (String)model.getValueAt(i, PHYSICAL_NAME);

			tmpFile = new File(fileFullPath);
			
			len += tmpFile.length();
		}
		
		final long totalLen = len;
		
		Thread t1 = new Thread()
					{
						public void run()
						{
							runBackupTask(totalLen);
						}
					};
		
		t1.start();
	}
	
	/**
	 * Steps: delete the previous backup listed in the directory's history, create the directory if
	 * needed, begin the server backup, set the mode, copy each row, end the backup, and write the
	 * history. Every exception caught below except DeleteFileFailedException first sends "abort
	 * backup" and then deletes the destinations.
	 */
	final void runBackupTask(final long len)
	{
		// Backup progress dialog.
		final ProgressDialog progressDialog = new ProgressDialog(this.parentDialog, res.getString("Online_Full_Backup"));
		
		JBackupHistory hist = null;
		BackupFile bf = null;
		Statement stmt = null;
		
		try
		{
			// Commits a pending destination edit so the copy loop reads the value the user typed.
			table.editingStopped(null);
			
			String backupDir = backupDestinationField.getText().trim();
			
			File file = new File(backupDir);
			
			// remove the existing files; on No, keep them and make no backup.
			try
			{
				// Declining to replace the earlier backup returns here, before any statement
				// exists, so there is nothing to abort or delete.
				cleanBackupFile(file);
			}
			catch (UserCancelException ex)
			{
				return;
			}
			
			if (!file.exists())
			{
				SwingUtilities.invokeAndWait(new Runnable()
											{
												public void run()
												{
													option = GuiUt.showOptionDlg(
															OnlineFullBackupPanel.this.
														    parentDialog, 
															OnlineFullBackupPanel.this.
													        res.getString("Create_Directory"), 
													        OnlineFullBackupPanel.this.
													        res.getString("Do_You_Want_Create_Backup_Directory_QuestionMark"));
												}
											});
				
				// 0 is the answer that creates the directory; any other answer ends the task
				// without a message.
				if (this.option == 0)
				{
					boolean isMkDirsSuccessful =file.mkdirs();
					
					if (!isMkDirsSuccessful)
					{
						System.out.println("Create backup dir failed!");

						SwingUtilities.invokeLater(new Runnable()
													{
														public void run()
														{
															GuiUt.showErrorDlg(OnlineFullBackupPanel.this.parentDialog, 
                                                                                                                               OnlineFullBackupPanel.this.
														       res.getString("Create_Backup_Directory_Failed_FullStop"), "");
														}
													});
						return;
					}
				}
				else
				{
					// not creating directory.
					return;
				}
			}
			
			SwingUtilities.invokeLater(new Runnable()
										{
											public void run()
											{
												progressDialog.show();
											}
										});
			stmt = this.connection.dbconn.createStatement();
			
			// begin backup
			stmt.execute("begin backup");
			
			int newBMode = getBackupMode();
			
			// The connection option is written only when the selected mode differs from the value
			// read at init.
			if (newBMode != bmode)
			{
				((JdbcOdbcConnection)this.connection.dbconn).setOption(1120, newBMode);
			}
			
			// A config write failure throws UserCancelException, which goes to the cancel handler:
			// the backup is aborted and the destinations are deleted.
			writeToDmConfig(newBMode);
			
			bf = new BackupFile();
		    
			String logical_name = null;
			String db_file = null;
			String dest_file = null;
			File tmpFile = null;
			long fileLen = -1;
			long workLen = -1;
			
			int rowCount = model.getRowCount();
			
			int flag = 0;
			
			for (int i = 0; i < rowCount; i++)
			{
				logical_name = (String)model.getValueAt(i, LOGICAL_NAME);
				db_file = (String)model.getValueAt(i, PHYSICAL_NAME);

				tmpFile = new File(db_file);
				fileLen = tmpFile.length();
				
				workLen += fileLen;
				
				dest_file = (String)model.getValueAt(i, DESTINATION);
				
                		// flag makes "end backup datafile" run once, at the first journal row,
                		// after all config and data rows are copied.
                		if (logical_name.equalsIgnoreCase("SYSJNL") && (flag == 0))
                		{
                			stmt.execute("end backup datafile");
		
                			flag = 1;
                		}
                
                		// The CONFIG row is copied with copyDBSection for this database; every
                		// other row goes through BackupFile.copyFile. A failure of either throws
                		// CopyFileErrorException with the matching message.
                		if (logical_name.equalsIgnoreCase("CONFIG"))
				{
					int rc = JdmConfig.copyDBSection(db_file, dest_file, this.dbName);
					if (rc != 0)
					{
						throw new CopyFileErrorException(this.res.getString("copy_dbsection_failed_excalmatorymark"));
					}
				} 
				else
				{
					boolean isSuccessful = bf.copyFile(db_file, dest_file);
				
					if (!isSuccessful)
					{
						throw new CopyFileErrorException(bf.copyFileErrorMessage);
					}
				}
				
				// The progress value is the bytes counted so far divided by the Finish total,
				// times 100, truncated: 399 of 1000 bytes gives 39.
				int percent = (int)(((double)workLen)/len * 100);
				progressDialog.setProgressBarValue(percent);
                
				// When the dialog reports canceling, the thread waits on ProgressDialog.sem,
				// clears the flag, and throws only if isUserCanceled is true; otherwise copying
				// goes on with the next row.
				if (progressDialog.isCanceling())
				{
					ProgressDialog.sem.semaphoreWait();
                        
					progressDialog.setIsCanceling(false);
					
					if (progressDialog.isUserCanceled())
					{
						throw new UserCancelException();
					}
				}
			}
			
			// After this statement the server has ended the backup, so later history failures keep
			// the copied files and do not abort.
			stmt.execute("end backup journal");
			
			// write backup history.
			hist = new JBackupHistory();
			String backupHisFileFullPath = null;
			// Adds a separator only when the typed directory lacks one, so "/bk" and "/bk/" both
			// give "/bk/dmBackup.his".
			if (backupDir.endsWith(BackupConstants.FILE_SEPARATOR))
			{
				backupHisFileFullPath = backupDir + "dmBackup.his";
			} 
			else
			{
				backupHisFileFullPath = backupDir + BackupConstants.FILE_SEPARATOR + "dmBackup.his";			
			}
                
			int rc = hist.FileOpen(this.dbName, backupHisFileFullPath, JBackupHistory.WRITABLE);
			// keepBackup gets null so no second error appears; the copied files stay on disk.
			if (rc != ZenveDexDef.RTN_OK)
			{
				System.out.println("Error open backup history file " + backupHisFileFullPath + ". And err no = " + rc);
				
				// The server has already ended the backup, so its files stay; FileOpen has shown the failure.
				keepBackup(progressDialog, null);
				return;
			}
                
			int isSetBackupDataSuccessful = -1;
			
			for (int i = 0; i < rowCount; i++)
			{
				logical_name = (String)model.getValueAt(i, LOGICAL_NAME);
				db_file = (String)model.getValueAt(i, PHYSICAL_NAME);
				dest_file = (String)model.getValueAt(i, DESTINATION);
				
				// The last argument marks the first file (1), the last file (2) or a file in between (0).
				if (i == 0)
				{
					isSetBackupDataSuccessful = hist.setBackupData(0,
							                                       JBackupHistory.BKTYP_ON_LINE_FULL_BACKUP,
							                                       db_file,
							                                       logical_name,
							                                       dest_file,
							                                       JBackupHistory.BACKUP_BEGIN);
				}
				else if (i == rowCount-1)
				{
					isSetBackupDataSuccessful = hist.setBackupData(0, 
							                                       JBackupHistory.BKTYP_ON_LINE_FULL_BACKUP,
							                                       db_file, 
							                                       logical_name,
							                                       dest_file,
							                                       JBackupHistory.BACKUP_END);
				} 
				else
				{
					isSetBackupDataSuccessful = hist.setBackupData(0,
							                                       JBackupHistory.BKTYP_ON_LINE_FULL_BACKUP,
							                                       db_file, 
							                                       logical_name,
							                                       dest_file,
							                                       JBackupHistory.BACKUP_NONE);
				}
                        
				// Any nonzero return stops writing at that row, keeps the backup files, and names
				// the history file in an error dialog.
				if (isSetBackupDataSuccessful != 0)
				{
					keepBackup(progressDialog, backupHisFileFullPath);
					return;
				}
			}
			
			// On success, hides the progress dialog, reports success and closes the wizard, all on
			// the Swing thread.
			SwingUtilities.invokeLater(new Runnable()
									   {
											public void run()
											{
												progressDialog.setVisible(false);
												progressDialog.dispose();
												
												GuiUt.showInformationDlg(OnlineFullBackupPanel.this.parentDialog, 
	                                                                                                                               OnlineFullBackupPanel.this.
	                                                                                                                               res.getString("Backup_Successfully_FullStop"));
												
												cancelButtonActionPerformed(null);
											}
							              });
		}
		catch (UserCancelException ex)
		{
			System.out.println("User canceled.");
			
			abortBackup(stmt);
			
			clean(progressDialog);
		} 
		catch (CopyFileErrorException e)
		{
			System.out.println("Copy file error.");
			abortBackup(stmt);
			
			clean(progressDialog, e.getMessage());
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
		catch (DeleteFileFailedException e)
		{
			final String message = e.getMessage();
			System.out.println(message);
			
			SwingUtilities.invokeLater(new Runnable()
										{
											public void run()
											{
												GuiUt.showErrorDlg(OnlineFullBackupPanel.this.parentDialog, 
                                                                                                                   message, "");
											}
										});
		}
		catch (SQLException e)
		{
			abortBackup(stmt);
			
			final String message = e.getMessage();
			System.out.println(message);
			
			clean(progressDialog, message);
		}
		finally
		{
			if (hist != null)
				hist.FileClose();
			DbaObject.close(stmt);
		}
	}
	
	/**
	 * Queues the dialog disposal and wizard close on the Swing thread, then deletes the
	 * destinations on the calling thread. A failed delete is only printed, so some files can
	 * remain.
	 */
	private void clean(ProgressDialog progressDialog)
	{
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
			cleanBackupFile();
		}
		catch (DeleteFileFailedException e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as clean above, but also shows the given message in an error dialog before the wizard
	 * closes.
	 */
	private void clean(ProgressDialog progressDialog, final String message)
	{
		SwingUtilities.invokeLater(new Runnable()
									{
										public void run()
										{
											progressDialog.setVisible(false);
											progressDialog.dispose();
											
											GuiUt.showErrorDlg(OnlineFullBackupPanel.this.parentDialog, 
	                                                                                                   message, "");
											
											cancelButtonActionPerformed(null);
										}
									});
		
		try
		{
			cleanBackupFile();
		}
		catch (DeleteFileFailedException e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * The server has already ended the backup: its files stay, the wizard closes, and the history
	 * file that could not be written is named in an error (null: the failed open has shown its own).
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
												GuiUt.showErrorDlg(OnlineFullBackupPanel.this.parentDialog, 
												                   failed + OnlineFullBackupPanel.this.res.getString("Failed"), "");
											cancelButtonActionPerformed(null);
										}
								   });
	}
	
	/**
	 * stmt is null when the failure came before it was created. An SQLException here is printed
	 * and swallowed so callers still go on to clean up.
	 */
	private void abortBackup(Statement stmt)
	{
		try
		{
			if (stmt != null)
				stmt.execute("abort backup");
		} 
		catch (SQLException e) 
		{
			System.out.println("About Backup execute exception.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing while the checkbox is cleared. Otherwise it opens dmconfig.ini for update,
	 * writes DB_BMODE and closes the file; any nonzero return becomes UserCancelException. The
	 * file is closed first when the insert fails.
	 */
	private void writeToDmConfig(int newBMode) throws UserCancelException
	{
		// write to dmconfig.ini
		int rcDmConfig = -1;
        		
		if (isWriteToConfig.isSelected())
		{
			JdmConfig dmconfig = new JdmConfig();
			rcDmConfig = dmconfig.fileOpen("dmconfig.ini", this.dbName, "r+");
			if (rcDmConfig != 0)
			{
				throw new UserCancelException();
			}

			rcDmConfig = dmconfig.insertPara("DB_BMODE", 
					                          new Integer(newBMode), 
					                          ZenveDexDef.INT_TYP);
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
	 * Deletes each row's destination that exists and stops at the first failed delete, leaving any
	 * later files in place.
	 */
	private void cleanBackupFile() throws DeleteFileFailedException
	{
		String dest_file = null;
		File desFile = null;
		int rowCount = model.getRowCount();
		
		for (int i = 0; i < rowCount; i++)
		{
			dest_file = (String)model.getValueAt(i, DESTINATION);
			desFile = new File(dest_file);
			if (desFile.exists())
			{
				if (!desFile.delete())
				{
					throw new DeleteFileFailedException(desFile.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * Acts only when the directory and its dmBackup.his both exist, and only after the user
	 * answers 0 to the replace prompt. It then deletes every file recorded for each full and each
	 * differential backup, with their incremental files, and finally the history itself. If the
	 * history cannot be opened, it returns with nothing deleted and the backup goes on.
	 */
	private void cleanBackupFile(File backupDir) 
	            throws DeleteFileFailedException, InterruptedException, 
	                   InvocationTargetException, UserCancelException
	{
		if (!backupDir.exists())
		{
			return;
		}
		
		String absolutePath = backupDir.getAbsolutePath();
		
		if (!absolutePath.endsWith(BackupConstants.FILE_SEPARATOR))
		{
			absolutePath = absolutePath + BackupConstants.FILE_SEPARATOR;
		}
		
		File backupLogFile = new File(absolutePath + "dmBackup.his");
		
		if (!backupLogFile.exists())
		{
			return;
		}
		
		SwingUtilities.invokeAndWait(new Runnable()
							{
								public void run()
								{
								        OnlineFullBackupPanel.this.option = 
								        GuiUt.showOptionDlg(OnlineFullBackupPanel.this.parentDialog,
										OnlineFullBackupPanel.this.res.getString("Replace_File"),
										OnlineFullBackupPanel.this.
										res.getString("Replace_The_Existing_Files_QuestionMark"));
								}
							});
		
		if (this.option != 0)
		{
			throw new UserCancelException();
		}
		
		JBackupHistory hist = new JBackupHistory();
		int rc = hist.FileOpen(this.dbName, backupLogFile.getAbsolutePath(), JBackupHistory.READ_ONLY);
		if (rc != ZenveDexDef.RTN_OK)
		{
			System.out.println("Error open backup history file " + backupLogFile.getAbsolutePath() +
					           ". And err no = " + rc);
			return;
		}
		
		FullBackupFile fullBackupFile = null;
		String backupFileName = null;
		File tmpFile = null;
		
		Vector fullBackupList = hist.getFullBackupList();
		
		for (int i = 0; i < fullBackupList.size(); i++)
		{
			// The list is read from index 0, but getFullBackupInfo is called with i + 1.
			Vector fullBackupInfo = hist.getFullBackupInfo(i + 1);
			for (int j = 0; j < fullBackupInfo.size(); j++)
			{
				fullBackupFile = (FullBackupFile)fullBackupInfo.get(j);
				backupFileName = fullBackupFile.getBackupFile();
				
				tmpFile = new File(backupFileName);
				if (tmpFile.exists())
				{
					if (!tmpFile.delete())
					{
						String path = tmpFile.getAbsolutePath();
						hist.FileClose();
						throw new DeleteFileFailedException(path);
					}
				}
			}	 
                
			String buffer = (String) fullBackupList.get(i);		
			// Characters 6 through 24 (19 characters) of each list entry are passed as the key for
			// that backup's incremental files.
			String time = buffer.substring(6,25);
			Vector incs = hist.getIncBackupInfo(1, time);
			
			for (int j = 0; j < incs.size(); j++)
			{
				IncBackupFile inc = (IncBackupFile) incs.get(j);
				String fileName = inc.filename;
				File f = new File(fileName);
				if (f.exists()) 
				{			
					if (!f.delete()) 
					{
						hist.FileClose();
						throw new DeleteFileFailedException(f.getAbsolutePath());
					}	  
				}
			}
		}
		
		// Same deletion as the full backup loop above, applied to the differential backup list.
		Vector diffBackupList = hist.getDiffBackupList();
		for (int i = 0; i < diffBackupList.size(); i++)
		{
			Vector diffBackupInfo = hist.getDiffBackupInfo(i + 1);
			for (int j = 0; j < diffBackupInfo.size(); j++)
			{
				fullBackupFile = (FullBackupFile)diffBackupInfo.get(j);
				backupFileName = fullBackupFile.getBackupFile();
				
				tmpFile = new File(backupFileName);
				if (tmpFile.exists())
				{
					if (!tmpFile.delete())
					{
						String path = tmpFile.getAbsolutePath();
						hist.FileClose();
						throw new DeleteFileFailedException(path);
					}
				}
			}	 
                
			String buffer = (String) diffBackupList.get(i);		
			String time = buffer.substring(6,25);
			Vector incs = hist.getIncBackupInfo(1, time);
			for (int j = 0; j < incs.size(); j++)
			{
				IncBackupFile inc = (IncBackupFile) incs.get(j);
				String fileName = inc.filename;
				File f = new File(fileName);
				if (f.exists()) 
				{
					if (!f.delete()) 
					{
						hist.FileClose();
						throw new DeleteFileFailedException(f.getAbsolutePath());
					}
				}
			}
		}
		// The history file is closed before it is deleted.
		hist.FileClose();
		
		if (!backupLogFile.delete())
		{
			String path = backupLogFile.getAbsolutePath();
			throw new DeleteFileFailedException(path);
		}
	}
	
	/**
	 * Also the final step of the success, failure and keep-backup paths: disconnects if still
	 * connected, then hides and disposes the whole wizard dialog.
	 */
	public void cancelButtonActionPerformed(ActionEvent e)
	{
		if (this.connection.isConnected())
		{
			this.connection.disconnect();
		}
		
		this.parentDialog.setVisible(false);
		this.parentDialog.dispose();
	}
	
	public void windowClosing()
	{
		cancelButtonActionPerformed(null);
	}
	
	/**
	 * Returns the resource key itself rather than res.getString of it; it is the same key the
	 * progress dialog looks up for its title.
	 */
	public String getTitle()
	{
		title = "Online_Full_Backup";
		return title;
	}
	
	/**
	 * Finish is enabled only when the destination text has a non-blank character; this runs at the
	 * end of init and after each directory change.
	 */
	private void setFinishButtonStatus()
	{
		if (backupDestinationField.getText() == null || 
			backupDestinationField.getText().trim().length() == 0)
		{
			finishButton.setEnabled(false);
		}
		else
		{
			finishButton.setEnabled(true);
		}
	}
}

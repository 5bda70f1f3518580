/*
 * Builds and runs the final step of an offline full backup wizard. The table model is filled with
 * one row for the configuration file, one for each data file listed in SYSTEM.SYSFILE, and one for
 * each journal path in the DB_JNFIL parameter of dmconfig.ini, and each row's destination is
 * placed under the chosen backup directory. Changing the directory field rewrites those
 * destinations. Finish hands the work to a background thread, which removes any earlier backup
 * listed in dmOffBK.his, creates the directory if needed, disconnects, copies every row with
 * progress, then writes a new history file and registers it in dmOffBK.lst. On cancel or copy
 * failure the copied destinations are deleted and the wizard closes.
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
import zenvedex.system.BackupFile;
import zenvedex.textField.FilePathField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;

import zallalix.backup.exception.CopyFileErrorException;
import zallalix.backup.exception.DeleteFileFailedException;
import zallalix.backup.exception.UserCancelException;
import zallalix.restore.OffBackupListFile;

/**
 * The wizard panel shows a four-column table whose rows drive both the copy loop and the history
 * records, so row contents and row order are shared by every step.
 */
public class OfflineFullBackupPanel extends AbstractWizardPanel
{
	private static final long serialVersionUID = 6221383963933156031L;
	/**
	 * Column indices into each row's Object[4] array and into the table model; every row-building
	 * and row-reading method depends on this layout.
	 */
	public static final short LOGICAL_NAME = 0;
	public static final short PHYSICAL_NAME = 1;
	public static final short DESTINATION = 2;
	public static final short FILE_TYPE = 3;
	/**
	 * Values stored in the FILE_TYPE column; the CONFIG row also stores 0, so it is told apart by
	 * its logical name, not by this type.
	 */
	public static final short DATA_FILE = 0;
	public static final short JOURNAL_FILE = 1;

	/**
	 * Parent dialog: backup wizard
	 */
	private BackupDlg parentDialog = null;

	/**
	 * Previous panel
	 */
	private AbstractWizardPanel previousPanel = null;

	/**
	 * Supplies every label, button text and message; the same keys are passed to res.getString
	 * throughout.
	 */
	private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.BackupRes", LocaleManager.getLocale());

	private String title = null;

	private SmHelpButton helpButton = new SmHelpButton();

	/**
	 * The handler is named by a string here, so renaming cancelButtonActionPerformed also means
	 * changing this text; the same holds for the finish and previous buttons below.
	 */
	private DbaButton cancelButton =
		new DbaButton(
			new Dimension(80, 20),
			res.getString("Cancel"),
			'C',
			DBAImageResource.getResource(this.getClass(), "/dbautimages/cancel.gif"),
			new ReflectionAction(this, "cancelButtonActionPerformed"));

	private DbaButton finishButton =
		new DbaButton(
			new Dimension(80, 20),
			res.getString("Finish"),
			'F',
			DBAImageResource.getResource(this.getClass(), "/dbautimages/finish.gif"),
			new ReflectionAction(this, "finishButtonActionPerformed"));

	private DbaButton previousButton =
		new DbaButton(
			new Dimension(80, 20),
			res.getString("Previous"),
			'P',
			DBAImageResource.getResource(this.getClass(), "/dbautimages/previous.gif"),
			new ReflectionAction(this, "previousButtonActionPerformed"));

	private JLabel backupDestinationLabel = new JLabel(res.getString("Backup_Directory_Colon"));

	private FilePathField backupDestinationField =
		new FilePathField(this, "", res.getString("Select_Path"), true);

	/**
	 * Each row holds logical name, physical source path, destination path and file type, in the
	 * order they were added.
	 */
	private FullBackupTableModel model = new FullBackupTableModel();

	private DbaTable table = new DbaTable(model);

	/**
	 * Database connection
	 */
	private DatabaseConnection connection = null;

	/**
	 * Values handed over by the login step, read by the LoginDatabasePanel index constants in the
	 * constructor.
	 */
	private ArrayList info = null;

	/**
	 * Destination of backup file to be saved.
	 */
	private String db_bkdir = null;

	private String dbName = null;

	/**
	 * IS_TERMINAL_SERVER of dmconfig.ini before modified IS_TERMINAL_SERVER=1
	 */
	private boolean isTerminalServer = false;

	/**
	 * Whether the server was already running
	 */
	private boolean isServerOn = false;

	/**
	 * Server address of instance located
	 */
	private String svr_address = null;

	/**
	 * Server port number of instance located
	 */
	private Integer svr_portnum = null;

	/**
	 * A value of 1 makes data and journal destinations end in ".gz".
	 */
	private Integer db_bkzip = null;

	/**
	 * Written inside dialogs run on the event thread through invokeAndWait and read by the worker
	 * thread only after that call returns, so the read sees the user's answer.
	 */
	private int option = -1;

	public OfflineFullBackupPanel(
		BackupDlg parentDialog,
		AbstractWizardPanel previousPanel,
		DatabaseConnection connection,
		ArrayList info)
	{
		this.parentDialog = parentDialog;

		this.previousPanel = previousPanel;

		this.connection = connection;

		this.info = info;
		// With an empty list the constructor returns before init, so no UI is built and every
		// info-derived field stays null.
		if (this.info.size() <= 0)
		{
			System.out.println(
				"No connection information." + this.getClass().getName());
			return;
		}

		// Each cast assumes the login step stored that exact type at that index; any other type
		// throws ClassCastException here.
		dbName = (String) this.info.get(LoginDatabasePanel.DB_NAME);
		isTerminalServer = ((Boolean) this.info.get(LoginDatabasePanel.IS_TERMINAL_SERVER)).booleanValue();
		isServerOn = ((Boolean) this.info.get(LoginDatabasePanel.IS_SERVER_ON)).booleanValue();
		svr_address = (String) this.info.get(LoginDatabasePanel.SERVER_ADDRESS);
		svr_portnum = ((Integer) this.info.get(LoginDatabasePanel.SERVER_PORTNUM));
		db_bkzip = (Integer) this.info.get(LoginDatabasePanel.DB_BKZIP);

		init();
	}

	/**
	 * Init the ui of this panel.
	 */
	private void init()
	{
		this.setName("OfflineFullBackupPanel");

		finishButton.setName("FinishButton");
		//Create main panel on this panel
		JPanel jPanel1 = new JPanel();

		jPanel1.setPreferredSize(new Dimension(640, 440));
		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		jPanel1.setLayout(new BorderLayout());
		//Create backup destination panel.
		JPanel destinationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		destinationPanel.setBorder(
			BorderFactory.createTitledBorder(res.getString("Destination")));

		backupDestinationField.setBorder(BorderFactory.createLoweredBevelBorder());
		backupDestinationField.setPreferredSize(new Dimension(440, 20));
		backupDestinationField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				backupDestinationFieldKeyReleased();
			}
		});

		destinationPanel.add(backupDestinationLabel);
		destinationPanel.add(backupDestinationField);
		//Table contents panel
		JPanel tableContentsPanel = new JPanel(new BorderLayout());

		tableContentsPanel.setBorder(
			BorderFactory.createTitledBorder(res.getString("Backup_Contents")));

		JScrollPane tableContentsScrollPane = new JScrollPane();

		tableContentsScrollPane.setBorder(BorderFactory.createEtchedBorder());
		tableContentsScrollPane.getViewport().add(table);
		tableContentsPanel.add(tableContentsScrollPane);
		jPanel1.add(destinationPanel, BorderLayout.NORTH);

		jPanel1.add(tableContentsPanel, BorderLayout.CENTER);

		add(jPanel1, BorderLayout.CENTER);
		//Create buttons panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		finishButton.setBorder(BorderFactory.createRaisedBevelBorder());
		finishButton.setHorizontalTextPosition(SwingConstants.LEFT);

		previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
		previousButton.setHorizontalTextPosition(SwingConstants.LEFT);

		cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
		cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);

		SmFrame.frame.enableDialogHelp(
			getRootPane(),
			helpButton,
			"Help_Backup_OfflineFullBackupPanel",
			null);

		buttonPanel.add(previousButton);
		buttonPanel.add(finishButton);
		buttonPanel.add(cancelButton);

		buttonPanel.add(helpButton);

		setButtonBar(buttonPanel);

		// initBackupDir must run before initTableContents, because every destination is built from
		// db_bkdir; setFinishButtonStatus runs last so the button matches the initial field text.
		initBackupDir();
		initColumnSizes(table);
		initTableContents();
		setFinishButtonStatus();
	}

	/**
	 * Init the column sizes of the table.
	 * 
	 * @param table
	 */
	private void initColumnSizes(JTable table)
	{
		// Only the first three columns get widths; FILE_TYPE keeps the table's default.
		TableColumn column = null;
		column = table.getColumnModel().getColumn(LOGICAL_NAME);
		column.setPreferredWidth(100);

		column = table.getColumnModel().getColumn(PHYSICAL_NAME);
		column.setPreferredWidth(200);

		column = table.getColumnModel().getColumn(DESTINATION);
		column.setPreferredWidth(300);
	}

	/**
	 * Updates the destination paths when the backup directory changes.
	 */
	private void backupDestinationFieldKeyReleased()
	{
		// Commits any cell edit in progress so the loop below reads the edited destination, not
		// the old one.
		table.editingStopped(null);
		String current_bkdir = backupDestinationField.getText();
		// Only one trailing separator is removed, so "/bk/" becomes "/bk", which matches the form
		// db_bkdir takes inside destinations.
		if (current_bkdir.endsWith(BackupConstants.FILE_SEPARATOR))
			current_bkdir =
				current_bkdir.substring(0, current_bkdir.length() - 1);

		// Only rows whose directory part still equals the old db_bkdir are moved. With old "/a"
		// and new "/b", "/a/x.dbf" becomes "/b/x.dbf", but a row the user edited to "/c/y.dbf" is
		// kept.
		if (!current_bkdir.equals(db_bkdir))
		{
			String bk_file = null;
			for (int j = 0; j < model.getRowCount(); j++)
			{
				bk_file = (String) model.getValueAt(j, DESTINATION);
				bk_file = replacePath(bk_file, db_bkdir, current_bkdir);
				model.setValueAt(bk_file, j, DESTINATION);
			}
			model.fireTableChanged(new TableModelEvent(model));
			// Updated only after the loop, because replacePath must compare against the previous
			// directory.
			db_bkdir = current_bkdir;
		}

		/**
		 * Warn if the online backup directory is chosen as destination.
		 */
		String onlineBkDir = JdmConfig.getOnlineBackupDir(dbName);
		// The warning is advisory: the new directory has already been applied to the rows and is
		// kept either way.
		if (GuiUt.isWindows()) // we should make window string comparation case insesitive
		{
			if (current_bkdir.equalsIgnoreCase(onlineBkDir))
			{
				/**
				 * You had better do not use default online backup dir! !
				 */
				GuiUt.showWarningDlg(
					parentDialog,
					res.getString("Warning"),
					res.getString(
						"You_had_better_do_not_use_default_online_backup_dir_excalmatorymark"));
			}
		}
		else //unix platform, string comparation case sensitive
		{
			if (current_bkdir.equals(onlineBkDir))
			{
				/**
				 * You had better do not use default online backup dir! !
				 */
				GuiUt.showWarningDlg(
					parentDialog,
					res.getString("Warning"),
					res.getString(
						"You_had_better_do_not_use_default_online_backup_dir_excalmatorymark"));
			}
		}
		setFinishButtonStatus();
	}

	/**
	 * Replace the path with the new path, but not the filename.
	 *  
	 * @param filename The filename.
	 * @param origPath The origin path.
	 * @param replacePath The new path.
	 * 
	 * @return The new filename.
	 */
	private String replacePath(
		String filename,
		String origPath,
		String replacePath)
	{
		// Destinations built in this class always hold a separator between directory and file
		// name. For "/a/b/x.dbf", origPath "/a/b" and replacePath "/c", temp is "/a/b" and the
		// result is "/c/x.dbf", since substring(i) keeps the separator.
		int i = filename.lastIndexOf(BackupConstants.FILE_SEPARATOR);
		String temp = filename.substring(0, i);
		if (temp.equals(origPath))
			return replacePath + filename.substring(i);
		else
			return filename;
	}

	/**
	 * Get backup info to init table contents.
	 */
	private void initTableContents()
	{
		// Rows are added in this fixed order: CONFIG first, then data files in query order, then
		// journal files. runBackupTask marks the first row as BACKUP_BEGIN and the last as
		// BACKUP_END.
		getDmConfigBackupInfo("dmconfig.ini");

		//Get data file backup information. 
		getDataFileBackupInfo(db_bkzip.intValue());

		//Get journal file backup information. 
		getJournalFileBackupInfo(dbName, db_bkzip.intValue());

		model.fireTableChanged(new TableModelEvent(model));
	}

	/**
	 * Get default offline backup direcotry and init the backupDestinationField.
	 */
	private void initBackupDir()
	{
		// The stored value and the field start out identical, so finishButtonActionPerformed sees
		// no change until the user edits the field.
		db_bkdir = JdmConfig.getOfflineBackupDir(dbName);
		backupDestinationField.setText(db_bkdir);
	}

	/**
	 * Prefixes the file name with "F" and the current time in milliseconds.
	 */
	private String getFullBackupFileName(String fileName)
	{
		// For a clock value of 123 and the name "a.dbf", the result is "F123_a.dbf".
		long nowMillis = System.currentTimeMillis();
		fileName = "F" + nowMillis + "_" + fileName;
		return fileName;
	}

	/**
	 * Get dmconfig.ini backup info.
	 * 
	 * @param fileName Should passing literal like "dmconfig.ini".
	 */
	private void getDmConfigBackupInfo(String fileName)
	{
		// The located file path becomes the physical name; only the part after its last separator
		// is placed under db_bkdir.
		JdmConfig dmConfig = new JdmConfig();
		String dmConfigFilePath = dmConfig.filePath(fileName);
		String tmpFileName = null;

		if (dmConfigFilePath != null && dmConfigFilePath.length() > 0)
		{
			int index =
				dmConfigFilePath.lastIndexOf(BackupConstants.FILE_SEPARATOR);
			// With no separator, index is -1, so index + 1 keeps the whole path as the file name.
			tmpFileName = dmConfigFilePath.substring(index + 1);
		}
		// Uses FILE_TYPE 0, the same value as DATA_FILE; the copy loop recognises this row by the
		// logical name "CONFIG".
		Object[] one_row = new Object[4];
		one_row[LOGICAL_NAME] = "CONFIG";
		one_row[PHYSICAL_NAME] = dmConfigFilePath;
		one_row[DESTINATION] =
			db_bkdir + BackupConstants.FILE_SEPARATOR + tmpFileName;
		one_row[FILE_TYPE] = new Short((short) 0);
		model.addValue(one_row);

	}

	/**
	 * Get backup info for datafiles.
	 *  
	 * @param db_bkzip 
	 */
	private void getDataFileBackupInfo(int db_bkzip)
	{
		// The SQL filter leaves out the SYSJNL entry, because journal rows come from dmconfig.ini
		// in getJournalFileBackupInfo instead.
		String temp = null;
		Statement stmt = null;
		try
		{
			stmt = connection.dbconn.createStatement();
			String query =
				"select FILE_NAME, GETFILENAME(FILE_NAME) from "
					+ "SYSTEM.SYSFILE where FILE_NAME != 'SYSJNL'";
			ResultSet rs = stmt.executeQuery(query);

			String tmpDes = null;

			while (rs.next())
			{
				Object[] one_row = new Object[4];
				temp = rs.getString(1);
				// wasNull is checked right after each getString, so a NULL column gives "" instead
				// of calling trim on null.
				one_row[LOGICAL_NAME] =
					rs.wasNull() ? "" : temp.trim(); //$NON-NLS-1$
				temp = rs.getString(2);
				String physical_name = rs.wasNull() ? "" : temp.trim(); //$NON-NLS-1$
				one_row[PHYSICAL_NAME] = physical_name;
			
				// Strips the directory, so "/db/data/main.dbf" becomes "main.dbf". A separator
				// found only at index 0 leaves the name whole, because the test is index > 0.
				int index =
					physical_name.lastIndexOf(BackupConstants.FILE_SEPARATOR);
				if (index > 0)
				{
					physical_name =
							new String(
								physical_name.substring(
									index + BackupConstants.FILE_SEPARATOR_LEN));
				}
				tmpDes = null;
				tmpDes =
					db_bkdir + BackupConstants.FILE_SEPARATOR + physical_name;
				//Add the .gz extension name
				if (db_bkzip == 1) //Use zip
					{
					tmpDes += ".gz";
				}
				// For example, db_bkdir "/bk" with zipping on gives "/bk/main.dbf.gz".
				one_row[DESTINATION] = tmpDes;
				one_row[FILE_TYPE] = new Short(DATA_FILE);
				model.addValue(one_row);
			}
			rs.close();
			stmt.close();
		}
		catch (SQLException sqle)
		{
			// The error is shown, and rows already added before the failure stay in the model.
			GuiUt.showSQLException(this, null, sqle);
			DbaObject.close(stmt);
		}
	}

	/**
	 * Get backup info for journal files.
	 * 
	 * @param dbName
	 * @param db_bkzip
	 */
	private void getJournalFileBackupInfo(String dbName, int db_bkzip)
	{
		String dbDir = JdmConfig.getDBDir(dbName);
		JdmConfig config = new JdmConfig();
		// A nonzero return from opening dmconfig.ini ends the method quietly, and no journal rows
		// are added.
		int rc = config.fileOpen("dmconfig.ini", dbName, "r");
		if (rc != 0)
		{
			return;
		}
		String_array files =
			(String_array) config.getPara(
				"DB_JNFIL",
				ZenveDexDef.MSTR_TYP);
		// The parameter value is read in full before the file is closed, so the loop below works
		// only on the returned array.
		config.fileClose();
		String filename = null;
		
		for (int i = 0; i < files.size(); i++)
		{
			String path = files.content[i];
			// Empty entries in the DB_JNFIL list are skipped, so they never produce a row.
			if (path.length() == 0)
				continue;
			else
			{
				String tmpDes = null;
				int sepIndex =
					path.lastIndexOf(BackupConstants.FILE_SEPARATOR);
				if (sepIndex >= 0)
				{
					filename = new String(path.substring(sepIndex + 1));
				}
				else
				{
					filename = path;
				}
				Object[] one_row = new Object[4];
				one_row[LOGICAL_NAME] = "SYSJNL";
				// A bare name is taken as lying in the database directory: "j1.jnl" with dbDir
				// "/db" gives "/db/j1.jnl". A path that has a separator is used unchanged.
				one_row[PHYSICAL_NAME] =
					(sepIndex >= 0 ? path : dbDir + BackupConstants.FILE_SEPARATOR + filename);

				tmpDes =
					db_bkdir
						+ BackupConstants.FILE_SEPARATOR
						+ filename;
				// Add the .gz extension name
				if (db_bkzip == 1) // Use Zip
					{
					tmpDes += ".gz";
				}
				one_row[DESTINATION] = tmpDes;
				one_row[FILE_TYPE] = new Short(JOURNAL_FILE);
				model.addValue(one_row);
			}
		}
	}

	/**
	 * Ui operate the previous button.
	 * @see zallalix.backup.BackupDlg#next(AbstractWizardPanel)
	 */
	public void previousButtonActionPerformed(ActionEvent e)
	{
		// The parent dialog swaps back to the panel saved by the constructor; no state on this
		// panel is reset.
		parentDialog.next(previousPanel);
	}

	/**
	 * Ui operate the finish button.
	 */
	public void finishButtonActionPerformed(ActionEvent e)
	{
		// A directory put in the field without a key release there still moves the destinations.
		if (!backupDestinationField.getText().equals(db_bkdir))
			backupDestinationFieldKeyReleased();
		// The source sizes are summed to give the progress denominator; File.length gives 0 for a
		// file that does not exist.
		int rowCount = model.getRowCount();
		String fileFullPath = null;
		File tmpFile = null;
		long len = 0;
		for (int i = 0; i < rowCount; i++)
		{
			fileFullPath = (String) model.getValueAt(i, PHYSICAL_NAME);
			tmpFile = new File(fileFullPath);
			len += tmpFile.length();
		}

		final long totalLen = len;
		// Copying runs off the event thread so the UI stays responsive; every dialog in
		// runBackupTask is therefore sent to the event thread through invokeAndWait or
		// invokeLater.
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
	 * Run the backup task.(the action attemped to be done by Finish button)
	 * @param len Total length of all files(dmconfig.ini, datafiles, journal files).
	 * 
	 * @see #finishButtonActionPerformed(ActionEvent)
	 */
	final void runBackupTask(final long len)
	{
		// Created on the worker thread but shown later through invokeLater, so it exists before
		// the copy loop updates it.
		final ProgressDialog progressDialog =
			new ProgressDialog(
				parentDialog,
				res.getString("Offline_Full_Backup"));

		JBackupHistory hist = null;
		BackupFile bf = null;
		try
		{
			table.editingStopped(null);
			String backupDir = backupDestinationField.getText().trim();
			File file = new File(backupDir);
			// Runs before the directory check so that files listed in an existing dmOffBK.his are
			// removed first; a refusal here keeps them and ends the run, and nothing is copied.
			try
			{
				cleanBackupFile(file);
			}
			catch (UserCancelException ex)
			{
				return;
			}
			// Asks before creating a missing directory; any answer other than Yes ends the run
			// before the connection is closed.
			if (!file.exists())
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						option = GuiUt.showOptionDlg(
							parentDialog,
							res.getString("Create_Directory"),
							res.getString(
								"Do_You_Want_Create_Backup_Directory_QuestionMark"));
					}
				});
				if (option != JOptionPane.YES_OPTION)
					return;

				// mkdirs also creates missing parent directories. On failure an error is shown and
				// the wizard stays open.
				boolean isMkDirsSuccessful = file.mkdirs();
				if (!isMkDirsSuccessful)
				{
					/**
					 * Create backup directory failed!
					 */
					System.out.println("Create backup dir failed!");
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							GuiUt.showErrorDlg(
								parentDialog,
								res.getString(
									"Create_Backup_Directory_Failed_FullStop"),
								"");
						}
					});
					return;
				}
			}

			//Disconnect from the server.
			//Modify the dmconfig.ini file.
			disConnectionAndRestoreDmConfig();

			//Show the progress dialog.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					progressDialog.show();
				}
			});

			bf = new BackupFile();

			String logical_name = null;
			String db_file = null;
			String dest_file = null;
			File tmpFile = null;
			long fileLen = -1;
			long workLen = -1;
			int percent = -1;
			boolean isSuccessful = false;

			int rowCount = model.getRowCount();

			//Copy files
			for (int i = 0; i < rowCount; i++)
			{
				//Get file info from model.
				logical_name = (String) model.getValueAt(i, LOGICAL_NAME);
				// Sizes are read again here rather than reused from finishButtonActionPerformed,
				// so the running total follows the files as they are now.
				db_file = (String) model.getValueAt(i, PHYSICAL_NAME);
				tmpFile = new File(db_file);
				fileLen = tmpFile.length();
				workLen += fileLen;
				dest_file = (String) model.getValueAt(i, DESTINATION);
				//Copy.
				if (logical_name.equalsIgnoreCase("CONFIG"))
				{
					// The CONFIG row is written by copyDBSection, which is given dbName, rather
					// than by a plain file copy; a nonzero return stops the run.
					int rc =
						JdmConfig.copyDBSection(db_file, dest_file, dbName);
					if (rc != 0)
					{
						throw new CopyFileErrorException(
							res.getString(
								"copy_dbsection_failed_excalmatorymark"));
					}
				}
				else //datafile or journal file
					{
					isSuccessful = bf.copyFile(db_file, dest_file);
					if (!isSuccessful)
					{
						throw new CopyFileErrorException(
							bf.copyFileErrorMessage);
					}
				}
				// workLen starts at -1, so with len 1000 and files of 300 and 200 bytes copied,
				// workLen is 499 and the bar is set to 49.
				percent = (int) ((workLen / (double) len) * 100);
				progressDialog.setProgressBarValue(percent);

				//Cancel requests are handled only between two file copies.
				if (progressDialog.isCanceling())
				{
					// A cancel request is handled only here, between two copies. The worker waits
					// on the dialog's shared semaphore, clears the request, and throws only if the
					// user confirmed, which sends the run to clean().
					ProgressDialog.sem.semaphoreWait();

					progressDialog.setIsCanceling(false);

					if (progressDialog.isUserCanceled())
					{
						throw new UserCancelException();
					}
				}//~ end of if
			}//~ end of for

			hist = new JBackupHistory();
			String offBackupHisFileFullPath = null;

			// Adds a separator only when the directory text does not already end with one, so the
			// file name is never joined with a doubled separator.
			if (backupDir.endsWith(BackupConstants.FILE_SEPARATOR))
			{
				offBackupHisFileFullPath = backupDir + "dmOffBK.his";
			}
			else
			{
				offBackupHisFileFullPath =
					backupDir
						+ BackupConstants.FILE_SEPARATOR
						+ "dmOffBK.his";
			}
			int rc =
				hist.FileOpen(dbName, offBackupHisFileFullPath, JBackupHistory.WRITABLE);
			// A failure to open the history file is handled like a user cancel, so every copied
			// destination is deleted.
			if (rc != ZenveDexDef.RTN_OK)
			{
				System.out.println(
					"Error open backup history file "
						+ offBackupHisFileFullPath
						+ ". And err no = "
						+ rc);
				throw new UserCancelException();
			}

			int isSetBackupDataSuccessful = -1;
			//Set the backup history
			for (int i = 0; i < rowCount; i++)
			{
				logical_name = (String) model.getValueAt(i, LOGICAL_NAME);
				db_file = (String) model.getValueAt(i, PHYSICAL_NAME);
				dest_file = (String) model.getValueAt(i, DESTINATION);

				// The first row is written as BACKUP_BEGIN and the last as BACKUP_END. With only
				// one row, i == 0 takes the first branch, so only BEGIN is written.
				if (i == 0)
				{
					isSetBackupDataSuccessful =
						hist.setBackupData(
							0,
							JBackupHistory.BKTYP_OFF_LINE_FULL_BACKUP,
							db_file,
							logical_name,
							dest_file,
							JBackupHistory.BACKUP_BEGIN);
				}
				else if (i == (rowCount - 1))
				{
					isSetBackupDataSuccessful =
						hist.setBackupData(
							0,
							JBackupHistory.BKTYP_OFF_LINE_FULL_BACKUP,
							db_file,
							logical_name,
							dest_file,
							JBackupHistory.BACKUP_END);
				}
				else
				{
					isSetBackupDataSuccessful =
						hist.setBackupData(
							0,
							JBackupHistory.BKTYP_OFF_LINE_FULL_BACKUP,
							db_file,
							logical_name,
							dest_file,
							JBackupHistory.BACKUP_NONE);
				}

				if (isSetBackupDataSuccessful != 0)
				{
					throw new CopyFileErrorException(
						"Write history file \"" + offBackupHisFileFullPath + "\" failed!");
				}
			}
			//Register the history file in the dmOffBK.lst list.
			String bkdir = JdmConfig.getOnlineBackupDir(dbName);
			String dmOffBKListPath =
				bkdir
					+ BackupConstants.FILE_SEPARATOR
					+ "dmOffBK.lst";
			OffBackupListFile listFile = new OffBackupListFile(dmOffBKListPath);
			// Registered by absolute path; cleanBackupFile(File) removes the entry using the
			// absolute path of the same history file name, so the two strings match.
			listFile.appendHisPath(new File(offBackupHisFileFullPath).getAbsolutePath());

			//Runs smoothly to the end, then backup is successfully done.
			SwingUtilities.invokeLater(new Runnable()
			{
				// After the success message, cancelButtonActionPerformed closes the wizard; its
				// disconnect step is guarded, so running it a second time is harmless.
				public void run()
				{
					progressDialog.setVisible(false);
					progressDialog.dispose();
					GuiUt.showInformationDlg(
						parentDialog,
						res.getString("Backup_Successfully_FullStop"));
					cancelButtonActionPerformed(null);
				}
			});
		}
		catch (UserCancelException ex1)
		{
			System.out.println("User canceled.");

			// clean deletes the destination of every row that exists, whether or not this run had
			// reached it.
			clean(progressDialog);
		}
		catch (CopyFileErrorException e)
		{
			System.out.println("Copy file error.");

			clean(progressDialog, e.getMessage());
		}
		catch (DeleteFileFailedException e)
		{
			final String message = e.getMessage();
			System.out.println(message);

			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// Only a message is shown on this path; no destination files are deleted.
					GuiUt.showErrorDlg(parentDialog, message, "");
				}
			});
		}
		catch (InterruptedException e)
		{
			System.out.println("Interrupted exception.");

			clean(progressDialog);
		}
		catch (InvocationTargetException e)
		{
			System.out.println("Invocation target exception.");

			clean(progressDialog);
		}
		finally
		{
			// Runs on every path, so a history file opened for writing is closed even after an
			// exception.
			if (hist != null)
				hist.FileClose();
		}
	}

	/**
	 * The dialog work is posted to the event thread, while the file deletion runs at once on the
	 * calling worker thread; a deletion failure is only printed.
	 */
	private void clean(final ProgressDialog progressDialog)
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
	 * Same as clean(ProgressDialog), but the error text is shown before the wizard closes.
	 */
	private void clean(final ProgressDialog progressDialog, final String message)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progressDialog.setVisible(false);
				progressDialog.dispose();
				GuiUt.showErrorDlg(parentDialog, message, "");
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
	 * Stops at the first destination that cannot be deleted, so later rows keep their files.
	 */
	private void cleanBackupFile() throws DeleteFileFailedException
	{
		//Delete copied file
		String dest_file = null;
		File desFile = null;

		int rowCount = model.getRowCount();

		for (int i = 0; i < rowCount; i++)
		{
			dest_file = (String) model.getValueAt(i, DESTINATION);
			desFile = new File(dest_file);
			if (desFile.exists())
			{
				if (!desFile.delete())
					throw new DeleteFileFailedException(
						desFile.getAbsolutePath());
			}
		}
	}

	/**
	 * Clean backup dir.If the backup directory has conflicting file then give 
	 * user warning to confirm if to replace it.Otherwise keep things going.
	 * 
	 * @param backupDir The backup directory selected by the user.
	 * @throws DeleteFileFailedException
	 * @throws InterruptedException
	 * @throws InvocationTargetException
	 * @throws UserCancelException
	 */
	private void cleanBackupFile(File backupDir)
		throws
			DeleteFileFailedException,
			InterruptedException,
			InvocationTargetException,
			UserCancelException
	{
		// Does nothing unless the directory already holds a dmOffBK.his file; otherwise the user
		// must confirm replacing the files it lists.
		if (!backupDir.exists())
			return;
		String absolutePath = backupDir.getAbsolutePath();
		if (!absolutePath.endsWith(BackupConstants.FILE_SEPARATOR))
		{
			absolutePath += BackupConstants.FILE_SEPARATOR;
		}
		File backupLogFile =
			new File(absolutePath + "dmOffBK.his");

		if (!backupLogFile.exists())
			return;

		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				option = GuiUt.showOptionDlg(
					parentDialog,
					res.getString("Replace_File"),
					res.getString("Replace_The_Existing_Files_QuestionMark"));
			}
		});
		if (option != JOptionPane.YES_OPTION)
			throw new UserCancelException();

		JBackupHistory hist = new JBackupHistory();
		int rc =
			hist.FileOpen(dbName, backupLogFile.getAbsolutePath(), JBackupHistory.READ_ONLY);
		// A history file that cannot be opened is only reported, and the method returns normally,
		// so the backup goes on without deleting the old files.
		if (rc != ZenveDexDef.RTN_OK)
		{
			System.out.println(
				"Error open offline backup history file "
					+ backupLogFile.getAbsolutePath()
					+ ".And err no = "
					+ rc);
			return;
		}

		FullBackupFile fullBackupFile = null;
		String fullBackupPath = null;
		File tmpFile = null;

		Vector fullBackupList = hist.getFullBackupList();
		// Backup entries are fetched by 1-based number, hence i + 1; every file listed for each
		// full backup is deleted.
		for (int i = 0; i < fullBackupList.size(); i++)
		{
			//Get full backup file vector
			Vector fullBackupInfo = hist.getFullBackupInfo(i + 1);

			for (int j = 0; j < fullBackupInfo.size(); j++)
			{
				fullBackupFile = (FullBackupFile) fullBackupInfo.get(j);
				fullBackupPath = fullBackupFile.getBackupFile();
				tmpFile = new File(fullBackupPath);
				if (tmpFile.exists())
					if (!tmpFile.delete())
					{
						String absPath = tmpFile.getAbsolutePath();
						// The history file is closed before throwing, so the caller is not left
						// holding it open.
						hist.FileClose();
						throw new DeleteFileFailedException(absPath);
					}

			}
		}

		//Delete the differential backup file.
		Vector diffBackupList = hist.getDiffBackupList();
		for (int i = 0; i < diffBackupList.size(); i++)
		{
			Vector diffBackupInfo = hist.getDiffBackupInfo(i + 1);

			for (int j = 0; j < diffBackupInfo.size(); j++)
			{
				fullBackupFile = (FullBackupFile) diffBackupInfo.get(j);
				fullBackupPath = fullBackupFile.getBackupFile();
				tmpFile = new File(fullBackupPath);
				if (tmpFile.exists())
					if (!tmpFile.delete())
					{
						String absPath = tmpFile.getAbsolutePath();
						hist.FileClose();
						throw new DeleteFileFailedException(absPath);
					}
			}
		}

		//Then delete the backup history file.
		hist.FileClose();
		if (!backupLogFile.delete())
		{
			String absPath = backupLogFile.getAbsolutePath();
			throw new DeleteFileFailedException(absPath);
		}

		//Remove the history file from the dmOffBK.lst list.
		String bkdir = JdmConfig.getOnlineBackupDir(dbName);
		String dmOffBKListPath =
			bkdir
				+ BackupConstants.FILE_SEPARATOR
				+ "dmOffBK.lst";
		OffBackupListFile listFile = new OffBackupListFile(dmOffBKListPath);
		if (!listFile.isExist())
		{
			System.out.println("dmOffBK.lst file not found!");
			// With no list file, the old history file is already deleted and the method simply
			// returns.
			return;
		}
		listFile.removeExistHisPath(backupLogFile.getAbsolutePath());
	}

	/**
	 * Ui operate the cancel button.
	 */
	public void cancelButtonActionPerformed(ActionEvent e)
	{
		//Disconnect from the server.
		//Modify the dmconfig.ini file.
		disConnectionAndRestoreDmConfig();
		// Reached from the Cancel button, from windowClosing, and from both the success and
		// failure paths of runBackupTask.
		parentDialog.setVisible(false);
		parentDialog.dispose();
	}

	/**
	 * Closing the window cancels the wizard.
	 */
	public void windowClosing()
	{
		// Same effect as Cancel: the connection is closed, dmconfig.ini may be rewritten, and the
		// wizard is disposed.
		cancelButtonActionPerformed(null);
	}

	/**
	 * Disconnects and restores the terminal server setting in dmconfig.ini.
	 */
	private void disConnectionAndRestoreDmConfig()
	{
		// Guarded so that the repeated calls from runBackupTask and cancelButtonActionPerformed
		// disconnect only once.
		if (connection.isConnected())
			connection.disconnect();

		//Modify dmconfig.ini
		//If server is just started, need restore 
		if (!isTerminalServer && !isServerOn)
		{
			// Runs only when the terminal-server flag was off and the server was not already
			// running. It then writes the flag back to false with the saved address and port;
			// otherwise dmconfig.ini is left as it is.
			JdmConfig.setTerminalServer(
				false,
				dbName,
				svr_address,
				svr_portnum);
		}
	}

	public String getTitle()
	{
		// Returns the resource key that res.getString uses for the progress dialog title, not
		// translated text.
		title = "Offline_Full_Backup";
		return title;
	}

	/**
	 * Set finish button status dependent on backupDestinationField
	 *
	 */
	private void setFinishButtonStatus()
	{
		// Checked at init and after each action on the destination field; a blank or
		// whitespace-only path keeps Finish disabled.
		if ((backupDestinationField.getText() != null)
			&& (backupDestinationField.getText().trim().length() != 0))
		{
			finishButton.setEnabled(true);
		}
		else
		{
			finishButton.setEnabled(false);
		}
	}

}

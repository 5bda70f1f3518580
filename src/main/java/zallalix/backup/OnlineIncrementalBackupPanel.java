/*
 * Runs the last step of an online incremental backup wizard. On construction it reads the server's
 * bkzip option, starts an incremental backup on the connection and fills a three-column table with
 * one row per journal file the server reports: a backup id, the journal's path and an editable
 * destination path. Finish checks that every full backup listed in dmBackup.his still exists, then
 * copies each journal to its destination on a worker thread while a progress dialog runs. Copy,
 * cancel, interrupt and SQL failures send abort backup and delete the destinations. Once END
 * BACKUP JOURNAL succeeds, the copies are kept and each is recorded in the history file. Previous,
 * Cancel and window closing each try to send abort backup before leaving the panel.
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
import zenvedex.comp.DbaButton;
import zenvedex.comp.DbaTable;
import zenvedex.comp.ProgressDialog;
import zenvedex.comp.ReflectionAction;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;
import zenvedex.system.BackupFile;
import zenvedex.textField.CharField;

import dbmaker.sql.JdbcOdbcStatement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import zallalix.backup.exception.CopyFileErrorException;
import zallalix.backup.exception.DeleteFileFailedException;
import zallalix.backup.exception.UserCancelException;

public class OnlineIncrementalBackupPanel extends AbstractWizardPanel
{
	private static final long serialVersionUID = 3072165689926287148L;
	/**
	 * Column indexes shared by the table columns and by each Object[3] row in the model;
	 * initTableContents fills rows by these indexes, and runBackupTask and cleanBackupFile read
	 * them back the same way.
	 */
	public static final short BACKUP_ID = 0;
	public static final short PHYSICAL_NAME = 1;
	public static final short DESTINATION = 2;
	
	/**
	 * Owning wizard dialog: the target of next() for Previous, the parent of every message and
	 * progress dialog, and what Cancel hides and disposes.
	 */
	private BackupDlg parentDialog = null;
	private AbstractWizardPanel previousPanel = null;
	private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.BackupRes", LocaleManager.getLocale());
	private String title = null;

	private SmHelpButton helpButton = new SmHelpButton();
	
	/**
	 * Each button's ReflectionAction names its handler method below by a string, so renaming a
	 * handler means changing its string here too.
	 */
	private DbaButton cancelButton = new DbaButton(new Dimension(80, 20), res.getString("Cancel"), 'C', DBAImageResource.getResource(getClass(),"/dbautimages/cancel.gif"), new ReflectionAction(this, "cancelButtonActionPerformed"));
	private DbaButton finishButton = new DbaButton(new Dimension(80, 20), res.getString("Finish"), 'F', DBAImageResource.getResource(getClass(),"/dbautimages/finish.gif"), new ReflectionAction(this, "finishButtonActionPerformed"));
	private DbaButton previousButton = new DbaButton(new Dimension(80, 20), res.getString("Previous"), 'P', DBAImageResource.getResource(getClass(),"/dbautimages/previous.gif"), new ReflectionAction(this, "previousButtonActionPerformed"));

	private IncrementalBackupTableModel model = new IncrementalBackupTableModel();
	private DbaTable table = new DbaTable(model);
	private DatabaseConnection connection = null;
	/**
	 * Element 0 is read as the database name.
	 */
	private ArrayList connectionInfo = null;
	private String dbName = null;
	
	// Configure infomation
	private Integer db_bkzip = null;
	/**
	 * Filled by initTableContents and reused in runBackupTask to locate dmBackup.his.
	 */
	private String db_bkdir = null;

	public OnlineIncrementalBackupPanel(BackupDlg parentDialog, 
											AbstractWizardPanel previousPanel,
											DatabaseConnection connection,
											ArrayList connectionInfo) throws SQLException
	{
		this.parentDialog = parentDialog;
		this.previousPanel = previousPanel; 
		this.connection = connection;
		this.connectionInfo = connectionInfo;
		// An empty list leaves dbName null and skips init, so no backup is begun and the panel
		// gets no table or buttons.
		if(this.connectionInfo.size() <= 0)
		{
			System.out.println("No connection information." + this.getClass().getName());
			return;
		}
		dbName = (String) this.connectionInfo.get(0);
		
		try
		{
			// bkzip is read as a CHAR output parameter and parsed by new Integer, so a non-numeric
			// value throws NumberFormatException out of the constructor rather than SQLException.
			CallableStatement cstmt = connection.dbconn.prepareCall("{call GetSystemOption('bkzip', ?)}");
			cstmt.registerOutParameter(1, java.sql.Types.CHAR);
			cstmt.execute();
			String value = cstmt.getString(1);
			db_bkzip = new Integer(value);
			cstmt.close();
			// init runs only after db_bkzip is set, because initTableContents uses it when
			// building destination paths.
			init();
		}catch(SQLException e)
		{
			throw e;
		}
	}

	/**
	 * Lays out the table and buttons, then calls initTableContents as its final step; that call
	 * starts the server-side backup and fills the rows, and its SQLException propagates to the
	 * constructor.
	 */
	private void init() throws SQLException
	{
		setName("OnlineIncBackupPanel");
		// Set the finish button name
		finishButton.setName("FinishButton");

		// new a container
		JPanel jPanel1 = new JPanel();
		jPanel1.setPreferredSize(new Dimension(640, 440));
		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		jPanel1.setLayout(new BorderLayout());

		//new a panel to contain a table.
		JPanel tableContentsPanel = new JPanel(new BorderLayout());
		tableContentsPanel.setBorder(BorderFactory.createTitledBorder(res.getString("Backup_Contents")));
		JScrollPane tableContentsScrollPane = new JScrollPane();
		tableContentsScrollPane.setBorder(BorderFactory.createEtchedBorder());
		tableContentsScrollPane.getViewport().add(table);
		tableContentsPanel.add(tableContentsScrollPane);
	
		//add the table to the panel
		jPanel1.add(tableContentsPanel, BorderLayout.CENTER);

		add(jPanel1, BorderLayout.CENTER);

		// new a panel to place all buttons
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		// set cancel button
		cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
		cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);

		//set previous button
		previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
		previousButton.setHorizontalTextPosition(SwingConstants.LEFT);

		// set finish button
		finishButton.setBorder(BorderFactory.createRaisedBevelBorder());
		finishButton.setHorizontalTextPosition(SwingConstants.LEFT);

		// make the help button work correctly.
		SmFrame.frame.enableDialogHelp(getRootPane(), helpButton, "Help_Backup_OnlineIncrementalBackupPanel", null);

		// add buttons to the panel
		buttonPanel.add(previousButton);
		buttonPanel.add(finishButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		
		// set the button bar
		setButtonBar(buttonPanel);

		// Column sizes
		initColumnSizes(table);

		// Set the destination column so that it is editable
		setDestColumn(table.getColumnModel().getColumn(DESTINATION));

		// set table contents
		initTableContents();
	}
	
	/**
	 * Preferred widths only: 100 for the id column and 220 each for the two path columns.
	 */
	private void initColumnSizes(JTable table)
	{
		TableColumn column = null;

		// Column[0]
		column = table.getColumnModel().getColumn(BACKUP_ID);
		column.setPreferredWidth(100);

		// Column[1]
		column = table.getColumnModel().getColumn(PHYSICAL_NAME);
		column.setPreferredWidth(220);

		// Column[2]
		column = table.getColumnModel().getColumn(DESTINATION);
		column.setPreferredWidth(220);
	}

	/**
	 * Makes destination cells editable through a CharField wrapped in a DefaultCellEditor, so the
	 * user can change target paths before Finish; runBackupTask copies to whatever value the model
	 * then holds.
	 */
	private void setDestColumn(TableColumn destColumn)
	{
		// Column[2] Editor
		CharField addrField = new CharField(255, true);
		destColumn.setCellEditor(new DefaultCellEditor(addrField));

		// Column[2] Renderer
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		destColumn.setCellRenderer(renderer);
	}
	
	private String getIncBackupFileName(String fileName)
	{
		long nowMillis = System.currentTimeMillis();

		fileName = "I" + nowMillis + "_" + fileName; // Composite Incremental Backup filename
		return fileName;
	}
	
	/**
	 * Begins the incremental backup, reads the journal list from the statement's option buffer and
	 * adds one row per journal. The statement is closed in finally whether or not reading
	 * succeeds, and the table is refreshed afterwards.
	 */
	public void initTableContents() throws SQLException
	{
		Statement stmt = null;
		try
		{
			db_bkdir = JdmConfig.getOnlineBackupDir(dbName, connection);

			stmt = connection.dbconn.createStatement();

			// The option buffer read next describes the journals of this backup, so it is read
			// after BEGIN.
			stmt.execute("BEGIN INCREMENTAL BACKUP");

			// Then get the backup journal files infomation:
			// journal file count + backup_id + 256-byte journal file name entries
			byte bkinfo[] = ((JdbcOdbcStatement) stmt).getOptionBytes(0x44F);
			// fullbkid option, used to build the backup file name.
			CallableStatement cstmt = connection.dbconn.prepareCall("{call GetSystemOption('fullbkid', ?)}");
			cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
			cstmt.executeQuery();
			// Passed to getFormatBackupName for every row, together with the database name, backup
			// id and journal name.
			int full_bk_id_time = cstmt.getInt(1);
			cstmt.close();

			boolean isFound = false;
			// A null buffer, or one whose bytes are all zero, counts as no journal information: no
			// rows are added and only a message is printed.
			if(bkinfo != null)
			{
				for(int i = 0; i < bkinfo.length; ++i)
				{
					if(bkinfo[i] != 0)
					{
						isFound = true;
						break;
					}
				}
			}
			if(isFound)
			{
				int offset = 8; // file name entries start after the 8-byte header

				// Header: bytes 0-3 hold the journal count and bytes 4-7 the first backup id, each
				// converted by GuiUt.convertByteArrayToInt.
				byte[] nums = {bkinfo[0], bkinfo[1], bkinfo[2], bkinfo[3]};
				byte[] bkids = {bkinfo[4], bkinfo[5], bkinfo[6], bkinfo[7]};

				int num = GuiUt.convertByteArrayToInt(nums);
				int bkid = GuiUt.convertByteArrayToInt(bkids);

				JdmConfig config = new JdmConfig();

				// Entry i starts at 8 + 256*i, and its first 255 bytes are read as the name and
				// trimmed. For count 2 and first id 5, rows get ids 5 and 6 from offsets 8 and
				// 264. A blank name stops the loop but keeps the rows already added.
				for(int i = 0; i < num; ++i)
				{
				    String name = new String(bkinfo, offset, 255).trim();
				    if (name.length() == 0)
				    {
				        System.out.println("Invalid journal filename from getOptionStr");
				        break;
				    }
				    String bkname = config.getFormatBackupName(dbName, bkid, name, full_bk_id_time);
				    
					Object[] one_row = new Object[3];
					one_row[BACKUP_ID] = new Integer(bkid);
					one_row[PHYSICAL_NAME] = name;
					// The destination is the backup dir, a separator and I<millis>_<formatted
					// name>, with .gz added when bkzip is 1. With dir d, separator /, millis 1700
					// and name x, this gives d/I1700_x.gz.
					String tmp = db_bkdir + BackupConstants.FILE_SEPARATOR + getIncBackupFileName(bkname);
					if (db_bkzip.intValue() == 1)
					{
						tmp += ".gz";
					}
					one_row[DESTINATION] = tmp;

					model.addValue(one_row);
					
					++bkid;
					offset += 256;
				}
			}
			else
			{
				System.out.println("get statement option BACKUP_ID failed.");
			}
		}finally
		{
			DbaObject.close(stmt);
		}

		// Notifies the table once after the rows are added, including when none were.
		model.fireTableChanged(new TableModelEvent(model));
	}
	
	/**
	 * Aborts the backup begun by initTableContents before going back; an SQLException is only
	 * printed, and the panel still switches to previousPanel.
	 */
	public void previousButtonActionPerformed(ActionEvent e)
	{
		//excute abort backup
		try
		{
			Statement stmt = connection.dbconn.createStatement();
			abortBackup(stmt);
			stmt.close();
			
		}catch(SQLException e1)
		{
			e1.printStackTrace();
		}
		
		//back to the prvious panel
		parentDialog.next(previousPanel);
	}
	
	/**
	 * Validates, totals the sizes of the source journals for progress reporting, then runs the
	 * copy on a new thread so the event thread stays free to show and update the progress dialog.
	 */
	public void finishButtonActionPerformed(ActionEvent e)
	{
		try
		{
			// Finish is refused unless every recorded full backup file still exists; an
			// SQLException from the check is shown as its message.
			if(!isFullBackupIntegrity())
			{
				GuiUt.showErrorDlg(parentDialog, res.getString("You_Must_Do_Full_Backup_Before_Incremental_Backup_FullStop"), "");
				return;
			}
		}catch(SQLException e1)
		{
			GuiUt.showErrorDlg(parentDialog, e1.getMessage(), "");
			return;
		}
		int rowCount = model.getRowCount();
		if(rowCount < 1)
		{
			GuiUt.showErrorDlg(parentDialog, res.getString("No_Incemental_Backup_Files_To_Be_Found_FullStop"), "");
			return;
		}
		String fileFullPath = null;
		File tmpFile = null;
		long len = 0;
		for(int i = 0; i < rowCount; ++i)
		{
			fileFullPath = (String) model.getValueAt(i, PHYSICAL_NAME);
			tmpFile = new File(fileFullPath);
			// File.length gives 0 for a missing file, so an absent journal adds nothing to the
			// total.
			len += tmpFile.length();
		}
		final long totalLen = len;
		Thread t1 = new Thread(){
			public void run()
			{
				runBackupTask(totalLen);
			}
		};
		t1.start();
	}
	
	/**
	 * Returns true only when the backup directory and its dmBackup.his exist, the history opens
	 * read-only, it lists at least one full backup, and every file from getFullBackupInfo exists.
	 * The first missing file returns false.
	 */
	private boolean isFullBackupIntegrity() throws SQLException
	{
		String backupDir = JdmConfig.getOnlineBackupDir(dbName, connection);
		File file = new File(backupDir);
		if(!file.exists())
		{
			return false;
		}
		String absolutePath = file.getAbsolutePath();
		if(!absolutePath.endsWith(BackupConstants.FILE_SEPARATOR))
		{
			absolutePath += BackupConstants.FILE_SEPARATOR;
		}
		File backupLogFile = new File(absolutePath + "dmBackup.his");
		if (!backupLogFile.exists())
		{
			return false;
		}

		JBackupHistory hist = new JBackupHistory();
		// The history file opened here is closed before this method returns, also when it lists
		// no full backup. The early returns after a failed open leave nothing open.
		int rc = hist.FileOpen(dbName, backupLogFile.getAbsolutePath(), JBackupHistory.READ_ONLY);
		if(rc != ZenveDexDef.RTN_OK)
		{
			System.out.println("Error open backup history file " + backupLogFile.getAbsolutePath() + ". And err no = " + rc);
			return false;
		}
		Vector fullBackupList = hist.getFullBackupList();
		if(fullBackupList.size() < 1)
		{
			hist.FileClose();
			return false;
		}
		Vector fullBackupInfo = hist.getFullBackupInfo(fullBackupList.size());
		hist.FileClose();
		FullBackupFile bf = null;
		String s = null;
		File f = null;
		for(int i = 0;i < fullBackupInfo.size(); ++i)
		{
			bf = (FullBackupFile) fullBackupInfo.get(i);
			s = bf.getBackupFile();
			f = new File(s);
			if(!f.exists())
			{
				System.out.println(f.getAbsolutePath() + " is not exist.");
				return false;
			}
		}
		return true;
	}
	
	//backup function;
	final void runBackupTask(final long len)
	{
		final ProgressDialog progressDialog = new ProgressDialog(parentDialog, res.getString("Online_Incremental_Backup"));
		JBackupHistory hist = null;
		BackupFile bf = null;
		Statement stmt = null;
		try
		{
			stmt = connection.dbconn.createStatement();
			// Ends any cell edit in progress so that an edited destination path is in the model
			// before the rows are read.
			table.editingStopped(null);

			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					progressDialog.show();
				}
			});

			bf = new BackupFile();
			Integer backupId = null;
			String db_file = null;
			String dest_file = null;
			File tmpFile = null;
			long fileLen = -1;
			long workLen = -1;
			int rowCount = model.getRowCount();
			for(int i = 0; i < rowCount; ++i)
			{
				backupId = (Integer) model.getValueAt(i, BACKUP_ID);
				db_file = (String) model.getValueAt(i, PHYSICAL_NAME);
				tmpFile = new File(db_file);
				fileLen = tmpFile.length();
				// workLen starts at -1, so with len 400 and a first file of 100 bytes the percent
				// is (int)(99/400.0*100) = 24.
				workLen += fileLen;
				dest_file = (String) model.getValueAt(i, DESTINATION);
				boolean isSuccessful = bf.copyFile(db_file, dest_file);
				if(!isSuccessful)
				{
					throw new CopyFileErrorException();
				}
				int percent = (int) ((workLen / (double) len) * 100);
				progressDialog.setProgressBarValue(percent);

				// Checked after each file. On a cancel request the thread waits on
				// ProgressDialog.sem, then either resumes copying or throws UserCancelException,
				// whose handler aborts and deletes the copies.
				if(progressDialog.isCanceling())
				{
					//程序在这里阻塞, 等待用户响应.
					ProgressDialog.sem.semaphoreWait();
					progressDialog.setIsCanceling(false);
					if(progressDialog.isUserCanceled())
					{
						throw new UserCancelException();
					}
				}
			}//backup file
			// Reached only when every copy succeeded; from here on, failures keep the copied files
			// instead of aborting.
			stmt.execute("END BACKUP JOURNAL");
			hist = new JBackupHistory();
			String backupHisFileFullPath = null;
			// Builds the history path from db_bkdir without doubling the separator.
			if(db_bkdir.endsWith(BackupConstants.FILE_SEPARATOR))
			{
				backupHisFileFullPath = db_bkdir + "dmBackup.his";
			}else
			{
				backupHisFileFullPath = db_bkdir + BackupConstants.FILE_SEPARATOR + "dmBackup.his";
			}
			int rc = hist.FileOpen(dbName, backupHisFileFullPath, JBackupHistory.WRITABLE);
			if(rc != ZenveDexDef.RTN_OK)
			{
				System.out.println("Error open backup history file. err no = " + rc);
				// null tells keepBackup to close the wizard without an error message of its own.
				keepBackup(progressDialog, null);
				return;
			}
			int isSetBackupDataSuccessful = -1;
			for(int i = 0;i < rowCount; ++i)
			{
				backupId = (Integer) model.getValueAt(i, BACKUP_ID);
				db_file = (String) model.getValueAt(i, PHYSICAL_NAME);
				dest_file = (String) model.getValueAt(i, DESTINATION);
				// Each copied journal is recorded under its backup id, source and destination. The
				// server has already ended the backup, so a nonzero result keeps the copies and is
				// shown as an error.
				isSetBackupDataSuccessful = hist.setBackupData(backupId, JBackupHistory.BKTYP_INC_BACKUP_USER, db_file, "", dest_file, JBackupHistory.BACKUP_NONE);
				if(isSetBackupDataSuccessful != 0)
				{
					keepBackup(progressDialog, backupHisFileFullPath);
					return;
				}
			}//set backup data
			// Success: hide the progress dialog, report, then close the wizard through
			// cancelButtonActionPerformed, which also disconnects.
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
		}catch(UserCancelException ex1)
		{
			// Each failure before END BACKUP JOURNAL sends abort backup and deletes destination
			// files. The cancel and interrupt paths close the wizard; the copy and SQL paths show
			// a message and leave it open.
			System.out.println("User canceled.");
			abortBackup(stmt);
			clean(progressDialog);
			return;
		}catch(CopyFileErrorException e)
		{
			System.out.println("Copy file error.");
			String copyFileErrorMessage = "";
			if(bf != null)
			{
				// The copyFileErrorMessage of the BackupFile that failed becomes the error text;
				// it stays empty if bf was never created.
				copyFileErrorMessage = bf.copyFileErrorMessage;
			}
			abortBackup(stmt);
			clean(progressDialog, copyFileErrorMessage);
			return;
		}catch(InterruptedException e)
		{
			System.out.println("Interrupted exception.");
			abortBackup(stmt);
			clean(progressDialog);
			return;
		}catch(SQLException e)
		{
			String message = e.getMessage();
			System.out.println(message);
			abortBackup(stmt);
			clean(progressDialog, message);
			return;
		}finally
		{
			// The history file and the statement are closed on every path, including success.
			if(hist != null)
			{
				hist.FileClose();
			}
			DbaObject.close(stmt);
		}
	}
	
	/**
	 * Sends abort backup on the given statement. An SQLException is printed and swallowed, so
	 * callers always continue.
	 */
	private void abortBackup(Statement stmt)
	{
		// With no statement (its creation failed) there is nothing to send the abort on.
		if(stmt == null)
		{
			return;
		}
		try
		{
			stmt.execute("abort backup");
		}catch(SQLException e2)
		{
			System.out.println("About Backup execute exception.");
			e2.printStackTrace();
		}
	}
	
	/**
	 * The server has already ended the backup: the copies stay, the wizard closes, and the history
	 * file that could not be written is named in an error (null: the failed open has shown its own).
	 */
	private void keepBackup(final ProgressDialog progressDialog, final String failed)
	{
		// Posted to the event thread because keepBackup is called from the worker thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progressDialog.setVisible(false);
				progressDialog.dispose();
				if(failed != null)
				{
					GuiUt.showErrorDlg(parentDialog, failed + res.getString("Failed"), "");
				}
				cancelButtonActionPerformed(null);
			}
		});
	}

	//clean the backup file
	private void clean(final ProgressDialog progressDialog)
	{
		// Closing the dialog is queued to the event thread, while the destinations are deleted
		// right away on the calling thread.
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
			// A failed delete is only printed; the wizard still closes.
			cleanBackupFile();
		}catch(DeleteFileFailedException e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Like clean(ProgressDialog), but shows str in an error dialog and leaves the wizard open for
	 * another attempt.
	 */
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
			cleanBackupFile();
		}catch(DeleteFileFailedException e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes each row's destination if it exists. The first file that exists but cannot be
	 * deleted throws, leaving later rows' files in place.
	 */
	private void cleanBackupFile() throws DeleteFileFailedException
	{
		String dest_file = null;
		File desFile = null;
		int rowCount = model.getRowCount();
		for(int i = 0;i < rowCount; ++i)
		{
			dest_file = (String) model.getValueAt(i, DESTINATION);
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
	 * Sends abort backup only while connected, then disconnects and closes the wizard. It is also
	 * the closing step after a successful backup and after a cancel or interrupt.
	 */
	public void cancelButtonActionPerformed(ActionEvent e)
	{
		if (connection.isConnected())
		{
			try
			{
				Statement stmt = connection.dbconn.createStatement();
				abortBackup(stmt);
				stmt.close();
			}catch(SQLException e1)
			{
				System.out.println("Abort backup");
			}
			connection.disconnect();
		}
		parentDialog.setVisible(false);
		parentDialog.dispose();
	}

	/**
	 * Closing the window goes through the same abort-and-disconnect path as Cancel.
	 */
	public void windowClosing()
	{
		cancelButtonActionPerformed(null);
	}
	
	/**
	 * Returns the same text that runBackupTask uses as the resource key for the progress dialog
	 * title.
	 */
	public String getTitle()
	{
		title = "Online_Incremental_Backup";
		return title;
	}

}

/*
 * A wizard step for an online incremental backup to current. When it is built, it reads the bkzip
 * option and starts the backup on the server. It then lists the journal files the server reports,
 * one table row per file with its backup id, source path and destination path. Finish checks that
 * the full backup in the history file is complete, then starts a worker thread that copies each
 * journal, ends the backup and records the copies in the history. Failures before the end abort
 * the server backup and delete the copies; Previous and Cancel also abort. The table rows, the
 * connection and db_bkdir are shared by every step, and db_bkdir is set while the rows are filled.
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
import java.sql.Types;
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

/**
 * 联机增量备份到当前的设置增量备份的文件列表面板
 * 
 */
public class OnlineIncrementalBackupToCurrentPanel extends AbstractWizardPanel {
	private static final long serialVersionUID = 3254668950990263120L;

	/**
	 * Column indexes of the three-column table. They index both the Object[] rows built in
	 * initTableContents and the columns sized and edited in init.
	 */
	public static final short BACKUP_ID = 0;
	public static final short PHYSICAL_NAME = 1;
	public static final short DESTINATION = 2;

	/**
	 * The wizard host. next() switches back to previousPanel, and the host is hidden and disposed
	 * when this panel closes.
	 */
	private BackupDlg parentDialog = null;
	private AbstractWizardPanel previousPanel = null;
	private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.BackupRes", LocaleManager.getLocale());
	private String title = null;
	private SmHelpButton helpButton = new SmHelpButton();
	private DbaButton cancelButton = new DbaButton(new Dimension(80, 20), res.getString("Cancel"), 'C',
			DBAImageResource.getResource(this.getClass(), "/dbautimages/cancel.gif"), new ReflectionAction(this, "cancelButtonActionPerformed"));
	private DbaButton finishButton = new DbaButton(new Dimension(80, 20), res.getString("Finish"), 'F', DBAImageResource.getResource(this.getClass(),
			"/dbautimages/finish.gif"), new ReflectionAction(this, "finishButtonActionPerformed"));
	private DbaButton previousButton = new DbaButton(new Dimension(80, 20), res.getString("Previous"), 'P', DBAImageResource.getResource(this.getClass(),
			"/dbautimages/previous.gif"), new ReflectionAction(this, "previousButtonActionPerformed"));
	private IncrementalBackupTableModel model = new IncrementalBackupTableModel();
	private DbaTable table = new DbaTable(model);
	/**
	 * Its dbconn runs every statement here. cancelButtonActionPerformed disconnects it.
	 */
	private DatabaseConnection connection = null;
	/**
	 * Only element 0, the database name, is read.
	 */
	private ArrayList connectionInfo = null;
	private String dbName = null;
	/**
	 * Parsed from the bkzip system option in the constructor. A value of 1 makes each destination
	 * name end in .gz.
	 */
	private Integer db_bkzip = null;
	/**
	 * Set by initTableContents and read again by runBackupTask to find the history file, so the
	 * rows must be filled before Finish.
	 */
	private String db_bkdir = null;

	/**
	 * @param parentDialog
	 * @param previousPanel
	 * @param connection
	 * @param connectionInfo
	 */
	public OnlineIncrementalBackupToCurrentPanel(BackupDlg parentDialog, AbstractWizardPanel previousPanel, DatabaseConnection connection,
			ArrayList connectionInfo) {

		this.parentDialog = parentDialog;
		this.previousPanel = previousPanel;
		this.connection = connection;
		this.connectionInfo = connectionInfo;

		// With no connection information, init is never called, so the panel gets no table, no
		// buttons and no rows.
		if (this.connectionInfo.size() <= 0) {
			System.out.println("No connection information." + this.getClass().getName());
		} else {
			dbName = (String) this.connectionInfo.get(0);

			try {
				// The option comes back as a CHAR string and is parsed as an integer. It must be
				// read before init, because initTableContents uses it to name destinations.
				CallableStatement cstmt = connection.dbconn.prepareCall("{call GetSystemOption('bkzip', ?)}");
				cstmt.registerOutParameter(1, Types.CHAR);
				cstmt.execute();
				String value = cstmt.getString(1);
				db_bkzip = new Integer(value);
				cstmt.close();

				// init builds the UI and, through initTableContents, starts the server backup. An
				// SQLException from either step ends in the error dialog below.
				init();
			} catch (SQLException e) {
				GuiUt.showErrorDlg(this.parentDialog, e.getMessage(), "");
				return;
			}
		}

	}

	/**
	 * Lays out the table and the button bar, sets widths and the destination editor, then fills
	 * the rows. That last step is the one that starts the server backup.
	 */
	private void init() throws SQLException {
		this.setName("OnlineIncCurrentBackupPanel");
		finishButton.setName("FinishButton");
		JPanel jPanel1 = new JPanel();

		jPanel1.setPreferredSize(new Dimension(640, 440));
		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		jPanel1.setLayout(new BorderLayout());

		JPanel tableContentsPanel = new JPanel(new BorderLayout());
		tableContentsPanel.setBorder(BorderFactory.createTitledBorder(res.getString("Backup_Contents")));
		JScrollPane tableContentsScrollPane = new JScrollPane();
		tableContentsScrollPane.setBorder(BorderFactory.createEtchedBorder());
		tableContentsScrollPane.getViewport().add(table);
		tableContentsPanel.add(tableContentsScrollPane);

		jPanel1.add(tableContentsPanel, BorderLayout.CENTER);
		add(jPanel1, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		finishButton.setBorder(BorderFactory.createRaisedBevelBorder());
		finishButton.setHorizontalTextPosition(SwingConstants.LEFT);
		previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
		previousButton.setHorizontalTextPosition(SwingConstants.LEFT);
		cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
		cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);
		// Binds the help button to this panel's help topic on the root pane.
		SmFrame.frame.enableDialogHelp(this.getRootPane(), this.helpButton, "Help_Backup_OnlineIncrementalBackupToCurrentPanel", null);

		buttonPanel.add(previousButton);
		buttonPanel.add(finishButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);

		setButtonBar(buttonPanel);

		initColumnSizes(table);
		// Only the destination column is given a text editor here.
		setDestColumn(table.getColumnModel().getColumn(DESTINATION));

		initTableContents();
	}

	/**
	 * This method sets the size of the column
	 */
	private void initColumnSizes(JTable table) {

		TableColumn column = null;
		column = table.getColumnModel().getColumn(BACKUP_ID);
		column.setPreferredWidth(100);
		column = table.getColumnModel().getColumn(PHYSICAL_NAME);
		column.setPreferredWidth(220);
		column = table.getColumnModel().getColumn(DESTINATION);
		column.setPreferredWidth(220);
	}

	private void setDestColumn(TableColumn destColumn) {
		// The editor is a CharField of length 255, and the plain renderer shows the path as text.
		CharField destField = new CharField(255, true);
		destColumn.setCellEditor(new DefaultCellEditor(destField));
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		destColumn.setCellRenderer(renderer);
	}

	/**
	 * Starts the incremental backup to current and fills the table with one row per journal file:
	 * backup id, journal file name and destination file in the online backup directory.
	 */
	public void initTableContents() throws SQLException {

		Statement stmt = null;
		try {
			// Read before the statement so destinations can be built, and kept in the field for
			// runBackupTask.
			db_bkdir = JdmConfig.getOnlineBackupDir(dbName, connection);

			// 得到联机增量备份所需要的数据：日志文件的个数与日志文件名
			stmt = connection.dbconn.createStatement();
			// Starts the server backup. It stays open until END BACKUP JOURNAL or abort backup,
			// which is why Previous, Cancel and the early failures in runBackupTask send abort
			// backup.
			stmt.execute("BEGIN INCREMENTAL BACKUP TO CURRENT");
			// The raw option buffer for this statement, read through the driver's statement class.
			// The code below reads its layout.
			byte[] bkinfo = ((JdbcOdbcStatement) stmt).getOptionBytes(1103);

			// 取得联机增量备份对应的全备ID
			CallableStatement cstmt = connection.dbconn.prepareCall("{call GetSystemOption('fullbkid', ?)}");
			// The full backup id is passed into each formatted backup name.
			cstmt.registerOutParameter(1, Types.INTEGER);
			cstmt.executeQuery();
			int full_bk_id_time = cstmt.getInt(1);
			cstmt.close();

			boolean isFound = false;

			// A null buffer or one that is all zeros counts as no data, and no rows are added.
			if (bkinfo != null) {
				for (int i = 0; i < bkinfo.length; i++) {
					if (bkinfo[i] != 0) {
						isFound = true;
						break;
					}
				}
			}

			// 如果能够得到联机增量备份数据
			if (isFound) {
				// As read here, bytes 0 to 3 hold the journal count and bytes 4 to 7 the first
				// backup id. Each name sits in a 256-byte slot starting at byte 8, and 255 bytes
				// of it are read and trimmed. For example, the third slot starts at 8 + 2*256 =
				// 520.
				int offset = 8;
				byte[] nums = {bkinfo[0], bkinfo[1], bkinfo[2], bkinfo[3]};
				byte[] bkids = {bkinfo[4], bkinfo[5], bkinfo[6], bkinfo[7]};

				int num = GuiUt.convertByteArrayToInt(nums);
				int bkid = GuiUt.convertByteArrayToInt(bkids);
				JdmConfig config = new JdmConfig();
	
				// 得到各日志文件名
				for (int i = 0; i < num; i++) {
					String name = new String(bkinfo, offset, 255).trim();
					// A blank slot ends the loop early, so the table can hold fewer rows than num.
					if (name.length() == 0) {
						System.out.println("Invalid journal filename from getOptionStr");
						break;
					} else {
						String bkname = config.getFormatBackupName(dbName, bkid, name, full_bk_id_time);
						Object[] one_row = new Object[3];
						one_row[BACKUP_ID] = new Integer(bkid);
						one_row[PHYSICAL_NAME] = name;
						// The destination is db_bkdir, a separator, then getIncBackupFileName of
						// the formatted name. For example, at 1000 milliseconds a formatted name X
						// gives dir/I1000_X, or dir/I1000_X.gz when bkzip is 1.
						String tmp = db_bkdir + BackupConstants.FILE_SEPARATOR + getIncBackupFileName(bkname);
						if (db_bkzip.intValue() == 1) {
							// 如果需要压缩的话，文件的扩展名则设置成.gz
							tmp = tmp + ".gz";
						}
						one_row[DESTINATION] = tmp;
						model.addValue(one_row);
	
						// Files get consecutive ids from the one in bytes 4 to 7; for example,
						// three files starting at 7 get 7, 8 and 9.
						bkid++;
						offset += 256;
					}
				}
			} else {
				System.out.println("get statement option BACKUP_ID failed.");
			}
		} finally {
			DbaObject.close(stmt);
		}
		// Tells the table to redraw after all rows have been added.
		model.fireTableChanged(new TableModelEvent(model));
	}

	/**
	 * @return String
	 */
	public String getTitle() {

		// Returns a resource key, not translated text. The field is reset on every call.
		title = "Online_Incremental_Backup_To_Current";
		return title;
	}

	/**
	 * @param e
	 */
	public void previousButtonActionPerformed(ActionEvent e) {

		// 结束联机增量备份到当前
		try {
			// Ends the server backup before going back. A failure here is only printed, and the
			// panel still switches.
			Statement stmt = connection.dbconn.createStatement();
			abortBackup(stmt);
			stmt.close();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		parentDialog.next(previousPanel);
	}

	/**
	 * @param e
	 */
	public void finishButtonActionPerformed(ActionEvent e) {

		// 文件完整性检查
		try {
			// Checked before the row count, so a missing full backup is reported first.
			if (!isFullBackupIntegrity()) {
				GuiUt.showErrorDlg(parentDialog, res.getString("You_Must_Do_Full_Backup_Before_Incremental_Backup_To_Current_FullStop"), "");
				return;
			}
		} catch (SQLException e1) {
			GuiUt.showErrorDlg(parentDialog, e1.getMessage(), "");
			return;
		}

		// 有可能所有的增量备份文件均已备份到当前，此种情况下将无增量备份文件
		int rowCount = model.getRowCount();
		if (rowCount < 1) {
			GuiUt.showErrorDlg(parentDialog, res.getString("No_Incemental_Backup_Files_To_Be_Found_FullStop"), "");
			return;
		}

		String fileFullPath = null;
		File tmpFile = null;
		long len = 0;

		// Adds up the sizes of the source journals to get the denominator of the progress
		// percentage. File.length returns 0 for a file that does not exist.
		for (int i = 0; i < rowCount; i++) {
			fileFullPath = (String) model.getValueAt(i, PHYSICAL_NAME);
			tmpFile = new File(fileFullPath);
			len += tmpFile.length();
		}

		final long totalLen = len;

		// The copying runs off the event thread so the progress dialog can update. The button
		// handler returns at once.
		Thread t1 = new Thread() {
			public void run() {
				runBackupTask(totalLen);
			}
		};

		t1.start();
	}

	/**
	 * 完整性检查
	 * 
	 * @return boolean
	 * @throws SQLException
	 */
	private boolean isFullBackupIntegrity() throws SQLException {
		// Returns false at the first missing piece: the directory, the history file, a history
		// that opens, at least one full backup entry, or any listed full backup file.
		String backupDir = JdmConfig.getOnlineBackupDir(dbName, connection);

		File file = new File(backupDir);

		if (!file.exists()) {
			return false;
		}

		String absolutePath = file.getAbsolutePath();

		// Adds a trailing separator so the history file name joins onto the path correctly.
		if (!absolutePath.endsWith(BackupConstants.FILE_SEPARATOR)) {
			absolutePath = absolutePath + BackupConstants.FILE_SEPARATOR;
		}

		// 检查备份历史文件是否存在
		File backupLogFile = new File(absolutePath + "dmBackup.his");

		if (!backupLogFile.exists()) {
			return false;
		}

		// 打开备份历史文件
		JBackupHistory hist = new JBackupHistory();
		int rc = hist.FileOpen(dbName, backupLogFile.getAbsolutePath(), JBackupHistory.READ_ONLY);

		if (rc != ZenveDexDef.RTN_OK) {
			System.out.println("Error open backup history file " + backupLogFile.getAbsolutePath() + ". And err no = " + rc);
			return false;
		}

		// 找联机全备份信息
		Vector fullBackupList = hist.getFullBackupList();

		// Closes the history before the early return.
		if (fullBackupList.size() < 1) {
			hist.FileClose();
			return false;
		}

		// 取联机全备份信息
		Vector fullBackupInfo = hist.getFullBackupInfo(fullBackupList.size());
		// The history is closed before the file checks, so the loop below returns without closing
		// anything.
		hist.FileClose();

		// 检查所有的联机全备份文件是否存在
		FullBackupFile bf = null;
		String s = null;
		File f = null;

		// The first file that does not exist ends the check with false.
		for (int i = 0; i < fullBackupInfo.size(); i++) {
			bf = (FullBackupFile) fullBackupInfo.get(i);
			s = bf.getBackupFile();
			f = new File(s);

			if (!f.exists()) {
				System.out.println(f.getAbsolutePath() + " is not exist.");
				return false;
			}
		}

		return true;
	}

	/**
	 * Copies the journal files to their destinations and records them in the backup history.
	 */
	final void runBackupTask(long len) {

		// Built on this worker thread, but shown and disposed through invokeLater.
		final ProgressDialog progressDialog = new ProgressDialog(parentDialog, res.getString("Online_Incremental_Backup_To_Current"));
		Integer backupId = null;
		String db_file = null;
		String dest_file = null;
		JBackupHistory hist = null;
		int rc;
		BackupFile bf = null;
		Statement stmt = null;
		File tmpFile = null;

		try {
			stmt = connection.dbconn.createStatement();
			// Ends any cell edit in progress before the rows are read.
			table.editingStopped(null);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressDialog.show();
				}
			});

			bf = new BackupFile();
			long fileLen = -1;
			long workLen = -1;
			// The row count is read once and used by both loops.
			int rowCount = model.getRowCount();

			// 将各日志文件备份到指定目录下
			for (int i = 0; i < rowCount; i++) {
				backupId = (Integer) model.getValueAt(i, BACKUP_ID);
				db_file = (String) model.getValueAt(i, PHYSICAL_NAME);
				tmpFile = new File(db_file);
				fileLen = tmpFile.length();
				// A running byte total, compared with len to give a whole percent; the cast drops
				// the fraction.
				workLen += fileLen;
				dest_file = (String) model.getValueAt(i, DESTINATION);

				// A false result becomes CopyFileErrorException, and its handler reads
				// bf.copyFileErrorMessage.
				boolean isSuccessful = bf.copyFile(db_file, dest_file);

				if (!isSuccessful) {
					throw new CopyFileErrorException();
				}

				int percent = (int) (((double) workLen / len) * 100);
				progressDialog.setProgressBarValue(percent);

				// When a cancel is pending, the thread waits on the shared semaphore, then clears
				// the flag. It leaves with UserCancelException only if the user confirmed;
				// otherwise copying goes on with the next row.
				if (progressDialog.isCanceling()) {
					ProgressDialog.sem.semaphoreWait();
					progressDialog.setIsCanceling(false);

					if (progressDialog.isUserCanceled()) {
						throw new UserCancelException();
					}
				}
			}

			// 结束联机增量备份
			stmt.execute("END BACKUP JOURNAL");

			// 记录备份历史信息
			hist = new JBackupHistory();

			// From here on, the server backup has ended, so failures call keepBackup instead of
			// abortBackup and clean. The history file is dmBackup.his in db_bkdir, and a separator
			// is added only when db_bkdir lacks one.
			String backupHisFileFullPath = null;

			if (db_bkdir.endsWith(BackupConstants.FILE_SEPARATOR)) {
				backupHisFileFullPath = db_bkdir + "dmBackup.his";
			} else {
				backupHisFileFullPath = db_bkdir + BackupConstants.FILE_SEPARATOR + "dmBackup.his";
			}

			// Opened writable, unlike the read-only open in isFullBackupIntegrity.
			rc = hist.FileOpen(dbName, backupHisFileFullPath, JBackupHistory.WRITABLE);
			if (rc != ZenveDexDef.RTN_OK) {
				System.out.println("Error open backup history file " + backupHisFileFullPath + ". And err no = " + rc);
				// The server has already ended the backup, so the files copied stay; FileOpen has
				// shown the failure.
				keepBackup(progressDialog, null);
				return;
			}

			int isSetBackupDataSuccessful = -1;

			for (int i = 0; i < rowCount; i++) {
				backupId = (Integer) model.getValueAt(i, BACKUP_ID);
				db_file = (String) model.getValueAt(i, PHYSICAL_NAME);
				dest_file = (String) model.getValueAt(i, DESTINATION);
				// Each copied journal is recorded with its own backup id. A non-zero result keeps
				// the files copied, as the open failure does.
				isSetBackupDataSuccessful = hist.setBackupData(backupId, JBackupHistory.BKTYP_INC_BACKUP_USER, db_file, "", dest_file, JBackupHistory.BACKUP_NONE);
				if (isSetBackupDataSuccessful != 0) {
					keepBackup(progressDialog, backupHisFileFullPath);
					return;
				}
			}

			// On success, the event thread closes the progress dialog, reports success and closes
			// the wizard through cancelButtonActionPerformed, which also disconnects.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressDialog.setVisible(false);
					progressDialog.dispose();
					GuiUt.showInformationDlg(parentDialog, res.getString("Backup_Successfully_FullStop"));
					cancelButtonActionPerformed(null);
				}
			});

		} catch (UserCancelException ex1) {

			// --用户取消
			System.out.println("User canceled.");
			// Each failure before END BACKUP JOURNAL aborts the server backup, and clean deletes
			// every destination that exists, including files copied for earlier rows.
			abortBackup(stmt);
			clean(progressDialog);
		} catch (CopyFileErrorException e) {

			// --复制文件错误
			System.out.println("Copy file error.");

			String copyFileErrorMessage = "";

			if (bf != null) {
				copyFileErrorMessage = bf.copyFileErrorMessage;
			}

			abortBackup(stmt);
			// This clean overload shows the message but does not call cancelButtonActionPerformed,
			// so the wizard stays open.
			clean(progressDialog, copyFileErrorMessage);
		} catch (InterruptedException e) {

			// --InterruptedException
			System.out.println("Interrupted exception.");
			abortBackup(stmt);
			clean(progressDialog);
		} catch (SQLException e) {

			// --SQL异常
			String message = e.getMessage();
			System.out.println(message);
			abortBackup(stmt);
			clean(progressDialog, message);
		} finally {
			// Runs on every path, including the early returns after keepBackup.
			if (hist != null) {
				hist.FileClose();
			}
			DbaObject.close(stmt);
		} // end try
		return;
	}

	/**
	 * @param stmt
	 */
	private void abortBackup(Statement stmt) {

		// The statement is null if createStatement itself failed; there is nothing to abort on.
		if (stmt == null) {
			return;
		}
		try {
			// A failed abort is only printed, so callers carry on either way.
			stmt.execute("abort backup");
		} catch (SQLException e2) {
			System.out.println("About Backup execute exception.");
		}
	}

	/**
	 * The server has already ended the backup: the copies stay, the wizard closes, and the history
	 * file that could not be written is named in an error (null: the failed open has shown its own).
	 */
	private void keepBackup(final ProgressDialog progressDialog, final String failed) {

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressDialog.setVisible(false);
				progressDialog.dispose();
				if (failed != null) {
					GuiUt.showErrorDlg(parentDialog, failed + res.getString("Failed"), "");
				}
				cancelButtonActionPerformed(null);
			}
		});
	}

	/**
	 * @param progressDialog
	 */
	private void clean(final ProgressDialog progressDialog) {

		// The dialog work is queued to the event thread, while deletion runs on the calling
		// thread. Neither is ordered after the other.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressDialog.setVisible(false);
				progressDialog.dispose();
				cancelButtonActionPerformed(null);
			}
		});

		try {
			// A failed delete is printed and never shown to the user.
			this.cleanBackupFile();
		} catch (DeleteFileFailedException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * @param progressDialog
	 * @param str
	 */
	private void clean(final ProgressDialog progressDialog, final String str) {

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressDialog.setVisible(false);
				progressDialog.dispose();
				GuiUt.showErrorDlg(parentDialog, str, "");
			}
		});

		try {
			this.cleanBackupFile();
		} catch (DeleteFileFailedException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the destination files already written.
	 */
	private void cleanBackupFile() throws DeleteFileFailedException {

		String dest_file = null;
		File desFile = null;
		int rowCount = model.getRowCount();

		// Rows whose destination does not exist are skipped. The first file that cannot be deleted
		// stops the loop, so later files stay.
		for (int i = 0; i < rowCount; i++) {
			dest_file = (String) model.getValueAt(i, DESTINATION);

			desFile = new File(dest_file);

			if (desFile.exists()) {
				if (desFile.delete()) {
					continue;
				}

				throw new DeleteFileFailedException(desFile.getAbsolutePath());
			}
		}
	}

	/**
	 * @param e
	 */
	public void cancelButtonActionPerformed(ActionEvent e) {

		// When still connected, aborts the server backup and disconnects; the dialog is hidden and
		// disposed either way. This method also runs after success and after keepBackup, when the
		// backup has already ended.
		if (connection.isConnected()) {
			// 结束联机增量备份到当前
			try {
				Statement stmt = connection.dbconn.createStatement();
				abortBackup(stmt);
				stmt.close();
			} catch (SQLException e1) {
				System.out.println("About backup");
			}
			connection.disconnect();
		}

		parentDialog.setVisible(false);
		parentDialog.dispose();
	}

	public void windowClosing() {

		// Closing the window follows the same path as Cancel.
		cancelButtonActionPerformed(null);
	}

	private String getIncBackupFileName(String fileName) {

		long nowMillis = System.currentTimeMillis();
		// Prefixes "I", the current milliseconds and "_"; for example, X at 1000 milliseconds
		// becomes I1000_X.
		fileName = "I" + nowMillis + "_" + fileName;
		return fileName;
	}
}

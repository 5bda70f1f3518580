/*
 * Runs an online full backup of one database onto a tape device as a step of a wizard dialog. The
 * constructor reads the 'bkzip' option and then `init` builds the form and fills the table model,
 * in this order: one row for dmconfig.ini, then one per data file from SYSTEM.SYSFILE, then one
 * per journal file listed in dmconfig.ini. Finish, or Enter in the device field while Finish is
 * enabled, calls `runBackupTask`. That method brackets the tape writes with BEGIN BACKUP, END
 * BACKUP DATAFILE and END BACKUP JOURNAL, writes a history entry for each queued row, and asks for
 * a new tape whenever the current one is full. Each row is an Object[4] indexed by the column
 * constants below, both when rows are built and when they are read back.
 */
package zallalix.backup;

import ElreMex.DatabaseConnection;
import ElreMex.SmFrame;
import ElreMex.SmHelpButton;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.DbaObject;
import zenvedex.ZenveDexDef;
import zenvedex.GuiUt;
import zenvedex.JBackupHistory;
import zenvedex.JdmConfig;
import zenvedex.JdmTape;
import zenvedex.String_array;
import zenvedex.comp.DbaButton;
import zenvedex.comp.DbaTable;
import zenvedex.comp.ReflectionAction;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import dbmaker.sql.JdbcOdbcConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;

public class OnlineFullBackupToTapePanel extends AbstractWizardPanel
{
	private static final long serialVersionUID = 788170057967498555L;

	/**
	 * Column indexes into every row array passed to `model.addValue` and read back through
	 * `model.getValueAt`.
	 */
	public static final short LOGICAL_NAME = 0;
	public static final short PHYSICAL_NAME = 1;
	public static final short DESTINATION = 2;
	public static final short FILE_TYPE = 3;

	/**
	 * Values stored in the FILE_TYPE column; the config row is also typed DATA_FILE.
	 */
	public static final short DATA_FILE = 0;
	public static final short JOURNAL_FILE = 1;

	/**
	 * Used for wizard navigation, error dialogs and closing the whole dialog on finish or cancel.
	 */
	private BackupDlg parentDialog = null;
	private AbstractWizardPanel previousPanel = null;

	private DBAResourceBundle res = new DBAResourceBundle(
		"svrmgrproperties.svrmgr.BackupRes",
		LocaleManager.getLocale()
	);
	private String title = null;
	private SmHelpButton helpButton = new SmHelpButton();

	private DbaButton
		cancelButton = new DbaButton(
			new Dimension(80, 20),
			res.getString("Cancel"),
			'C',
			DBAImageResource.getResource(
				this.getClass(),
				"/dbautimages/cancel.gif"
			),
			new ReflectionAction(
				this,
				"cancelButtonActionPerformed"
			)
		),

		finishButton = new DbaButton(
			new Dimension(80, 20),
			res.getString("Finish"),
			'F',
			DBAImageResource.getResource(
				this.getClass(),
				"/dbautimages/finish.gif"
			),
			new ReflectionAction(
				this,
				"finishButtonActionPerformed"
			)
		),

		previousButton = new DbaButton(
			new Dimension(80, 20),
			res.getString("Previous"),
			'P',
			DBAImageResource.getResource(
				this.getClass(),
				"/dbautimages/previous.gif"
			),
			new ReflectionAction(
				this,
				"previousButtonActionPerformed"
			)
		);

	private JLabel backupDestinationLabel = new JLabel(
		res.getString("Tape_Device_Name_Colon")
	);
	private JTextField backupDestinationField = new JTextField();

	private JRadioButton
		nonBackup = new JRadioButton(res.getString("Turn_Off_Backup_Mode")),
		backupData = new JRadioButton(res.getString("Backup_Data")),
		backupDataBlob = new JRadioButton(res.getString("Backup_Data_And_Blob"));
	private JCheckBox isWriteToConfig = new JCheckBox(res.getString("Write_To_Dmconfig"));

	private FullBackupTapeTableModel model = new FullBackupTapeTableModel();
	private DbaTable table = new DbaTable(model);

	private DatabaseConnection connection = null;
	/**
	 * Element 0 is taken as the database name; the other elements are not read here.
	 */
	private ArrayList connectionInfo = null;
	/**
	 * db_bkdir is the online backup directory and is filled by `initTableContents`; it is the
	 * prefix of every DESTINATION value.
	 */
	private String dbName = null, db_bkdir = null;
	/**
	 * When this holds 1, ".gz" is appended to the destinations of data and journal rows.
	 */
	private Integer db_bkzip = null;
	/**
	 * Option 1120 as read by `initBackupMode`, or -1 if that read failed; `runBackupTask` writes
	 * the option back only when the chosen mode differs from it.
	 */
	private int bmode = -1;

	public OnlineFullBackupToTapePanel(
		BackupDlg parentDialog,
		AbstractWizardPanel previousPanel,
		DatabaseConnection connection,
		ArrayList connectionInfo
	) {
		this.parentDialog = parentDialog;
		this.previousPanel = previousPanel;
		this.connection = connection;
		this.connectionInfo = connectionInfo;

		// With no connection info the constructor returns before `init`, so the panel stays empty
		// and dbName stays null.
		if(this.connectionInfo.size() <=0 ) {
			System.out.println("No connection information." + this.getClass().getName());
			return;
		}

		dbName = (String)(this.connectionInfo.get(0));
		try {
			// Reads the 'bkzip' system option through an OUT parameter and parses it as an
			// integer. The form is built only when this succeeds; on an SQLException the error is
			// shown and the panel is left unbuilt.
			CallableStatement cstmt = connection.dbconn.prepareCall("{call GetSystemOption('bkzip', ?)}");
			cstmt.registerOutParameter(1, Types.CHAR);
			cstmt.execute();
			String value = cstmt.getString(1);
			db_bkzip = new Integer(value);
			cstmt.close();
			init();
		} catch(SQLException e) {
			GuiUt.showErrorDlg(
				parentDialog,
				e.getMessage(),
				""
			);
		}
	}

	/**
	 * Builds the destination field, backup-mode choices and contents table, then loads their
	 * values. Finish is disabled last because the device field starts out empty.
	 */
	private void init() throws SQLException
	{
		JPanel jPanel1 = new JPanel();
		jPanel1.setPreferredSize(new Dimension(640,440));
		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		jPanel1.setLayout(new BorderLayout());

		JPanel topPanel = new JPanel(new GridLayout(2, 1));
			JPanel destinationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			destinationPanel.setBorder(BorderFactory.createTitledBorder(res.getString("Destination")));
			backupDestinationField.setBorder(BorderFactory.createLoweredBevelBorder());
			backupDestinationField.setPreferredSize(new Dimension(440, 20));
			// The listener runs on key release, so the field text already contains the typed
			// character when Finish is re-evaluated.
			backupDestinationField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					backupDestinationFieldKeyReleased(e);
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
			// Checked by default, so the chosen mode is written to dmconfig.ini unless the user
			// opts out.
			isWriteToConfig.setSelected(true);
			backupModePanel.add(isWriteToConfig, BorderLayout.EAST);

		topPanel.add(destinationPanel);
		topPanel.add(backupModePanel);

		JPanel tableContentsPanel = new JPanel(new BorderLayout());
		tableContentsPanel.setBorder(BorderFactory.createTitledBorder(
			res.getString("Backup_Contents")
		));
		JScrollPane tableContentsScrollPane = new JScrollPane();
		tableContentsScrollPane.setBorder(BorderFactory.createEtchedBorder());
		tableContentsScrollPane.getViewport().add(table);
		tableContentsPanel.add(tableContentsScrollPane);

		jPanel1.add(topPanel, BorderLayout.NORTH);
		jPanel1.add(tableContentsPanel, BorderLayout.CENTER);

		add(jPanel1, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		finishButton.setBorder(BorderFactory.createRaisedBevelBorder());
		finishButton.setHorizontalTextPosition(AbstractButton.LEFT);
		previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
		previousButton.setHorizontalTextPosition(AbstractButton.LEFT);
		cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
		cancelButton.setHorizontalTextPosition(AbstractButton.LEFT);
		SmFrame.frame.enableDialogHelp(
			this.getRootPane(),
			helpButton,
			"Help_Backup_OnlineFullBackupToTapePanel",
			null
		);
		buttonPanel.add(previousButton);
		buttonPanel.add(finishButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);

		setButtonBar(buttonPanel);

		// Must run before `runBackupTask` can use `bmode` and before `getBackupMode` reflects the
		// current option.
		initBackupMode();
		initColumnSizes(table);
		initTableContents();
		setFinishButtonStatus();
	}

	/**
	 * Enter starts the backup like Finish, so only while Finish is enabled.
	 */
	final void backupDestinationFieldKeyReleased(KeyEvent e)
	{
		setFinishButtonStatus();
		if(e.getKeyCode() == KeyEvent.VK_ENTER && finishButton.isEnabled())
			finishButtonActionPerformed(null);
	}

	/**
	 * Maps option 1120 onto the radio buttons: 0 selects no backup mode, 1 selects data, and any
	 * other value selects data and blob.
	 */
	private void initBackupMode()
	{
		try
		{
			// 1120: backup mode option (0 = none, 1 = data, otherwise data and blob)
			bmode = ((JdbcOdbcConnection)connection.dbconn).
				getOptionInt(1120);
			
			if (bmode == 0) 
				nonBackup.setSelected(true);
			else if (bmode == 1) 
				backupData.setSelected(true);
			else {
				backupDataBlob.setSelected(true);
				// When the current mode is data and blob, the data-only choice is disabled, so the
				// user can keep the mode or turn it off but cannot select data only.
				backupData.setEnabled(false);
			}

		} catch(SQLException e)
		{
			GuiUt.showErrorDlg(
				parentDialog,
				e.getMessage(),
				""
			);
		}
	}

	/**
	 * Only turns on autoscrolling; column widths are left at the table defaults.
	 */
	private void initColumnSizes(JTable table)
	{
		table.setAutoscrolls(true);
	}

	/**
	 * Row order matters. `runBackupTask` marks row 0 (the config row) as the history's begin entry
	 * and the last row as its end entry.
	 */
	private void initTableContents() throws SQLException
	{
		/*	get Online Backup Directory Name
		*/
		db_bkdir = JdmConfig.getOnlineBackupDir(dbName, connection);
		
		/* get dmconfig.ini backup information */
		getDmConfigBackupInfo("dmconfig.ini");
		
		/* get data files' backup information */
		getDataFileBackupInfo();
		
		/* get journal files' backup information */
		getJournalFileBackupInfo(dbName);
		
		// One change event after all rows are added refreshes the table view in a single pass.
		model.fireTableChanged(new TableModelEvent(model));

	}
 
	/** 
	 * Get dmconfig.ini backup information 
	 */
	private void getDmConfigBackupInfo(String fileName)
	{
		/*	get dmconfig.ini file name
		*/
		JdmConfig dmConfig = new JdmConfig();
		// If no path is found, `temp` stays null and the CONFIG row's destination is built without
		// a file name.
		String dmConfigFilePath = dmConfig.filePath(fileName);

		String temp = null;
		if(dmConfigFilePath != null && dmConfigFilePath.length() > 0)
		{
			// lastIndexOf returns -1 when there is no separator, and substring(0) then keeps the
			// whole path. For example, "/db/dmconfig.ini" with "/" gives "dmconfig.ini".
			int index = dmConfigFilePath.lastIndexOf(BackupConstants.FILE_SEPARATOR);
			temp = dmConfigFilePath.substring(index + 1);

		} 

		/*	add dmconfig.ini information into table model
		 */
		Object[] one_row = new Object[4];
		one_row[LOGICAL_NAME] = "CONFIG";
		one_row[PHYSICAL_NAME] = dmConfigFilePath;
		one_row[DESTINATION] = db_bkdir+BackupConstants.FILE_SEPARATOR+temp;
		one_row[FILE_TYPE] = new Short(DATA_FILE);
		model.addValue(one_row);
	}
	
	/**
	 * Get data files' backup information
	 */
	private void getDataFileBackupInfo()
	{
		Statement stmt = null;
		try {
			stmt = connection.dbconn.createStatement();
			StringBuffer query = new StringBuffer();
			// The first column (FILE_NAME) becomes the logical name and the second (GETFILENAME of
			// it) the physical path. The journal is excluded here because its rows come from
			// dmconfig.ini.
			query.append("select FILE_NAME, GETFILENAME(FILE_NAME) from ");
			query.append( "SYSTEM.SYSFILE where FILE_NAME != ");
			query.append( "'" + "SYSJNL" + "'" );
			ResultSet rs = stmt.executeQuery( query.toString() );
			String temp = null;
			while( rs.next() ) {
				Object[] one_row = new Object[4];
				temp = rs.getString( 1 );
				// wasNull refers to the column just read, so a NULL value becomes "" instead of
				// being trimmed.
				one_row[ LOGICAL_NAME ] = 
					( rs.wasNull() ) ? "" : temp.trim();
				temp = rs.getString( 2 );
				String physical_name = 
					( rs.wasNull() ) ? "": temp.trim();
				one_row[ PHYSICAL_NAME ] = physical_name;
				/*	get file name
				 */
				int index = physical_name.lastIndexOf(BackupConstants.FILE_SEPARATOR);
				// This test is index > 0, unlike the >= 0 used for journals, so a path whose only
				// separator is at position 0 keeps its full text. For example, "/data/db1.sdb"
				// becomes "db1.sdb" in the destination.
				if (index > 0){
					physical_name = new String(
						physical_name.substring(index + BackupConstants.FILE_SEPARATOR_LEN));
				}

				String tmpDes = db_bkdir+BackupConstants.FILE_SEPARATOR+physical_name;

				if (db_bkzip.intValue() == 1) // zip file
					tmpDes += ".gz";

				one_row[ DESTINATION ] = tmpDes;
				one_row[FILE_TYPE] = new Short(DATA_FILE);
				model.addValue(one_row);
			}
			rs.close();
			stmt.close();
		} catch( SQLException sqle ) {
			// On failure the rows added so far stay in the model and the statement is closed.
			GuiUt.showSQLException( this, null, sqle );
			DbaObject.close( stmt );
		}

	}
	
	/**
	 * Get journal files' backup information 
	 */
	private void getJournalFileBackupInfo(String dbName)
	{
		/*	get database directory
		 */
		String dbDir = JdmConfig.getDBDir(dbName);

		/*	get journal file paths
		 */
		JdmConfig config = new JdmConfig();
		// Any non-zero return leaves the table without journal rows.
		int rc = config.fileOpen("dmconfig.ini", dbName, "r");
		if(rc != 0) return;

		// DB_JNFIL is read as a multi-string entry, one journal path per element.
		String_array files = (String_array)config.getPara("DB_JNFIL", ZenveDexDef.MSTR_TYP);
		config.fileClose();

		for(int i = 0; i < files.size(); i++)
		{
			// Empty entries are skipped and add no row.
			String path = files.content[i];

			/*	get journal file path
			 */
			if(path.length() != 0)
			{

				String filename = path;
				/*	get file name
				 */
				int separatorIndex = path.lastIndexOf(BackupConstants.FILE_SEPARATOR);
				if(separatorIndex >= 0)
				{
					filename = new String(path.substring(separatorIndex + 1));
				} 

				/*	add journal file information into table model
				 */
				Object[] one_row = new Object[4];
				one_row[LOGICAL_NAME] = "SYSJNL";
				// A bare file name is resolved against the database directory. For example, "jnl1"
				// becomes dbDir + separator + "jnl1", while a path that contains a separator is
				// kept as written.
				one_row[PHYSICAL_NAME] = separatorIndex>=0 ? path : dbDir+BackupConstants.FILE_SEPARATOR+filename;

				String tmpDes = db_bkdir+BackupConstants.FILE_SEPARATOR+filename;

				if (db_bkzip.intValue() == 1) // zip file
					tmpDes += ".gz";

				one_row[DESTINATION] = tmpDes;
				one_row[FILE_TYPE] = new Short(JOURNAL_FILE);
				model.addValue(one_row);
			}
		}
	}

	public void previousButtonActionPerformed(ActionEvent e)
	{
		// Returns the wizard to the panel that opened this one.
		parentDialog.next(previousPanel);
	}

	public void finishButtonActionPerformed(ActionEvent e)
	{
		runBackupTask();
	}

	/**
	 * The reverse of `initBackupMode`. Data and blob always maps to 2, even if the option was read
	 * as some other value.
	 */
	public int getBackupMode()
	{
		int backupMode = -1;
		if (nonBackup.isSelected() ) 
			backupMode = 0;
		else if (backupData.isSelected() ) 
			backupMode = 1;
		else
			backupMode = 2;

		return backupMode;
	}

	private void runBackupTask() {
		String devname = backupDestinationField.getText();
		/*
		 * create a backup history object and open it
		 */
		JBackupHistory hist = new JBackupHistory();
		// The history file must open for writing before any SQL runs. If it fails, the method
		// prints the code and returns, so the database never enters backup.
		String hisFilePath = hist.FilePath( dbName, "", "0");
		int rc = hist.FileOpen( dbName, hisFilePath, JBackupHistory.WRITABLE );
		if( rc != ZenveDexDef.RTN_OK ) {
			System.out.println( "Error open backup history file " +
				hisFilePath + ". And err no = " + rc );
			return;
		}

		Statement stmt = null;
		JdmTape dmtape = new JdmTape();
		try {
			stmt = connection.dbconn.createStatement();
			// Everything up to END BACKUP DATAFILE runs with the database in backup state. Any
			// exception after this point reaches the catch block, which sends ABORT BACKUP.
			stmt.execute("BEGIN BACKUP");
			// set database to backup mode
			int newBMode = getBackupMode() ;
			// The mode option is written only when the user changed it.
			if (newBMode != bmode) 
				((JdbcOdbcConnection)connection.dbconn).setOption(
					1120, newBMode
				);

			// begin backup tape
			rc = dmtape.beginBackupTape(devname, dbName, 1);
			if(rc != ZenveDexDef.RTN_OK) throw new Exception("rc = " + rc + " " +
				dmtape.getError(rc));

			String logical_name, db_file;
			// prepare tape file
			for(int i=0; i<model.getRowCount(); i++) {
				logical_name = (String)model.getValueAt(i, LOGICAL_NAME);
				db_file = (String)model.getValueAt(i, PHYSICAL_NAME);
				// Every row that is not a journal is queued here, which includes the CONFIG row as
				// well as the data files. Journals are deferred until after END BACKUP DATAFILE.
				if( !logical_name.equals("SYSJNL") ) {
					rc = dmtape.prepareTapeFile(logical_name, db_file);
					if(rc != ZenveDexDef.RTN_OK) 
						throw new Exception("rc = " + rc + " " + dmtape.getError(rc));
					// Row 0 is always the CONFIG row, so the config file carries the BACKUP_BEGIN
					// marker.
					if (i==0)
						hist.setBackupData(0, 
							JBackupHistory.BKTYP_ON_LINE_FULL_BACKUP, db_file, logical_name, 
							devname+":"+logical_name, JBackupHistory.BACKUP_BEGIN
						);
					else
						hist.setBackupData(0, 
							JBackupHistory.BKTYP_ON_LINE_FULL_BACKUP, db_file, logical_name, 
							devname+":"+logical_name, JBackupHistory.BACKUP_NONE
						);
				}
			}
			// end backup 
			stmt.execute("END BACKUP DATAFILE");

			// prepare journal file for tape
			for(int i=0; i<model.getRowCount(); i++) {
				logical_name = (String)model.getValueAt(i, LOGICAL_NAME);
				db_file = (String)model.getValueAt(i, PHYSICAL_NAME);
				if(logical_name.equals("SYSJNL")) {
					rc = dmtape.prepareTapeFile(logical_name, db_file);
					if(rc != ZenveDexDef.RTN_OK) 
						throw new Exception("rc = " + rc + " " + dmtape.getError(rc));
					// BACKUP_END is written only when the last model row is a journal row. Because
					// journals are added last, that holds whenever at least one journal file was
					// listed.
					if (i==(model.getRowCount()-1)) // last journal file
						hist.setBackupData(0,
							JBackupHistory.BKTYP_ON_LINE_FULL_BACKUP, db_file, logical_name, 
							devname+":"+logical_name, JBackupHistory.BACKUP_END
						);
					else
						hist.setBackupData(0,
							JBackupHistory.BKTYP_ON_LINE_FULL_BACKUP, db_file, logical_name, 
							devname+":"+logical_name, JBackupHistory.BACKUP_NONE
						);
				}
			}
			// end backup journal files
			stmt.execute("END BACKUP JOURNAL");
			stmt.close();
			hist.FileClose();

			// When the box is checked, DB_BMODE is updated before dmconfig.ini is queued, so the
			// copy on tape records the new mode.
			JdmConfig dmconfig = new JdmConfig();
			if (isWriteToConfig.isSelected() ) {
				dmconfig.fileOpen("dmconfig.ini", dbName, "r+");
				dmconfig.insertPara("DB_BMODE", new Integer(newBMode), ZenveDexDef.INT_TYP);
				dmconfig.fileClose();
			}

			// prepare DMconfig.ini for backup tape
			rc = dmtape.prepareTapeFile(
				"dmconfig.ini",
				dmconfig.filePath("dmconfig.ini")
			);
			if (rc != ZenveDexDef.RTN_OK) 
				throw new Exception("rc = " + rc + " " + dmtape.getError(rc));
			System.out.println("write dmconfig.ini" +
				" to tape successfully == " +
				dmconfig.filePath("dmconfig.ini"));

			// prepare Backup history file for backup tape
			rc = dmtape.prepareTapeFile(
				"dmBackup.his", hisFilePath);
			if (rc != ZenveDexDef.RTN_OK) 
				throw new Exception("rc = " + rc + " " + dmtape.getError(rc));
			System.out.println("write Backup history to tape successfully");

			// write backup tape; 10002 means the tape is full
			for(;;) {
				rc = dmtape.writeToTape();
				if (rc != 10002) 
					break;
				for(;;) {
					rc = dmtape.ejectTape(devname);
					if(rc != 0) 
						throw new Exception("rc = " + rc + " " + 
							dmtape.getError(rc)
						);
					if (GuiUt.showOptionDlg(
							this,
							"Load another tape",
							"Please load another tape"
						) != JOptionPane.YES_OPTION
					)
						throw new Exception();
					// load tape
					rc = dmtape.loadBackupTape(devname);
					if (rc == 0) // load success
						break;
				}
			}
			// Any other non-OK result from the last write fails the backup.
			if (rc != ZenveDexDef.RTN_OK)
				throw new Exception("rc = " + rc + " " + dmtape.getError(rc));
			// End backup and close backup tape
			dmtape.endBackupTape();
			GuiUt.showInformationDlg(
				this,
				res.getString("Backup_Successfully_FullStop")
			);
			// On success the dialog is closed through the cancel path, which also disconnects.
			cancelButtonActionPerformed(null);

		} catch(Exception ex) {
			// The history file and the tape session are closed on every failure. An error dialog
			// appears only when the exception carries a message, so declining a new tape ends
			// silently.
			hist.FileClose();
			dmtape.endBackupTape();
			String msg = ex.getMessage();
			if (msg != null && msg.length()>0)
				GuiUt.showErrorDlg(parentDialog, msg, null);
			// ABORT BACKUP takes the database out of backup state. Its own SQLException is ignored
			// so the statement still gets closed.
			try {
				if (stmt != null)
					stmt.execute("ABORT BACKUP");
			} catch (SQLException sqlexce) {
			}
			DbaObject.close(stmt);
		}
	}

	public void cancelButtonActionPerformed(ActionEvent e)
	{
		// The database disconnects only if it is still connected; the dialog is then hidden and
		// disposed.
		if(connection.isConnected())
			connection.disconnect();
		parentDialog.setVisible(false);
		parentDialog.dispose();
	}

	public void windowClosing()
	{
		// Closing the window behaves exactly like Cancel.
		cancelButtonActionPerformed(null);
	}

	public String getTitle() {
		// Stores and returns the same fixed string on every call.
		title = "Online_Full_Backup_To_Tape";
		return title;
	}

	private void setFinishButtonStatus() {
		// Whitespace-only text counts as empty and keeps Finish disabled.
		if (backupDestinationField.getText()==null ||
			backupDestinationField.getText().trim().length()==0)
			finishButton.setEnabled(false);
		else
			finishButton.setEnabled(true);
	}
}

// end of OnlineFullBackupToTapePanel.java

/*
 * Runs the first step of a backup wizard. It fills a combo box with database names from
 * dmconfig.ini, collects a user name and password, and lets the user choose online or offline
 * backup. On Next it opens a DatabaseConnection and builds an info list indexed by the
 * DB_NAME..DB_BKZIP constants, then passes both to the matching type panel and advances the parent
 * dialog to that panel. On the offline path it first requires the server to be off and, for a
 * database not marked as a terminal server, turns that flag on, setting it back if the connection
 * or version check then fails. Cancel forwards to whichever next panel was built and then disposes
 * the dialog.
 */
package zallalix.backup;

import ElreMex.DatabaseConnection;
import ElreMex.SmFrame;
import ElreMex.SmHelpButton;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.GuiUt;
import zenvedex.JdmConfig;
import zenvedex.ZenveDexDef;
import zenvedex.comp.DbaButton;
import zenvedex.comp.ReflectionAction;
import zenvedex.comp.SteppedComboBox;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;
import zenvedex.textField.CharField;
import zenvedex.textField.CharPasswordField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * This class is the first backup panel to prompt the user to login the database.
 */
public class LoginDatabasePanel extends AbstractWizardPanel {
	private static final long serialVersionUID = -6652062511895120837L;
	/**
	 * Owner of this wizard step: receives next() and dispose(), and is the parent of connections
	 * and error dialogs.
	 */
	private BackupDlg parentDialog = null;

	private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.BackupRes",
			LocaleManager.getLocale());
	private String title = null;
	
	/**
	 * Panel built by the last successful Next; cancel forwards to it. It is null before that and
	 * is reset to null on cancel.
	 */
	private AbstractWizardPanel next = null;

	private SmHelpButton helpButton = new SmHelpButton();
	/**
	 * The handler is named by a string, so the public method cancelButtonActionPerformed must keep
	 * exactly this name.
	 */
	private DbaButton cancelButton = new DbaButton(
			new Dimension(80, 20), res.getString("Cancel"), 'C',
			DBAImageResource.getResource(this.getClass(),
					"/dbautimages/cancel.gif"), new ReflectionAction(this,
					"cancelButtonActionPerformed"));

	DbaButton nextButton = new DbaButton(new Dimension(80, 20), res
			.getString("Next"), 'N', DBAImageResource.getResource(this
			.getClass(), "/dbautimages/next.gif"), new ReflectionAction(this,
			"nextButtonActionPerformed"));

	private DbaButton previousButton = new DbaButton(new Dimension(80, 20),
			res.getString("Previous"), 'P', DBAImageResource.getResource(this
					.getClass(), "/dbautimages/previous.gif"),
					new ReflectionAction(this, "previousButtonActionPerformed"));

	SteppedComboBox databaseNameComboBox = new SteppedComboBox();
	CharField userNameField = new CharField(ZenveDexDef.LEN_USRNAME, true);
	private CharPasswordField passwordField = new CharPasswordField(ZenveDexDef.LEN_PASSWORD, true);
	private JRadioButton onlineRadioButton = new JRadioButton(res.getString("Online_Backup"));
	private JRadioButton offlineRadioButton = new JRadioButton(res.getString("Offline_Backup"));

	/**
	 * Indexes into the info list passed to the next panel. Indexes 0 to 2 are filled for both
	 * backup types; 3 to 7 are added only on the offline path.
	 */
	public static final int DB_NAME = 0;
	public static final int USER_NAME = 1;
	public static final int PASSWORD = 2;
	public static final int IS_TERMINAL_SERVER = 3;
	public static final int IS_SERVER_ON = 4;
	public static final int SERVER_ADDRESS = 5;
	public static final int SERVER_PORTNUM = 6;
	public static final int DB_BKZIP = 7;


	// Construct a LoginDatabasePanel data member.
	public LoginDatabasePanel(BackupDlg parentDialog) {
		this.parentDialog = parentDialog;
		init();
	}

	// Initialize the LoginDatabasePanel internal parameters and view.
	private void init() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JLabel jLabel1 = new JLabel();
		jLabel1.setBorder(BorderFactory.createLoweredBevelBorder());

		ImageIcon imgIcon = DBAImageResource.getResource(getClass(),
				"/svrmgrimages/BackupDBleft.gif");
		jLabel1.setIcon(imgIcon);

		JPanel jPanel1 = new JPanel();
		jPanel1.setPreferredSize(new Dimension(470, 440));
		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		jPanel1.setLayout(new GridLayout(2, 1, 5, 5));

		JPanel databasePanel = new JPanel();
		databasePanel.setLayout(new XYLayout());
		databasePanel.setBorder(BorderFactory.createTitledBorder(res
				.getString("Database")));

		JLabel databaseNameLabel = new JLabel(res
				.getString("Database_Name_Colon"));
		JLabel userNameLabel = new JLabel(res
				.getString("User_Name_Colon"));
		JLabel passWdLabel = new JLabel(res
				.getString("Password_Colon"));

		databasePanel.add(databaseNameLabel, new XYConstraints(10, 10, 150, 25));
		// The blank entry inserted at index 0 stands for no database chosen, and
		// databaseNameComboBoxActionPerformed treats index 0 that way.
		Vector dataSource = JdmConfig.getDatabaseNames(
				"dmconfig.ini", false);
		ComboBoxModel comboModel = new DefaultComboBoxModel(dataSource);
		((DefaultComboBoxModel)comboModel).insertElementAt("", 0);
		databaseNameComboBox.setModel(comboModel);
		databaseNameComboBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				databaseNameComboBoxActionPerformed(e);
			}
		});
		// The listener is already attached, so selecting the blank entry here runs
		// databaseNameComboBoxActionPerformed, and the radio buttons and Next start out disabled.
		databaseNameComboBox.setSelectedIndex(0);
		databasePanel.add(databaseNameComboBox, new XYConstraints(150, 10, 200, 25));

		databasePanel.add(userNameLabel, new XYConstraints(10, 45, 150, 25));
		databasePanel.add(userNameField, new XYConstraints(150, 45, 200, 25));
		databasePanel.add(passWdLabel, new XYConstraints(10, 80, 150, 25));
		databasePanel.add(passwordField, new XYConstraints(150, 80, 200, 25));

		JPanel backupTypePanel = new JPanel();
		backupTypePanel.setLayout(new XYLayout());
		backupTypePanel.setBorder(BorderFactory.createTitledBorder(res
				.getString("Backup_Type")));

		ButtonGroup backupTypeButtonGroup = new ButtonGroup();

		//component names
		setName("LoginDatabasePanel");
		databaseNameComboBox.setName("DatabaseNameComboBox");
		userNameField.setName("UserNameField");
		passwordField.setName("PasswordField");
		onlineRadioButton.setName("OnlineRadioButton");
		offlineRadioButton.setName("OfflineRadioButton");
		nextButton.setName("NextButton");

		// Online is the default, and the button group keeps only one of the two selected.
		onlineRadioButton.setSelected(true);
		backupTypeButtonGroup.add(onlineRadioButton);
		backupTypeButtonGroup.add(offlineRadioButton);
		backupTypePanel.add(onlineRadioButton, new XYConstraints(10, 10, 200, 25));
		backupTypePanel.add(offlineRadioButton, new XYConstraints(10, 45, 200, 25));

		jPanel1.add(databasePanel);
		jPanel1.add(backupTypePanel);
		panel.add(jLabel1, BorderLayout.WEST);
		panel.add(jPanel1, BorderLayout.EAST);
		add(panel, "Center");

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		nextButton.setBorder(BorderFactory.createRaisedBevelBorder());
		nextButton.setHorizontalTextPosition(SwingConstants.LEFT);
		previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
		previousButton.setHorizontalTextPosition(SwingConstants.LEFT);
		cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
		cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);

		// Binds the help button and the root pane to the help topic for this step.
		SmFrame.frame.enableDialogHelp(getRootPane(), helpButton, "Help_Backup_LoginDatabasePanel", null);

		buttonPanel.add(nextButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		setButtonBar(buttonPanel);

		// Next stays disabled while the user name is blank or only spaces, or no database is
		// chosen. This is rechecked on every key release.
		userNameField.addKeyListener(
				new KeyAdapter(){
					public void keyReleased(KeyEvent e){
						if (userNameField.getText() == null || userNameField.getText().trim().length() == 0)
							nextButton.setEnabled(false);
						else {
							String dbName = (String)databaseNameComboBox.getSelectedItem();
							// The blank combo entry trims to length 0, so Next stays disabled
							// until a real database is chosen. If the name is non-blank but no
							// database is chosen, Next is left as it was.
							if (dbName.trim().length() != 0)
								nextButton.setEnabled(true);
						}
					}
				}
		);
	}

	// Deal with the next action.
	public void nextButtonActionPerformed(ActionEvent e) {
		// Each branch must set next or return, because parentDialog.next(next) below uses whatever
		// was built.
		int backupType = getBackupType();
		if (backupType == BackupDlg.ONLINE_BACKUP) {
			String dbName = (String)databaseNameComboBox.getSelectedItem();
			String userName = userNameField.getText().trim();
			String passWord = new String(passwordField.getPassword());
			// Order matches DB_NAME, USER_NAME and PASSWORD, and the online panel reads it by
			// those indexes.
			ArrayList connectionInfo = new ArrayList();
			connectionInfo.add(dbName);
			connectionInfo.add(userName);
			connectionInfo.add(passWord);
			DatabaseConnection connection = new DatabaseConnection(dbName, userName, passWord, parentDialog);
			// On failure the wizard stays on this step, and next keeps any earlier value.
			if (connection == null || !connection.isConnected()){
				System.out.println("Connection is not available.");
				return;
			}

			// The open connection goes to the online panel together with the three-item info list.
			next = new SelectOnlineBackupTypePanel(parentDialog, this, connection, connectionInfo);
		}
		else if (backupType == BackupDlg.OFFLINE_BACKUP) {
			DatabaseConnection connection = null;
			String dbName = (String)databaseNameComboBox.getSelectedItem();
			String userName = userNameField.getText().trim();
			String passWord = new String(passwordField.getPassword());
			ArrayList info = new ArrayList();
			info.add(dbName);
			info.add(userName);
			info.add(passWord);

			JdmConfig config = new JdmConfig();
			// The terminal-server flag is read before dmconfig.ini is opened, and this original
			// value decides later whether the flag must be set back.
			boolean isTerminalServer = config.isTerminalServer(dbName);
			boolean isServerOn = false;
			// A nonzero return code aborts before any server check or change to the configuration.
			int rc = config.fileOpen("dmconfig.ini",dbName,"r");
			if(rc != 0)
			{
				System.out.println("can't open file dmconfig.ini");
				return;
			}
			// Address, port and backup-zip settings are read for this database while the file is
			// open. Address and port are kept so the terminal-server entry can be restored later.
			String   svr_address  = (String) config.getPara("DB_SVADR", ZenveDexDef.CHAR_TYP);
			Integer  svr_portnum  = (Integer)config.getPara("DB_PTNUM", ZenveDexDef.INT_TYP);
			Integer  db_bkzip  = (Integer)config.getPara("DB_BKZIP", ZenveDexDef.INT_TYP);
			config.fileClose();

			if (!isTerminalServer) {
				try {
					// Only a database not already marked as a terminal server is probed. A probe
					// failure shows the SQL error and leaves the configuration untouched.
					isServerOn = DatabaseConnection.isServerOn(dbName, userName, passWord);
				} catch (SQLException ex) {
					GuiUt.showSQLException(parentDialog, null, ex);
					return;
				}
				if (isServerOn) {
					GuiUt.showErrorDlg(parentDialog,
							res.getString("Can_Not_Do_Offline_Backup_While_Server_Is_On_FullStop"), "");
					return;
				}

				//If server is off and not a terminal server, set terminal server to true
				JdmConfig.setTerminalServer(true, dbName, null, null);
			}

			// The connection is made after the flag has been switched on, and success is judged by
			// connection.result.
			connection = new DatabaseConnection(dbName, userName, passWord, parentDialog);
			if (connection == null || !connection.result) {
				// Past the server check, isServerOn is false whenever isTerminalServer is false,
				// so this set-back runs exactly when this method switched the flag on.
				if (!isTerminalServer && !isServerOn)
					JdmConfig.setTerminalServer(false, dbName, svr_address, svr_portnum);
				return;
			}
			// A database whose file version is below 3.6, for example 3.5, is rejected. Its
			// connection is closed and the terminal-server flag is set back as above.
			if (connection.getFileVersion() < 3.6F) {
				GuiUt.showErrorDlg(parentDialog,
						res.getString("Database_File_Version_Is_Too_Old"), "");
				connection.disconnect();
				connection = null;
				if (!isTerminalServer && !isServerOn)
					JdmConfig.setTerminalServer(false, dbName, svr_address, svr_portnum);
				return;
			}

			// Extends the list with IS_TERMINAL_SERVER, IS_SERVER_ON, SERVER_ADDRESS,
			// SERVER_PORTNUM and DB_BKZIP, in that order. For example, the address ends up at
			// index 5.
			info.add(new Boolean(isTerminalServer));
			info.add(new Boolean(isServerOn));
			info.add(svr_address);
			info.add(svr_portnum);
			info.add(db_bkzip);

			// The offline panel receives the open connection and the eight-item info list.
			next = new SelectOfflineBackupTypePanel(parentDialog, this, connection, info);
		}
		else {
			System.out.println("Unsupport backup type.");
			return;
		}

		// Reached only after the online or offline branch has built next.
		parentDialog.next(next);
	}


	public void cancelButtonActionPerformed(ActionEvent e) {
		// Lets a panel already created by Next run its own cancel handling, with a null event,
		// before this dialog closes.
		if (next instanceof SelectOfflineBackupTypePanel) {
			SelectOfflineBackupTypePanel p = (SelectOfflineBackupTypePanel)next;
			p.cancelButtonActionPerformed(null);
		} else if (next instanceof SelectOnlineBackupTypePanel) {
			SelectOnlineBackupTypePanel p = (SelectOnlineBackupTypePanel)next;
			p.cancelButtonActionPerformed(null);
		}

		// Clearing next before disposing keeps a later call from forwarding to a stale panel.
		next = null;
		parentDialog.dispose();
	}


	public void windowClosing(){
		// Closing the window takes the same path as pressing Cancel.
		cancelButtonActionPerformed(null);
	}


	public String getTitle() {
		// Always returns the same constant and also stores it in title.
		title = "Login_Database";
		return title;
	}

	// 1 = online backup, 2 = offline backup, -1 = none selected
	private int getBackupType() {
		int tmpBackupType = BackupDlg.NULL_BACKUP;
		if (onlineRadioButton.isSelected())
			tmpBackupType = BackupDlg.ONLINE_BACKUP;
		// Offline is checked last, so it would win if both were selected. The button group keeps
		// that from happening.
		if (offlineRadioButton.isSelected())
			tmpBackupType = BackupDlg.OFFLINE_BACKUP;

		return tmpBackupType;
	}

	private void databaseNameComboBoxActionPerformed(ActionEvent e) {
		// Index 0 is the blank placeholder, so choosing it disables the backup type choice and
		// Next.
		if (databaseNameComboBox.getSelectedIndex() == 0) {
			setButtonStatus(false);
		}
		else {
			// Fills the user field with the configured default user for the chosen database, or
			// clears it when there is none.
			String defaultUserName = JdmConfig.getDefaultUser((String)databaseNameComboBox
					.getSelectedItem());
			if (defaultUserName == null)
				userNameField.setText("");
			else
				userNameField.setText(defaultUserName);
			// Enables both radio buttons and Next together, whatever the user name field now
			// holds.
			setButtonStatus(true);
		}
	}

	/**
	 * One switch for everything that depends on a database being chosen: both backup-type radio
	 * buttons and Next.
	 */
	private void setButtonStatus(boolean b) {
		onlineRadioButton.setEnabled(b);
		offlineRadioButton.setEnabled(b);

		nextButton.setEnabled(b);
	}
}

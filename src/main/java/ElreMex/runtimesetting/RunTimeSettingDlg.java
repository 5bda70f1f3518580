/*
 * A modal dialog that reads a database's runtime system options over a JDBC connection, lets the
 * user edit them on tabbed panels, and writes the changed ones back with SetSystemOption calls
 * and, if chosen, to that database's section of dmconfig.ini. When no connection is passed in
 * (fromJSvrMgr), the user picks a database, logs in, and the dialog opens and owns its own
 * connection, closing it on cancel, reselection or finish. With a caller connection, the combo box
 * is fixed to that database and a Connection tab is added. getConnectOption loads each option into
 * a baseline field and its control, and OK_Button_actionPerformed compares the controls with that
 * baseline so only changed options are sent. The backup, differential/incremental, log system and
 * charset panels register ConfigItem objects into Vectors that both the read path and the write
 * path walk.
 */
package ElreMex.runtimesetting;

import NorviRix.AllSectionInfo.CharSetEncodingPanel;
import NorviRix.AllSectionInfo.ConfigItem;
import NorviRix.AllSectionInfo.NewLogSystemPanel;
import NorviRix.Preferences.Preferences;

import ElreMex.DatabaseConnection;
import ElreMex.SmFrame;
import ElreMex.SmHelpButton;
import ElreMex.UserPasswordDlg;

import com.borland.jbcl.control.GroupBox;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import dalravia.DbFrame;

import zenvedex.DbaObject;
import zenvedex.GuiUt;
import zenvedex.JdmConfig;
import zenvedex.ZenveDexDef;
import zenvedex.comp.DbaButton;
import zenvedex.comp.DbaPanel;
import zenvedex.comp.ReflectionAction;
import zenvedex.comp.SteppedComboBox;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;
import zenvedex.resource.HelpResourceBundle;
import zenvedex.textField.FilePathField;
import zenvedex.textField.IntegerRangeField;

import dbmaker.sql.JdbcOdbcConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>Description:This dialog is used to set the runtime information of the DBMS</p>
 */
public class RunTimeSettingDlg extends JDialog
{
    /**
     * Every label and message below is looked up by key in this bundle for the current locale.
     */
    private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.ElreMexRes", LocaleManager.getLocale());
	/**
	 * Index 0 holds the blank entry added by assignDatabaseName; selecting it means no database is
	 * chosen.
	 */
	private SteppedComboBox DatabaseNames_ComboBox = new SteppedComboBox();
	/**
	 * When selected at OK time, the changes are also saved to dmconfig.ini; it is forced off and
	 * disabled for databases that are not on the local host.
	 */
	private JCheckBox  writeToConfig_CheckBox = new JCheckBox();
	/**
	 * Tab order matters: backup is index 0 and differential/incremental is index 1, which
	 * setDiffIncPanelEnable relies on; the Connection tab is appended last and only when a caller
	 * connection is given.
	 */
	private final JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * ReflectionAction calls the method by its name string, so that string must match the public
     * OK_Button_actionPerformed method below.
     */
    private DbaButton OK_Button = new DbaButton(res.getString("OK"), 'O', new ReflectionAction(this, "OK_Button_actionPerformed"));
	private JLabel foLabel = new JLabel(res.getString("File_object_directory"));
    /**
     * Shows the fodir option; its text is compared with the loaded fodir on OK.
     */
    private FilePathField filePath = new FilePathField(this, null, res.getString("Select_path"), true);
    private JCheckBox  jsyncCheckBox = new JCheckBox(res.getString("Enable_the_synchronization_of_journal"), true);
    private JTextPane  jsyncTextArea1 = new JTextPane();
    private GroupBox dbSqlstGroupBox = new GroupBox(res.getString("Display_sql_command"));
    /**
     * sqlst values 0, 1 and 2 map to buttons 1, 2 and 3 in both the read path and the write path.
     */
    private JRadioButton       dbSqlstRadioButton1 = new JRadioButton(res.getString("Disabled"));
    private JRadioButton       dbSqlstRadioButton2 = new JRadioButton(res.getString("Sow_SQL_command_time"));
    private JRadioButton       dbSqlstRadioButton3 = new JRadioButton(res.getString("Show_sql_command_exact"));
    private JCheckBox ddDdbmdCheckBox   = new JCheckBox(res.getString("Enable_distributed_db_mode"));
    private JLabel    dbExtnpLabel      = new JLabel(res.getString("Pages_to_extend_when"));
    private JLabel    dbFosubLabel      = new JLabel(res.getString("Files_per_FO_sub"));
    private JRadioButton       dbFosubRadioButton1 = new JRadioButton(res.getString("Always_in_same_dir"));
    /**
     * The label gives the same bounds as dbFosubRangeField below.
     */
    private JRadioButton       dbFosubRadioButton2 = new JRadioButton("100 ~ 10000"); // The button of Range
    /**
     * Used only when dbFosubRadioButton2 is selected; an empty field is sent as 100 on OK.
     */
    private IntegerRangeField dbFosubRangeField = new IntegerRangeField(10000,100, false);
    private JCheckBox dbUsrfoCheckBox   = new JCheckBox();
    /**
     * Holds extnp, with bounds 32767 and 1.
     */
    private IntegerRangeField dbExtnpRangeField= new IntegerRangeField( 32767,1, false);
    private Frame frame = null;
    private GroupBox blockConnectionGroupBox = new GroupBox(res.getString("Block_connection"));
    /**
     * blockcon 0 selects this button and 1 selects the next one; OK maps them back the same way.
     */
    private JRadioButton blockConnectionRadioButton1 = new JRadioButton(res.getString("Allow_new_connection"));
    private JRadioButton blockConnectionRadioButton2 = new JRadioButton(res.getString("Block_new_connection"));

    /**
     * Built in jbInit with this dialog and the differential/incremental panel passed in.
     */
    private BackupPanel backupPanel = null;
    /**
     * Filled with ConfigItem objects by backupPanel.addComponents; the item with keyword bmode is
     * read from sysinfo rather than through GetSystemOption.
     */
    private Vector backupHt = new Vector();
    /**
     * Raw backup mode text read from sysinfo; stays null until getConnectOption reaches the bmode
     * item.
     */
    private String strBMode = null;
	private DiffIncBackupPanel diffIncBackupPanel = null;
    private Vector diffIncHt = new Vector();
	private NewLogSystemPanel logSystemPanel = null;
    private Vector logSystemHt = new Vector();
    private CharSetEncodingPanel charSetEncodingPanel = null;
    private Vector charSetEncodingHt = new Vector();

    /**
     * Taken from whichever main frame exists, and null if neither does; passed to every DbaPanel
     * for help lookup.
     */
    private HelpResourceBundle helpres = null;
    /**
     * Closed by this dialog only when fromJSvrMgr is true, that is when the dialog opened the
     * connection itself.
     */
    private Connection db_connection = null;
    /**
     * These seven ints hold the values last read from the server; OK compares the controls with
     * them so that only options that differ are sent and saved.
     */
    private int usrfo  = 0;
    private int sqlst  = 0;
    private int fosub  = 0;
    private int extnp  = 0;
    private int ddbmd  = 0;
    private int jsync  = 0;
    private int block  = 0;
	/**
	 * The server value with one trailing path separator removed.
	 */
	private String fodir      = null;
    private String dbname = null;

	/**
	 * Set for the chosen database from the config file; it decides whether writeToConfig_CheckBox
	 * may be used.
	 */
	private boolean isLocalHost = true;
    /**
     * True when the dialog was given no connection; it selects SmFrame or DbFrame for help,
     * whether the dialog owns the connection, and whether the Connection tab and blockcon exist.
     */
    private boolean fromJSvrMgr = true;

	/**
	 * Universal constructor
	 *
	 * @param  frame:         the caller window
	 * @param  title:         the title
	 * @param  modal:         if is modal
	 * @param  db_connection: the connection to use, or null to let the user connect
	 */
	public RunTimeSettingDlg(Frame frame, String title, Boolean modal, Connection db_connection) {
		// modal is unboxed here, so a null Boolean throws.
		super(frame, title, modal.booleanValue());
		this.frame = frame;
		this.db_connection = db_connection;
		this.fromJSvrMgr = (db_connection == null);
		jbInit();
	}

    /**
     * Passes a null name, so jbInit takes the name from the connection's catalog when a connection
     * is given.
     */
    public RunTimeSettingDlg(Frame frame, Connection db_connection) {
        this(frame, null, db_connection);
    }

    /**
     * Always modal; dbName preselects the combo box only when a connection is also given.
     */
    public RunTimeSettingDlg(Frame frame, String dbName, Connection db_connection) {
        super(frame);
        this.setModal(true);
        this.frame = frame;
        this.db_connection = db_connection;
        this.dbname = dbName;

        this.fromJSvrMgr = db_connection == null;
        jbInit();
    }
    /**
     * Component initialization.
     *
     */
    private void jbInit() {
        this.setResizable(false);
        // Closing the window is routed through Cancel_Button_actionPerformed so that a connection
        // the dialog opened gets closed.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        this.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e) {
                Cancel_Button_actionPerformed(null);
                }
            });

		SmHelpButton help_Button = new SmHelpButton();
        // SmFrame is tried first; if both frames are null, helpres stays null.
        if (SmFrame.frame != null) {
            helpres = SmFrame.helpres;
        } else if (DbFrame.frame != null) {
            helpres = DbFrame.helpres;
        }
        DbaButton Cancel_Button =
            new DbaButton(res.getString("Cancel"), 'C', new
                          ReflectionAction(this, "Cancel_Button_actionPerformed"));
        OK_Button.setIcon(DBAImageResource.getResource(this.getClass(), "/dbautimages/ok.gif"));
        Cancel_Button.setIcon(DBAImageResource.getResource(this.getClass(), "/dbautimages/cancel.gif"));

		javax.swing.JPanel panel1 = new javax.swing.JPanel(new BorderLayout());
		javax.swing.JPanel jPanel1 = new javax.swing.JPanel(new XYLayout());
		javax.swing.JLabel dbNameLabel = new javax.swing.JLabel(res.getString("DB_name"));

        jsyncTextArea1.setBackground(UIManager.getColor("Button.background"));
        jsyncTextArea1.setFont(new java.awt.Font("SansSerif", 0, 12));

        // Binds the help key to the help ID of the selected tab; the cast requires every tab
        // component to be a DbaPanel.
        tabbedPane.addChangeListener(
            new ChangeListener(){
            public void stateChanged(ChangeEvent e)	{
				int index = tabbedPane.getSelectedIndex();
				// The index is -1 when no tab is selected, and the listener returns then.
				if(index<0 || index>=tabbedPane.getComponentCount()){
					return;
				}
				DbaPanel p = (DbaPanel)tabbedPane.getComponentAt(index);
                // The same fromJSvrMgr choice as the help button; the chosen frame's static field
                // must be set.
                if(fromJSvrMgr) {
                    if(SmFrame.frame.mainHB != null)
                        SmFrame.frame.mainHB.enableHelpKey(tabbedPane.getRootPane(), p.getHelpIDString(), null);
                } else {
                    if(DbFrame.frame.mainHB != null)
                        DbFrame.frame.mainHB.enableHelpKey(tabbedPane.getRootPane(), p.getHelpIDString(), null);
                }
            }
         });

		javax.swing.JPanel dbaPanel2 = new javax.swing.JPanel(new BorderLayout());
		javax.swing.JPanel dbaPanel3 = new javax.swing.JPanel(new BorderLayout());
		DbaPanel dbaPanel5 = new DbaPanel(helpres, "Runtime_Setting_System_Control");
		dbaPanel5.setLayout(new BorderLayout());
		javax.swing.JPanel systemControl = new javax.swing.JPanel(new VerticalFlowLayout(0, 0, 0, true, false));
		dbSqlstGroupBox.setLayout(new VerticalFlowLayout(0, 0, 0, true, false));

		dbExtnpRangeField.setPreferredSize(new java.awt.Dimension(50, 20));

		dbSqlstGroupBox.add(dbSqlstRadioButton1);
		dbSqlstGroupBox.add(dbSqlstRadioButton2);
		dbSqlstGroupBox.add(dbSqlstRadioButton3);

		systemControl.add(dbSqlstGroupBox);

		javax.swing.JPanel ddDdbmdPanel = new javax.swing.JPanel(new BorderLayout());
		ddDdbmdPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 20));
		ddDdbmdPanel.add(ddDdbmdCheckBox, BorderLayout.CENTER);
		systemControl.add(ddDdbmdPanel);

		javax.swing.JPanel dbExtnpPanel = new javax.swing.JPanel(new BorderLayout());
		dbExtnpLabel.setPreferredSize(new java.awt.Dimension(250, 19));
		dbExtnpPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 20));
		dbExtnpPanel.add(dbExtnpLabel, BorderLayout.WEST);
		dbExtnpPanel.add(dbExtnpRangeField, BorderLayout.CENTER);

		systemControl.add(dbExtnpPanel);

		GroupBox jsyncPanel = new GroupBox();
		javax.swing.JPanel jsyncTmpPanel = new javax.swing.JPanel();
		javax.swing.JPanel jsyncTmpPane2 = new javax.swing.JPanel(new BorderLayout());

		jsyncPanel.setPreferredSize(new java.awt.Dimension(470, 99));
        jsyncPanel.setLayout(new VerticalFlowLayout(0, 0, 0, true, false));
		filePath.setBorder(BorderFactory.createEtchedBorder());
	    filePath.setPreferredSize(new java.awt.Dimension(81, 22));
		jsyncTmpPanel.setPreferredSize(new java.awt.Dimension(8, 10));
		jsyncTmpPane2.setPreferredSize(new java.awt.Dimension(511, 19));
        jsyncTextArea1.setPreferredSize(new java.awt.Dimension(487, 42));
        jsyncTextArea1.setDisabledTextColor(java.awt.Color.lightGray);
        jsyncTextArea1.setEditable(false);
        // The warning shown under the jsync check box is built from three resource strings joined
        // by spaces.
        jsyncTextArea1.setText(res.getString("Disable_this_setting_will") +
			" " + res.getString("Could_be_dangerous_if_system") + " " +
			res.getString("System_crash_point_in_second"));
		dbaPanel2.setPreferredSize(new java.awt.Dimension(14,80));

		GroupBox jPanel7= new GroupBox();
		javax.swing.JPanel jPanel8 = new javax.swing.JPanel(new VerticalFlowLayout());
		javax.swing.JPanel jPanel2 = new javax.swing.JPanel(new BorderLayout());
		javax.swing.JPanel jPanel3 = new javax.swing.JPanel();
		javax.swing.ButtonGroup dbSqlstButtonGroup = new javax.swing.ButtonGroup();
		javax.swing.ButtonGroup blockConnectionButtonGroup = new javax.swing.ButtonGroup();
		javax.swing.JPanel jPanel4 = new javax.swing.JPanel(new FlowLayout(FlowLayout.RIGHT));

        this.setTitle(res.getString("RunTime_Setting"));
        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        jPanel1.setPreferredSize(new java.awt.Dimension(14,35));
        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setPreferredSize(new java.awt.Dimension(14,33));
        jPanel3.setPreferredSize(new java.awt.Dimension(230,10));

        // Starts selected and red; writeToConfig_CheckBox_actionPerformed switches between red and
        // blue as it toggles.
        writeToConfig_CheckBox.setSelected(true);
		writeToConfig_CheckBox.setText(res.getString("write_to_dmconfig"));
		writeToConfig_CheckBox.setForeground(Color.red);
        writeToConfig_CheckBox.addActionListener(new ReflectionAction(this, "writeToConfig_CheckBox_actionPerformed"));

		jPanel7.setPreferredSize(new java.awt.Dimension(99,180));
		jPanel7.setLayout(new BorderLayout());
		jPanel8.setPreferredSize(new java.awt.Dimension(18,150));

        DatabaseNames_ComboBox.setPreferredSize(new java.awt.Dimension(128,19));
		// The listener is added before the model is set and before any preselection, so
		// setSelectedItem later in jbInit reaches it.
		DatabaseNames_ComboBox.addActionListener(new ReflectionAction(this,
				"DatabaseNames_ComboBox_actionPerformed"));

		panel1.setPreferredSize(new java.awt.Dimension(595,500));
		help_Button.setBorder(BorderFactory.createRaisedBevelBorder());
		// Shows help from the main help broker of the frame chosen by fromJSvrMgr.
		help_Button.addActionListener(new CSH.DisplayHelpFromSource(fromJSvrMgr ? SmFrame.frame.mainHB : DbFrame.frame.mainHB));

        this.getContentPane().add(panel1);
        panel1.add(jPanel1,  BorderLayout.NORTH);
        jPanel1.add(DatabaseNames_ComboBox,  new XYConstraints(107, 7, 235, -1));
        jPanel1.add(writeToConfig_CheckBox, new XYConstraints(369, 2, -1, -1));
        jPanel1.add(dbNameLabel,   new XYConstraints(3, 6, 100, -1));
        panel1.add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(jPanel3,  BorderLayout.WEST);
        jPanel2.add(jPanel4,  BorderLayout.CENTER);
        jPanel4.add(OK_Button, null);
        jPanel4.add(Cancel_Button, null);
        jPanel4.add(help_Button, null);
        panel1.add(tabbedPane,  BorderLayout.CENTER);

		dbSqlstButtonGroup.add(dbSqlstRadioButton1);
		dbSqlstButtonGroup.add(dbSqlstRadioButton2);
		dbSqlstButtonGroup.add(dbSqlstRadioButton3);

		blockConnectionButtonGroup.add(blockConnectionRadioButton1);
        blockConnectionButtonGroup.add(blockConnectionRadioButton2);

		dbaPanel2.add(jPanel8, BorderLayout.NORTH);
		dbaPanel3.add(jPanel7,  BorderLayout.NORTH);

		dbaPanel5.add(jsyncPanel, BorderLayout.NORTH);
		dbaPanel5.add(systemControl, BorderLayout.CENTER);

		jsyncTmpPane2.add(jsyncCheckBox, BorderLayout.CENTER);
		jsyncTmpPane2.add(jsyncTmpPanel,  BorderLayout.WEST);

		jsyncPanel.add(jsyncTmpPane2,  BorderLayout.CENTER);
		jsyncPanel.add(jsyncTextArea1, null);

        // Database names from dmconfig.ini, with a blank entry at index 0.
        DefaultComboBoxModel aComboModel = new DefaultComboBoxModel(assignDatabaseName());
		DatabaseNames_ComboBox.setModel(aComboModel);

		// Created before backupPanel because backupPanel takes it as a constructor argument.
		diffIncBackupPanel = new DiffIncBackupPanel(helpres, "Runtime_Setting_Differential_Incremental_Backup");
		// addComponents fills diffIncHt with the panel's ConfigItem objects; the other panels fill
		// their Vectors the same way.
		diffIncBackupPanel.addComponents(diffIncHt);

		backupPanel = new BackupPanel(this, helpres, "Runtime_Setting_Backup", diffIncBackupPanel);
		backupPanel.addComponents(backupHt);
		// Backup goes in as tab 0 and differential/incremental as tab 1.
		tabbedPane.add(backupPanel,res.getString("Backup"));
		tabbedPane.add(diffIncBackupPanel,res.getString("Differential_Incremental_Backup"));

        dbUsrfoCheckBox.setText(res.getString("Enable_usr_file_obj"));//Enable usr file object.
		javax.swing.JPanel dbUsrfoPanel = new javax.swing.JPanel(new BorderLayout());
		dbUsrfoPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 20));
		dbUsrfoPanel.add(dbUsrfoCheckBox, BorderLayout.CENTER);

		javax.swing.JPanel foPanel8 = new javax.swing.JPanel(new VerticalFlowLayout(0, 5, 5, true, false));
		foPanel8.setPreferredSize(new java.awt.Dimension(10,100));
		foPanel8.add(dbUsrfoPanel, null);

		javax.swing.JPanel foPanel2 = new javax.swing.JPanel();
		javax.swing.JPanel foPanel3 = new javax.swing.JPanel(new BorderLayout());
		javax.swing.JPanel foPanel4 = new javax.swing.JPanel();
		foPanel4.setPreferredSize(new java.awt.Dimension(40, 10));
		foPanel2.setPreferredSize(new java.awt.Dimension(30, 10));
		foPanel3.add(foLabel,  BorderLayout.WEST);
		foPanel3.add(filePath,  BorderLayout.CENTER);

		GroupBox foPanel1 = new GroupBox();
		foPanel1.setLayout(new BorderLayout());
		foPanel1.setPreferredSize(new java.awt.Dimension(205, 60));
		foPanel1.add(foPanel2, BorderLayout.WEST);
		foPanel1.add(foPanel4, BorderLayout.EAST);
		foPanel1.add(foPanel3, BorderLayout.CENTER);

		foPanel8.add(foPanel1, null);

		GroupBox dbFosubPanel = new GroupBox();
        dbFosubPanel.setLayout(new XYLayout());
		dbFosubPanel.setPreferredSize(new java.awt.Dimension(515,80));

		dbFosubPanel.add(dbFosubLabel, new XYConstraints(2, 0, -1, -1));
		dbFosubPanel.add(dbFosubRadioButton2, new XYConstraints(184, 25, -1, 20));

		// Both buttons share one handler, which enables or clears the range field.
		dbFosubRadioButton1.addActionListener(
						 new ReflectionAction(RunTimeSettingDlg.this,
											  "dbFosub_actionPerformed"));
		dbFosubRadioButton2.addActionListener(
						 new ReflectionAction(RunTimeSettingDlg.this,
											  "dbFosub_actionPerformed"));
		javax.swing.ButtonGroup dbFosubButtonGroup = new javax.swing.ButtonGroup();
		dbFosubButtonGroup.add(dbFosubRadioButton1);
		dbFosubButtonGroup.add(dbFosubRadioButton2);

		dbFosubPanel.add(dbFosubRadioButton1, new XYConstraints(184, 0, -1, 20));
		dbFosubPanel.add(dbFosubRangeField, new XYConstraints(290, 24, -1, -1));

		foPanel8.add(dbFosubPanel, null);

		javax.swing.JPanel foPanel6 = new javax.swing.JPanel(new BorderLayout());
		foPanel6.add(foPanel8, BorderLayout.CENTER);

        DbaPanel dbaPanel4 = new DbaPanel(helpres, "Runtime_Setting_File_Object");
		dbaPanel4.setLayout(new BorderLayout());
		dbaPanel4.add(foPanel6, BorderLayout.CENTER);

		tabbedPane.add(dbaPanel4, res.getString("File_object"));
        tabbedPane.add(dbaPanel5, res.getString("System_control"));

		logSystemPanel = new NewLogSystemPanel(helpres, "Runtime_Setting_Log_System", true);
		tabbedPane.add(logSystemPanel,res.getString("Log_System"));
		logSystemPanel.addComponents(logSystemHt);

        charSetEncodingPanel = new CharSetEncodingPanel(helpres, "Runtime_Setting_Charset_Encoding", true);
        tabbedPane.add(charSetEncodingPanel, res.getString("CharSetEncoding"));
        charSetEncodingPanel.addComponents(charSetEncodingHt);

        blockConnectionGroupBox.setPreferredSize(new Dimension(131, 100));
		blockConnectionGroupBox.setLayout(new VerticalFlowLayout(0, 0, 0, true, false));
		blockConnectionGroupBox.add(blockConnectionRadioButton1);
		blockConnectionGroupBox.add(blockConnectionRadioButton2);

        // disable the components until a database is chosen; the connection tab
        // is only shown when this dialog is not called from JSvrMgr
        this.setComponentStatus(false);
		// Reached only with a caller connection; the Connection tab goes after the other six, so
		// tabs 0 and 1 stay the backup tabs. setComponentStatus above touches the backup, log and
		// charset panels, so it has to run after they are built.
		if(!this.fromJSvrMgr) {
            DbaPanel connectionPanel = new DbaPanel(helpres, "Runtime_Setting_Connection");
			connectionPanel.setLayout(new BorderLayout());
			connectionPanel.add(blockConnectionGroupBox, BorderLayout.NORTH);
			this.tabbedPane.add(connectionPanel,res.getString("Connection"));
            // Options are read from the caller's connection, so the combo box stays on its
            // database; without a name the connection gives it.
            if(dbname == null) {
                try {
                    // On failure an error dialog is shown and dbname stays null, so no database is
                    // preselected and the controls stay disabled.
                    dbname = db_connection.getCatalog();
                } catch (SQLException ex) {
                    GuiUt.showErrorDlg(this, ex.getMessage(), "");
                }
            }
            if(dbname != null) {
                // If the name is in the list, JComboBox fires its action event, so
                // DatabaseNames_ComboBox_actionPerformed enables the controls and loads the
                // options from the caller connection. A name that is not in the list changes
                // nothing.
                this.DatabaseNames_ComboBox.setSelectedItem(dbname);
                Preferences.selectedSection = dbname;
            }
            // Locked so the user cannot move off the database the caller connection points to.
            this.DatabaseNames_ComboBox.setEnabled(false);
            // Refreshes the backup panel's dependent controls from its bksvr check box.
            backupPanel.dbBksvrCheckBoxActionPerformed(null);
        }
        pack();
    }

	/**
	 * Enables or disables tab index 1, the differential/incremental tab added in jbInit.
	 */
	public void setDiffIncPanelEnable(boolean isEnabled){
        tabbedPane.setEnabledAt(1,isEnabled);
	}

	/**
	 * Returns the raw sysinfo text, such as BACKUP-DATA, not the "0"/"1"/"2" value stored in the
	 * bmode item.
	 */
	public String getBMode(){
		return strBMode;
	}

	/**
	 * The config file reads dmconfig.ini; the " " inserted at index 0 becomes the combo box's "no
	 * database" entry.
	 */
	public Vector assignDatabaseName() {
		Vector v = JdmConfig.getDatabaseNames(
										"dmconfig.ini",
										false, true);
		v.insertElementAt(" ", 0);
	    return v;
	}

	/**
	 * Triggered when one of the radio button on DB_FOSUB is clicked.
	 *
	 * @param  e
	 */
	public void dbFosub_actionPerformed(ActionEvent e) {
		if (dbFosubRadioButton1.isSelected()) {
			dbFosubRangeField.setValue("");
			dbFosubRangeField.setEnabled(false);
		} else {
			dbFosubRangeField.setEnabled(true);
		}
	}
    /**
     * Triggered when the databases' combo box list is changed
     *
     * @param e ActionEvent
     */
	public void DatabaseNames_ComboBox_actionPerformed(ActionEvent e) {
		// The blank entry at index 0 disables everything and drops any connection this dialog
		// opened.
		if (DatabaseNames_ComboBox.getSelectedIndex() == 0) {
			this.setComponentStatus(false);
			// Leave the combo box without selecting a database,
			// Close the old connection if it exists.
            if(fromJSvrMgr && db_connection != null) {
				DbaObject.close(db_connection);
				db_connection = null;
			}
			writeToConfig_CheckBox.setSelected(true);
			writeToConfig_CheckBox.setEnabled(true);
			return;
		}
		// The local variable hides the dbname field, which is not updated here.
		String dbname = DatabaseNames_ComboBox.getSelectedItem().toString().trim();

		// Shared static state is set to the section name before connecting.
		Preferences.selectedSection = dbname;

		JdmConfig config = new JdmConfig();
		isLocalHost = config.isLocalHost(dbname);
		if(fromJSvrMgr){
            UserPasswordDlg dlg = null;
            // On Windows the login dialog uses the shorter constructor; elsewhere it uses a form
            // that takes an extra empty string and true.
            if(SmFrame.isWindows()){
                dlg = new UserPasswordDlg(this, dbname,"RunTimeSettingDlgHelpIDInformation");
            }else{
                dlg = new UserPasswordDlg(this, "", true, dbname, "RunTimeSettingDlgHelpIDInformation");
            }
	        GuiUt.setCenterLocation(this, dlg);
	        dlg.show();
	        // A cancelled login leaves the controls disabled and returns before the old connection
	        // is touched.
	        if (!dlg.getResult()) {
				this.setComponentStatus(false);
	            return;
	        }
			// The previous connection of this dialog is closed before a new one is opened.
			if(db_connection != null){
				DbaObject.close(db_connection);
			}
	        DatabaseConnection connection = new DatabaseConnection(
	                                                dbname,
	                                                dlg.getUserName(),
	                                                dlg.getPassword(),
	                                                this);
	        // result false means DatabaseConnection could not connect; the controls stay disabled.
	        if (connection == null || !connection.result) {
				connection = null;
				this.setComponentStatus(false);
	            return;
	        }

            // Controls are enabled before reading, so that getConnectOption can set range-field
            // states over them or disable everything again on an SQL error.
            this.setComponentStatus(true);
			db_connection = connection.dbconn;
			getConnectOption();
        }else{
            this.setComponentStatus(true);
            getConnectOption();
        }
		// This runs even if getConnectOption failed: a local database re-enables and selects
		// writing to dmconfig.ini, and a remote one turns it off.
		if(isLocalHost){
			writeToConfig_CheckBox.setSelected(true);
			writeToConfig_CheckBox.setEnabled(true);
		}else{
			writeToConfig_CheckBox.setSelected(false);
			writeToConfig_CheckBox.setEnabled(false);
		}
    }

    /**
     * exit this panel
     * @param e ActionEvent
     */
    public void Cancel_Button_actionPerformed(ActionEvent e) {
        if(fromJSvrMgr) {
            // close connection if created in this panel
            // but keep the connection of server manager
            if(db_connection != null)
                    DbaObject.close(db_connection);
            db_connection = null;
		}
        this.setVisible(false);
        this.dispose();
    }

	/**
	 * flag true enables every editable control and panel and turns the group-box text black; false
	 * disables them and turns it gray. dbFosubRangeField is enabled with the rest, so
	 * getConnectOption must run afterwards to disable it again when fosub is 0.
	 */
	private void setComponentStatus(boolean flag) {
		this.OK_Button.setEnabled(flag);
 	    this.filePath.setEnabled(flag);
  		this.foLabel.setEnabled(flag);

		this.jsyncCheckBox.setEnabled(flag);
		this.jsyncTextArea1.setEnabled(flag);

		if (flag) {
			jsyncTextArea1.setForeground(Color.black);
			dbSqlstGroupBox.setForeground(Color.black);
			blockConnectionGroupBox.setForeground(Color.black);
		} else {
			jsyncTextArea1.setForeground(Color.gray);
			dbSqlstGroupBox.setForeground(Color.gray);
			blockConnectionGroupBox.setForeground(Color.gray);
		}
		dbSqlstGroupBox.setEnabled(flag);
		dbSqlstRadioButton1.setEnabled(flag);
		dbSqlstRadioButton2.setEnabled(flag);
		dbSqlstRadioButton3.setEnabled(flag);
		this.ddDdbmdCheckBox.setEnabled(flag);
		this.dbExtnpLabel.setEnabled(flag);
		this.dbUsrfoCheckBox.setEnabled(flag);

		this.dbFosubLabel.setEnabled(flag);
		this.dbFosubRadioButton1.setEnabled(flag);
		this.dbFosubRadioButton2.setEnabled(flag);
		this.dbFosubRangeField.setEnabled(flag);
		this.dbExtnpRangeField.setEnabled(flag);

		blockConnectionGroupBox.setEnabled(flag);
		blockConnectionRadioButton1.setEnabled(flag);
		blockConnectionRadioButton2.setEnabled(flag);

		// backup
		this.backupPanel.setEnabled(flag);
		this.diffIncBackupPanel.setEnabled(flag);

		// log system
		this.logSystemPanel.setEnabled(flag);

        // charset encoding
        this.charSetEncodingPanel.setEnabled(flag);
	}

	/**
	 * Red marks that changes will be written to dmconfig.ini; blue marks that they will not.
	 */
	public void writeToConfig_CheckBox_actionPerformed(ActionEvent e) {
		if (writeToConfig_CheckBox.isSelected()) {
			writeToConfig_CheckBox.setForeground(Color.red);
		} else {
			writeToConfig_CheckBox.setForeground(Color.blue);
		}
	}

	/**
	 * Doubles single quotes so the value can be placed in an SQL string literal.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
     * read configurations from the database system
     */
    private void getConnectOption(){
        // All the options are read in sequence on the one connection. The first SQLException stops
        // reading and disables the controls, so OK cannot write options that were not loaded.
		CallableStatement cstmt = null;
		Statement stmt = null;
		Statement charSetEncodingQueryStatement = null;
        try{
		//fodir
		cstmt = db_connection.prepareCall("{call GetSystemOption('fodir', ?)}");
		cstmt.registerOutParameter(1, Types.CHAR);
		cstmt.executeQuery();
        fodir = cstmt.getString(1);
        // Only one separator is removed, so "/data/fo/" becomes "/data/fo", matching what the path
        // field then shows.
        if (fodir.length() != 0 && (fodir.endsWith("/") || fodir.endsWith("\\"))) {
			fodir = fodir.substring(0, fodir.length()-1);
        }
        filePath.setText(fodir);
		cstmt.close();
		//usrfo
		cstmt = db_connection.prepareCall("{call GetSystemOption('usrfo', ?)}");
		cstmt.registerOutParameter(1, Types.INTEGER);
		cstmt.executeQuery();
		usrfo = cstmt.getInt(1);
        // Only 1 selects the box; any other value clears it.
        dbUsrfoCheckBox.setSelected(usrfo == 1);
		cstmt.close();
		//jsync
		cstmt = db_connection.prepareCall("{call GetSystemOption('jsync', ?)}");
		cstmt.registerOutParameter(1, Types.INTEGER);
		cstmt.executeQuery();
		jsync = cstmt.getInt(1);
		cstmt.close();
		jsyncCheckBox.setSelected(jsync == 1);
        //sqlst
		cstmt = db_connection.prepareCall("{call GetSystemOption('sqlst', ?)}");
		cstmt.registerOutParameter(1, Types.INTEGER);
		cstmt.executeQuery();
		sqlst = cstmt.getInt(1);

		// A value outside 0 to 2 selects no button, so an earlier selection stays.
		switch (sqlst) {
			case 0:
				dbSqlstRadioButton1.setSelected(true);
				break;
			case 1:
				dbSqlstRadioButton2.setSelected(true);
				break;
			case 2:
				dbSqlstRadioButton3.setSelected(true);
				break;
		}
		cstmt.close();
		//fosub
		cstmt = db_connection.prepareCall("{call GetSystemOption('fosub', ?)}");
		cstmt.registerOutParameter(1, Types.INTEGER);
		cstmt.executeQuery();
		fosub = cstmt.getInt(1);

		// With 0, the range field shows 100 so that a later switch to the range has a start value.
		// With, for example, 500, the range button is selected and the field shows 500.
		if(fosub == 0){
			dbFosubRadioButton1.setSelected(true);
			dbFosubRangeField.setEnabled(false);
			dbFosubRangeField.setInitValue(100);
		}else{
			dbFosubRadioButton2.setSelected(true);
			dbFosubRangeField.setEnabled(true);
			dbFosubRangeField.setInitValue(fosub);
		}
		cstmt.close();

		//extnp
		cstmt = db_connection.prepareCall("{call GetSystemOption('extnp', ?)}");
		cstmt.registerOutParameter(1, Types.INTEGER);
		cstmt.executeQuery();
		extnp = cstmt.getInt(1);

		dbExtnpRangeField.setValue(extnp);
		cstmt.close();
		//ddbmd
		cstmt = db_connection.prepareCall("{call GetSystemOption('ddbmd', ?)}");
		cstmt.registerOutParameter(1, Types.INTEGER);
		cstmt.executeQuery();
		ddbmd = cstmt.getInt(1);
		ddDdbmdCheckBox.setSelected(ddbmd == 1);
		cstmt.close();
		// blockcon
		if(!this.fromJSvrMgr){
			cstmt = db_connection.prepareCall("{call GetSystemOption('blockcon', ?)}");
			cstmt.registerOutParameter(1, Types.INTEGER);
			cstmt.executeQuery();
			block = cstmt.getInt(1);

			// Only 0 and 1 are mapped; any other value leaves the radio buttons as they were.
			switch (block) {
				case 0:
					blockConnectionRadioButton1.setSelected(true);
					break;
				case 1:
					blockConnectionRadioButton2.setSelected(true);
			}
		cstmt.close();
		}

		Enumeration e = backupHt.elements();
		ConfigItem item = null;
		while (e.hasMoreElements()){
            item = (ConfigItem)e.nextElement();

            String keyword = item.getKeyword();
			String value = "";
            // The backup mode comes from the sysinfo row with id '0705' and is mapped to a code:
            // NON-BACKUP to "0", BACKUP-DATA to "1", BACKUP-DATA-AND-BLOB to "2". Unknown text is
            // printed and leaves value as "".
            if (keyword.equalsIgnoreCase("bmode")){
				stmt = db_connection.createStatement();
				ResultSet rs = stmt.executeQuery("select id, info, value from sysinfo where id='0705'");
				// The result of next() is not checked, so the code expects exactly this row to
				// exist.
				rs.next();
				strBMode = rs.getString(3);

				rs.close();
				stmt.close();

				if (strBMode.equalsIgnoreCase("NON-BACKUP"))
					value = "0";
				else if (strBMode.equalsIgnoreCase("BACKUP-DATA"))
					value = "1";
				else if (strBMode.equalsIgnoreCase("BACKUP-DATA-AND-BLOB"))
					value = "2";
				else
					System.out.println("illegal backup mode"+strBMode+".");
			}else{
				cstmt = db_connection.prepareCall("{call GetSystemOption('"+keyword+"', ?)}");
            	cstmt.registerOutParameter(1, Types.CHAR);
            	cstmt.execute();
				value = cstmt.getString(1);

				cstmt.close();
			}

		    // setValue stores the server value, and initComponent pushes it into the item's
		    // control; isChanged on OK then compares against it.
		    item.setValue(value);
   	    	item.initComponent();
		}
		Enumeration diffIncEnum = diffIncHt.elements();
		ConfigItem diConfigItem = null;
		while(diffIncEnum.hasMoreElements()){
			diConfigItem = (ConfigItem)diffIncEnum.nextElement();

			cstmt = db_connection.prepareCall("{call GetSystemOption('"+diConfigItem.getKeyword()+"', ?)}");
            cstmt.registerOutParameter(1, Types.CHAR);
            cstmt.execute();
			diConfigItem.setValue(cstmt.getString(1));

			diConfigItem.initComponent();
   	    	cstmt.close();
		}

		// Runs after the backup and differential items are loaded, so that the panel enables its
		// dependent controls from the loaded bksvr value.
		backupPanel.dbBksvrCheckBoxActionPerformed(null);

		Enumeration enum3 = logSystemHt.elements();
		ConfigItem item3 = null;
		while(enum3.hasMoreElements()){
			item3 = (ConfigItem)enum3.nextElement();

			cstmt = db_connection.prepareCall("{call GetSystemOption('"+item3.getKeyword()+"', ?)}");
            cstmt.registerOutParameter(1, Types.CHAR);
            cstmt.execute();

			item3.setValue(cstmt.getString(1));
			item3.initComponent();
   	    	cstmt.close();
		}

        // The charset items are read with a query on getsysinfo rather than GetSystemOption. The
        // last row wins and is trimmed; with no row, the item gets null.
        Enumeration enum4 = charSetEncodingHt.elements();
        ConfigItem item4 = null;
        while(enum4.hasMoreElements()){
            item4 = (ConfigItem)enum4.nextElement();
			charSetEncodingQueryStatement = db_connection.createStatement();
            ResultSet charSetEncodingResultSet = charSetEncodingQueryStatement.executeQuery("select getsysinfo('"+item4.getKeyword()+"')");
            String charSetEncodingValue = null;
            while(charSetEncodingResultSet.next()){
                charSetEncodingValue = charSetEncodingResultSet.getString(1);
                charSetEncodingValue = charSetEncodingValue.trim();
            }
            item4.setValue(charSetEncodingValue);
            item4.initComponent();
            charSetEncodingResultSet.close();
            charSetEncodingQueryStatement.close();
        }
        return;
        }catch (SQLException sqle) {
			DbaObject.close(cstmt);
			DbaObject.close(stmt);
			DbaObject.close(charSetEncodingQueryStatement);
			// The backup panel state is refreshed even on failure, then every control is disabled
			// until a database's options are read whole.
			backupPanel.dbBksvrCheckBoxActionPerformed(null);
			this.setComponentStatus(false);
			sqle.printStackTrace();
			GuiUt.showErrorDlg(this, sqle.getMessage(), "");
        }
    }

    /**
     * Sends the changed options to the server first, then saves to dmconfig.ini only if every
     * server call succeeded, then reports success and closes through the Cancel path. The initial
     * set_ values are only defaults that the controls overwrite.
     */
    public void OK_Button_actionPerformed(ActionEvent e){
		int set_usrfo = 0;
		int set_sqlst = 1;
		int set_fosub = 0;
		int set_extnp = 20;
		int set_ddbmd = 0;
		int set_jsync = 1;
		int set_block = 0;
		String setfodir = "";
	   	Statement stmt = null;
	    try{
			stmt = db_connection.createStatement();

			setfodir = filePath.getText();
			// Compared with fodir as loaded, with its trailing separator stripped; an untouched
			// path field therefore sends nothing. An empty path is sent as ''.
			if(!fodir.equals(setfodir)){
				stmt.execute("Call SetSystemOption('fodir', '"+escapeSql(setfodir)+"')");
			}

			set_jsync = jsyncCheckBox.isSelected() ? 1 : 0;
			if(jsync != set_jsync){
				// Each option follows the same pattern: the control value is turned into the
				// server code and sent only if it differs from the baseline read by
				// getConnectOption.
				stmt.execute("Call SetSystemOption('JSYNC','"+set_jsync+"')");
			}

			set_usrfo = dbUsrfoCheckBox.isSelected() ? 1 : 0;
			if(usrfo != set_usrfo){
				stmt.execute("Call SetSystemOption('usrfo','"+set_usrfo+"')");
			}

			if(dbSqlstRadioButton1.isSelected()){
				set_sqlst = 0;
			}else if(dbSqlstRadioButton2.isSelected()){
				set_sqlst = 1;
			}else{
				set_sqlst = 2;
			}
			if(sqlst != set_sqlst){
				stmt.execute("Call SetSystemOption('sqlst', '"+set_sqlst+"')");
			}
			// Same directory sends 0; the range with an empty field sends 100; otherwise the typed
			// value, such as 500, is sent.
			if(dbFosubRadioButton1.isSelected()){
				set_fosub = 0;
			}else if(dbFosubRangeField.getValue()== null){
				set_fosub = 100;
			}else{
				set_fosub = dbFosubRangeField.getValue();
			}
			if(fosub!=set_fosub){
				stmt.execute("Call SetSystemOption('fosub','"+set_fosub+"')");
			}

			// An empty field returns null, and unboxing it throws; the generic handler below
			// reports that after any earlier calls have already run.
			set_extnp = dbExtnpRangeField.getValue();
			if(extnp != set_extnp){
				stmt.execute("Call SetSystemOption('extnp','"+set_extnp+"')");
			}

			set_ddbmd = ddDdbmdCheckBox.isSelected() ? 1 : 0;
			if(ddbmd != set_ddbmd){
				stmt.execute("Call SetSystemOption('ddbmd','"+set_ddbmd+"')");
			}

			// blockcon is written only when it was also read, that is when a caller connection is
			// in use.
			if(!fromJSvrMgr){
				set_block = blockConnectionRadioButton1.isSelected() ? 0 : 1;
				if(block != set_block){
					stmt.execute("Call SetSystemOption('blockcon','"+set_block+"')");
				}
			}

			// With the backup server on, every changed differential and backup item is sent. The
			// bmode item goes through the connection's setOption with backupPanel's mode, which
			// needs the connection to be a JdbcOdbcConnection.
			if(backupPanel.isBkSvrOn()){
				Enumeration diEnum = diffIncHt.elements();
				ConfigItem diConfigItem = null;
				while(diEnum.hasMoreElements()){
					diConfigItem = (ConfigItem)diEnum.nextElement();
					if(diConfigItem.isChanged()){
						stmt.execute("call SetSystemOption('"+diConfigItem.getKeyword()+"', '"
										+escapeSql(diConfigItem.getStringValue())+"')");
					}
				}

				Enumeration backupEnum = backupHt.elements();
				ConfigItem backupConfigItem = null;
				while(backupEnum.hasMoreElements()){
					backupConfigItem = (ConfigItem)backupEnum.nextElement();
					if(backupConfigItem.isChanged()){

						String key = backupConfigItem.getKeyword();

						// the backup mode is set through a connection option
						if(key.trim().equalsIgnoreCase("bmode")){
							((JdbcOdbcConnection)db_connection).setOption(0x460, backupPanel.getBMode());
						}else{
							String sql = "call SetSystemOption('"+backupConfigItem.getKeyword()+"', '"
								   +escapeSql(backupConfigItem.getStringValue())+"')";
							stmt.execute(sql);
						}
					}
				}
			}else{
				// With the backup server off, only a change to bksvr itself is sent; other edited
				// backup items are not sent.
				Enumeration backupEnum = backupHt.elements();
				ConfigItem backupConfigItem = null;
				while(backupEnum.hasMoreElements()){
					backupConfigItem = (ConfigItem)backupEnum.nextElement();
					String key = backupConfigItem.getKeyword().trim();
					if(key.equalsIgnoreCase("bksvr")){
						if(backupConfigItem.isChanged()){
							String sql = "call SetSystemOption('"+backupConfigItem.getKeyword()+"', '"
											+escapeSql(backupConfigItem.getStringValue())+"')";
							stmt.execute(sql);
						}
					}
				}
			}

			Enumeration e1 = logSystemHt.elements();
			ConfigItem item = null;
			while(e1.hasMoreElements()){
				item = (ConfigItem)e1.nextElement();
				if(item.isChanged()){
					stmt.execute("call SetSystemOption('"+item.getKeyword()+"', "
										+"'"+escapeSql(item.getStringValue())+"')");
				}
			}

            Enumeration e2 = charSetEncodingHt.elements();
            ConfigItem item2 = null;
            while(e2.hasMoreElements()){
                item2 = (ConfigItem)e2.nextElement();
                String charSetEncodingKey= item2.getKeyword();
                String charSetEncodingValue = item2.getStringValue();
                if(item2.isChanged()){
                    // A charset change is applied with a SET statement only when it differs from
                    // entry 0 of the panel's list, so choosing entry 0 sends nothing to the
                    // server.
                    if(charSetEncodingKey.equalsIgnoreCase("clilcode") && !charSetEncodingValue.equalsIgnoreCase((String)CharSetEncodingPanel.charSetArrayList.get(0))){
                        stmt.execute("set client_char_set '"+charSetEncodingValue+"'");
                    }
                    if(charSetEncodingKey.equalsIgnoreCase("errlcode") && !charSetEncodingValue.equalsIgnoreCase((String)CharSetEncodingPanel.errCharSetArrayList.get(0))){
                        stmt.execute("set errmsg_char_set '"+charSetEncodingValue+"'");
                    }
                }
            }
	   	// The statement is closed on the success path and in both handlers.
	   	DbaObject.close(stmt);
		}catch(SQLException setex)	{
			// An SQL failure stops the remaining calls; options already sent stay applied,
			// dmconfig.ini is not written, and the dialog stays open.
			GuiUt.showErrorDlg(this, setex.getMessage(), null);
           	DbaObject.close(stmt);
			return;
        }catch(Exception ex){
        	GuiUt.showErrorDlg(this, ex.getMessage(), null);
           	DbaObject.close(stmt);
			return;
        }

		// The section name is the combo box's trimmed selection, and the file is opened in r+
		// mode.
		if(writeToConfig_CheckBox.isSelected()){
 			JdmConfig dmconfig = new JdmConfig();
			dmconfig.fileOpen("dmconfig.ini",
							  DatabaseNames_ComboBox.getSelectedItem().toString().trim()
							  ,"r+");

			// DB_FODIR is always written, or deleted when the path is empty, even if it did not
			// change.
			if(setfodir.length() == 0){
				dmconfig.procDelete("DB_FODIR", 0);
			}else{
				dmconfig.insertPara("DB_FODIR",setfodir, ZenveDexDef.CHAR_TYP);
			}
			// These keys are saved only when the value differs from the loaded baseline; jsync and
			// blockcon have no entry in this block.
			if(usrfo != set_usrfo){
				dmconfig.insertPara("DB_USRFO", new Integer(set_usrfo),
									ZenveDexDef.INT_TYP);
			}
			if(sqlst != set_sqlst){
				dmconfig.insertPara("DB_SQLST",new Integer(set_sqlst),
									ZenveDexDef.INT_TYP);
			}
			if(fosub != set_fosub){
				dmconfig.insertPara("DB_FOSUB",new Integer(set_fosub),
									ZenveDexDef.INT_TYP);
			}
			if(extnp != set_extnp){
				dmconfig.insertPara("DB_EXTNP",new Integer(set_extnp),
									ZenveDexDef.INT_TYP);
			}
			if(ddbmd != set_ddbmd){
				dmconfig.insertPara("DD_DDBMD", new Integer(set_ddbmd),
									ZenveDexDef.INT_TYP);
			}

			// Follows the server branch: all changed backup and differential items when the backup
			// server is on, and otherwise only bksvr. Each saveChange uses the db_ prefix.
			if(backupPanel.isBkSvrOn()){
				Enumeration backupEnum = backupHt.elements();
				ConfigItem backupConfigItem = null;
				while(backupEnum.hasMoreElements()){
					backupConfigItem = (ConfigItem)backupEnum.nextElement();
					if(backupConfigItem.isChanged()){
						backupConfigItem.saveChange(dmconfig, "db_");
					}
				}
				Enumeration diEnum = diffIncHt.elements();
				ConfigItem diConfigItem = null;
				while(diEnum.hasMoreElements()){
					diConfigItem = (ConfigItem)diEnum.nextElement();

					if(diConfigItem.isChanged()){
						diConfigItem.saveChange(dmconfig, "db_");
					}
				}
			}else{
				Enumeration backupEnum = backupHt.elements();
				ConfigItem backupConfigItem = null;
				while(backupEnum.hasMoreElements()){
					backupConfigItem = (ConfigItem)backupEnum.nextElement();
					String key = backupConfigItem.getKeyword().trim();
					if(key.equalsIgnoreCase("bksvr")){
						if(backupConfigItem.isChanged()){
							backupConfigItem.saveChange(dmconfig, "db_");
						}
					}
				}
			}
			// log system
			Enumeration e1 = logSystemHt.elements();
			ConfigItem item = null;
			while(e1.hasMoreElements()){
				item = (ConfigItem)e1.nextElement();
				if(item.isChanged()){
					item.saveChange(dmconfig, "db_");
				}
			}
            // charset encoding
            Enumeration e2 = charSetEncodingHt.elements();
            ConfigItem item2 = null;
            while(e2.hasMoreElements()){
                item2 = (ConfigItem)e2.nextElement();
                if(item2.isChanged()) {
                    item2.saveChange(dmconfig,"db_");
                }
            }
			// The file is closed only after all the items have been saved.
			dmconfig.fileClose();
		}

		GuiUt.showInformationDlg(this, res.getString("Runtime_setting_is_successfully"));
		// Closes a connection this dialog opened, then hides and disposes the dialog.
		Cancel_Button_actionPerformed(null);
    }
}

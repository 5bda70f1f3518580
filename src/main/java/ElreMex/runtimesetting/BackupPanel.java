/*
 * Builds the backup page of the runtime settings dialog: a check box that turns on the backup
 * server, two read-only directory fields changed through a directory dialog, three radio groups
 * (backup check, mode and file-object mode) and a full-backup schedule. The constructor stores the
 * parent dialog and the extra panel before init lays everything out, so the handlers can rely on
 * both being set. addComponents hands every control to the caller's settings list under a config
 * key. Toggling the server check box enables or disables this page, the passed-in diffIncPanel and
 * the parent's matching panel together, then reapplies the parent's mode limits.
 */
package ElreMex.runtimesetting;

import NorviRix.AllSectionInfo.BkDirDlg;
import NorviRix.AllSectionInfo.ConfigItem;
import NorviRix.ConfigDateTimeObject;
import NorviRix.ConfigTimeIntervalObject;
import NorviRix.Preferences.Preferences;

import com.borland.jbcl.control.GroupBox;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import zenvedex.GuiUt;
import zenvedex.boundaryValue.BoundaryDate;
import zenvedex.boundaryValue.BoundaryInterval;
import zenvedex.boundaryValue.BoundaryManager;
import zenvedex.comp.DbaButton;
import zenvedex.comp.DbaPanel;
import zenvedex.comp.ReflectionAction;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;
import zenvedex.resource.HelpResourceBundle;
import zenvedex.textField.CharField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class BackupPanel extends DbaPanel{
    /**
     * Field initializers run in order, so this bundle must be declared before the buttons below,
     * which read their "Edit" caption from it.
     */
    private DBAResourceBundle res = new DBAResourceBundle("configproperties.NorviRixRes", LocaleManager.getLocale());
    private RunTimeSettingDlg parent= null;
    private JLabel dbBkdirLabel = new JLabel();
    private CharField dbBkdirTextField = new CharField(1020, true);
    /**
     * The handler is named by a string, so it must keep matching the public method
     * bkMoreButton_actionPerformed.
     */
    private DbaButton bkMoreButton = new DbaButton(res.getString("Edit"),'I',new ReflectionAction(this,"bkMoreButton_actionPerformed"));
    private JCheckBox dbBksvrCheckBox = new JCheckBox();
    private JCheckBox dbBkrtsCheckBox = new JCheckBox();
    private JCheckBox dbBkzipCheckBox = new JCheckBox();
    private GroupBox dbBkchkGroupBox = new GroupBox();
    private JRadioButton dbBkchkRadioButton1 = new JRadioButton();
    private JRadioButton dbBkchkRadioButton2 = new JRadioButton();
    private JRadioButton dbBkchkRadioButton3 = new JRadioButton();
    private GroupBox dbBmodeGroupBox = new GroupBox();
    private JRadioButton dbBmodeRadioButton1 = new JRadioButton();
    private JRadioButton dbBmodeRadioButton2 = new JRadioButton();
    private JRadioButton dbBmodeRadioButton3 = new JRadioButton();
    private GroupBox dbBkfomGroupBox = new GroupBox();
    private JRadioButton dbBkfomRadioButton1 = new JRadioButton();
    private JRadioButton dbBkfomRadioButton2 = new JRadioButton();
    private JRadioButton dbBkfomRadioButton3 = new JRadioButton();
    private GroupBox settingFullBackupProcessGroupBox = new GroupBox();
    private JLabel dbFbktmLabel = new JLabel();
    /**
     * The boundary is looked up by key and cast; if the lookup returns null, the next line throws
     * NullPointerException while the panel is built, and if it returns another type the cast
     * throws ClassCastException.
     */
    private BoundaryDate boundaryFBKTM = (BoundaryDate) BoundaryManager.getInstance().get("DB_FBKTM");
    private ConfigDateTimeObject dbFbktmConfigDateTimeObject = new ConfigDateTimeObject(boundaryFBKTM.getMaxDate(), boundaryFBKTM.getMinDate(),  boundaryFBKTM.getDefaultDate(), boundaryFBKTM.getMaxTime(), boundaryFBKTM.getMinTime(), boundaryFBKTM.getDefaultTime());
    private JLabel dbFbktvLabel = new JLabel();
    private BoundaryInterval boundaryFBkTv = (BoundaryInterval) BoundaryManager.getInstance().get("DB_FBkTv");
    /**
     * Integer.parseInt throws NumberFormatException if the boundary's max or min day text is not a
     * plain integer, which aborts construction of the whole panel.
     */
    private ConfigTimeIntervalObject dbFbktvConfigTimeIntervalObject = new ConfigTimeIntervalObject(Integer.parseInt(boundaryFBkTv.getMaxDay()),Integer.parseInt(boundaryFBkTv.getMinDay()),boundaryFBkTv.getDefaultDay(),boundaryFBkTv.getDefaultTime());
    private JLabel dbBkodrLabel = new JLabel();
    private CharField dbBkodrTextField = new CharField(1020, true);
    private DbaButton odrMoreButton = new DbaButton(res.getString("Edit"),'T',new ReflectionAction(this,"odrMoreButton_actionPerformed"));
    /**
     * Supplied by the parent dialog and switched on and off together with this page in
     * dbBksvrCheckBoxActionPerformed.
     */
    private JPanel diffIncPanel=null;


    public BackupPanel(RunTimeSettingDlg parent, HelpResourceBundle helpres, String helpid, JPanel diffIncPanel ) {
        super(helpres,helpid);
        this.parent = parent;
        this.diffIncPanel=diffIncPanel;
        init();
    }

    private void init(){

        JPanel backupPane = new JPanel();
        // XYLayout places each child at the pixel offsets given in its XYConstraints, so moving a
        // control means editing those numbers by hand.
        backupPane.setLayout(new XYLayout());
        backupPane.setBorder(BorderFactory.createEtchedBorder());

        //dbBksvrCheckBox
        dbBksvrCheckBox.setPreferredSize(new Dimension(132, 21));
        dbBksvrCheckBox.setText(res.getString("Start_Backup_Server"));
        dbBksvrCheckBox.setFocusPainted(false);
        dbBksvrCheckBox.addActionListener(new ReflectionAction(this, "dbBksvrCheckBoxActionPerformed"));
        backupPane.add(dbBksvrCheckBox, new XYConstraints(15, 10, 220, 17));

        //dbBkrtsCheckBox
        dbBkrtsCheckBox.setText(res.getString("Enable_backup_read_only_tablespace"));
        backupPane.add(dbBkrtsCheckBox, new XYConstraints(259, 25, -1, -1));
        //dbBkzipCheckBox
        dbBkzipCheckBox.setText(res.getString("Enable_compress_backup_files"));
        backupPane.add(dbBkzipCheckBox, new XYConstraints(15, 30, 220, 17));
        //dbBkdirLabel
        JPanel bkdirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
        dbBkdirLabel.setText(res.getString("Directory_of_Backup_Files"));
        dbBkdirTextField.setPreferredSize(new Dimension(250,20));
        dbBkdirTextField.setCaretPosition(0);
        // The directory field is neither editable nor enabled here; its text changes only through
        // the dialog opened by bkMoreButton.
        dbBkdirTextField.setEditable(false);
        dbBkdirTextField.setEnabled(false);
        bkMoreButton.setPreferredSize(new Dimension(80,20));
        bkMoreButton.setIcon(DBAImageResource.getResource(getClass(),"/jdbaimages/edit.gif"));
        bkdirPanel.add(dbBkdirLabel);
        bkdirPanel.add(dbBkdirTextField);
        bkdirPanel.add(bkMoreButton);
        backupPane.add(bkdirPanel,new XYConstraints(20,55,550,20));

        //dbBkchkRadioButton1
        dbBkchkRadioButton1.setPreferredSize(new Dimension(533, 21));
        dbBkchkRadioButton1.setText(res.getString("Do_not_check_db"));
        dbBkchkRadioButton1.setFont(Preferences.font);
        //dbBkchkRadioButton2
        dbBkchkRadioButton2.setPreferredSize(new Dimension(533, 21));
        dbBkchkRadioButton2.setText(res.getString("Check_db_and_stop_backup_if_failed"));
        dbBkchkRadioButton2.setFont(Preferences.font);
        //dbBkchkRadioButton3
        dbBkchkRadioButton3.setPreferredSize(new Dimension(533, 21));
        dbBkchkRadioButton3.setText(res.getString("Check_db_and_backup_bad_db_if_failed"));
        dbBkchkRadioButton3.setFont(Preferences.font);
        // The ButtonGroup lets at most one of the three check options be selected at a time; the
        // same pattern is repeated for the mode and file-object groups.
        ButtonGroup bkchkGroup = new ButtonGroup();
        bkchkGroup.add(dbBkchkRadioButton1);
        bkchkGroup.add(dbBkchkRadioButton2);
        bkchkGroup.add(dbBkchkRadioButton3);
        //dbBkchkGroupBox
        dbBkchkGroupBox.setLabel(res.getString("Backup_Check_DB"));
        dbBkchkGroupBox.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, true));
        dbBkchkGroupBox.add(dbBkchkRadioButton1, null);
        dbBkchkGroupBox.add(dbBkchkRadioButton2, null);
        dbBkchkGroupBox.add(dbBkchkRadioButton3, null);
        backupPane.add(dbBkchkGroupBox, new XYConstraints(12, 80, 565, -1));

        //dbBmodeRadioButton1
        dbBmodeRadioButton1.setPreferredSize(new Dimension(533, 21));
        dbBmodeRadioButton1.setText(res.getString("None_Backup"));
        dbBmodeRadioButton1.setFont(Preferences.font);
        //dbBmodeRadioButton2
        dbBmodeRadioButton2.setPreferredSize(new Dimension(533, 21));
        dbBmodeRadioButton2.setText(res.getString("Backup_Data_Only"));
        dbBmodeRadioButton2.setFont(Preferences.font);
        //dbBmodeRadioButton3
        dbBmodeRadioButton3.setPreferredSize(new Dimension(533, 21));
        dbBmodeRadioButton3.setText(res.getString("Backup_Data_and_BLOB"));
        dbBmodeRadioButton3.setFont(Preferences.font);
        ButtonGroup bmodeGroup = new ButtonGroup();
        bmodeGroup.add(dbBmodeRadioButton1);
        bmodeGroup.add(dbBmodeRadioButton2);
        bmodeGroup.add(dbBmodeRadioButton3);
        //dbBmodeGroupBox
        dbBmodeGroupBox.setLabel(res.getString("Backup_Mode"));
        dbBmodeGroupBox.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, true));
        dbBmodeGroupBox.add(dbBmodeRadioButton1, null);
        dbBmodeGroupBox.add(dbBmodeRadioButton2, null);
        dbBmodeGroupBox.add(dbBmodeRadioButton3, null);
        backupPane.add(dbBmodeGroupBox, new XYConstraints(12, 178, 296, -1));

        //dbBkfomRadioButton1
        dbBkfomRadioButton1.setFont(Preferences.font);
        dbBkfomRadioButton1.setText(res.getString("No_backup_fo"));
        dbBkfomRadioButton1.setPreferredSize(new Dimension(533, 21));
        //dbBkfomRadioButton2
        dbBkfomRadioButton2.setPreferredSize(new Dimension(533, 21));
        dbBkfomRadioButton2.setText(res.getString("Backup_system_foOnly"));
        dbBkfomRadioButton2.setFont(Preferences.font);
        //dbBkfomRadioButton3
        dbBkfomRadioButton3.setPreferredSize(new Dimension(533, 21));
        dbBkfomRadioButton3.setText(res.getString("Backup_system_anduserfo"));
        dbBkfomRadioButton3.setFont(Preferences.font);
        ButtonGroup bkfomGroup = new ButtonGroup();
        bkfomGroup.add(dbBkfomRadioButton1);
        bkfomGroup.add(dbBkfomRadioButton2);
        bkfomGroup.add(dbBkfomRadioButton3);
        //dbBkfomGroupBox
        dbBkfomGroupBox.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, true));
        dbBkfomGroupBox.setLabel(res.getString("Backup_file_objmode"));
        dbBkfomGroupBox.add(dbBkfomRadioButton1, null);
        dbBkfomGroupBox.add(dbBkfomRadioButton2, null);
        dbBkfomGroupBox.add(dbBkfomRadioButton3, null);
        backupPane.add(dbBkfomGroupBox, new XYConstraints(304, 178, 273, -1));

        //settingFullBackupProcessGroupBox
        dbFbktmLabel.setText(res.getString("Begin_Time_of_Full_Backup"));
        dbFbktvLabel.setText(res.getString("Full_Backup_Demon_Interval"));
        dbBkodrLabel.setText(res.getString("Directory_of_Old_Version_Full_Backup"));
        odrMoreButton.setIcon(DBAImageResource.getResource(getClass(),"/jdbaimages/edit.gif"));
        dbBkodrTextField.setCaretPosition(0);
        // Like the backup directory, the old-version directory is read-only and is set only
        // through odrMoreButton's dialog.
        dbBkodrTextField.setEditable(false);
        dbBkodrTextField.setEnabled(false);
        settingFullBackupProcessGroupBox.setLabel(res.getString("Setting_Full_Backup_Process"));
        settingFullBackupProcessGroupBox.setLayout(new XYLayout());
        settingFullBackupProcessGroupBox.add(dbFbktmLabel, new XYConstraints(9, 0, -1, -1));
        settingFullBackupProcessGroupBox.add(dbFbktvLabel, new XYConstraints(9, 26, -1, -1));
        settingFullBackupProcessGroupBox.add(dbBkodrLabel, new XYConstraints(9, 50, -1, -1));
        settingFullBackupProcessGroupBox.add(dbBkodrTextField, new XYConstraints(237, 47, 212, 22));
        settingFullBackupProcessGroupBox.add(odrMoreButton, new XYConstraints(455, 50, -1, -1));
        // The date/time and interval editors start at x 235 so they line up to the right of the
        // labels placed at x 9 above.
        settingFullBackupProcessGroupBox.add(dbFbktmConfigDateTimeObject, new XYConstraints(235, 0, 270, -1));
        settingFullBackupProcessGroupBox.add(dbFbktvConfigTimeIntervalObject, new XYConstraints(235, 23, 270, -1));
        backupPane.add(settingFullBackupProcessGroupBox, new XYConstraints(10, 276, 568, 105));

        // The page itself uses BorderLayout, so the fixed-layout backupPane fills the whole panel.
        this.setLayout(new BorderLayout());
        this.add(backupPane,BorderLayout.CENTER);
    }

    /**
     * Runs when the server check box is clicked. Because setEnabled also sets dbBksvrCheckBox to
     * the same flag, switching the server off would grey out the box itself; the step below
     * re-enables it so the user can switch the server back on. When switched on, setEnabled(true)
     * has just re-enabled all three mode buttons, so the parent's mode is reapplied to disable the
     * ones it does not allow.
     */
    public void dbBksvrCheckBoxActionPerformed(ActionEvent e) {
        boolean isSelected = dbBksvrCheckBox.isSelected();
        this.setEnabled(isSelected);
        diffIncPanel.setEnabled(isSelected);
        parent.setDiffIncPanelEnable(isSelected);
        // Without this line, unticking the box would leave it disabled and the page could not be
        // turned back on.
        dbBksvrCheckBox.setEnabled(true);
        if (isSelected){
            setBModeStatus(parent.getBMode());
        }
    }

    /**
     * Matches the status case-insensitively. Null prints a message and returns, and any other
     * unknown string changes nothing. "NON-BACKUP" selects the first mode button and disables all
     * three. "backup-data" selects the second button and disables only the third, so the first
     * stays enabled. "BACKUP-DATA-AND-BLOB" selects the third button and disables only the second.
     */
    public void setBModeStatus(String status){
        if(status == null){
            System.out.println("BMode status wrong!");
            return;
        }
        if(status.equalsIgnoreCase("NON-BACKUP")){
                dbBmodeRadioButton1.setSelected(true);
            dbBmodeRadioButton1.setEnabled(false);
            dbBmodeRadioButton2.setEnabled(false);
            dbBmodeRadioButton3.setEnabled(false);
        }else if(status.equalsIgnoreCase("BACKUP-DATA")){
            dbBmodeRadioButton2.setSelected(true);
            dbBmodeRadioButton3.setEnabled(false);
        }else if(status.equalsIgnoreCase("BACKUP-DATA-AND-BLOB")){
            dbBmodeRadioButton3.setSelected(true);
            dbBmodeRadioButton2.setEnabled(false);
        }
    }

    /**
     * Returns 0, 1 or 2, the same keys used for the mode buttons in addComponents. If neither the
     * first nor the second button is selected, including when no button is selected at all, the
     * else branch returns 2.
     */
    public int getBMode(){
        if(dbBmodeRadioButton1.isSelected()){
            return 0;
        }else if(dbBmodeRadioButton2.isSelected()){
            return 1;
        }else{
            return 2;
        }
    }

	/**
	 * Opens BkDirDlg seeded with the current path and centres it over this panel. After show
	 * returns, the field is overwritten only when dlg.result is true; otherwise the old text
	 * stays. The dialog is disposed in either case.
	 */
	public void bkMoreButton_actionPerformed(ActionEvent e) {
		BkDirDlg dlg = null;
		String bkdir = dbBkdirTextField.getText();		
		dlg = new BkDirDlg(parent, bkdir, 0);
		GuiUt.setCenterLocation(this, dlg);		
		dlg.show();
		if(dlg.result)
		{			
			dbBkdirTextField.setText(dlg.getBackUpPath());
		}
		dlg.dispose();
	}
	
	/**
	 * Same flow as bkMoreButton_actionPerformed, but for the old-version directory field and with
	 * 1 instead of 0 as the third dialog argument.
	 */
	public void odrMoreButton_actionPerformed(ActionEvent e){
		BkDirDlg dlg = null;
		String bkdir = dbBkodrTextField.getText();		
		dlg = new BkDirDlg(parent, bkdir, 1);
		GuiUt.setCenterLocation(this, dlg);		
		dlg.show();
		if(dlg.result)
		{			
			dbBkodrTextField.setText(dlg.getBackUpPath());
		}
		dlg.dispose();
	}
	/**
	 * Disabling a Swing container does not disable its children, so each control is switched
	 * individually after the superclass call. The backup directory field toggles editability,
	 * while the old-version field toggles its enabled state. The date/time editor is switched
	 * through setComponentEnabled rather than setEnabled.
	 */
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		//dbBkdirLabel
		dbBkdirLabel.setEnabled(flag);
		dbBkdirTextField.setEditable(flag);
		bkMoreButton.setEnabled(flag);
		dbBkrtsCheckBox.setEnabled(flag);
		dbBkzipCheckBox.setEnabled(flag);
		dbBkchkRadioButton1.setEnabled(flag);
		dbBkchkRadioButton2.setEnabled(flag);
		dbBkchkRadioButton3.setEnabled(flag);
		dbBmodeRadioButton1.setEnabled(flag);
		dbBmodeRadioButton2.setEnabled(flag);
		dbBmodeRadioButton3.setEnabled(flag);
		dbBkfomRadioButton1.setEnabled(flag);
		dbBkfomRadioButton2.setEnabled(flag);
		dbBkfomRadioButton3.setEnabled(flag);
		dbFbktmLabel.setEnabled(flag);
		dbFbktmConfigDateTimeObject.setComponentEnabled(flag);
		dbFbktvLabel.setEnabled(flag);
		dbFbktvConfigTimeIntervalObject.setEnabled(flag);
		dbBkodrLabel.setEnabled(flag);
		dbBkodrTextField.setEnabled(flag);
		odrMoreButton.setEnabled(flag);
		// The group box titles are recoloured black when enabled and gray when disabled, so they
		// match the state of their buttons.
		if(flag) {
			dbBkchkGroupBox.setForeground(Color.black);
			settingFullBackupProcessGroupBox.setForeground(Color.black);
			dbBmodeGroupBox.setForeground(Color.black);
			dbBkfomGroupBox.setForeground(Color.black);
		} else {
			dbBkchkGroupBox.setForeground(Color.gray);
			settingFullBackupProcessGroupBox.setForeground(Color.gray);
			dbBmodeGroupBox.setForeground(Color.gray);
			dbBkfomGroupBox.setForeground(Color.gray);
		}
		// This also disables the server check box when flag is false;
		// dbBksvrCheckBoxActionPerformed undoes that right afterwards.
		dbBksvrCheckBox.setEnabled(flag);
	}

	/**
	 * Appends one ConfigItem per setting, each with its config key, the control, a default string
	 * and a short code that differs by kind of control. Each radio group is passed as a Hashtable
	 * from value string to button, so a stored "1" for bmode maps to dbBmodeRadioButton2.
	 */
	public void addComponents(Vector ht){
        ht.add(new ConfigItem("bkdir",dbBkdirTextField,null,(short)10));
        ht.add(new ConfigItem("bkrts",dbBkrtsCheckBox,"1",(short)0));
        ht.add(new ConfigItem("bkzip",dbBkzipCheckBox,"0",(short)0));
        Hashtable htBkchk = new Hashtable();
        htBkchk.put("0",dbBkchkRadioButton1);
        htBkchk.put("1",dbBkchkRadioButton2);
        htBkchk.put("2",dbBkchkRadioButton3);
        ht.add(new ConfigItem("bkchk",htBkchk,"0",(short)6));
        Hashtable htBmode = new Hashtable();
        htBmode.put("0",dbBmodeRadioButton1);
        htBmode.put("1",dbBmodeRadioButton2);
        htBmode.put("2",dbBmodeRadioButton3);
        ht.add(new ConfigItem("bmode",htBmode,"0",(short)6));
        Hashtable htBkfom = new Hashtable();
        htBkfom.put("0",dbBkfomRadioButton1);
        htBkfom.put("1",dbBkfomRadioButton2);
        htBkfom.put("2",dbBkfomRadioButton3);
        ht.add(new ConfigItem("bkfom",htBkfom,"0",(short)6));
        ht.add(new ConfigItem("fbktm",dbFbktmConfigDateTimeObject,null,(short)2));
        // The interval item's default is a fixed pattern string rather than null, unlike the
        // date/time item above it.
        ht.add(new ConfigItem("fbktv",dbFbktvConfigTimeIntervalObject," -  :  :  ",(short)4));
        ht.add(new ConfigItem("bkodr",dbBkodrTextField,null,(short)10));
        // The server check box is registered last, after every setting it enables or disables.
        ht.add(new ConfigItem("bksvr",dbBksvrCheckBox,"0",(short)0));
    }

	/**
	 * Reports only the check box state, not whether the page is currently enabled.
	 */
	public boolean isBkSvrOn(){
	    return dbBksvrCheckBox.isSelected();
	}
}

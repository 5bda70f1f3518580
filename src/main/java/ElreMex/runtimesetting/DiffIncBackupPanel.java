/*
 * Builds the settings panel for differential and incremental backups and lists its controls for
 * whoever loads and saves the values. Field initializers fetch bounds entries from BoundaryManager
 * by key, and the interval and date-time widgets are built from those bounds. The constructor
 * calls init, which places every control at fixed coordinates inside two group boxes. setEnabled
 * switches the whole panel on or off. addComponents adds each control to a caller-supplied Vector
 * as a ConfigItem with a key, a default string and a short code.
 */
package ElreMex.runtimesetting;

import NorviRix.AllSectionInfo.ConfigItem;
import NorviRix.ConfigDateTimeObject;
import NorviRix.ConfigTimeIntervalObject;

import com.borland.jbcl.control.GroupBox;
import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import zenvedex.boundaryValue.BoundaryDate;
import zenvedex.boundaryValue.BoundaryInterval;
import zenvedex.boundaryValue.BoundaryManager;
import zenvedex.comp.DbaPanel;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;
import zenvedex.resource.HelpResourceBundle;
import zenvedex.textField.CharField;
import zenvedex.textField.IntegerRangeField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/*------------------------------------------------------------------
 * "Diff/Inc Backup" property setting panel.
 *------------------------------------------------------------------*/
public class DiffIncBackupPanel extends DbaPanel {
    //--- Resource bundle
    private DBAResourceBundle res = new DBAResourceBundle ("configproperties.NorviRixRes", LocaleManager.getLocale());

    //--- GUI variables
    // "Setting Diff Backup Process"
    private GroupBox settingDiffBackupProcessGroupBox = new GroupBox();
    private JLabel diffBkIntervalLabel = new JLabel();
    /**
     * Field initializers run in textual order, so this lookup has to stay above
     * diffBkIntervalObject; declared below it, the field would still be null there and the
     * constructor would throw NullPointerException. The cast throws ClassCastException if the
     * "DB_DBKTV" entry is not a BoundaryInterval.
     */
    BoundaryInterval boundaryDBKTV = (BoundaryInterval)
       BoundaryManager.getInstance().get("DB_DBKTV");
    /**
     * The day bounds arrive as strings and go through Integer.parseInt, which throws
     * NumberFormatException on non-numeric text; the maximum is passed before the minimum.
     */
    private ConfigTimeIntervalObject diffBkIntervalObject
      = new ConfigTimeIntervalObject (Integer.parseInt(boundaryDBKTV.getMaxDay()),
                                      Integer.parseInt(boundaryDBKTV.getMinDay()),
                                      boundaryDBKTV.getDefaultDay(),
                                      boundaryDBKTV.getDefaultTime()
                                     );
    private JLabel diffMaxLabel = new JLabel();
    /**
     * addComponents registers "10" as this field's default.
     */
    private IntegerRangeField diffMaxField = new IntegerRangeField(65535, 0);

    // "Setting Incremental Backup Process"
    private GroupBox settingIncrementalBackupProcessGroupBox = new GroupBox();
    private JLabel dbBkfrmLabel = new JLabel();
    public  CharField dbBkfrmTextField = new CharField (79, true);
    private JLabel dbBkfulLabel = new JLabel();
    /**
     * The range 50 to 100 matches the "50 - 100" caption on dbBkfulRadioButton2 and holds the "90"
     * default registered in addComponents.
     */
    private IntegerRangeField dbBkfulTextField = new IntegerRangeField(50, 100, 50);
    private JCheckBox dbBkcmpCheckBox = new JCheckBox();
    private JLabel dbBkitvLabel = new JLabel();
    /**
     * Like boundaryDBKTV, this lookup must stay above the object built from it.
     */
    private BoundaryInterval boundaryBKITV = (BoundaryInterval)
       BoundaryManager.getInstance().get("DB_BKITV");
    private ConfigTimeIntervalObject dbBkitvConfigTimeIntervalObject
      = new ConfigTimeIntervalObject (Integer.parseInt(boundaryBKITV.getMaxDay()),
                                      Integer.parseInt(boundaryBKITV.getMinDay()),
                                      boundaryBKITV.getDefaultDay(),
                                      boundaryBKITV.getDefaultTime()
                                     );
    private JLabel dbBktimLabel = new JLabel();
    /**
     * Must stay above dbBktimConfigDateTimeObject, which reads its six bounds.
     */
    BoundaryDate boundaryBKTIM =(BoundaryDate)
       BoundaryManager.getInstance().get("DB_BKTIM");
    /**
     * The date and time bounds are passed as returned, without parsing: max, min and default date,
     * then max, min and default time.
     */
    private ConfigDateTimeObject dbBktimConfigDateTimeObject
      = new ConfigDateTimeObject (boundaryBKTIM.getMaxDate(),
                                  boundaryBKTIM.getMinDate(),
                                  boundaryBKTIM.getDefaultDate(),
                                  boundaryBKTIM.getMaxTime(),
                                  boundaryBKTIM.getMinTime(),
                                  boundaryBKTIM.getDefaultTime()
                                 );
    private JRadioButton dbBkfulRadioButton1 = new JRadioButton();
    private JRadioButton dbBkfulRadioButton2 = new JRadioButton();
    private JLabel bkfullLabel = new JLabel();


    /*------------------------------------------------------------------
     * constructor
     *------------------------------------------------------------------*/
    public DiffIncBackupPanel(HelpResourceBundle helpres, String helpid) {
        // Field initializers run after super returns, so every component field is set before init
        // uses them.
        super(helpres, helpid);
        init();
    }

    /*------------------------------------------------------------------
     * Initialize components
     *------------------------------------------------------------------*/
    private void init() {
        // Holds both group boxes inside an etched border and fills the panel's centre in
        // BorderLayout.
        JPanel backupPane = new JPanel();
        backupPane.setLayout(new XYLayout());
        backupPane.setBorder(BorderFactory.createEtchedBorder());

        // Labels
        diffBkIntervalLabel.setText(res.getString("Diff_Backup_Interval"));
        diffMaxLabel.setText(res.getString("Diff_Max_Number"));

        // "Setting Diff Backup Process"
        settingDiffBackupProcessGroupBox.setLabel(res.getString("Setting_Diff_Backup_Process"));
        settingDiffBackupProcessGroupBox.setLayout(new XYLayout());
        // In XYConstraints (x, y, width, height), -1 keeps the component's preferred size in that
        // dimension.
        settingDiffBackupProcessGroupBox.add(diffBkIntervalLabel, new XYConstraints(9, 0, -1, -1));
        settingDiffBackupProcessGroupBox.add(diffBkIntervalObject, new XYConstraints(235, 0, 270, -1));
        settingDiffBackupProcessGroupBox.add(diffMaxLabel, new XYConstraints(9, 30, -1, -1));
        settingDiffBackupProcessGroupBox.add(diffMaxField, new XYConstraints(235, 32, 100, -1));

        // Labels
        dbBkfrmLabel.setText(res.getString("Backup_File_Format"));
        dbBktimLabel.setText(res.getString("Begin_Time_of_Incremental_Backup"));
        dbBkitvLabel.setText(res.getString("Time_Interval_to_Start_Incremenatl_Backup"));
        dbBkcmpCheckBox.setText(res.getString("Enable_Compact_Backup"));
        dbBkfulLabel.setText(res.getString("Full_Percentage_to_Start_Incremenatal_Backup"));
        // The "% " prefix makes the label read as a unit after the percentage field, which sits at
        // x 360 with width 50, just left of this label at x 420.
        bkfullLabel.setText("% " + res.getString("full_pp"));

        // "Journal File is Full" radio button
        dbBkfulRadioButton1.setPreferredSize(new Dimension(224,21));
        dbBkfulRadioButton1.setText(res.getString("Backup_when_any_Journal_File_Full"));
        dbBkfulRadioButton1.setFocusPainted(false);

        // "Percentage of Full" radio button
        dbBkfulRadioButton2.setPreferredSize(new Dimension(85,21));
        // The caption is a literal rather than a bundle string because it only states the numeric
        // range.
        dbBkfulRadioButton2.setText("50 - 100");
        dbBkfulRadioButton2.setFocusPainted(false);

        // ButtonGroup
        ButtonGroup bkfulGroup = new ButtonGroup();
        bkfulGroup.add(dbBkfulRadioButton1);
        bkfulGroup.add(dbBkfulRadioButton2);

        // Location
        settingIncrementalBackupProcessGroupBox.setLabel(res.getString("Setting_Incremental_Backup_Process"));
        settingIncrementalBackupProcessGroupBox.setLayout(new XYLayout());
        settingIncrementalBackupProcessGroupBox.add(dbBkfrmLabel, new XYConstraints(7,  0, -1, -1));
        settingIncrementalBackupProcessGroupBox.add(dbBktimLabel, new XYConstraints(7, 24, -1, -1));
        settingIncrementalBackupProcessGroupBox.add(dbBkitvLabel, new XYConstraints(7, 48, -1, 18));
        settingIncrementalBackupProcessGroupBox.add(dbBkcmpCheckBox, new XYConstraints(7, 70, -1, 17));
        settingIncrementalBackupProcessGroupBox.add(dbBktimConfigDateTimeObject,     new XYConstraints(250, 24, 270, -1));
        settingIncrementalBackupProcessGroupBox.add(dbBkitvConfigTimeIntervalObject, new XYConstraints(250, 48, 270, -1));
        settingIncrementalBackupProcessGroupBox.add(dbBkfrmTextField, new XYConstraints(252,  0, 140, 22));
        settingIncrementalBackupProcessGroupBox.add(dbBkfulLabel,   new XYConstraints(  7, 89,  -1, 17));
        // Radio button 1 sits at y 87, level with the label at y 89. Radio button 2, the
        // percentage field and the "%" label share y 103 on the next row.
        settingIncrementalBackupProcessGroupBox.add(dbBkfulRadioButton1, new XYConstraints(270, 87, 243, 17));
        settingIncrementalBackupProcessGroupBox.add(dbBkfulTextField, new XYConstraints(360, 103, 50, 22));
        settingIncrementalBackupProcessGroupBox.add(bkfullLabel, new XYConstraints(420, 103, -1, -1));
        settingIncrementalBackupProcessGroupBox.add(dbBkfulRadioButton2, new XYConstraints(270, 103, -1, -1));

        // Location
        backupPane.add(settingDiffBackupProcessGroupBox, new XYConstraints(5, 5, 572, 85));
        backupPane.add(settingIncrementalBackupProcessGroupBox, new XYConstraints(5, 95, 572, 158));

        // Main
        this.setLayout(new BorderLayout());
        this.add(backupPane, BorderLayout.CENTER );
    }

    /*------------------------------------------------------------------
     * Enables/Disables the components in the panel.
     *------------------------------------------------------------------*/
    public void setEnabled(boolean flag) {
        // Disabling a Swing container leaves its children as they were, so each child is switched
        // one by one below.
        super.setEnabled(flag);
        diffBkIntervalLabel.setEnabled(flag);
        diffBkIntervalObject.setEnabled(flag);
        diffMaxLabel.setEnabled(flag);
        diffMaxField.setEnabled(flag);
        dbBkfrmLabel.setEnabled(flag);
        dbBkfrmTextField.setEnabled(flag);
        dbBkfulLabel.setEnabled(flag);
        dbBkcmpCheckBox.setEnabled(flag);
        dbBkitvLabel.setEnabled(flag);
        dbBkitvConfigTimeIntervalObject.setEnabled(flag);
        dbBktimLabel.setEnabled(flag);
        // The date-time object is switched through setComponentEnabled instead of setEnabled.
        dbBktimConfigDateTimeObject.setComponentEnabled(flag);
        dbBkfulRadioButton1.setEnabled(flag);
        dbBkfulRadioButton2.setEnabled(flag);
        // The percentage field is enabled only with the panel and its own radio button selected.
        dbBkfulTextField.setEnabled(flag && dbBkfulRadioButton2.isSelected());
        bkfullLabel.setEnabled(flag);
        // The group boxes' foreground turns gray when disabled and black when enabled, so their
        // titles show the state.
        if (flag) {
            settingDiffBackupProcessGroupBox.setForeground(Color.black);
            settingIncrementalBackupProcessGroupBox.setForeground(Color.black);
        } else {
            settingDiffBackupProcessGroupBox.setForeground(Color.gray);
            settingIncrementalBackupProcessGroupBox.setForeground(Color.gray);
        }
    }

    /*------------------------------------------------------------------
     * Adds GUI components to the component list
     *------------------------------------------------------------------*/
    public void addComponents( Vector ht ) {
        // The order of these adds fixes the order of the list. Both interval items use the same
        // default string and code 4.
        ht.add(new ConfigItem("dbktv", diffBkIntervalObject, " -  :  :  ",  (short) 4));
        ht.add(new ConfigItem("dbkmx", diffMaxField, "10", (short) 7));
        // The begin-time item is the only one registered with a null default.
        ht.add(new ConfigItem("bktim", dbBktimConfigDateTimeObject, null, (short) 2));
        ht.add(new ConfigItem("bkitv", dbBkitvConfigTimeIntervalObject, " -  :  :  ", (short) 4));
        ht.add(new ConfigItem("bkfrm", dbBkfrmTextField, "%2F%4N%4B.jnl", (short) 10));
        ht.add(new ConfigItem("bkcmp", dbBkcmpCheckBox, "1", (short) 0));
        // This entry passes an Object[] of both radio buttons and the percentage field instead of
        // one control, so code reading the list must handle it as a group. Its default "90" lies
        // inside the field's 50 to 100 range.
        ht.add(new ConfigItem("bkful", new Object[] {dbBkfulRadioButton1, dbBkfulRadioButton2, dbBkfulTextField}, "90", (short) 12));
    }
}

/*
 * Builds one Swing wizard page where the user picks a full or differential offline backup and, for
 * a full backup only, whether it goes to tape. The radio-button and checkbox handlers keep the
 * tape box cleared and disabled under differential. They remember the last tape choice in
 * isToTapeStatus, so switching back to full restores it. Next picks one of three follow-on panels
 * from the current choices, building a new one only when none exists or the choices differ from
 * those recorded at the last Next, then records the choices and hands the panel to the parent
 * dialog. Previous and Cancel both close the connection if it is open and, when the info list
 * holds login data, reset the terminal-server setting from its database name, address and port.
 * Previous then returns to the earlier page, while Cancel (also used for window closing) disposes
 * the dialog.
 */
package zallalix.backup;

import ElreMex.DatabaseConnection;
import ElreMex.SmFrame;
import ElreMex.SmHelpButton;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.JdmConfig;
import zenvedex.comp.DbaButton;
import zenvedex.comp.ReflectionAction;
import zenvedex.comp.WizardTextPane;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/***********************************************************************
 * Description:
 *
 * This wizard page of the Backup Wizard lets the user choose the
 * offline backup type and whether the backup goes to tape.
 *
 ***********************************************************************/

public class SelectOfflineBackupTypePanel extends AbstractWizardPanel {
	
	private static final long serialVersionUID = 1160696275974716495L;

	/**
	 * Dialog that switches pages through next() and is disposed on cancel.
	 */
	private BackupDlg parentDialog = null;

    /**
     * Page handed back to the dialog when Previous is pressed.
     */
    private AbstractWizardPanel previousPanel = null;

    private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.BackupRes", LocaleManager.getLocale());
    
    private String title = null;

    /**
     * Cached follow-on page: null until the first Next and reset by Cancel, so the same panel
     * object is shown again while the choices stay unchanged.
     */
    private AbstractWizardPanel next = null;

    private SmHelpButton helpButton = new SmHelpButton();

    /**
     * The string names the public handler method below; renaming that method requires changing
     * this string too, and the same holds for the Next and Previous buttons.
     */
    private DbaButton cancelButton = new DbaButton(new Dimension(80, 20),
                                                                 res.getString("Cancel"), 'C',
                                                                 DBAImageResource.getResource(getClass(), "/dbautimages/cancel.gif"),
                                                                 new ReflectionAction(this, "cancelButtonActionPerformed"));

    private DbaButton nextButton = new DbaButton(new Dimension(80, 20),
                                                                 res.getString("Next"), 'N',
                                                                 DBAImageResource.getResource(getClass(), "/dbautimages/next.gif"),
                                                                 new ReflectionAction(this, "nextButtonActionPerformed"));

    private DbaButton previousButton = new DbaButton(new Dimension(80, 20),
                                                                 res.getString("Previous"), 'P',
                                                                 DBAImageResource.getResource(getClass(), "/dbautimages/previous.gif"),
                                                                 new ReflectionAction(this, "previousButtonActionPerformed"));

    private JRadioButton fullBackupRadioButton = new JRadioButton();

    private JRadioButton differentialBackupRadioButton = new JRadioButton();

    private JCheckBox isToTapeCheckBox = new JCheckBox();

    /**
     * Last tape choice made while full was selected; it survives a switch to differential so it
     * can be restored afterwards.
     */
    private boolean isToTapeStatus = false;

    /**
     * Holds the Boolean triple (full, differential, tape) saved at the last Next; it is empty
     * before the first Next, so the first comparison always reports a change.
     */
    private ArrayList selectStatus = new ArrayList();

    private DatabaseConnection connection = null;

    /**
     * Login values read by index through LoginDatabasePanel constants; an empty list skips the
     * terminal-server reset entirely.
     */
    private ArrayList info = null;
    
    public SelectOfflineBackupTypePanel(BackupDlg parentDialog, AbstractWizardPanel previousPanel, DatabaseConnection connection, ArrayList info) {
        this.parentDialog = parentDialog;
        this.previousPanel = previousPanel;
        this.connection = connection;
        this.info = info;		
        init();
    }

    private void init() {
        setName("SelectOfflineBackupTypePanel");
        fullBackupRadioButton.setName("FullBackupRadioButton");
        nextButton.setName("NextButton");
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JLabel jLabel1 = new JLabel();
        jLabel1.setBorder(BorderFactory.createLoweredBevelBorder());
        ImageIcon imgIcon = DBAImageResource.getResource(getClass(), "/svrmgrimages/BackupDBleft.gif");
        jLabel1.setIcon(imgIcon);
        JPanel jPanel1 = new JPanel();
        jPanel1.setPreferredSize(new Dimension(470, 440));
        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setLayout(new BorderLayout());
        WizardTextPane jTextPane1 = new WizardTextPane(20, 12);
	jTextPane1.setText(res.getString("Offline_Backup_Description_FullStop"));
        jPanel1.add(jTextPane1, BorderLayout.CENTER);
        JPanel backupTypePanel = new JPanel(new BorderLayout());
        backupTypePanel.setBorder(BorderFactory.createTitledBorder(res.getString("Backup_Type")));
        JPanel backupTypeTopPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        backupTypeTopPanel.setBorder(BorderFactory.createEtchedBorder());
        ButtonGroup bg1 = new ButtonGroup();
        bg1.add(fullBackupRadioButton);
        bg1.add(differentialBackupRadioButton);
        fullBackupRadioButton.setText(res.getString("Full_Backup"));
        fullBackupRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fullBackupRadioButtonActionPerformed(e);
            }
        });
        // Full is the default, so the tape box starts enabled and unchecked.
        fullBackupRadioButton.setSelected(true);
        differentialBackupRadioButton.setText(res.getString("Differential_Backup"));
        differentialBackupRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                differentialBackupRadioButtonActionPerformed(e);
            }
        });
        backupTypeTopPanel.add(fullBackupRadioButton);
        backupTypeTopPanel.add(differentialBackupRadioButton);
        JPanel backupTypeCenterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        backupTypeCenterPanel.setBorder(BorderFactory.createEtchedBorder());
        isToTapeCheckBox.setText(res.getString("Is_To_Tape"));
        isToTapeCheckBox.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
                isToTapeCheckBoxActionPerformed(e);
            }
        });
        backupTypeCenterPanel.add(isToTapeCheckBox);
        backupTypePanel.add(backupTypeTopPanel, BorderLayout.NORTH);
        backupTypePanel.add(backupTypeCenterPanel, BorderLayout.CENTER);
        jPanel1.add(backupTypePanel, BorderLayout.SOUTH);
        panel.add(jLabel1, BorderLayout.WEST);
        panel.add(jPanel1, BorderLayout.EAST);
        add(panel, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        nextButton.setBorder(BorderFactory.createRaisedBevelBorder());
        nextButton.setHorizontalTextPosition(SwingConstants.LEFT);
        previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
        previousButton.setHorizontalTextPosition(SwingConstants.LEFT);
        cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
        cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);
        SmFrame.frame.enableDialogHelp(getRootPane(), helpButton, "Help_Backup_SelectOfflineBackupTypePanel", null);
        buttonPanel.add(previousButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        setButtonBar(buttonPanel);
    }

    /**
     * Only acts while full is selected: it re-enables the tape box and puts back the choice saved
     * in isToTapeStatus.
     */
    private void fullBackupRadioButtonActionPerformed(ActionEvent e) {
        if (fullBackupRadioButton.isSelected()) {
            isToTapeCheckBox.setEnabled(true);
            isToTapeCheckBox.setSelected(isToTapeStatus);
        }
    }

    private void differentialBackupRadioButtonActionPerformed(ActionEvent e) {
        // Saves the tape choice only while the box is still enabled; a second click on
        // differential finds it disabled and so does not overwrite the saved value with the forced
        // false.
        if(isToTapeCheckBox.isEnabled()) {
            isToTapeStatus = isToTapeCheckBox.isSelected();
        }
        if (differentialBackupRadioButton.isSelected()) {            
            isToTapeCheckBox.setSelected(false);
            isToTapeCheckBox.setEnabled(false);
        }
    }

    /**
     * Tracks every user toggle so the value is there to restore after a detour through
     * differential.
     */
    private void isToTapeCheckBoxActionPerformed(ActionEvent e) {
        if (isToTapeCheckBox.isSelected()) {            
            isToTapeStatus = true;
        } else {
            isToTapeStatus = false;
        }
    }

    public void previousButtonActionPerformed(ActionEvent e) {
        // Going back closes an open connection before returning to the earlier page.
        if (connection.isConnected()) {
            connection.disconnect();
        }
        // The casts require the list to hold a String, a String and an Integer at these three
        // indices; any other type there throws ClassCastException.
        if(info.size() > 0) {
            String dbName = (String)info.get(LoginDatabasePanel.DB_NAME);
            String svrAddress = (String)info.get(LoginDatabasePanel.SERVER_ADDRESS);
            Integer svrPtNum = (Integer)info.get(LoginDatabasePanel.SERVER_PORTNUM);
            // The terminal-server flag is passed as false together with the stored login values.
            JdmConfig.setTerminalServer(false, dbName, svrAddress, svrPtNum);
        }
        parentDialog.next(previousPanel);
    }

    public void nextButtonActionPerformed(ActionEvent e) {
        // Example: the first Next with full and no tape finds next null and builds
        // OfflineFullBackupPanel, and the saved state becomes [true, false, false]. After going
        // back and ticking tape, the new triple [true, false, true] differs, so
        // OfflineFullBackupToTapePanel is built. Pressing Next again with nothing changed reuses
        // that same panel.
        if(next == null || selectStatusIsChanged()) {            
            if (fullBackupRadioButton.isSelected() && !isToTapeCheckBox.isSelected()) {
                next = new OfflineFullBackupPanel(parentDialog, this, connection, info); 
            } else if (fullBackupRadioButton.isSelected() && isToTapeCheckBox.isSelected()) {
                next = new OfflineFullBackupToTapePanel(parentDialog, this, connection, info);                    
            } else if (differentialBackupRadioButton.isSelected()) {
                next = new OfflineDiffBackupPanel(parentDialog, this, connection, info);                    
            }
        }
        // The choices are recorded on every Next, whether or not a new panel was built, so the
        // next comparison is against what was last shown.
        selectStatus.clear();
        selectStatus.add(new Boolean(fullBackupRadioButton.isSelected()));
        selectStatus.add(new Boolean(differentialBackupRadioButton.isSelected()));
        selectStatus.add(new Boolean(isToTapeCheckBox.isSelected()));
        parentDialog.next(next);
    }

    private boolean selectStatusIsChanged() {
        boolean isChanged = false;
        ArrayList tmp = new ArrayList();
        tmp.add(new Boolean(fullBackupRadioButton.isSelected()));
        tmp.add(new Boolean(differentialBackupRadioButton.isSelected()));
        tmp.add(new Boolean(isToTapeCheckBox.isSelected()));
        // ArrayList.equals compares the lists element by element with Boolean.equals, so only a
        // change in one of the three selections counts.
        if (selectStatus.equals(tmp)) {
            isChanged = false;
        } else {
          isChanged = true;
        }
        return isChanged;
    }

    public void cancelButtonActionPerformed(ActionEvent e) {
        // Clearing the cache means a fresh follow-on page is built if this page is used again.
        next = null;
        if (connection.isConnected()) {
            connection.disconnect();
        }
        // Same terminal-server reset as Previous, done before the dialog is disposed.
        if(info.size() > 0) {
            String dbName = (String)info.get(LoginDatabasePanel.DB_NAME);
            String svrAddress = (String)info.get(LoginDatabasePanel.SERVER_ADDRESS);
            Integer svrPtNum = (Integer)info.get(LoginDatabasePanel.SERVER_PORTNUM);
            JdmConfig.setTerminalServer(false, dbName, svrAddress, svrPtNum);
        }
        parentDialog.dispose();
    }

    public void windowClosing() {
        // Closing the window runs the Cancel path; the null event is never read by that handler.
        cancelButtonActionPerformed(null);
    }

    public String getTitle() {
        // The same fixed string is stored and returned on every call.
        title = "Select_Offline_Backup";
        return title;
    }
}

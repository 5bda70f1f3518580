/*
 * A wizard page where the user picks how an online backup runs: through a backup server (full,
 * differential or incremental), or interactively (full with an optional tape target, differential,
 * incremental, or incremental to current). Construction lays out the page and then calls the
 * database procedure GETSYSTEMOPTION for 'BKSVR', which decides which top-level choice is offered
 * and preselected. The radio-button handlers enable only the subgroup under the chosen top-level
 * button, and they disable the tape checkbox whenever an interactive choice other than full is
 * made. The checkbox state is remembered in isToTapeStatus. Next builds the matching follow-up
 * panel, passes it this page as its previous page along with the same connection and
 * connectionInfo, and hands it to the parent dialog. Previous and Cancel disconnect an open
 * connection before going back or disposing the dialog.
 */
package zallalix.backup;

import ElreMex.DatabaseConnection;
import ElreMex.SmFrame;
import ElreMex.SmHelpButton;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.GuiUt;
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
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * 选择联机备份类型
 */

public class SelectOnlineBackupTypePanel extends AbstractWizardPanel{
    private static final long serialVersionUID = -737883015775053213L;
    /**
     * The owning wizard dialog: it receives every page switch, is disposed on cancel, and is the
     * owner of the error dialogs shown here.
     */
    private BackupDlg parentDialog = null;
    /**
     * The page that the Previous button returns to.
     */
    private AbstractWizardPanel previousPanel = null;
    /**
     * Field initializers run in declaration order, so this bundle must stay above the buttons
     * declared below, which read their labels from it.
     */
    private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.BackupRes",LocaleManager.getLocale());
    private String title = null;
    /**
     * The panel built by the most recent Next click; it is replaced on every successful click and
     * cleared by cancel.
     */
    private AbstractWizardPanel next = null;

    private SmHelpButton helpButton = new SmHelpButton();
    /**
     * Each button's action is built from this panel and a handler name given as a string, so that
     * string must stay in step with the public handler method's name.
     */
    private DbaButton cancelButton = new DbaButton(new Dimension(80, 20),
                                 res.getString("Cancel"),
                                 'C',
										DBAImageResource.getResource(this.getClass(),
																			"/dbautimages/cancel.gif"),
										new ReflectionAction(this,
																				"cancelButtonActionPerformed"));
    private DbaButton nextButton = new DbaButton(new Dimension(80, 20),
                               res.getString("Next"),
                               'N',
										DBAImageResource.getResource(this.getClass(),
																			"/dbautimages/next.gif"),
										new ReflectionAction(this,"nextButtonActionPerformed"));

    private DbaButton previousButton = new DbaButton(new Dimension(80, 20),res.getString("Previous"), 'P',
										DBAImageResource.getResource(this.getClass(),
																			"/dbautimages/previous.gif"),
										new ReflectionAction(this,
																				"previousButtonActionPerformed"));

    /**
     * Created in init rather than here, so it is null until init runs; every use in the class
     * comes after that.
     */
    private JRadioButton byBackupServerRadioButton;
    /**
     * Starts selected, so the backup-server subgroup has full backup as its default before the
     * user touches it.
     */
    private JRadioButton backupServerFullBackupRadioButton = new JRadioButton(res.getString("Full_Backup"),true);
    private JRadioButton backupServerDifferentialBackupRadioButton = new JRadioButton(res
        .getString("Differential_Backup"));
    private JRadioButton backupServerIncrementalBackupRadioButton = new JRadioButton(res.getString("Incremental_Backup"));

    private JRadioButton interactiveRadioButton;
    /**
     * Starts selected as the interactive default, which is why the interactive handler can find
     * full selected and enable the tape checkbox.
     */
    private JRadioButton interactiveFullBackupRadioButton = new JRadioButton(res.getString("Full_Backup"),true);
    private JRadioButton interactiveDifferentialBackupRadioButton = new JRadioButton(res
        .getString("Differential_Backup"));
    private JRadioButton interactiveIncrementalBackupRadioButton = new JRadioButton(res.getString("Incremental_Backup"));
    private JRadioButton interactiveIncrementalBackupToCurrentRadioButton = new JRadioButton(res
        .getString("Incremental_Backup_To_Current"));

    private JCheckBox isToTapeCheckBox = new JCheckBox(res.getString("Is_To_Tape"));
    /**
     * Holds the checkbox's last user-set value while the checkbox is disabled, so the value can be
     * restored when interactive full is picked again.
     */
    private boolean isToTapeStatus = false; //for differential, incremental, incr_tocurr

    /**
     * Not used for any query beyond the startup one; it is handed unchanged to whichever follow-up
     * panel Next builds.
     */
    private DatabaseConnection connection = null;
    private ArrayList connectionInfo = null;

    public SelectOnlineBackupTypePanel(BackupDlg parentDialog,
                                              AbstractWizardPanel previousPanel,
                                              DatabaseConnection connection,
                                              ArrayList connectionInfo)
    {
        // All fields are assigned before init because init reads connection for the startup query
        // and uses parentDialog as the owner of the error dialog.
        this.parentDialog = parentDialog;
        this.previousPanel = previousPanel;
        this.connection = connection;
        this.connectionInfo = connectionInfo;

        init();
    }

    private void init()
    {
        // Outer layout: a bevelled banner image on the west and the description plus choices on
        // the east.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JLabel jLabel1 = new JLabel();
        jLabel1.setBorder(BorderFactory.createLoweredBevelBorder());
        ImageIcon imgIcon = DBAImageResource.getResource(this.getClass(),
												"/svrmgrimages/BackupDBleft.gif");
        jLabel1.setIcon(imgIcon);

        JPanel jPanel1 = new JPanel();
        jPanel1.setPreferredSize(new Dimension(470, 440));
        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setLayout(new BorderLayout());

        WizardTextPane jTextPane1 = new WizardTextPane(20, 12);
        jTextPane1.setText(res.getString("Online_Backup_Description_FullStop"));

        // Absolute positions: top-level choices sit at x=10, their options are indented to x=40,
        // and rows are 25 pixels apart.
        JPanel selectPanel = new JPanel(new XYLayout());
        selectPanel.setBorder(BorderFactory.createEtchedBorder());
        byBackupServerRadioButton = new JRadioButton(res.getString("By_Backup_Server"));
        interactiveRadioButton = new JRadioButton(res.getString("Interactive_Backup"));
        selectPanel.add(byBackupServerRadioButton, new XYConstraints(10, 5, 300, 20));
        selectPanel.add(backupServerFullBackupRadioButton, new XYConstraints(40, 30, 300, 20));
        selectPanel.add(backupServerDifferentialBackupRadioButton, new XYConstraints(40, 55, 300, 20));
        selectPanel.add(backupServerIncrementalBackupRadioButton, new XYConstraints(40, 80, 300, 20));
        selectPanel.add(interactiveRadioButton, new XYConstraints(10, 105, 300, 20));
        // Only 140 wide, so the tape checkbox fits on the same row at x=180, next to the one
        // option it applies to.
        selectPanel.add(interactiveFullBackupRadioButton, new XYConstraints(40, 130, 140, 20));
        selectPanel.add(isToTapeCheckBox, new XYConstraints(180, 130, 250, 20));
        selectPanel.add(interactiveIncrementalBackupRadioButton, new XYConstraints(40, 155, 300, 20));
        selectPanel.add(interactiveIncrementalBackupToCurrentRadioButton, new XYConstraints(40, 180, 300, 20));
        // Differential is placed last on screen, below both incremental options.
        selectPanel.add(interactiveDifferentialBackupRadioButton, new XYConstraints(40, 205, 300, 20));
        // Three independent groups: top-level, backup-server options and interactive options.
        // Because they are independent, each subgroup keeps its own selection while it is
        // disabled.
        ButtonGroup bg0 = new ButtonGroup();
        bg0.add(byBackupServerRadioButton);
        bg0.add(interactiveRadioButton);
        ButtonGroup bg1 = new ButtonGroup();
        bg1.add(backupServerFullBackupRadioButton);
        bg1.add(backupServerDifferentialBackupRadioButton);
        bg1.add(backupServerIncrementalBackupRadioButton);
        ButtonGroup bg2 = new ButtonGroup();
        bg2.add(interactiveFullBackupRadioButton);
        bg2.add(interactiveDifferentialBackupRadioButton);
        bg2.add(interactiveIncrementalBackupRadioButton);
        bg2.add(interactiveIncrementalBackupToCurrentRadioButton);

        // The backup-server option buttons get no listener; their selection is only read when Next
        // is pressed.
        byBackupServerRadioButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                byBackupServerRadioButtonActionPerformed(e);
            }
        });
        interactiveRadioButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                interactiveRadioButtonActionPerformed(e);
            }
        });
        interactiveFullBackupRadioButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                interactiveFullBackupRadioButtonActionPerformed(e);
            }
        });
        interactiveDifferentialBackupRadioButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                interactiveDifferentialBackupRadioButtonActionPerformed(e);
            }
        });
        interactiveIncrementalBackupRadioButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                interactiveIncrementalBackupRadioButtonActionPerformed(e);
            }
        });
        interactiveIncrementalBackupToCurrentRadioButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                interactiveIncrementalBackupToCurrentRadioButtonActionPerformed(e);
            }
        });
        isToTapeCheckBox.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                isToTapeCheckBoxActionPerformed(e);
            }
        });

        jPanel1.add(jTextPane1, BorderLayout.NORTH);
        jPanel1.add(selectPanel, BorderLayout.CENTER);
        panel.add(jLabel1, BorderLayout.WEST);
        panel.add(jPanel1, BorderLayout.EAST);
        add(panel, BorderLayout.CENTER);

        setName("SelectOnlineBackupTypePanel");
        byBackupServerRadioButton.setName("ByBackupServerRadioButton");
        backupServerFullBackupRadioButton.setName("ByBKsvrFullRadioButton");
        backupServerDifferentialBackupRadioButton.setName("ByBksvrDiffRadioButton");
        backupServerIncrementalBackupRadioButton.setName("ByBksvrIncRadioButton");
        interactiveRadioButton.setName("InteractiveRadioButton");
        interactiveFullBackupRadioButton.setName("InterFullRadioButton");
        interactiveIncrementalBackupRadioButton.setName("InterIncRadioButton");
        interactiveIncrementalBackupToCurrentRadioButton.setName("InterIncCurrentRadioButton");
        nextButton.setName("NextButton");

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        nextButton.setBorder(BorderFactory.createRaisedBevelBorder());
        nextButton.setHorizontalTextPosition(SwingConstants.LEFT);
        previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
        previousButton.setHorizontalTextPosition(SwingConstants.LEFT);
        cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
        cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);
        // Hooks the help button to this page's help key.
        SmFrame.frame.enableDialogHelp(getRootPane(),
                                     helpButton, "Help_Backup_SelectOnlineBackupTypePanel", null);

        buttonPanel.add(previousButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        setButtonBar(buttonPanel);

        // Must run last: it calls handlers that touch every subgroup button and the checkbox, so
        // all of them must already exist.
        initBackupTypeRadioButtonStatus();
    }

    private void initBackupTypeRadioButtonStatus()
    {
        if(connection != null){
            try{
                // The output parameter decides which top-level choices are offered: "1" enables
                // both, "0" disables the backup-server choice and selects interactive. Any other
                // value, like a failed call, leaves every radio button with no top-level selection
                // and both subgroups enabled.
                String sql = "CALL GETSYSTEMOPTION('BKSVR',?)";
                // The single '?' is output parameter 1, registered as CHAR before execution and
                // read back after it.
                CallableStatement stmt = connection.dbconn.prepareCall(sql);
                stmt.registerOutParameter(1,Types.CHAR);
                stmt.executeQuery();
                String value = stmt.getString(1);
                stmt.close();
                if(value.equalsIgnoreCase("1")){
                    byBackupServerRadioButton.setEnabled(true);
                    interactiveRadioButton.setEnabled(true);
                    byBackupServerRadioButton.setSelected(true);
                    // Swing's setSelected does not fire ActionEvents, so the handler is called
                    // directly with a null event; without this call both subgroups would stay
                    // enabled despite the preselection.
                    byBackupServerRadioButtonActionPerformed(null);
                }else if(value.equalsIgnoreCase("0")){
                    // The interactive button keeps its default enabled state here; only the
                    // backup-server choice is switched off.
                    byBackupServerRadioButton.setEnabled(false);
                    interactiveRadioButton.setSelected(true);
                    interactiveRadioButtonActionPerformed(null);
                }else{
                    // Only printed to standard output, so the user sees no dialog in this case.
                    System.out.println("Rrror, call getsystemoption('bksvr',?), get "+value);
                }
            }catch(SQLException e){
                e.printStackTrace();
                GuiUt.showErrorDlg(parentDialog,e.getMessage(),"");
            }
        }
    }

    /**
     * Does nothing unless the button is selected. The interactive buttons are disabled but keep
     * their selections, and Next ignores them while this choice is active.
     */
    private void byBackupServerRadioButtonActionPerformed(ActionEvent e)
    {
        if(byBackupServerRadioButton.isSelected()){
            backupServerFullBackupRadioButton.setEnabled(true);
            backupServerDifferentialBackupRadioButton.setEnabled(true);
            backupServerIncrementalBackupRadioButton.setEnabled(true);
            interactiveFullBackupRadioButton.setEnabled(false);
            isToTapeCheckBox.setEnabled(false);
            interactiveDifferentialBackupRadioButton.setEnabled(false);
            interactiveIncrementalBackupRadioButton.setEnabled(false);
            interactiveIncrementalBackupToCurrentRadioButton.setEnabled(false);
        }
    }

    /**
     * The tape checkbox is enabled only if interactive full is already selected. For example,
     * after picking differential, then the backup server, then interactive, the checkbox stays
     * disabled.
     */
    private void interactiveRadioButtonActionPerformed(ActionEvent e)
    {
        if(interactiveRadioButton.isSelected()){
            backupServerFullBackupRadioButton.setEnabled(false);
            backupServerDifferentialBackupRadioButton.setEnabled(false);
            backupServerIncrementalBackupRadioButton.setEnabled(false);
            interactiveFullBackupRadioButton.setEnabled(true);
            if(interactiveFullBackupRadioButton.isSelected()){
                isToTapeCheckBox.setEnabled(true);
            }else{
                isToTapeCheckBox.setEnabled(false);
            }
            interactiveDifferentialBackupRadioButton.setEnabled(true);
            interactiveIncrementalBackupRadioButton.setEnabled(true);
            interactiveIncrementalBackupToCurrentRadioButton.setEnabled(true);
        }
    }

    /**
     * Restores the remembered tape choice. For example: tick tape (status true), pick incremental
     * (true is saved, checkbox disabled), pick full again, and the checkbox is re-enabled and
     * ticked.
     */
    private void interactiveFullBackupRadioButtonActionPerformed(ActionEvent e)
    {
        if(interactiveFullBackupRadioButton.isSelected()){
            isToTapeCheckBox.setEnabled(true);
            isToTapeCheckBox.setSelected(isToTapeStatus);
        }
    }

    private void interactiveDifferentialBackupRadioButtonActionPerformed(ActionEvent e)
    {
        // Saving must happen before disabling: once the checkbox is disabled, the isEnabled test
        // fails and its state would no longer be recorded. The check also skips the save when the
        // checkbox is already disabled.
        if(isToTapeCheckBox.isEnabled()){
            isToTapeStatus = isToTapeCheckBox.isSelected();
        }
        if(interactiveDifferentialBackupRadioButton.isSelected()){
            isToTapeCheckBox.setEnabled(false);
        }
    }

    private void interactiveIncrementalBackupRadioButtonActionPerformed(ActionEvent e)
    {
        // Same save-then-disable order as the differential handler.
        if(isToTapeCheckBox.isEnabled()){
            isToTapeStatus = isToTapeCheckBox.isSelected();
        }
        if(interactiveIncrementalBackupRadioButton.isSelected()){
            isToTapeCheckBox.setEnabled(false);
        }
    }

    private void interactiveIncrementalBackupToCurrentRadioButtonActionPerformed(ActionEvent e)
    {
        // Same save-then-disable order as the differential handler.
        if(isToTapeCheckBox.isEnabled()){
            isToTapeStatus = isToTapeCheckBox.isSelected();
        }
        if(interactiveIncrementalBackupToCurrentRadioButton.isSelected()){
            isToTapeCheckBox.setEnabled(false);
        }
    }

    /**
     * Keeps isToTapeStatus in step with every click, so it holds the latest user choice when
     * another interactive option disables the checkbox.
     */
    private void isToTapeCheckBoxActionPerformed(ActionEvent e)
    {
        if(isToTapeCheckBox.isSelected()){
            isToTapeStatus=true;
        }else{
            isToTapeStatus=false;
        }
    }

    public void previousButtonActionPerformed(ActionEvent e)
    {
        // Going back drops the open connection, if there is one.
        if(connection != null && connection.isConnected()){
            connection.disconnect();
        }

        // The same dialog method used for forward moves, here showing the page this one was
        // created from.
        parentDialog.next(previousPanel);
    }

    public void nextButtonActionPerformed(ActionEvent e)
    {
    	try{
            // The two top-level buttons share a group, so at most one of these blocks sets next.
            // If neither is selected, there is no page to go to and the wizard stays here.
            if(byBackupServerRadioButton.isSelected()){
                // -1 is only a placeholder; each branch replaces it with the code for the chosen
                // kind of backup-server backup, which is passed to the next panel.
                int tmpType = -1;
                if(backupServerFullBackupRadioButton.isSelected()){
                    tmpType = 3;
                }else if(backupServerDifferentialBackupRadioButton.isSelected()){
                    tmpType = 6;
                }else if(backupServerIncrementalBackupRadioButton.isSelected()){
                    tmpType = 8;
                }else{
                    // With no backup-server option selected, a message is printed and the wizard
                    // stays on this page without building a panel.
                    System.out.println("Unsupported backup type by backup server.");
                    return;
                }
                // A new panel is built on every click. Passing this page as its previous page lets
                // it come back here with the current selections intact.
                next = new OnlineBackupByBackupServerPanel(
                        parentDialog,
                        this,
                        tmpType,
                        connection,
                        connectionInfo);
            }else if(interactiveRadioButton.isSelected()){
                // The checkbox's own selection is read, not isToTapeStatus. A disabled checkbox
                // keeps its tick, so the test on full matters: with tape ticked and differential
                // chosen, Next goes to the differential panel.
                if(interactiveFullBackupRadioButton.isSelected()&&isToTapeCheckBox.isSelected()){
                    next = new OnlineFullBackupToTapePanel(
                            parentDialog,
                            this,
                            connection,
                            connectionInfo);
                }else if(interactiveFullBackupRadioButton.isSelected()&&!isToTapeCheckBox.isSelected()){
                    next = new OnlineFullBackupPanel(
                        parentDialog,
                        this,
                        connection,
                        connectionInfo);
                }else if(interactiveDifferentialBackupRadioButton.isSelected()){
                    next = new OnlineDifferentialBackupPanel(
                            parentDialog,
                            this,
                            connection,
                            connectionInfo);
                }else if(interactiveIncrementalBackupRadioButton.isSelected()){
                    next = new OnlineIncrementalBackupPanel(
                            parentDialog,
                            this,
                            connection,
                            connectionInfo);
                }else if(interactiveIncrementalBackupToCurrentRadioButton.isSelected()){
                    next = new OnlineIncrementalBackupToCurrentPanel(
                            parentDialog,
                            this,
                            connection,
                            connectionInfo);
                }else{
                    // Reached if no interactive option is selected; the page is not changed.
                    System.out.println("Unsupported interactive backup type.");
                    return;
                }
            }else{
                // Reached when neither top-level choice is selected, which the startup query can
                // leave so when it returns an unexpected value or fails.
                System.out.println("No online backup type chosen.");
                return;
            }

        // Only reached after one of the branches has assigned next, so the dialog is never handed
        // a stale or null page by this path.
        parentDialog.next(next);
        }catch (Exception ex) {
			GuiUt.showErrorDlg(parentDialog,ex.getMessage(),"");
		}
    }

    public void cancelButtonActionPerformed(ActionEvent e)
    {
        next = null; // released
        // Clears the next-page reference and closes any open connection before disposing the whole
        // dialog.
        if(connection != null && connection.isConnected()){
            connection.disconnect();
        }
        // Disposing the dialog ends the whole wizard, not just this page.
        parentDialog.dispose();
    }

    public void windowClosing() {
        // Closing the window goes through the same cleanup as the Cancel button, with no event.
        cancelButtonActionPerformed(null);
    }

    public String getTitle()//内部名，不出现在界面上，与properties文件中的键值对
    {
        // The field is reassigned on each call; the value returned is fixed.
        title = "Select_Online_Backup_Type";
        return title;
    }
}

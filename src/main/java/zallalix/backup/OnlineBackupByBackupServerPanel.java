/*
 * Last wizard page of an online backup run by the database's backup server: it describes the
 * chosen backup kind and, on Finish, starts the backup and shows a progress dialog. Finish checks
 * the shared connection, clears the result fields and starts two threads. BackupTaskThread calls
 * runBackupTask, which opens its own connection from connectionInfo and issues one STARTBACKUP
 * call. ProgressPollingThread reads progress over the shared connection every half second. The
 * backup thread records its outcome and sets isComplete last, and the poller then hands off to
 * CompletionRunnable, which reports the result and closes the dialog.
 */
package zallalix.backup;

import ElreMex.DatabaseConnection;
import ElreMex.SmFrame;
import ElreMex.SmHelpButton;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.DbaObject;
import zenvedex.comp.BackServerProgressDialog;
import zenvedex.comp.DbaButton;
import zenvedex.comp.ProgressDialog;
import zenvedex.comp.ReflectionAction;
import zenvedex.comp.WizardTextPane;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class OnlineBackupByBackupServerPanel extends AbstractWizardPanel {
	private static final long serialVersionUID = 5117074765645329271L;
	
	/**
	 * Package-visible so CompletionRunnable can show the result message over it and dispose it.
	 */
	BackupDlg parentDialog = null;
	private AbstractWizardPanel previousPanel = null;

  /**
   * Must stay declared above the button fields, because their initializers call res.getString and
   * field initializers run in textual order.
   */
  DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.BackupRes", LocaleManager.getLocale());

  private String title = null;
  
  private SmHelpButton helpButton = new SmHelpButton();
  
  /**
   * The handler is named by a string, so this string must match the public
   * cancelButtonActionPerformed method if either is renamed.
   */
  private DbaButton cancelButton = new DbaButton(new Dimension(80, 20), res.getString("Cancel"), 'C',
                                                 DBAImageResource.getResource(this.getClass(),"/dbautimages/cancel.gif"),
                                                 new ReflectionAction(this, "cancelButtonActionPerformed"));
		
  private DbaButton finishButton = new DbaButton(new Dimension(80, 20), res.getString("Finish"), 'F',
                                                 DBAImageResource.getResource(this.getClass(),"/dbautimages/finish.gif"),
                                                 new ReflectionAction(this, "finishButtonActionPerformed"));
  
  
  private DbaButton previousButton = new DbaButton(new Dimension(80, 20), res.getString("Previous"), 'P',
                                                   DBAImageResource.getResource(this.getClass(),"/dbautimages/previous.gif"),
                                                   new ReflectionAction(this,"previousButtonActionPerformed"));
  // 3: full, 6: differential, 8: incremental backup
  private int backupType = -1;
  private WizardTextPane jTextPane1 = new WizardTextPane(20, 12);
  private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private ImageIcon imgIcon = DBAImageResource.getResource(this.getClass(),"/svrmgrimages/BackupDBleft.gif");
  /**
   * Shared connection handed in by the wizard. ProgressPollingThread queries progress over it, and
   * Cancel or CompletionRunnable disconnects it.
   */
  DatabaseConnection connection = null;
  /**
   * Read by runBackupTask by position: index 0 is the database name, 1 the user name and 2 the
   * password.
   */
  private ArrayList connectionInfo = null;
  
  /**
   * Set only in runBackupTask's finally block; the poller leaves its loop once it reads true.
   */
  boolean isComplete=false;
  /**
   * Outcome of the latest run, read by CompletionRunnable. errorMessage holds either the first SQL
   * warning's text or the exception's message.
   */
  boolean isSuccess=false;
  String errorMessage=null;
  
  public OnlineBackupByBackupServerPanel(BackupDlg parentDialog,AbstractWizardPanel previousPanel, int type,DatabaseConnection conn,ArrayList connInfo) {
    this.parentDialog=parentDialog;
    this.previousPanel=previousPanel;
    backupType=type;
    connection = conn;
    connectionInfo = connInfo;
    // init reads backupType to pick help and description text, so the assignments above must come
    // first.
    init();
  }
  
  private void init()  {
    this.setName("OnlineBackupByBksvrPanel");
    this.finishButton.setName("FinishButton");
    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new BorderLayout());
    JLabel jLabel1 = new JLabel();
    jLabel1.setBorder(BorderFactory.createLoweredBevelBorder());
    jLabel1.setIcon(imgIcon);
    JPanel jPanel1 = new JPanel();
    jPanel1.setPreferredSize(new Dimension(470, 440));
    jPanel1.setBorder(BorderFactory.createEtchedBorder());
    jPanel1.setLayout(new BorderLayout());
    jPanel1.add(jTextPane1, BorderLayout.CENTER);
    contentPanel.add(jLabel1, BorderLayout.WEST);
    contentPanel.add(jPanel1, BorderLayout.EAST);
    this.add(contentPanel, BorderLayout.CENTER);
    finishButton.setBorder(BorderFactory.createRaisedBevelBorder());
    finishButton.setHorizontalTextPosition(SwingConstants.LEFT);
    previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
    previousButton.setHorizontalTextPosition(SwingConstants.LEFT);
    cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
    cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);
    
    //Set help button.
    String helpID = "";
    // Any type other than 3 or 6 gets the incremental help page. Type 5, for example, gets that
    // help, while initInformation shows it the unsupported-type text.
    if(backupType==3){
        helpID = "Help_Backup_OnlineByBackupServerFullBackupPanel";
    }else if(backupType==6){
        helpID = "Help_Backup_OnlineByBackupServerDiffBackupPanel";
    }else{
        helpID = "Help_Backup_OnlineByBackupServerIncBackupPanel";
    }
    SmFrame.frame.enableDialogHelp(getRootPane(), helpButton, helpID, null);
    
    buttonPanel.add(previousButton);
    buttonPanel.add(finishButton);
    buttonPanel.add(cancelButton);
    buttonPanel.add(helpButton);
    this.setButtonBar(buttonPanel);
    // Fills the text pane according to backupType.
    initInformation();
  }
  
  public void previousButtonActionPerformed(ActionEvent e){
      // Hands the page this one was reached from back to the parent dialog for display.
      this.parentDialog.next(previousPanel);
  }
	
  public void finishButtonActionPerformed(ActionEvent e){
    ProgressDialog progressDialog = new BackServerProgressDialog(parentDialog,res.getString("Online_Backup_By_Backup_Server"));
    try {
        // Each failed check prints a line and returns, leaving the wizard open with no backup
        // started. An SQLException from isClosed is printed, and the backup goes ahead anyway.
        if(this.connection == null){
            System.out.println(this.getClass().getName()+"->connection is null.");
            return;
        }
        if(!this.connection.isConnected()){
            System.out.println(this.getClass().getName()+"->connection is not connected.");
            return;
        }
        if(this.connection.dbconn.isClosed()){
            System.out.println(this.getClass().getName()+"->connection is closed.");
            return;
        }
    } catch (SQLException e2) {
        e2.printStackTrace();
    }
    // Cleared before the threads start, so a repeat run's poller does not see the earlier run's
    // isComplete and stop at once.
    isComplete=false;
    isSuccess=false;
    errorMessage = null;
    // Keeps the blocking backup call off the event thread.
    Thread task = new BackupTaskThread(this); 
    task.start(); 
    
    // Polling thread to get backup progress status
    Thread getBKProgressValueThread = new ProgressPollingThread(this,progressDialog);  
    getBKProgressValueThread.start(); 
    
    // Shown only after both threads are running; CompletionRunnable hides and disposes it when the
    // poller ends.
    progressDialog.show();
  }
  
  public void runBackupTask() {
	  this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	  if(connectionInfo == null)
		  System.out.println("connection information is null!");
	  String dbName = (String)connectionInfo.get(0);
	  String userName = (String) connectionInfo.get(1);
	  String passWord = (String)connectionInfo.get(2);
	  // A connection separate from the shared one the poller queries; it is closed in the finally
	  // block below.
	  DatabaseConnection backupConnection = new DatabaseConnection(dbName, userName, passWord, parentDialog);
	  if(backupConnection == null){
		  System.out.println(this.getClass()+" : backup connection is null.");
		  return;
	  }
      Statement stmt = null;
      try {
		stmt = backupConnection.dbconn.createStatement();
		String query = null;
		// Maps the panel's type codes to the server's option values: full 3 sends '1',
		// differential 6 sends '3' and incremental 8 sends '2'.
		if(backupType==3)
			query = "CALL SETSYSTEMOPTION('STARTBACKUP','1')";
		else if(backupType==6)
			query = "CALL SETSYSTEMOPTION('STARTBACKUP','3')";
		else if(backupType==8)
			query = "CALL SETSYSTEMOPTION('STARTBACKUP','2')";
		stmt.execute(query);
		// A normal return from execute is not enough: any warning marks the run failed and
		// supplies errorMessage from the first warning.
		SQLWarning sqlw=stmt.getWarnings();
		if(sqlw==null){
			isSuccess=true;
		} else {
			isSuccess=false;
			errorMessage = sqlw.getMessage();
		}
		
	} catch (SQLException sqle) {
		isSuccess=false;
		errorMessage = sqle.getMessage();
		} finally{
          // Runs on success and failure alike, so the poller always gets its stop signal once the
          // call ends; the result fields are already assigned by this point.
          isComplete=true;
          DbaObject.close(stmt);
          // Only the backup connection is closed here; the shared connection is left for
          // CompletionRunnable to disconnect.
          DbaObject.close(backupConnection.dbconn);
          this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
  }
  
  public void cancelButtonActionPerformed(ActionEvent e){
    // Disconnects the shared connection only when it exists and is live, then disposes the wizard.
    if (connection != null && connection.isConnected())
    {
        connection.disconnect();
    }
    parentDialog.dispose();
  }
  
  /**
   * Closing the window follows the same path as Cancel.
   */
  public void windowClosing(){
  	cancelButtonActionPerformed(null);
  } 
  
  public String getTitle(){
  	// The same string serves as the resource key for the progress dialog's title; here it is
  	// returned as is, without lookup.
  	this.title = "Online_Backup_By_Backup_Server";
  	return title;
  }
  
  private void initInformation(){
    // Codes 3, 6 and 8 each get their own description; every other code gets the unsupported-type
    // message.
    if(backupType==3){
        jTextPane1.setText(res.getString("Online_Full_Backup_By_Backup_Server_Description_FullStop"));
    }else if(backupType==6){
        jTextPane1.setText(res.getString("Online_Differential_Backup_By_Backup_Server_Description_FullStop"));
    }else if(backupType==8){
        jTextPane1.setText(res.getString("Online_Incremental_Backup_By_Backup_Server_Description_FullStop"));
    }else{
        jTextPane1.setText(res.getString("Unsupport_Online_Backup_Type_By_Backup_Server_FullStop"));
    }
  }
}

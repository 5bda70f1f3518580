/*
 * Builds a wizard panel that lists the files for an offline full backup of one database, then
 * writes them to a tape device and records a backup history file. The constructor reads login
 * details from the shared info list, and init lays out the GUI and fills the table with three
 * kinds of row. Those are the configuration file, the data files from a SYSTEM.SYSFILE query, and
 * the journal files from the DB_JNFIL parameter. Finish is enabled only while the device field
 * holds non-blank text. runTask begins the tape, disconnects, queues non-journal rows, then
 * journal rows, then dmconfig.ini and the history file, and writes with a tape-swap loop. A
 * successful run and Cancel both end in cancelButtonActionPerformed, which disconnects and
 * disposes the dialog.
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

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

/**
 *    Offline Full Backup To Tape driver panel
 *
 */
public class OfflineFullBackupToTapePanel extends AbstractWizardPanel {

	private static final long serialVersionUID = -7939386408448192053L;

// table colume
   public static final short LOGICAL_NAME   = 0;
   /**
    * Together with LOGICAL_NAME these index the four-element Object arrays given to
    * model.addValue; runTask reads the logical and physical columns back by these same indices.
    */
   public static final short PHYSICAL_NAME  = 1;
   public static final short DESTINATION    = 2;
   public static final short FILE_TYPE      = 3;
   
   /**
    * Values stored in the FILE_TYPE column; the configuration row stores a literal 0, which
    * matches DATA_FILE.
    */
   public static final short DATA_FILE      = 0;
   public static final short JOURNAL_FILE   = 1;

  /**
   *    members
   */

   private  BackupDlg         parentDialog = null;
   /**
    * Panel handed back to parentDialog.next when Previous is pressed.
    */
   private  AbstractWizardPanel      previousPanel = null;

   /**
    * Declared before the buttons and label because field initializers run in textual order and
    * those initializers call res.getString; moving it below them would leave res null at that
    * point.
    */
   private  DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.BackupRes", LocaleManager.getLocale());

   private  String           title = null;

   // buttons
   private  SmHelpButton     helpButton = new SmHelpButton();

   /**
    * The method name string given to ReflectionAction matches the public method
    * cancelButtonActionPerformed, so renaming either one without the other breaks the button.
    */
   private  DbaButton       cancelButton = new DbaButton(
						new Dimension(80, 20),
						res.getString("Cancel"),
						'C',
						DBAImageResource.getResource(getClass(), "/dbautimages/cancel.gif"),
						new ReflectionAction(this,"cancelButtonActionPerformed"));

   /**
    * Bound by name to finishButtonActionPerformed, and starts disabled until the device field has
    * text.
    */
   private  DbaButton         finishButton = new DbaButton(
						new Dimension(80, 20),
						res.getString("Finish"),
						'F',
						DBAImageResource.getResource(getClass(), "/dbautimages/finish.gif"),
						new ReflectionAction(this, "finishButtonActionPerformed"));

   private  DbaButton  previousButton = new DbaButton(
						new Dimension(80, 20),
						res.getString("Previous"),
						'P',
						DBAImageResource.getResource(getClass(), "/dbautimages/previous.gif"),
						new ReflectionAction(this, "previousButtonActionPerformed"));

   // devices
   private  JLabel           backupDestinationLabel  = new JLabel(res.getString("Tape_Device_Name_Colon"));
   /**
    * Holds the tape device name; its text gates the Finish button and is passed unchanged as
    * devname to every tape call and history entry.
    */
   private  JTextField       backupDestinationField  = new JTextField();
   // tables
   private  FullBackupTapeTableModel    model = new FullBackupTapeTableModel();
   private  DbaTable         table = new DbaTable(model);

   // database
   private  DatabaseConnection  connection = null;
   /**
    * List indexed by LoginDatabasePanel constants; an empty list makes the constructor return
    * before init, leaving the panel without any GUI.
    */
   private  ArrayList        info = null;

   // variables
   private  String           db_bkdir = null;		// backup directory
   private  String           dbName = null;
   /**
    * When this flag and isServerOn are both false, disConnectionAndRestoreDmConfig resets the
    * terminal-server setting in the configuration.
    */
   private  boolean          isTerminalServer = false;
   private  boolean          isServerOn = false;

   /**
    * Passed with the port number to JdmConfig.setTerminalServer when the configuration is
    * restored.
    */
   private  String           svr_address = null;	// terminal-server address
   private  Integer          svr_portnum = null;	// terminal-server port number
   private  Integer          db_bkzip = null;

   private  int              option = -2;

  /**
   *    constructor
   */
   public OfflineFullBackupToTapePanel(
						BackupDlg         parentDialog,
						AbstractWizardPanel         previousPanel,
						DatabaseConnection connection,
						ArrayList         info)
   {
      // 1. parent dialog
      this.parentDialog = parentDialog;

      // 2. previous panel
      this.previousPanel = previousPanel;

      // 3. database connection
      this.connection  = connection;

      // 4. all information
      this.info = info;

      // no information
      if (this.info.size() <= 0){
         // dbName and the server fields stay null here, and no widgets or table rows are created.
         return;
      }

      // database name
      dbName = (String)this.info.get(LoginDatabasePanel.DB_NAME);
      // terminal server
      isTerminalServer = ((Boolean)this.info.get(LoginDatabasePanel.IS_TERMINAL_SERVER)).booleanValue();
      // These casts unbox directly, so a null at either index throws NullPointerException from
      // booleanValue.
      isServerOn       = ((Boolean)this.info.get(LoginDatabasePanel.IS_SERVER_ON)).booleanValue();
      svr_address      = (String)this.info.get(LoginDatabasePanel.SERVER_ADDRESS);
      svr_portnum      = (Integer)this.info.get(LoginDatabasePanel.SERVER_PORTNUM);

      db_bkzip         = (Integer)this.info.get(LoginDatabasePanel.DB_BKZIP);

      // An SQLException from init is reported in a dialog over the parent dialog, and construction
      // still completes with whatever was built.
      try
      {
         // 5. Gui
         init();
      }
      catch (SQLException e)
      {
	 GuiUt.showErrorDlg(parentDialog, e.getMessage(), "");
      }
   }

  /**
   *    initialize gui
   */
   private void init() throws SQLException
   {
      JPanel jPanel1 = new JPanel();
      jPanel1.setPreferredSize(new Dimension(640, 440));
      jPanel1.setBorder(BorderFactory.createEtchedBorder());
      jPanel1.setLayout(new BorderLayout());

      // from
      JPanel destinationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      destinationPanel.setBorder(BorderFactory.createTitledBorder(res.getString("Destination")));
      backupDestinationField.setBorder(BorderFactory.createLoweredBevelBorder());
      backupDestinationField.setPreferredSize(new Dimension(440,20));
      // Every key release re-evaluates the Finish state, so typing the first non-blank character
      // enables it and clearing the field disables it.
      backupDestinationField.addKeyListener
         ( new KeyAdapter()
	   { public void keyReleased(KeyEvent e)
		{ 
		   backupDestinationFieldKeyReleased(e);
		}
	   }
         );

      destinationPanel.add(backupDestinationLabel);
      destinationPanel.add(backupDestinationField);

      // backup contents
      JPanel tableContentsPanel = new JPanel(new BorderLayout());
      tableContentsPanel.setBorder(BorderFactory.createTitledBorder(res.getString("Backup_Contents")));
      JScrollPane tableContentsScrollPane = new JScrollPane();
      tableContentsScrollPane.setBorder(BorderFactory.createEtchedBorder());

      tableContentsScrollPane.getViewport().add(table);
      tableContentsPanel.add(tableContentsScrollPane);

      // add to main panel
      jPanel1.add(destinationPanel, BorderLayout.NORTH);
      jPanel1.add(tableContentsPanel, BorderLayout.CENTER);
      
      // add to dialog
      add(jPanel1, BorderLayout.CENTER);

      // button bar
      JPanel btnBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));

      finishButton.setBorder(BorderFactory.createRaisedBevelBorder());
      finishButton.setHorizontalTextPosition(SwingConstants.LEFT);
      finishButton.setEnabled(false);		// initially, finish button is disable at the backing up path was empty

      previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
      previousButton.setHorizontalTextPosition(SwingConstants.LEFT);

      cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
      cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);
      
      // context sensitive help
      SmFrame.frame.enableDialogHelp(getRootPane(), 
				helpButton, 
				"Help_Backup_OfflineFullBackupToTapePanel", 
				null);

      // add to button panel
      btnBar.add(previousButton);
      btnBar.add(finishButton);
      btnBar.add(cancelButton);
      btnBar.add(helpButton);

      // add to wizard button bar
      setButtonBar(btnBar);

      // The table is filled only after the layout exists, and setFinishButtonStatus runs last so
      // Finish reflects the field's starting (empty) text.
      initColumnSizes(table);

      initTableContents();				// initialize backup table contents

      setFinishButtonStatus();
   }

   /**
    * Updates the Finish state before testing it, so an Enter pressed right after typing sees the
    * button already enabled.
    */
   final void backupDestinationFieldKeyReleased(KeyEvent e)
   {
      setFinishButtonStatus();

      // Enter runs the backup directly, as Finish does, once the device field is not blank.
      if (e.getKeyCode() == KeyEvent.VK_ENTER && finishButton.isEnabled())
	 finishButtonActionPerformed(null);
   }

   /**
    * Only turns on autoscrolling; no column widths are set here.
    */
   private void initColumnSizes(JTable table)
   {
      // autoscrolling
      table.setAutoscrolls(true);
   }

  /**
   *    initialize content of backup files
   *
   */
   private void initTableContents() throws SQLException
   {
      // Computed first because all three row builders use db_bkdir for the DESTINATION column.
      // Rows are added in the order configuration, data files, journals, so row 0 is always the
      // CONFIG row that runTask tags with BACKUP_BEGIN.
      db_bkdir = JdmConfig.getOfflineBackupDir(dbName);		// database offline backup directory name

      // configuration file 
      getDmConfigBackupInfo("dmconfig.ini");

      // data/index/cmntsk/svr_message file
      getDataFileBackupInfo();

      // journal file
      getJournalFileBackupInfo(dbName);

      // event firing changed
      model.fireTableChanged(new TableModelEvent(model));
   }

  /**
   *    configuration file
   */
   private void getDmConfigBackupInfo(String fileName)
   {
      JdmConfig dmConfig = new JdmConfig();
      String  dmConfigFilePath = dmConfig.filePath(fileName);

      // strip off the directory part
      String  tmpFileName = null;
      // Keeps only the part after the last separator; with FILE_SEPARATOR "/" a path
      // "/db/conf/dmconfig.ini" gives "dmconfig.ini", and a path with no separator is kept whole
      // because substring(0) returns it.
      if ((dmConfigFilePath != null) && (dmConfigFilePath.length() > 0))
      {
         int     index = dmConfigFilePath.lastIndexOf(BackupConstants.FILE_SEPARATOR);
         tmpFileName = dmConfigFilePath.substring(index+1);
      }

      Object[] one_row = new Object[4];

      one_row[LOGICAL_NAME] = "CONFIG";
      one_row[PHYSICAL_NAME] = dmConfigFilePath;
      one_row[DESTINATION] = new StringBuffer().append(db_bkdir)
                                     .append(BackupConstants.FILE_SEPARATOR)
                                     .append(tmpFileName)
                                     .toString();
      // Type 0, the same value as DATA_FILE.
      one_row[FILE_TYPE] = new Short((short)0);

      model.addValue(one_row);
   }

  /**
   *    add one data file to backup table
   */
   private void getDataFileBackupInfo()
   {
      String temp = null;
      Statement stmt = null;

      try
      {
         stmt = connection.dbconn.createStatement();

         // SYSJNL is excluded here because journal rows come from the DB_JNFIL configuration
         // parameter instead.
         String query = "select FILE_NAME, GETFILENAME(FILE_NAME) from SYSTEM.SYSFILE where FILE_NAME != 'SYSJNL'";


         // query and collect file information into backup file table
         ResultSet rs = stmt.executeQuery(query);

         while (rs.next())
         {
            Object[] one_row = new Object[4];

            temp = rs.getString(1);						// logical name
            // A SQL NULL becomes an empty string rather than being trimmed.
            one_row[LOGICAL_NAME] = ((rs.wasNull())? "" : temp.trim());		

            // physical name
            temp = rs.getString(2);
            String physical_name = ((rs.wasNull())? "" : temp.trim());
            one_row[PHYSICAL_NAME] = physical_name;

            // physical name to destination
            int index = physical_name.lastIndexOf(BackupConstants.FILE_SEPARATOR);
            // Strips the directory with FILE_SEPARATOR_LEN, so multi-character separators are
            // skipped whole; with "/" a name "/db/data/user.dbf" becomes "user.dbf" and the
            // destination becomes db_bkdir + "/user.dbf". A separator at position 0 is not
            // stripped because the test is index > 0.
            if (index > 0)
            {
               int index1 = index + BackupConstants.FILE_SEPARATOR_LEN;
               physical_name = new String(physical_name.substring(index1));
            }

            physical_name = new StringBuffer().append(db_bkdir)
                                              .append(BackupConstants.FILE_SEPARATOR)
                                              .append(physical_name)
                                              .toString();

            one_row[DESTINATION] = physical_name;

            // file type
            one_row[FILE_TYPE] = new Short(DATA_FILE);

            // add one row to model(populates table)
            model.addValue(one_row);
         }

         // Closed only on the success path; on failure the catch closes the statement instead.
         rs.close();
         stmt.close();
      }
   
      catch (SQLException sqle)
      {
         // Rows added before the failure stay in the model, and the table still shows them.
         GuiUt.showSQLException(this, null, sqle);
	 DbaObject.close(stmt);
      }
   }

  /**
   *    get all journal logs into backup file table(backupFileTable)
   */
   private void getJournalFileBackupInfo(String dbName)
   {
      // Directory prepended to journal entries that have no directory of their own.
      String  database_dir = JdmConfig.getDBDir(dbName);			// database directory name

      JdmConfig   config = new JdmConfig();
      int     rc = config.fileOpen("dmconfig.ini", dbName, "r");
      // A nonzero return adds no journal rows and reports nothing.
      if (rc != 0)					// failed to open dmconfig.ini?
      {
         return;
      }

      // journal files 
      String_array    files = (String_array)config.getPara("DB_JNFIL", ZenveDexDef.MSTR_TYP);
      // Closed right after reading because only the returned array is needed.
      config.fileClose();

      for (int i = 0; i < files.size(); i++)
      {
         String  journalFile = files.content[i];

         // Empty entries in DB_JNFIL are skipped rather than producing a row.
         if (journalFile.length() == 0)
         {
            continue;
         }

         // get journal file name
         int sepIndex = journalFile.lastIndexOf(BackupConstants.FILE_SEPARATOR);
         String  filename;
         // For an entry "jn1.log" with no separator, the physical path becomes database_dir +
         // separator + "jn1.log"; an entry with a directory is used as is. Either way the
         // destination is db_bkdir + separator + the bare file name.
         if (sepIndex >= 0)
         {
            filename = new String(journalFile.substring(sepIndex+1));
         }
         else
         {
            filename = journalFile;
         }

         Object[] one_row = new Object[4];

         one_row[LOGICAL_NAME] = "SYSJNL";

         // get journal file path
         one_row[PHYSICAL_NAME] = (sepIndex >= 0)? 
			journalFile :
                        new StringBuffer().append(database_dir)
                                          .append(BackupConstants.FILE_SEPARATOR)
                                          .append(filename)
                                          .toString();

         one_row[DESTINATION] = new StringBuffer().append(db_bkdir)
                                        .append(BackupConstants.FILE_SEPARATOR)
                                        .append(filename)
                                        .toString();

         one_row[FILE_TYPE] = new Short(JOURNAL_FILE);

         // add one row to model(populates table)
         model.addValue(one_row);
      }
   }

  /**
   *    <BACK> callback: previous button action performed
   */
   public void previousButtonActionPerformed(ActionEvent e)
   {
      // Shows the earlier panel; this panel's table and field keep their state.
      parentDialog.next(previousPanel);
   }

  /**
   *    <FINISH> callback: finish button action performed
   */
   public void finishButtonActionPerformed(ActionEvent e)
   {
      // Reached both from the Finish button and from Enter in the device field.
      runTask();
   }

  /**
   *    run backup task
   */
   private void runTask()
   {
      // The raw text is used untrimmed, although Finish was enabled by a trimmed check.
      String devname = backupDestinationField.getText();

      JBackupHistory  hist = new JBackupHistory();
      String    hisFilePath = null;;
      // Avoids a doubled separator; with "/" both "/bk/" and "/bk" give "/bk/dmOffBK.his".
      if (db_bkdir.endsWith(BackupConstants.FILE_SEPARATOR))
         hisFilePath = new StringBuffer().append(db_bkdir)
				       .append("dmOffBK.his").toString();
      else
         hisFilePath = new StringBuffer().append(db_bkdir)
				       .append(BackupConstants.FILE_SEPARATOR)
				       .append("dmOffBK.his").toString();

      File file = new File(hisFilePath);   
      // An existing history file is removed so this run starts a fresh one; if removal fails, a
      // message goes to standard output and the run stops before the tape is touched.
      if (file.exists() == true)  {	  
	  boolean isDeleted = file.delete(); 
	  if (isDeleted == false) {
	      System.out.println(new StringBuffer().append("Error delete backup history file ").append(hisFilePath).append(".").toString());
	      return; 
	  }
      }

      // Opened for writing; on failure the run stops with only a console message and the
      // connection is left open.
      int rc = hist.FileOpen(dbName, hisFilePath, JBackupHistory.WRITABLE);
      if (rc != ZenveDexDef.RTN_OK)
      {
         System.out.println(new StringBuffer().append("Error open backup history file ")
							 .append(hisFilePath)
							 .append(". And err no = ")
							 .append(rc)
							 .toString());
	 return;
      }     

      JdmTape     dmtape = new JdmTape();
      try
      {
         // Tape setup comes before disconnecting, so a failure here is caught while the database
         // connection is still open.
         rc = dmtape.beginBackupTape(devname, dbName, 1);
         if (rc != ZenveDexDef.RTN_OK)
         {
            throw new Exception(new StringBuffer().append("rc = ")
						  .append(rc)
						  .append(" ")
						  .append(dmtape.getError(rc))
						  .toString());
         }
         // Releases the database connection after the tape is ready and before files are queued; a
         // later call from cancel is harmless because disconnect is guarded by isConnected.
         disConnectionAndRestoreDmConfig();

	 String logical_name;
	 String db_file;
         // Two passes over the same rows: this one queues every non-journal row, the next queues
         // only SYSJNL rows, so journals follow the data files on tape whatever the table order.
         for (int i = 0; i < model.getRowCount(); i++)			// backup disk files: journal file will be backup at the end of backup files
         {
	    logical_name = (String)model.getValueAt(i, OfflineFullBackupToTapePanel.LOGICAL_NAME);
	    db_file = (String)model.getValueAt(i, OfflineFullBackupToTapePanel.PHYSICAL_NAME);   

	    if (logical_name.equals("SYSJNL"))
		continue;

            rc = dmtape.prepareTapeFile(logical_name,		
                                        db_file);

            if (rc != ZenveDexDef.RTN_OK)
            {
               throw new Exception(new StringBuffer().append("rc = ")
						     .append(rc)
						     .append(" ")
						     .append(dmtape.getError(rc))
						     .toString());
            }
	    else
	    {
		// Row 0 is the CONFIG row from initTableContents, so it carries BACKUP_BEGIN and every
		// other data row carries BACKUP_NONE; the recorded location joins device and logical name,
		// e.g. device "tape0" gives "tape0:CONFIG".
		if (i == 0)
		   rc = hist.setBackupData(0, JBackupHistory.BKTYP_OFF_LINE_FULL_BACKUP, db_file, logical_name, 
					     new StringBuffer().append(devname)
							       .append(":")
                                                               .append(logical_name).toString(), JBackupHistory.BACKUP_BEGIN);
		else
		   rc = hist.setBackupData(0, JBackupHistory.BKTYP_OFF_LINE_FULL_BACKUP, db_file, logical_name, 
					     new StringBuffer().append(devname)
                                                               .append(":")
                                                               .append(logical_name).toString(), JBackupHistory.BACKUP_NONE);
		if (rc != ZenveDexDef.RTN_OK)
		   throw new Exception("Write history file \"" + hisFilePath + "\" failed!");
	    } 
         }

         for (int i = 0; i < model.getRowCount(); i++)			// backup journal files 
         {
	    logical_name = (String)model.getValueAt(i, OfflineFullBackupToTapePanel.LOGICAL_NAME);
	    db_file = (String)model.getValueAt(i, OfflineFullBackupToTapePanel.PHYSICAL_NAME);   

	    if (!logical_name.equals("SYSJNL"))
		continue;

            rc = dmtape.prepareTapeFile(logical_name,		
                                        db_file);

            if (rc != ZenveDexDef.RTN_OK)
            {
               throw new Exception(new StringBuffer().append("rc = ")
						     .append(rc)
						     .append(" ")
						     .append(dmtape.getError(rc))
						     .toString());
            }
	    else
	    {
		// BACKUP_END is written only when the journal row is also the last table row; since
		// journals are appended last, the final journal gets it.
		if (i == (model.getRowCount()-1))
		   rc = hist.setBackupData(0, JBackupHistory.BKTYP_OFF_LINE_FULL_BACKUP, db_file, logical_name,
                                             new StringBuffer().append(devname)
                                                               .append(":")
                                                               .append(logical_name).toString(), JBackupHistory.BACKUP_END);
		else
		   rc = hist.setBackupData(0, JBackupHistory.BKTYP_OFF_LINE_FULL_BACKUP, db_file, logical_name, 
					     new StringBuffer().append(devname)
                                                               .append(":")
                                                               .append(logical_name).toString(), JBackupHistory.BACKUP_NONE);
		if (rc != ZenveDexDef.RTN_OK)
		   throw new Exception("Write history file \"" + hisFilePath + "\" failed!");
	    } 
         }
	 // Closed before the history file is queued for tape, so the entries written above are
	 // complete on disk.
	 hist.FileClose();

	 // configuration file
	 JdmConfig  dmconfig = new JdmConfig();
         // Queued again under its own name, separate from the CONFIG row, so it lands after the
         // journals.
         rc = dmtape.prepareTapeFile("dmconfig.ini", dmconfig.filePath("dmconfig.ini"));

         if (rc != ZenveDexDef.RTN_OK)
         {
            throw new Exception(new StringBuffer().append("rc = ")
						  .append(rc)
						  .append(" ")
						  .append(dmtape.getError(rc))
						  .toString());
         }

         System.out.println(new StringBuffer().append("write dmconfig.ini to tape successfully == ")
                                              .append(dmconfig.filePath("dmconfig.ini"))
                                              .toString());

	 // always place "dmOffBK.his" at last
         rc = dmtape.prepareTapeFile("dmOffBK.his", hisFilePath);
         if (rc != ZenveDexDef.RTN_OK)
         {
            throw new Exception(new StringBuffer().append("rc = ")
						  .append(rc)
						  .append(" ")
						  .append(dmtape.getError(rc))
						  .toString());
         }
         System.out.println("write backup history file to tape successfully");

         //
         // write to tape
         //
         for (;;)
         {
            // Loops because a single write can stop at a full tape and need to continue on
            // another.
            rc = dmtape.writeToTape();

            // A code of 10002 asks for another tape; any other code ends the loop, and one that
            // is not RTN_OK is reported as an error.
            if (rc != 10002)				// new tape?
            {
               if (rc != ZenveDexDef.RTN_OK)
                  throw new Exception("rc = " + rc + " " + dmtape.getError(rc));
               break;
            }

            // eject old tape
            while (true)
            {
               // Any nonzero eject result aborts the whole backup.
               rc = dmtape.ejectTape(devname);
               if (rc != 0)
               {
		  throw new Exception(new StringBuffer().append("rc = ")
						.append(rc)
						.append(" ")
						.append(dmtape.getError(rc))
						.toString());
               }

               // waiting user to load new tape
               int iyn = GuiUt.showOptionDlg(this, "Load another tape", "Please load another tape");
               // Declining throws an Exception with no message, so the catch cleans up without
               // showing an error dialog.
               if (iyn != JOptionPane.YES_OPTION)					// user cancel?
               {
                  throw new Exception();
               }

               // try to load new tape
               rc = dmtape.loadBackupTape(devname);
               // A failed load goes round again: eject, prompt and load are retried until a tape
               // loads or the user declines.
               if (rc == 0)					// new tape loaded?
               {
                  break;
               }
            }
         }

	 // Ends the tape session only after every write succeeded; the success dialog and closing the
	 // dialog follow.
	 dmtape.endBackupTape();

         // show finish dlg
         GuiUt.showInformationDlg(this, res.getString("Backup_Successfully_FullStop"));

	  // finishing and disconnecting
         cancelButtonActionPerformed(null);
      }      
      catch (Exception ex)
      {
         // Cleanup for any failure: history and tape are closed, and the dialog stays open. If the
         // failure came after disconnecting, the connection stays closed.
         hist.FileClose();
         dmtape.endBackupTape();
         // get error message
         String msg = ex.getMessage();
         if (msg != null && msg.length() > 0)
         {
            GuiUt.showErrorDlg(parentDialog, msg, null);
         }
      }
   }

  /**
   *    <CANCEL> callback
   */
   public void cancelButtonActionPerformed(ActionEvent e)
   {
      // Disconnects and restores the configuration before hiding and disposing, so closing the
      // window by any route leaves the same state.
      disConnectionAndRestoreDmConfig();

      parentDialog.setVisible(false);
      parentDialog.dispose();
   }

   public void windowClosing()
   {
      // Closing the window behaves exactly like Cancel.
      cancelButtonActionPerformed(null);
   }

  /**
   *    disconnection, restore configuration file
   *
   */
   private void disConnectionAndRestoreDmConfig()
   {
      // disconnection
      if (connection.isConnected())
      {
         // Guarded so that calling this twice, once in runTask and again on close, does not
         // disconnect twice.
         connection.disconnect();
      }

      // restore configuration file
      if (isTerminalServer == false && isServerOn == false)
      {
         // Resets the terminal-server setting only when neither flag was set at login; svr_address
         // and svr_portnum are passed through.
         JdmConfig.setTerminalServer(false, dbName, svr_address, svr_portnum);
      }
   }

  /*************************************************
   *    get dialog title
   *************************************************/
   public String getTitle()
   {
      // Stores and returns a fixed key-style string; the title field holds nothing else.
      title = "Offline_Full_Backup_To_Tape";
      return title;
   }

  /********************************************
   *    set finish button status: enabled
   *********************************************/
   private void setFinishButtonStatus()
   {
      // the backup path is NOT empty?
      if (backupDestinationField.getText() == null ||
          backupDestinationField.getText().trim().length() == 0)
      {
         // A null, empty or whitespace-only device name disables Finish, which also stops Enter
         // from starting the backup.
         finishButton.setEnabled(false);
      }

      else
      {
         finishButton.setEnabled(true);
      }
   }
}

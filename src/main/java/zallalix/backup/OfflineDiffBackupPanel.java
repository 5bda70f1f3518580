/*
 * Builds one step of a backup wizard that makes an offline differential backup of a database and
 * records it in the offline backup history file. When the panel is built, it fills a five-column
 * table with one row per file to back up: the configuration file, each data file listed in
 * SYSTEM.SYSFILE, and each journal file named in dmconfig.ini. Each row gets a timestamped
 * destination in the backup directory. If the history already holds a full backup of a file, that
 * file's row is encoded as a delta against it; otherwise it is copied whole. Finish checks that
 * the full backup files still exist, then runs the copy and encode work on a separate thread,
 * shows progress through a ProgressDialog, and writes one history record per row. If any step
 * fails or the user cancels, the destination files are deleted.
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
import zenvedex.String_array;
import zenvedex.comp.DbaButton;
import zenvedex.comp.DbaTable;
import zenvedex.comp.ProgressDialog;
import zenvedex.comp.ReflectionAction;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;
import zenvedex.svrmgrlib;
import zenvedex.system.BackupFile;
import zenvedex.textField.FilePathField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;

import zallalix.backup.exception.CopyFileErrorException;
import zallalix.backup.exception.DeleteFileFailedException;
import zallalix.backup.exception.DiffFileErrorException;
import zallalix.backup.exception.UserCancelException;

/**
 * Wizard panel whose table model rows drive all of its work: the table is filled in init, shown
 * and edited on screen, then read row by row in runBackupTask, the history writer and the cleanup.
 */
public class OfflineDiffBackupPanel extends AbstractWizardPanel
{
    private static final long serialVersionUID = -3270142107687722175L;
    /**
     * Column indexes into each table row, used both to build the Object[5] rows and to read cells
     * back through model.getValueAt.
     */
    public static final short LOGICAL_NAME   = 0;
    public static final short PHYSICAL_NAME   = 1;
    public static final short BASE_NAME   = 2;
    public static final short DESTINATION   = 3;
    public static final short FILE_TYPE   = 4;
    
    /**
     * Codes stored as a Short in the FILE_TYPE column: the configuration and data file rows get
     * DATA_FILE, and each journal row gets JOURNAL_FILE.
     */
    public static final short DATA_FILE   = 0;
    public static final short JOURNAL_FILE   = 1;
    
    /**
     * Wizard dialog that owns this panel; Previous, error dialogs and the final close all go
     * through it.
     */
    private BackupDlg parentDialog                                      = null;
    /**
     * Panel shown again when Previous is pressed.
     */
    private AbstractWizardPanel previousPanel                         = null;
    
    private DBAResourceBundle res                                       = new DBAResourceBundle(
    "svrmgrproperties.svrmgr.BackupRes", LocaleManager.getLocale());
    
    private String title                                                = null;
    private SmHelpButton helpButton                                     = new SmHelpButton();

    /**
     * Each button's ReflectionAction names the public handler method of this panel that the button
     * invokes; the cancel one names cancelButtonActionPerformed.
     */
    private DbaButton cancelButton                                      = 
        new DbaButton(
            new Dimension(80, 20),              // Size
            res.getString("Cancel"),            // Text
            'C',                                // Mnemonic
            DBAImageResource.getResource(
                getClass(), "/dbautimages/cancel.gif"
            ),                                  // Image
            new ReflectionAction(
                this,
                "cancelButtonActionPerformed"
            )                                   // Action
        );                   // Cancel Button

    private DbaButton finishButton                                      = 
        new DbaButton(
            new Dimension (80, 20),             // Size
            res.getString("Finish"),            // Text
            'F',                                // Mnemonic
            DBAImageResource.getResource(
                getClass(), "/dbautimages/finish.gif"
            ),                                  // Image
            new ReflectionAction(
                this, 
                "finishButtonActionPerformed"
            )                                   // Action
        );                 // Finish Button
        
    private DbaButton previousButton                                    = 
        new DbaButton(
            new Dimension (80, 20),             // Size
            res.getString("Previous"),          // Text
            'P',                                // Mnemonic
            DBAImageResource.getResource(
                getClass(), "/dbautimages/previous.gif"
            ),                                  // Image
            new ReflectionAction(
                this, 
                "previousButtonActionPerformed"
            )
        );               // Action
    
    private JLabel backupDestinationLabel                               = 
        new JLabel(res.getString("Backup_Directory_Colon"));
    
    /**
     * Editable backup directory; its action listener moves every destination path in the table to
     * the new directory.
     */
    private FilePathField backupDestinationField                             = 
        new FilePathField(this, "", res.getString("Select_Path"), true);
    
    private DiffBackupTableModel model                                  = new DiffBackupTableModel();
    /**
     * The table view and the model share the same rows, so an edit in a destination cell is what
     * runBackupTask later writes to.
     */
    private DbaTable table                                              = new DbaTable(model);
    
    private DatabaseConnection connection                               = null;
    /**
     * Login details gathered by an earlier wizard step, read by LoginDatabasePanel index constants
     * in the constructor.
     */
    private ArrayList info                                              = null;
    /**
     * Directory that the table's destination paths point to right now; it starts as the configured
     * offline backup directory and changes only when backupDestinationFieldKeyReleased moves the
     * rows.
     */
    private String db_bkdir                                             = null;
    private String dbName                                               = null;
    private boolean isTerminalServer                                    = false;
    private boolean isServerOn                                          = false;
    private String svr_address                                          = null;
    private Integer svr_portnum                                         = null;
    /**
     * Journal compression flag taken from the login info; only the value 1 adds ".gz" to the
     * journal destinations.
     */
    private Integer db_bkzip                                            = null;
    
    /**
     * FullBackupFile entries read from the offline history file; getBaseFile searches them to find
     * a base for each data file's delta.
     */
    private ArrayList fullBackupItems                                   = new ArrayList();
    /**
     * Answer to the create-directory question; it is written on the event thread inside
     * invokeAndWait and read afterwards by the worker thread.
     */
    private int option                                                  = -1;
    
    /**
     * Native helper whose utXdeltaEncode writes the delta file for rows that have a base backup.
     */
    private svrmgrlib lib                                   = new svrmgrlib();
    
    /***************************************
     *                                     *
     * Offline Dif Backup Panel constructor*
     *                                     *
     ***************************************
     */
    public OfflineDiffBackupPanel(
        BackupDlg parentDialog,
        AbstractWizardPanel previousPanel,
        DatabaseConnection connection,
        ArrayList info
    )
    {
        // Keeps the references first, so they are set even if the method returns early for empty
        // info.
        this.parentDialog   = parentDialog;
        this.previousPanel  = previousPanel;
        
        this.connection     = connection;
        this.info           = info;
        
        // With no login info, the panel is left without its layout and without table rows, because
        // init is never reached.
        if(this.info.size() <= 0)
        {
            System.out.println("No connection information."+this.getClass().getName());
            return;
        }
            
        dbName  = (String)this.info.get(LoginDatabasePanel.DB_NAME);
        isTerminalServer    = ((Boolean)this.info.get(LoginDatabasePanel.IS_TERMINAL_SERVER)).booleanValue();
        isServerOn          = ((Boolean)this.info.get(LoginDatabasePanel.IS_SERVER_ON)).booleanValue();
        svr_address         = (String)this.info.get(LoginDatabasePanel.SERVER_ADDRESS);
        svr_portnum         = (Integer)this.info.get(LoginDatabasePanel.SERVER_PORTNUM);
        // A missing compression flag is treated as 0, so the journal files are copied without the
        // ".gz" suffix.
        Integer bkzip        = (Integer)this.info.get(LoginDatabasePanel.DB_BKZIP);
        
        if(bkzip != null)
            db_bkzip     = bkzip;
        else
            db_bkzip     = new Integer(0);
        
        // Runs only after dbName and the other login fields are set, because init reads dbName to
        // find the backup directory, the history file and the config file.
        init();
    }    
    
    private void init()
    {
        JPanel jPanel1                      = new JPanel(); 
        jPanel1.setPreferredSize(new Dimension(640, 440));
        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        
        jPanel1.setLayout(new BorderLayout());
        
        JPanel destinationPanel             = new JPanel(new FlowLayout(FlowLayout.LEFT));    
        destinationPanel.setBorder(
            BorderFactory.createTitledBorder(
                res.getString("Destination")
            ));
        
        backupDestinationField.setBorder(BorderFactory.createLoweredBevelBorder());
        backupDestinationField.setPreferredSize(new Dimension(440, 20));
        // Pressing Enter in the field moves the destination paths to the typed directory.
        backupDestinationField.addActionListener(   new ActionListener()
                                                    {
                                                            public void actionPerformed(ActionEvent e)
                                                            {
                                                                    backupDestinationFieldKeyReleased(); 
                                                            }
                                                    });
        
        destinationPanel.add(backupDestinationLabel);
        destinationPanel.add(backupDestinationField);
        
        JPanel tableContentsPanel            = new JPanel(new BorderLayout());
        tableContentsPanel.setBorder(
            BorderFactory.createTitledBorder(
                res.getString("Backup_Contents")
            ));
        
        JScrollPane tableContentsScrollPane   = new JScrollPane();
        tableContentsScrollPane.setBorder(BorderFactory.createEtchedBorder());
        tableContentsScrollPane.getViewport().add(table);
        tableContentsPanel.add(tableContentsScrollPane);
        
        jPanel1.add(destinationPanel, BorderLayout.NORTH);
        jPanel1.add(tableContentsPanel, BorderLayout.CENTER);
        
        add(jPanel1, BorderLayout.CENTER);
        
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        finishButton.setBorder(BorderFactory.createRaisedBevelBorder());
        finishButton.setHorizontalTextPosition(SwingConstants.LEFT);
        
        previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
        previousButton.setHorizontalTextPosition(SwingConstants.LEFT);
        
        cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
        cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);
        
        // Links the help button to the help topic for this panel.
        SmFrame.frame.enableDialogHelp(
            this.getRootPane(), 
            helpButton, 
            "Help_Backup_OfflineDiffBackupPanel",
            null
        );
        
        buttonPanel.add(previousButton);
        buttonPanel.add(finishButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        setButtonBar(buttonPanel);
        
        // The order matters: initBackupDir sets db_bkdir, which initTableContents needs to find
        // the history file and to build every destination path.
        initBackupDir();
        initColumnSizes(table);
        initTableContents();
    }
    
    private void initBackupDir()
    {
        // Sets both the tracked directory and the field to the configured offline backup directory
        // of this database, so the two start out equal.
        db_bkdir = JdmConfig.getOfflineBackupDir(dbName);
        backupDestinationField.setText(db_bkdir);
    }
    
    
    /**
     * Only three columns get a preferred width; BASE_NAME and FILE_TYPE keep the table's default
     * width.
     */
    private void initColumnSizes(JTable table) {        
                
        TableColumn column = null;
        
        column = table.getColumnModel().getColumn(LOGICAL_NAME);
        column.setPreferredWidth(100);
        
        column = table.getColumnModel().getColumn(PHYSICAL_NAME);
        column.setPreferredWidth(200);
        
        column = table.getColumnModel().getColumn(DESTINATION);
        column.setPreferredWidth(300);
    }
    
    private void backupDestinationFieldKeyReleased()
    {
        // Ends any cell edit in progress, so that a half-typed destination is saved to the model
        // before the rows are rewritten.
        table.editingStopped(null);
        
        String current_bkdir = backupDestinationField.getText();
        // If the directory is unchanged, nothing is done; this is what makes the call from Finish
        // harmless.
        if(current_bkdir.equals(db_bkdir)) 
            return;
        
        String bk_file = null;
        for(int j = 0; j < model.getRowCount(); j++)
        {
            bk_file = (String)model.getValueAt(j, DESTINATION);
            // Only destinations whose directory equals the old db_bkdir are moved; a row whose
            // cell was edited to point elsewhere keeps its path.
            bk_file = replacePath(bk_file, db_bkdir, current_bkdir);
            model.setValueAt(bk_file, j, DESTINATION);
        }
        
        model.fireTableChanged(new TableModelEvent(model));
        // Updated only after the loop, so each row is compared with the directory the rows were
        // built with.
        db_bkdir = current_bkdir;
    }
    
    private String replacePath(String filename, String origPath, String replacePath)
    {
        // Splits at the last separator and swaps the directory part only when it matches exactly;
        // for example, with "/" as separator, "/bk/D5_a.dbf" with origPath "/bk" and replacePath
        // "/new" becomes "/new/D5_a.dbf", while "/other/D5_a.dbf" is returned unchanged.
        int i = filename.lastIndexOf(BackupConstants.FILE_SEPARATOR);
        
        String temp = filename.substring(0, i);
        if(temp.equals(origPath))
            return replacePath + filename.substring(i);
        else
            return filename;
    }
        
    private void initTableContents()
    {
        // The history must be parsed before the data file rows are built, because
        // getDataFileBackupInfo asks getBaseFile for each file's full backup.
        parseOffBackupHisFile();
        getDmConfigBackupInfo("dmconfig.ini");
        getDataFileBackupInfo(db_bkzip);
        getJournalFileBackupInfo(db_bkzip);
        
        model.fireTableChanged(new TableModelEvent(model));
    }
    
    private void parseOffBackupHisFile()
    {
        // Reads the history file in the directory that the field showed at startup; if it cannot
        // be opened, fullBackupItems stays empty and every data file row ends up with no base.
        JBackupHistory his          = new JBackupHistory();

        String offBackupHisPath =
            db_bkdir + 
            BackupConstants.FILE_SEPARATOR + 
            "dmOffBK.his";
        
        int rc = his.FileOpen(dbName, offBackupHisPath, JBackupHistory.READ_ONLY);
        
        if(rc != 0)
        {                       
            System.out.println(
                "Open backup history file " +
                offBackupHisPath +
                " failed. And rc=" + 
                rc + "."
            );
            
            return;
        }   

        Vector fullBackupList = his.getFullBackupList();  
        // Asks for as many info entries as the full backup list holds, then copies each one into
        // fullBackupItems.
        Vector fullBackupInfo = his.getFullBackupInfo(fullBackupList.size()); 
        FullBackupFile fullBackupFile                   = null;
        for(int j = 0; j < fullBackupInfo.size(); j++)
        {
            fullBackupFile  = (FullBackupFile)fullBackupInfo.get(j);
            fullBackupItems.add(fullBackupFile);
        }
        
        // FileClose is reached only when FileOpen returned 0.
        his.FileClose();
    }
    
    private String getBaseFile(String logicalFile)
    {
        // Returns the backup file path of the first full backup entry whose logical name matches,
        // ignoring case, or "" when none does; the empty result is what marks a row for a
        // whole-file copy instead of a delta.
        String baseFile             = "";
        String logicalName          = "";
        FullBackupFile   tmp        = null;
        
        for(int i = 0; i<fullBackupItems.size(); i++)
        {
            tmp = (FullBackupFile)fullBackupItems.get(i);
            logicalName = tmp.getLogicalFile();
            
            if(logicalName.equalsIgnoreCase(logicalFile))
            {
                baseFile = tmp.getBackupFile();                
                break;
            }
        }
        
        return baseFile;
    }
    
    private void getDmConfigBackupInfo(String fileName)
    {
        // Builds the configuration file row: it has the fixed logical name CONFIG, no base, so it
        // is always copied whole, and it is typed as a data file.
        Object[] one_row                        = new Object[5];
        
        one_row[LOGICAL_NAME]                   = "CONFIG";
        
        JdmConfig dmConfig                      = new JdmConfig();
        String dmConfigFilePath                 = dmConfig.filePath(fileName);
        one_row[PHYSICAL_NAME]                  = dmConfigFilePath;
        
        one_row[BASE_NAME]                      = "";
        
        // For example, "dmconfig.ini" becomes something like "D1700000000000_dmconfig.ini" under
        // db_bkdir.
        String tmpFileName                      = getDiffBackupFileName(fileName);
        one_row[DESTINATION]                    = 
            db_bkdir                                 + 
            BackupConstants.FILE_SEPARATOR            + 
            tmpFileName;
        one_row[FILE_TYPE]                      = new Short(DATA_FILE);
        
        model.addValue(one_row);
    }
    
    private String getDiffBackupFileName(String fileName)
    {
        // Prefixes "D" and the current time in milliseconds, so repeated backups of the same file
        // get distinct names; for example, a file "a.dbf" at millis 1234 gives "D1234_a.dbf".
        long nowMillis = System.currentTimeMillis();
        fileName = "D" + nowMillis + "_" + fileName;
        return fileName;
    }
    
    private void getDataFileBackupInfo(int db_bkzip)
    {
        Statement stmt      = null;        
        String query        = "";
         
        try{
            
            // Each row returned gives a logical file name and the physical path from GETFILENAME;
            // SYSJNL is excluded because the journal rows come from the config file instead.
            stmt                = connection.dbconn.createStatement();        
            query               = "select FILE_NAME, GETFILENAME(FILE_NAME) " +
                                  "from SYSTEM.SYSFILE where FILE_NAME != 'SYSJNL'";
                        
            ResultSet rs        = stmt.executeQuery(query);
            
            String logicalFile  = null;
            String physicalFile = null;
            while(rs.next())
            {
                Object[] one_row = new Object[5];
                
                // Names are trimmed before being stored, so a padded name still matches the
                // history entries in getBaseFile.
                logicalFile = rs.getString(1).trim();                
                one_row[LOGICAL_NAME] = rs.wasNull() ?
                                  "" :
                                  logicalFile;
                
                physicalFile              = rs.getString(2).trim();                
                String physical_name      = rs.wasNull() ? 
                                            "" :
                                            physicalFile;   
                one_row[PHYSICAL_NAME]    = physical_name;
                
                // The untrimmed-null check has passed at this point, so the logical name is the
                // key used to look up the full backup.
                String baseFile                 = getBaseFile(logicalFile);
                one_row[BASE_NAME]              = baseFile;

                // Keeps only the part after the last separator, so the destination is flat inside
                // the backup directory; a path with no separator is used whole.
                int index                       = physical_name.lastIndexOf(BackupConstants.FILE_SEPARATOR);
                
                String physicalFileName         = null;
                if(index >= 0)
                    physicalFileName = physical_name.substring(index + 1);
                else
                    physicalFileName = physical_name;
                    
                String tmpDes                   = 
                    db_bkdir                        + 
                    BackupConstants.FILE_SEPARATOR  + 
                    getDiffBackupFileName(physicalFileName);
                
                String finalDes                 = null; 
                // No base gives ".dif2", which marks a whole copy; a base gives ".dif", which
                // marks a delta. For example, "a.dbf" with a base becomes "<dir>/D1234_a.dbf.dif".
                if(baseFile.length() == 0)
                {
                    finalDes = 
                        tmpDes              + 
                        ".dif2";
                }
                else
                {
                    finalDes = 
                        tmpDes      + 
                        ".dif";
                }
                
                one_row[DESTINATION]      = finalDes;                 
                one_row[FILE_TYPE]        = new Short(DATA_FILE);
                model.addValue(one_row);
            }
            
            rs.close();
            stmt.close();
            
        }catch(SQLException sqle){
            // On a query error the message is shown and the statement closed; rows added before
            // the failure stay in the table.
            GuiUt.showSQLException(this, null, sqle);
            DbaObject.close(stmt);
        }
    }
    
    private void getJournalFileBackupInfo(int db_bkzip)
    {
        // Used only for journal entries given without a directory.
        String dbDir                            = JdmConfig.getDBDir(dbName);
        JdmConfig config                        = new JdmConfig();
        
        // If dmconfig.ini cannot be opened, the table simply has no journal rows.
        int rc                                  = config.fileOpen("dmconfig.ini", dbName, "r");
        
        if(rc != 0)
            return;
        
        // DB_JNFIL holds a list of journal paths, one string per entry.
        String_array files                      = (String_array)config.getPara("DB_JNFIL", ZenveDexDef.MSTR_TYP);

        config.fileClose();
        
        for(int i = 0; i < files.size(); i++)
        {
            String str                          = files.content[i];

            // Blank entries in the list are skipped rather than becoming rows.
            if(str.length() == 0)
                continue;

            int sepIndex                        = str.lastIndexOf(BackupConstants.FILE_SEPARATOR);
            String filename;
            
            if(sepIndex >= 0)
                filename                        = new String(str.substring(sepIndex + 1));
            else
                filename                        = str;
                
            Object[] one_row                    = new Object[5];                        
            one_row[LOGICAL_NAME]               = "SYSJNL";
            
            // A full path is kept as it is; a bare name is placed in the database directory, for
            // example "j1.jnl" with dbDir "/db/x" gives "/db/x/j1.jnl".
            one_row[PHYSICAL_NAME]              = (sepIndex >= 0) ? 
                                                        str : 
                                                        dbDir      + 
                                                        BackupConstants.FILE_SEPARATOR     + 
                                                        filename;
            one_row[BASE_NAME]                  = "";
            
            // With compression on, for example, "j1.jnl" gets a destination like
            // "<dir>/D1234_j1.jnl.gz".
            if(db_bkzip == 1)
            {
                one_row[DESTINATION]            =
                    db_bkdir                        +
                    BackupConstants.FILE_SEPARATOR   + 
                    getDiffBackupFileName(filename) + 
                    ".gz";
            }            
            else
            {
                one_row[DESTINATION]            =
                    db_bkdir                        + 
                    BackupConstants.FILE_SEPARATOR   + 
                    getDiffBackupFileName(filename);
            }
            
            one_row[FILE_TYPE]                  = new Short(JOURNAL_FILE);
            model.addValue(one_row);
        }
    }
    
    public void previousButtonActionPerformed(ActionEvent e)
    {
        // Navigates back to the panel this one was created from; the table and field keep their
        // state.
        parentDialog.next(previousPanel);
    }
    
    public void finishButtonActionPerformed(ActionEvent e)
    {   
        // A directory put in the field without a key release there still moves the destinations.
        backupDestinationFieldKeyReleased();
        // The check reads the configured offline directory, not the field, so it tests the full
        // backups listed in that directory's history.
        if(!isFullBackupIntegrity())
        {            
            GuiUt.showErrorDlg(
                parentDialog, 
                res.getString("You_Must_Do_Full_Backup_Before_Differential_Backup_FullStop")
            ,"");
            
            return;
        }

        int rowCount = model.getRowCount();
        
        String fileFullPath = null;     
        File tmpFile        = null;
        long len            = 0L;
        
        // Sums the source file sizes as the 100% mark for the progress bar; File.length gives 0
        // for a file that does not exist, so missing sources add nothing.
        for(int i = 0; i < rowCount; i++)
        {
            fileFullPath                = (String)model.getValueAt(i, PHYSICAL_NAME);
            tmpFile                     = new File(fileFullPath);
            len                         += tmpFile.length();
        }
        
        final long totalLen          = len;
        
        // The copy and delta work runs off the event thread so the progress dialog can repaint and
        // its cancel can be handled; the UI calls from runBackupTask therefore go through
        // SwingUtilities.
        Thread t1 = new Thread()
        {
            public void run()
            {
                runBackupTask(totalLen);
            }
        };

        t1.start();
    }
    
    private boolean isFullBackupIntegrity()
    {
        // Fails the check when the directory, the history file or any full backup record is
        // missing, or when the history cannot be opened.
        String backupDir                    = JdmConfig.getOfflineBackupDir(dbName);
        File file                           = new File(backupDir);
        
        if(!file.exists())
            return false;
        
        String absolutePath                 = file.getAbsolutePath();
        
        // Makes sure the path ends with a separator before the history file name is appended.
        if(!absolutePath.endsWith(BackupConstants.FILE_SEPARATOR))
            absolutePath                    = absolutePath + BackupConstants.FILE_SEPARATOR;
        
        File backupLogFile                  = new File(absolutePath + "dmOffBK.his");
        
        if(!backupLogFile.exists())
            return false;
        
        JBackupHistory hist                 = new JBackupHistory();
        
        
        int rc                              = hist.FileOpen(
                                                    dbName,
                                                    backupLogFile.getAbsolutePath(),
                            JBackupHistory.READ_ONLY
                                             );
        
        if(rc != ZenveDexDef.RTN_OK)
        {
            System.out.println(
                "Error open backup history file " + 
                backupLogFile.getAbsolutePath() + 
                ". And err no = " + 
                rc
            );
            
            return false;
        }
        
        // A history with no full backups means there is nothing to diff against, so the
        // differential backup is refused.
        Vector fullBackupList           = hist.getFullBackupList();
        
        if(fullBackupList.size() < 1)
        {
            hist.FileClose();
            return false;
        }
        else
        {
            Vector fullBackupInfo       = hist.getFullBackupInfo(fullBackupList.size());
            hist.FileClose();
            
            FullBackupFile bf     = null;
            
            String s                    = null;
            File f                      = null;
            
            // Every file recorded as a full backup must still be on disk; the first missing one
            // fails the check and is printed.
            for(int i=0; i<fullBackupInfo.size(); i++)
            {
                bf = (FullBackupFile)fullBackupInfo.get(i);
                s = bf.getBackupFile();
                f = new File(s);
                if(!f.exists())
                {
                    System.out.println(f.getAbsolutePath() + " is not exist.");
                    return false;
                }            
            }            
        }
        
        return true;
    }
    
    /**
     * Runs on the worker thread started by Finish: it prepares the directory, disconnects,
     * produces one destination file per row, then records the backup in the history file; any
     * failure or cancel ends in clean, which removes the files.
     */
    final void runBackupTask(final long len)
    {  
        final ProgressDialog progressDialog = new ProgressDialog(
                                                parentDialog, 
            res.getString("Offline_Differential_Backup")
                                              );
        
        JBackupHistory hist                 = null;             
        BackupFile bf                 = null;
        
        try
        {
            // Commits any pending cell edit so the loops below read the final destinations.
            table.editingStopped(null);
            
            // The directory is read from the field; Finish has already moved the destination paths
            // in the table to it.
            String backupDir                = backupDestinationField.getText().trim();
            File file                 = new File(backupDir);
            
            if(!file.exists())
            {
                // Blocks until the user answers, so option is set before it is tested; this call
                // is also the source of the InterruptedException and InvocationTargetException
                // caught below.
                SwingUtilities.invokeAndWait
                (
                    new Runnable()
                    {
                        public void run()
                        {
                            option  =
                                GuiUt.showOptionDlg(parentDialog,
                                                    res.getString("Create_Directory"),
                                res.getString("Do_You_Want_Create_Backup_Directory_QuestionMark")
                                           );
                        }
                    }
                );
                
                // Any answer other than Yes returns with nothing produced, so no cleanup is
                // needed.
                if(option != JOptionPane.YES_OPTION)
                    return;                                             // User Cancel
                else
                {
                    boolean isMkDirsSuccessful    = file.mkdirs();
                    if(!isMkDirsSuccessful)
                    {
                        System.out.println("Create backup dir failed!");
                           
                        SwingUtilities.invokeLater
                        (
                            new Runnable()
                            {
                                public void run()
                                {
                                    GuiUt.showErrorDlg(                      // Create Directory Failed
                                        parentDialog,
                                        res.getString("Create_Backup_Directory_Failed_FullStop"),
                                        ""
                                    );
                                }
                            }
                        );

                        return;
                    }
                } 
            }
                        
            // The database connection is dropped and the config restored before any file is read,
            // since the files are copied while the server is offline.
            disConnectionAndRestoreDmConfig();
            SwingUtilities.invokeLater
            (
                new Runnable()
                {
                    public void run()
                    {
                        progressDialog.show();
                    }
                }
            );
                
            bf                  = new BackupFile();
            String logical_name           = null;
            String db_file                = null;
            String baseFile               = null;
            String dest_file              = null;
            File tmpFile                  = null;
            long fileLen                  = -1;
            long workLen                  = -1;
            int rowCount                  = model.getRowCount();
            
            int rc                        = 0;
            byte[] outMessageBytes        = new byte[1024];
            // Processes rows in table order; the first failure throws, which skips the remaining
            // rows and the history write.
            for(int i = 0; i < rowCount; i++)
            {        
                logical_name              = (String)model.getValueAt(i, LOGICAL_NAME);                
                db_file                   = (String)model.getValueAt(i, PHYSICAL_NAME);
                tmpFile                   = new File(db_file);
                fileLen                   = tmpFile.length();
                workLen                   += fileLen;
                baseFile                  = (String)model.getValueAt(i, BASE_NAME);
                dest_file                 = (String)model.getValueAt(i, DESTINATION);                
                
                // Rows without a base full backup (the config row, the journals and data files not
                // in the history) are copied byte for byte.
                if(baseFile.length() == 0)  /* first increment bk*/
                {
                    boolean isSuccessful  = bf.copyFile(db_file, dest_file); 
                    if(!isSuccessful)
                        throw new CopyFileErrorException();
                }
                else                        /* not first increment bk*/
                {
                    // Writes a delta of the current file against its full backup into the
                    // destination; a nonzero rc turns the native message buffer into the error
                    // text.
                    rc = lib.utXdeltaEncode(baseFile, db_file, dest_file, outMessageBytes);
                    
                    if(rc != 0)
                    {
                        String msg = new String(outMessageBytes).trim();
                       throw new DiffFileErrorException(msg); 
                    }
                }
                
                // Percentage of total bytes handled so far; for example, with len 4000 and about
                // 1000 bytes done, the bar shows about 25.
                int percent = (int)(((double)workLen / (double)len) * 100);
                progressDialog.setProgressBarValue(percent);
                
                // When a cancel request is pending, the worker waits on the shared semaphore for
                // the user's choice, clears the flag, and aborts only if the cancel was confirmed;
                // otherwise it goes on with the next row.
                if(progressDialog.isCanceling())                        // User Canceled
                {
                    ProgressDialog.sem.semaphoreWait();                 // P -1 
                    progressDialog.setIsCanceling(false);                      
                    
                    if(progressDialog.isUserCanceled())
                        throw new UserCancelException();
                }
            } 
            
            hist    = new JBackupHistory();
            String offBackupHisFileFullPath = null;
            // Avoids a doubled separator when the typed directory already ends with one.
            if(backupDir.endsWith(BackupConstants.FILE_SEPARATOR))
            {
                offBackupHisFileFullPath    = backupDir + "dmOffBK.his";
            }
            else
            {
                offBackupHisFileFullPath    = backupDir                      + 
                                              BackupConstants.FILE_SEPARATOR + 
                                              "dmOffBK.his";
            }
            
            int rc2                         = hist.FileOpen(
                                                dbName, 
                                                offBackupHisFileFullPath, 
                                                JBackupHistory.WRITABLE
                                              );
            
            if(rc2 != ZenveDexDef.RTN_OK)
            {
                System.out.println(
                    "Error open backup history file " + 
                    offBackupHisFileFullPath + 
                    ". And err no = " + 
                    rc2
                );
                
                // FileOpen has shown the error; the failure is routed through the cancel path, so
                // the produced files are deleted and the dialogs closed.
                throw new UserCancelException();                
            }
            
            int isSetBackupDataSuccessful = -1;            
            // Writes one record per row in the same order as the files were made, so the history
            // reflects the backup set.
            for(int i = 0; i < rowCount; i++)
            {           
                logical_name                = (String)model.getValueAt(i, LOGICAL_NAME);                
                db_file                     = (String)model.getValueAt(i, PHYSICAL_NAME);
                dest_file                   = (String)model.getValueAt(i, DESTINATION);
                
                // The first test wins, so row 0 is always BACKUP_BEGIN and the last row
                // BACKUP_END; a table of only one row would record only BACKUP_BEGIN.
                if(i == 0)                  // The first row
                {
                    isSetBackupDataSuccessful = hist.setBackupData(
                                                0,
                                                JBackupHistory.BKTYP_OFF_LINE_DIFF_BACKUP,
                                                db_file,
                                                logical_name,
                                                dest_file,
                                                JBackupHistory.BACKUP_BEGIN
                                            );   
                }
                else if(i == (rowCount - 1))// The last row
                {
                    isSetBackupDataSuccessful = hist.setBackupData(
                                                0,
                                                JBackupHistory.BKTYP_OFF_LINE_DIFF_BACKUP,
                                                db_file,
                                                logical_name,
                                                dest_file,
                                                JBackupHistory.BACKUP_END
                                            );
                }
                else                        // The middle row
                {
                    isSetBackupDataSuccessful = hist.setBackupData(
                                                0,
                                                JBackupHistory.BKTYP_OFF_LINE_DIFF_BACKUP,
                                                db_file,
                                                logical_name,
                                                dest_file,
                                                JBackupHistory.BACKUP_NONE
                                            );
                }
                
                // Any nonzero result from setBackupData is shown as an error, and every
                // destination file is deleted.
                if(isSetBackupDataSuccessful != 0)
                    throw new DiffFileErrorException(
                        "Write history file \"" + offBackupHisFileFullPath + "\" failed!");
                
            }

            // On success the progress dialog is closed and a message shown, then the whole wizard
            // closes through cancelButtonActionPerformed.
            SwingUtilities.invokeLater
            (
                new Runnable()
                {
                    public void run()
                    {
                        progressDialog.setVisible(false);
                        progressDialog.dispose();
                        
                        GuiUt.showInformationDlg(
                            parentDialog, 
                            res.getString("Backup_Successfully_FullStop")                       
                        );
                        
                        cancelButtonActionPerformed(null);
                    }
                }
            ); 
            
        }
        catch(UserCancelException ex1)
        {
            // A confirmed cancel or a history open failure: clean closes the wizard without an
            // error message and deletes the files.
            System.out.println("User canceled.");
            clean(progressDialog);
            
        }
        catch(CopyFileErrorException e)
        {
            // The copy helper's own message, if any, becomes the error dialog text.
            System.out.println("Copy file error.");
            String copyFileErrorMessage = "";
            
            if(bf != null)
                copyFileErrorMessage = bf.copyFileErrorMessage;
            
            clean(progressDialog, copyFileErrorMessage);
        }
        catch(DiffFileErrorException e)
        {
            // Covers both delta encoding failures and history write failures, whose message is set
            // where they are thrown.
            String message = e.getMessage();
            System.out.println(message);
            clean(progressDialog, message);
        }
        catch(InterruptedException ex2)
        {
            // These two come from the invokeAndWait prompt; they are handled like a cancel.
            System.out.println("Interrupted exception.");
            clean(progressDialog);
        }
        catch(InvocationTargetException ex3)
        {
            System.out.println("Invocation target exception.");
            clean(progressDialog);
        }
        finally
        {
            // Closes the history in all cases once it has been created, including after a write
            // failure.
            if(hist != null)
                hist.FileClose();
        }
    }

    /**
     * Cleanup for cancels and interrupts: it queues the closing of both the progress dialog and
     * the wizard on the event thread, then deletes the destination files on the calling thread.
     */
    private void clean(final ProgressDialog progressDialog)
    {
        SwingUtilities.invokeLater
        (
            new Runnable()
            {
                public void run()
                {
                    progressDialog.setVisible(false);
                    progressDialog.dispose(); 
                    
                    cancelButtonActionPerformed(null);
                }
            }
        );

        try
        {
            cleanBackupFile();
        }
        catch(DeleteFileFailedException e)
        {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }           
    }
    
    /**
     * Cleanup for errors: it closes only the progress dialog and shows str, leaving the wizard
     * open so the user can retry, then deletes the destination files.
     */
    private void clean(final ProgressDialog progressDialog, final String str)
    {
        SwingUtilities.invokeLater
        (
            new Runnable()
            {
                public void run()
                {
                    progressDialog.setVisible(false);                                   
                    progressDialog.dispose(); 
                    
                    GuiUt.showErrorDlg(parentDialog, str, "");
                }
            }
        );

        try
        {
            cleanBackupFile();
        }
        catch(DeleteFileFailedException e)
        {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }         
    }
    

    /**
     * Deletes every destination in the table that exists, which also removes files left by an
     * earlier failed run with the same names; the first file that cannot be deleted throws and
     * stops the loop.
     */
    private void cleanBackupFile() throws DeleteFileFailedException
    {
        String dest_file    = null;
        File desFile        = null;
        
        int rowCount        = model.getRowCount();
        for(int i = 0; i < rowCount; i++)
        {
            dest_file   = (String)model.getValueAt(i, DESTINATION);
            desFile     = new File(dest_file);
            
            if(desFile.exists())
            {
                boolean isDeleteSuccessful  = desFile.delete();
                
                if(!isDeleteSuccessful)
                    throw new DeleteFileFailedException(desFile.getAbsolutePath());
            }
        }
    }
    
    /**
     * Closing the wizard always goes through here, so the connection is dropped and the config
     * restored on every exit path.
     */
    public void cancelButtonActionPerformed(ActionEvent e)
    {
        disConnectionAndRestoreDmConfig();
        parentDialog.setVisible(false);
        parentDialog.dispose();
    }
    
    public void windowClosing()
    {   
        cancelButtonActionPerformed(null);
    }
    
    private void disConnectionAndRestoreDmConfig()
    {   
        // Disconnects only a live connection, so calling this twice, first from runBackupTask and
        // then when the wizard closes, does no harm.
        if(connection.isConnected())
            connection.disconnect();
                
        // The config is reset only when the login reported neither terminal server nor server on.
        if(!isTerminalServer && !isServerOn)
            JdmConfig.setTerminalServer(false, dbName, svr_address, svr_portnum);        
    }
    
    /**
     * Returns a resource key rather than displayed text, and also stores it in the title field.
     */
    public String getTitle()
    {
        title                               = "Offline_Differential_Backup";
        return title;
    }
}

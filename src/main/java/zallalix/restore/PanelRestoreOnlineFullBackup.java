/*
 * Shows the restore wizard step that lists a database's full and differential backups and lets the
 * user pick one to restore from. The constructor stores the paths, and init builds the UI.
 * initFullBackupList has JRestore write a "real" history file, reads it with JBackupHistory, and
 * fills the list model and fullInfoVector in step. Selecting a row sets rTime and isLastDiff,
 * loads that row's files into the table and enables Next. Next asks JRestore whether incremental
 * or JNL backups follow rTime and moves to the matching panel. The file-object checkboxes write
 * their choice into the static RestoreDlg.restoreFOType.
 */
package zallalix.restore;

import ElreMex.SmFrame;
import ElreMex.SmHelpButton;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.ZenveDexDef;
import zenvedex.FullBackupFile;
import zenvedex.JBackupHistory;
import zenvedex.JRestore;
import zenvedex.comp.DbaButton;
import zenvedex.comp.DbaTable;
import zenvedex.comp.ReflectionAction;
import zenvedex.comp.ReflectionListSelection;
import zenvedex.comp.TableColumnSelectionListener;
import zenvedex.comp.WizardTextPane;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class PanelRestoreOnlineFullBackup extends AbstractWizardPanel
{

  private static final long serialVersionUID = -4317451713858330421L;

  /**
   * Supplies every localized label, button caption and wizard text used on this panel.
   */
  private DBAResourceBundle res = new DBAResourceBundle( "svrmgrproperties.svrmgr.ResWizard", LocaleManager.getLocale());

  /**
   * Owning dialog: its Next method switches the visible panel and dispose closes the wizard.
   */
  private RestoreDlg parentDlg = null;
  
  /**
   * Panel that the Previous button shows again.
   */
  private AbstractWizardPanel previousPanel = null;

  private String title = null;

  /**
   * Cached following panel, reused by nextButtonActionPerformed while the list selection stays on
   * the same index.
   */
  private AbstractWizardPanel next = null;

  private SmHelpButton helpButton = new SmHelpButton();
  /**
   * Each button's action is given its handler method's name as a string, so these strings must
   * keep matching the public handler method names below.
   */
  private DbaButton cancelButton = new DbaButton(new Dimension(80, 20),
                                                 res.getString("Cancel"), 'C',
    							                 DBAImageResource.getResource(getClass(), "/dbautimages/cancel.gif"),
    							                 new ReflectionAction(this, "cancelButtonActionPerformed"));
  private DbaButton nextButton = new DbaButton(new Dimension(80, 20),
                                                 res.getString("Next_"), 'N',
    							                 DBAImageResource.getResource(getClass(), "/dbautimages/next.gif"),
    							                 new ReflectionAction(this, "nextButtonActionPerformed"));
  private DbaButton previousButton = new DbaButton(new Dimension(80, 20),
                                               res.getString("_Previous"), 'P',
										       DBAImageResource.getResource(getClass(), "/dbautimages/previous.gif"),
										       new ReflectionAction(this, "previousButtonActionPerformed"));
  /**
   * Table model shared with table; setTable clears and refills it on each list selection.
   */
  private FullBackupTableCols jFullBackupTableCols = new FullBackupTableCols( );
  
  private JList backupHistoryList = new JList();
  private DbaTable table = new DbaTable( jFullBackupTableCols );
  /**
   * Parallel to the list model: element i holds the FullBackupFile vector for list row i, full
   * backups first, then differential ones, in the same order the rows were added.
   */
  private Vector fullInfoVector = new Vector();
  private String configFileFullPath = null;
  private String restoreDBName=null;
  private String historyFileFullPath = null;
  /**
   * Derived in initFullBackupList from the history path and then passed to hasIncJNL and to the
   * next panels.
   */
  private String realHistoryFullPath = null;
  private String fOHistoryFileFullPath = null;
  private JCheckBox systemFoCheckBox = new JCheckBox();
  private JCheckBox userFoCheckBox = new JCheckBox();

  /**
   * True when the selected row is the last row of the list, whether that row is a full or a
   * differential backup; passed on to PanelRestoreIncJNL.
   */
  private boolean isLastDiff = false;
  /**
   * Starts at -1, which matches no real index, so the first Next always builds a new panel.
   */
  private int oldSelectIndex = -1;
  /**
   * Extracted from the selected row's text by getFullBackupTime.
   */
  private String rTime = null;  //Restore to specified time stamp

  /**
   * The fields must be assigned before init runs, because initFullBackupList reads the config,
   * history and database values. CreateHistoryFailedException is declared on init and
   * initFullBackupList and propagates out of this constructor.
   */
  public PanelRestoreOnlineFullBackup( RestoreDlg parentDlg,
                                       AbstractWizardPanel previousPanel,
									   String configFileFullPath,
									   String restoreDBName,
									   String historyFileFullPath,
									   String fOHistoryFileFullPath) throws CreateHistoryFailedException
  {
	this.parentDlg = parentDlg;
	this.previousPanel = previousPanel;
	this.configFileFullPath = configFileFullPath;
    this.restoreDBName = restoreDBName;
    this.historyFileFullPath = historyFileFullPath;
    this.fOHistoryFileFullPath = fOHistoryFileFullPath;

    init();
	  this.validate();
  }

  private void init() throws CreateHistoryFailedException
  {
    JPanel mainPanel = new JPanel( new BorderLayout( ));
    ImageIcon imgWizard =  DBAImageResource.getResource(getClass(), "/svrmgrimages/restorewizard-1.gif");
    JLabel imgLabel = new JLabel();
    imgLabel.setBorder( BorderFactory.createEtchedBorder());
    // The wizard image is scaled to 150 x 450 pixels to fill the left strip next to the 500 x 465
    // content area.
    imgLabel.setIcon( new ImageIcon( imgWizard.getImage().getScaledInstance(150,450, Image.SCALE_SMOOTH)));
    
    mainPanel.add( imgLabel, BorderLayout.WEST);

    JPanel panel = new JPanel();
    // XYLayout places children at absolute coordinates: the help text at y 0–125, the backup list
    // and table at 125–400, and the file-object checkboxes at 400–450.
    panel.setLayout( new XYLayout( 500, 465 ) );
    panel.setPreferredSize( new Dimension(500, 465) );

    WizardTextPane jTextPane1 = new WizardTextPane(20,12);
    jTextPane1.setText( res.getString("Restore_full_backup_files") );
    jTextPane1.setBackground( Color.WHITE );

    JScrollPane jScrollPane1 = new JScrollPane();
    jScrollPane1.getViewport().add( jTextPane1, null );
    panel.add( jScrollPane1, new XYConstraints( 0, 0, 490, 125 ) );
    

    JSplitPane jSplitPane1 = new JSplitPane( );
    jSplitPane1.setOrientation( JSplitPane.VERTICAL_SPLIT );
    jSplitPane1.setDividerSize( 2 );
    jSplitPane1.setDividerLocation( 100 );

    JScrollPane jScrollPane2 = new JScrollPane( );
    backupHistoryList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    // Registered before initFullBackupList runs, so that method's setSelectedIndex call reaches
    // the handler and fills the table on startup.
    backupHistoryList.addListSelectionListener( new ReflectionListSelection(this, "backupHistoryList_valueChanged" ) );
    jScrollPane2.getViewport().add( backupHistoryList, null );
    // In a vertical split, LEFT is the top pane and RIGHT the bottom one, so the list sits above
    // the table with the divider 100 pixels down.
    jSplitPane1.add( jScrollPane2, JSplitPane.LEFT );

    JScrollPane jScrollPane3 = new JScrollPane( );
    jScrollPane3.getViewport().add( table, null );
    jSplitPane1.add( jScrollPane3, JSplitPane.RIGHT );

    JPanel jPanel1 = new JPanel( );
    jPanel1.setLayout( new XYLayout( ) );

    JLabel restoreLabel = new JLabel();
    restoreLabel.setText( res.getString("Restore_full_backup") );
    jPanel1.add( restoreLabel, new XYConstraints( 10, 5, -1, -1 ) );
    jPanel1.add( jSplitPane1, new XYConstraints( 0, 25, 490, 250 ) );

    panel.add( jPanel1, new XYConstraints( 0, 125, 500, 275 ) );
    
    this.systemFoCheckBox.setText( res.getString("Restore_system_fileobj") );
    this.systemFoCheckBox.addActionListener( new ActionListener()
    										{
    	                                        public void actionPerformed( ActionEvent e )
    	                                        {
    	                                            foActionPerformed( e );
    	                                        } });
    
    this.userFoCheckBox.setText(  res.getString( "Restore_user_fileobj" ));
    userFoCheckBox.addActionListener( new ActionListener()
    {
        public void actionPerformed( ActionEvent e )
        {
            foActionPerformed( e );
        } });

    JPanel foPanel = new JPanel( new FlowLayout(FlowLayout.LEFT, 0, 0));
    foPanel.add( this.systemFoCheckBox);
    foPanel.add( this.userFoCheckBox);
    panel.add( foPanel, new XYConstraints( 0, 400, 490, 50 ));

    // Assumes the table model has at least three columns; getColumn throws otherwise.
    initColumnSizes( table );
    // Both a column listener and a row listener are needed: moving to another row in the same
    // column fires only row selection, and moving across columns in the same row fires only column
    // selection.
    table.addColumnSelectionListener( new TableColumnSelectionListener( )
      {
        public void columnSelectionChanged( ListSelectionEvent e )
        {
          // Only a selection in column 1, the backup file name, starts cell editing;
          // getValueIsAdjusting filters out the intermediate events of a drag.
          if( table.getSelectedColumn() == 1 )
          {
            if( !e.getValueIsAdjusting() )
              TableSelectionChanged( e );
          }
        }
      } );
    table.addRowSelectionListener( new ListSelectionListener( )
      {
        public void valueChanged( ListSelectionEvent e )
        {
          if( table.getSelectedColumn() == 1 )
          {
            if( !e.getValueIsAdjusting() )
              TableSelectionChanged( e );
          }
        }
      } );
    mainPanel.add( panel, BorderLayout.CENTER );

	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    nextButton.setBorder( BorderFactory.createRaisedBevelBorder() );
    nextButton.setHorizontalTextPosition( SwingConstants.LEFT );
    previousButton.setBorder( BorderFactory.createRaisedBevelBorder() );
    previousButton.setHorizontalTextPosition( SwingConstants.LEFT );
    cancelButton.setBorder( BorderFactory.createRaisedBevelBorder() );
    cancelButton.setHorizontalTextPosition( SwingConstants.LEFT );


	SmFrame.frame.enableDialogHelp(getRootPane(), helpButton, "Wizard_restore_online_backup", null);

    buttonPanel.add(previousButton);
    buttonPanel.add(nextButton);
    buttonPanel.add(cancelButton);
    buttonPanel.add(helpButton);
    
    
	add(mainPanel, BorderLayout.CENTER);
	setButtonBar(buttonPanel);

    // "Next" button is disabled by default
    nextButton.setEnabled(false);

    // Must run after Next is disabled: the selection made inside initFullBackupList may re-enable
    // it, and a later setEnabled(false) would undo that.
    this.initFullBackupList();

    // Runs last so restoreFOType is set even if the user never touches a checkbox.
    this.initFOCheckBoxStatus();
  }

  /**
   * When no file-object history path is given (null or empty), both boxes are cleared and
   * disabled, which gives NO_FO_RESTORE. Otherwise both are checked and enabled, which gives
   * SYSTEM_USER_FO_RESTORE. setSelected fires no ActionEvent, so foActionPerformed is called
   * directly to store the result.
   */
  private void initFOCheckBoxStatus()
  {
      if( fOHistoryFileFullPath == null || fOHistoryFileFullPath.length() < 1
              || fOHistoryFileFullPath.equals(""))
      {
          this.systemFoCheckBox.setSelected( false );
          this.systemFoCheckBox.setEnabled( false );
          this.userFoCheckBox.setSelected( false );
          this.userFoCheckBox.setEnabled( false );
      } else
      {
          this.systemFoCheckBox.setSelected( true );
          this.systemFoCheckBox.setEnabled( true );
          this.userFoCheckBox.setSelected( true );
          this.userFoCheckBox.setEnabled( true );
      }
      foActionPerformed( null);
  }

  /**
   * Maps the two checkbox states to one of four restore types. The event is not read, so passing
   * null is allowed. The result goes into a static field on RestoreDlg, shared by every RestoreDlg
   * rather than held per dialog.
   */
  private void foActionPerformed( ActionEvent e )
  {
      // 3 = system and user file objects, 1 = system only, 2 = user only, 0 = none
      if( this.systemFoCheckBox.isSelected() && this.userFoCheckBox.isSelected())
      {
    	  RestoreDlg.restoreFOType = RestoreConstants.SYSTEM_USER_FO_RESTORE;
      } else if( this.systemFoCheckBox.isSelected() && 
              !this.userFoCheckBox.isSelected())
      {
    	  RestoreDlg.restoreFOType = RestoreConstants.SYSTEM_FO_RESTORE;
      } else if( !this.systemFoCheckBox.isSelected() && 
              this.userFoCheckBox.isSelected())
      {
    	  RestoreDlg.restoreFOType = RestoreConstants.USER_FO_RESTORE;
      } else
      {
    	  RestoreDlg.restoreFOType = RestoreConstants.NO_FO_RESTORE;
      }
  }

  /**
   * The next panel type depends on whether incremental or JNL backups exist after rTime. A new
   * panel is built only when the list index differs from the one used on the last Next. Otherwise
   * the earlier panel, with whatever the user entered there, is shown again.
   */
  public void nextButtonActionPerformed(ActionEvent e)
  {
	if ( hasIncJNL( ) )
	{
	  // The active selection in the list is changed,change to PanelRestoreIncJNL instance.
	  if(oldSelectIndex != backupHistoryList.getSelectedIndex())
	      next = new PanelRestoreIncJNL(
				this.parentDlg,
				this,
				configFileFullPath,
				restoreDBName,
				historyFileFullPath,
				realHistoryFullPath,
				fOHistoryFileFullPath,
				isLastDiff,
				rTime );
	}
	else
	{
        //The active selection in the list is changed,change to PanelRestoreOnlineSummary instance.
	    if(oldSelectIndex != backupHistoryList.getSelectedIndex())
		    next = new PanelRestoreOnlineSummary(
    			this.parentDlg,
    			this,
    			configFileFullPath,
    			restoreDBName,
    			historyFileFullPath,
    			realHistoryFullPath,
			fOHistoryFileFullPath,
				rTime );
	}
    // When no new panel was built, next is still the one from the previous Next press.
    parentDlg.Next( next );
    // Recorded after navigating, so returning through Previous and pressing Next on the same row
    // reuses the cached panel.
    oldSelectIndex = backupHistoryList.getSelectedIndex();
  }
  public void previousButtonActionPerformed(ActionEvent e)
  {
  	parentDlg.Next( previousPanel );
  }

  public void cancelButtonActionPerformed(ActionEvent e)
  {
     parentDlg.dispose();
  }

  public String getTitle()
  {
	  this.title = "Restore_Online_Full_Backup_Files";
	  return this.title;
  }

  /****************************************************************************
   *
   * Purpose	 : Change handler for the backup history list.
   * Parameters :
   *    in  : ListSelectionEvent e - Event
   *
   * Precondition
   *    - A specific file type must be selected from the list of files.
   *
   ***************************************************************************/
  public void backupHistoryList_valueChanged( ListSelectionEvent e )
  {
    // size is used only to detect whether the last row is selected: with 3 rows, index 2 gives 2 +
    // 1 == 3, so isLastDiff becomes true.
    int size = backupHistoryList.getModel().getSize();
    int index = backupHistoryList.getSelectedIndex();
    // A ctrl-click on the selected row clears the selection and fires this too: Next goes off.
    if( index < 0 )
    {
      nextButton.setEnabled( false );
      return;
    }
    if( index + 1 == size )
    {
      isLastDiff = true;
    } else
    {
      isLastDiff = false;
    }
    String listValue = backupHistoryList.getSelectedValue().toString().trim();
    this.rTime = this.getFullBackupTime( listValue );
    // Same index as the list row, relying on initFullBackupList adding rows and info vectors in
    // the same order.
    Vector tableVector = (Vector) this.fullInfoVector.elementAt( index );

    // Next is enabled only when the chosen backup has at least one file entry.
    if( tableVector != null && tableVector.size() > 0 )
    {
      nextButton.setEnabled( true );
    } else
    {
      nextButton.setEnabled( false );
    }

    // The table is rebuilt for every selection, so it always shows the current row's files.
    setTable( tableVector );
    table.revalidate();
    table.repaint();
  }

  /****************************************************************************
   *
   * Purpose	 : Check if there are any incremental backups and/or JNL backups
   *              for the database that are based the selected full backup.
   * Parameters :
   *    in  : none
   *
   * Precondition
   *    - A full backup must be specified as the restore target.
   *
   ***************************************************************************/
  private boolean hasIncJNL()
  {
	  // A new JRestore is created on each call. The result is true only when a non-null, non-empty
	  // vector of incremental backup info comes back for this database, the real history file and
	  // rTime.
	  JRestore restore = new JRestore();
	  Vector incBackupInfo = restore.getIncBackupInfo(restoreDBName,
			  									realHistoryFullPath,
			  									rTime);
	  if(incBackupInfo != null && incBackupInfo.size()>0)
		  return true;
      return false;
  }

  /****************************************************************************
   *
   * Purpose	 : Retrieves the full backup time out of the contents of the
   *              current row of the backup list.
   * Parameters :
   *    in  : String inStr - contents of the current row of the list
   *
   * Return Value : String - full baseTime
   *
   ***************************************************************************/
  private String getFullBackupTime( String inStr )
  {
    // s starts empty, so a row with no colon after position 0 yields an empty string.
    String s = "";
    int index = 0;
    // Only the first colon splits the text, so colons inside the time value stay intact. For
    // "Full:B7   x" this leaves "B7   x".
    if( ( index = inStr.indexOf( ":" ) ) > 0 )
    {
      s = inStr.substring( index + 1, inStr.length() );
    }
    // Cuts at the first run of three spaces, so "B7   x" becomes "B7". A run at index 0 is not
    // cut; it is removed by trim instead.
    if( ( index = s.indexOf( "   " ) ) > 0 )
    {
      s = s.substring( 0, index );
    }
    s = s.trim();
    return s;
  }

  /****************************************************************************
   *
   * Purpose	 : Sets the contents for a new row in the table.
   * Parameters :
   *    in  : Vector paraVector - contents of data vector
   *
   * Return Value : none
   *
   ***************************************************************************/
  private void setTable( Vector paraVector )
  {
    // Clearing first keeps rows from an earlier selection from piling up.
    jFullBackupTableCols.removeAll();

    FullBackupRowInfo newRow = null;
    FullBackupFile myFullBackupFile = null;

    String physicalFile = null;

    for( int i = 0; i < paraVector.size(); i++ )
    {
      myFullBackupFile = (FullBackupFile) paraVector.elementAt( i );
      String backupFile = myFullBackupFile.getBackupFile();
      physicalFile = myFullBackupFile.getPhysicalFile();
      String logicalFile = myFullBackupFile.getLogicalFile();

      // file object entries are not shown in the table
      if( !backupFile.equals( "FILEOBJ" ) )
      {
        newRow = new FullBackupRowInfo( logicalFile, backupFile, physicalFile );
        jFullBackupTableCols.addValue( newRow );
      }
    }
  }
  
  private void initFullBackupList() throws CreateHistoryFailedException
  {
    JRestore restore = new JRestore();
    String historyPath = restore.getHistoryFilePath( this.historyFileFullPath );
    // The file name is appended directly, so the path returned by getHistoryFilePath must already
    // end with a separator.
    this.realHistoryFullPath = historyPath + "dmBackup.his.real";
    
    // Writes the history file that is opened next; its path is also used later by hasIncJNL and
    // the following panels.
    restore.createRealHistoryFile(
    								this.configFileFullPath,
    								this.restoreDBName,
    								this.historyFileFullPath,
    								this.realHistoryFullPath );

    JBackupHistory historyFile = new JBackupHistory();
    int rc = historyFile.FileOpen( this.restoreDBName, this.realHistoryFullPath, "0" );
    // If the history file cannot be opened, the list stays empty, no selection fires, and Next
    // stays disabled from init.
    if( rc != ZenveDexDef.RTN_OK )
    {
      return;
    }

    Vector fullBackupListVector = historyFile.getFullBackupList();
    Vector diffBackupListVector = historyFile.getDiffBackupList();

    DefaultListModel listModel = new DefaultListModel();

    // Index i + 1 is passed because getFullBackupInfo and getDiffBackupInfo are called with
    // 1-based positions here. Full entries are added before differential ones, which keeps list
    // row and fullInfoVector index equal.
    for( int i = 0; i < fullBackupListVector.size(); i++ )
    {
    	listModel.addElement( fullBackupListVector.elementAt( i ).toString().trim());
        this.fullInfoVector.addElement( historyFile.getFullBackupInfo( i + 1 ));
    }
    for( int i = 0; i < diffBackupListVector.size(); i++ )
    {
    	listModel.addElement( diffBackupListVector.elementAt( i ).toString().trim() );
      this.fullInfoVector.addElement( historyFile.getDiffBackupInfo( i + 1 ));
    }
    
    // Closed before the list is shown, since all needed data has already been copied into the
    // model and fullInfoVector.
    historyFile.FileClose();

    backupHistoryList.setModel( listModel ); // fill with any available backups
    if( listModel.getSize() > 0 ) // is a backup available
    {
      backupHistoryList.setSelectedIndex( listModel.getSize() - 1 ); // select the last backup
    }
    
    // When there are no full backups, the controls are disabled even if diff backups were listed.
    // Otherwise Next stays as the selection handler set it from the row's file list.
    if( fullBackupListVector.size() <= 0 )
    {
      table.setEnabled( false );
      backupHistoryList.setEnabled( false );
      nextButton.setEnabled( false );
    }
  }

  private void initColumnSizes( JTable table )
  {
    TableColumn column = null;

    column = table.getColumnModel().getColumn( 0 );
    // Preferred widths are 100, 220 and 220 pixels for the three file-name columns.
    column.setPreferredWidth( 100 ); // Logical File Name

    column = table.getColumnModel().getColumn( 1 );
    column.setPreferredWidth( 220 ); // Backup File Name

    column = table.getColumnModel().getColumn( 2 );
    column.setPreferredWidth( 220 ); // Physical File Name

  }

  /**
   * Returns early on -1 selection values and on indices past the current row or column count,
   * which can stay selected after setTable shrinks the model. Otherwise it starts editing the
   * selected cell.
   */
  private void TableSelectionChanged( ListSelectionEvent e )
  {
    int row = table.getSelectedRow();
    int col = table.getSelectedColumn();

    if( row < 0 || col < 0 )
    {
      return;
    }

    if( row >= table.getRowCount() || col >= table.getColumnCount() )
    {
      return;
    }

    table.editCellAt( row, col );

  }

}

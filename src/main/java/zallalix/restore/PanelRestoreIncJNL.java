/*
 * Shows a restore-wizard step where the user picks which incremental backup files to apply and
 * whether to also restore crash journal files. The constructor stores the paths and restore time,
 * then init builds the layout, loads backup rows through JRestore into the table model, selects
 * the last row and sets the crash checkbox. The rTime field is shared state:
 * restoreCrashJNLActionPerformed recomputes it from the checkbox and the checked rows, and Next
 * hands it to the summary panel. Table selection changes re-run the checkbox rules. Previous and
 * Cancel act on the owning dialog.
 */
package zallalix.restore;

import ElreMex.SmFrame;
import ElreMex.SmHelpButton;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.GuiUt;
import zenvedex.IncBackupFile;
import zenvedex.JRestore;
import zenvedex.comp.DbaButton;
import zenvedex.comp.DbaTable;
import zenvedex.comp.ReflectionAction;
import zenvedex.comp.TableColumnSelectionListener;
import zenvedex.comp.WizardTextPane;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;
import zenvedex.textField.CharField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class PanelRestoreIncJNL extends AbstractWizardPanel
{

	private static final long serialVersionUID = -5080465647310184590L;

	//Resource ResWizard and the Locale of our zenvedexUI
	private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.ResWizard", LocaleManager.getLocale());

	/**
	 * Owning dialog; its Next method swaps the shown panel and dispose closes the whole wizard.
	 */
	private RestoreDlg parentDlg = null;
	/**
	 * Panel shown again by Previous; it is reused as is, not rebuilt, so its earlier input
	 * survives.
	 */
	private AbstractWizardPanel previousPanel = null;
	private String title = null;
	private AbstractWizardPanel next = null;

	// User Interface component
	private SmHelpButton helpButton = new SmHelpButton();
	/**
	 * Each button names its handler method by string, so the string and the public handler method
	 * below must keep the same name.
	 */
	private DbaButton cancelButton = new DbaButton(new Dimension(80, 20),
			                                      res.getString("Cancel"), 
			                                      'C', 
			                                      DBAImageResource.getResource(this.getClass(),
	                                                                           "/dbautimages/cancel.gif"), 
	                                                                           new ReflectionAction(this, "cancelButtonActionPerformed"));
	private DbaButton nextButton = new DbaButton(new Dimension(80, 20),                                                        
                                                 res.getString("Next_"), 
                                                 'N', 
                                                 DBAImageResource.getResource(this.getClass(), 
                                                		 					  "/dbautimages/next.gif"), 
                                                 new ReflectionAction(this, "nextButtonActionPerformed"));
	private DbaButton previousButton = new DbaButton(new Dimension(80, 20),
			                                         res.getString("_Previous"), 
			                                         'P', 
			                                         DBAImageResource.getResource(this.getClass(), 
			                                        		                      "/dbautimages/previous.gif"), 
			                                        		                      new ReflectionAction(this, "previousButtonActionPerformed"));

	/**
	 * The path fields are passed unchanged to the next panel; only realHistoryFullPath is also
	 * used here, to query backup files.
	 */
	private String configFileFullPath = null;
	private String restoreDBName = null;
	private String historyFileFullPath = null;
	private String realHistoryFullPath = null;
	private String fOHistoryFileFullPath = null;

	/**
	 * Model that holds the backup rows; incBackupTable only displays and edits it.
	 */
	private IncBackupTableCols jIncBackupTableCols = new IncBackupTableCols();
	private DbaTable incBackupTable = new DbaTable(jIncBackupTableCols);

	/**
	 * Stays null or empty when the query finds no backups, which leaves the table with zero rows.
	 */
	private Vector incBackupInfo = null;
	private JCheckBox restoreCrashJNLCheckBox = new JCheckBox();

	/**
	 * oldRTime keeps the time given to the constructor as the fallback, while rTime holds the
	 * value that will be sent to the next panel.
	 */
	private String oldRTime = null;
	private String rTime = null;

	/**
	 * When false, the crash checkbox is always cleared and disabled, whatever the table holds.
	 */
	private boolean isLastDiff = false;

	/**
	 * Fields are assigned before init because init reads rTime to query backups and isLastDiff to
	 * set the checkbox.
	 */
	public PanelRestoreIncJNL(RestoreDlg parentDlg, AbstractWizardPanel previousPanel,String configFileFullPath,
			  String restoreDBName,
              String historyFileFullPath,
              String realHistoryFullPath,
              String fOHistoryFileFullPath,
              boolean isLastDiff,
              String rTime) 
	{
		this.parentDlg = parentDlg;
		this.previousPanel = previousPanel;
		this.configFileFullPath = configFileFullPath;
		this.restoreDBName = restoreDBName;
		this.historyFileFullPath = historyFileFullPath;
		this.realHistoryFullPath = realHistoryFullPath;
		this.fOHistoryFileFullPath = fOHistoryFileFullPath;
		this.isLastDiff = isLastDiff;
		this.oldRTime = rTime;
		this.rTime = rTime;
		init();
	}

	private void init() {
		
		JPanel mainPanel = new JPanel(new BorderLayout());

		//Set Image
		ImageIcon imgWizard = DBAImageResource.getResource(this.getClass(), 
        		                                           "/svrmgrimages/restorewizard-1.gif");
		JLabel imgLabel = new JLabel();
		imgLabel.setBorder(BorderFactory.createEtchedBorder());
		// The image is scaled to 150 by 450 so it matches the 450-pixel height of the content
		// panel beside it.
		imgLabel.setIcon(new ImageIcon(imgWizard.getImage().getScaledInstance(150, 450, java.awt.Image.SCALE_SMOOTH)));
		mainPanel.add(imgLabel, BorderLayout.WEST);

		JPanel panel = new JPanel();
		JPanel jPanel1 = new JPanel();
		JPanel jPanel2 = new JPanel();
		JScrollPane jScrollPane2 = new JScrollPane();
		JScrollPane jScrollPane1 = new JScrollPane();
		WizardTextPane jTextPane1 = new WizardTextPane(20,12);

		// XYLayout places children at absolute positions: text from y 0 to 150, the table from 150
		// to 430 and the checkbox at 435.
		panel.setLayout(new XYLayout(500, 450));
		panel.setPreferredSize(new Dimension(500, 450));
		jPanel1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(134, 134, 134)), res.getString("Restore_Incremental_Backup_Files")));
		jPanel1.setLayout(new BorderLayout());
		jTextPane1.setText(res.getString("Restore_incremental_backup_files"));
		jTextPane1.setBackground(Color.WHITE);
		jScrollPane1.setBorder(null);
		jPanel2.setLayout(new BorderLayout());
		// Columns are looked up by their localized header text, so this needs the model's headers
		// to match the same resource strings.
		setColumnWidth();		
		setUpBooleanRendererEditor(incBackupTable);
		restoreCrashJNLCheckBox.setText(res.getString("Restore_Crash_Journal_Files"));
		restoreCrashJNLCheckBox.addActionListener(new ReflectionAction(this, "restoreCrashJNLActionPerformed"));
		// Both the action listener and this change listener call the same handler, so one click
		// may run it several times. Calling setSelected from code also fires it. The repeats are
		// harmless because the handler only recomputes rTime.
		restoreCrashJNLCheckBox.addChangeListener( new ChangeListener()
		{
			public void stateChanged( ChangeEvent e )
			{
				restoreCrashJNLActionPerformed( null );
			}
		} );

		
		panel.add(jScrollPane1, new XYConstraints(0, 0, 490, 150));
		panel.add(jPanel1, new XYConstraints(0, 150, 490, 280));
		panel.add(restoreCrashJNLCheckBox, new XYConstraints(10, 435, 400, 15));
		jPanel1.add(jScrollPane2, BorderLayout.CENTER);
		jScrollPane2.getViewport().add(incBackupTable, null);
		jScrollPane1.getViewport().add(jTextPane1, null);

		//set Destination column
		setDestColumn(incBackupTable.getColumnModel().getColumn(2));

		// Column and row selection changes both lead to the same check, so moving the cursor in
		// either direction re-evaluates the crash checkbox.
		incBackupTable.addColumnSelectionListener(new TableColumnSelectionListener()
				{
					public void columnSelectionChanged(ListSelectionEvent e){
						TableSelectionChanged(e);
					}
				});
		
		incBackupTable.addRowSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e){
				TableSelectionChanged(e);
			}	
		});

		mainPanel.add(panel, BorderLayout.CENTER);

		// Button Panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		nextButton.setBorder(BorderFactory.createRaisedBevelBorder());
		nextButton.setHorizontalTextPosition(SwingConstants.LEFT);
		previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
		previousButton.setHorizontalTextPosition(SwingConstants.LEFT);
		cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
		cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);
        // Ties the help button to the "Wizard_restore_inc" help topic for this panel's root pane.
        SmFrame.frame.enableDialogHelp(this.getRootPane(), 
				                       helpButton, 
				                       "Wizard_restore_inc",
				                       null);
		buttonPanel.add(previousButton);
		buttonPanel.add(nextButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);


		this.add(mainPanel, BorderLayout.CENTER);
		this.setButtonBar(buttonPanel);
		nextButton.setEnabled(true);
		// Order matters: the checkbox rules read the row count and selected row, which exist only
		// after the backup rows are loaded and the last row selected.
		initIncBackupInfo();	
        setCrashCheckBoxStatus();
	}

	/**
	 * Public so the reflective action can call it. It takes the event but never reads it, which is
	 * why other code passes null.
	 */
	public void restoreCrashJNLActionPerformed(ActionEvent e) 
	{
		//differ the selected and unselected condition. 
		if(restoreCrashJNLCheckBox.isSelected()){
			//use the current time as the restore time
			Calendar now = Calendar.getInstance();
			// The pattern gives a four-digit year and a 24-hour clock, with slashes in the date
			// and colons in the time.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			this.rTime = sdf.format(now.getTime());
		}else{
			//fall back to the time of the last selected backup file, or the original time
			int rowCount = this.incBackupTable.getRowCount();
			// With an empty table incRestoreTime would also return oldRTime; this branch just
			// skips the loop.
			if(rowCount < 1){
				this.rTime = oldRTime;
			}else{
				this.rTime = incRestoreTime();
			}

		}
	}

	/**
	 * Walks every model row and keeps the restore time of the last row whose IS_RESTORE cell is
	 * true. For example, with rows checked as true, false, true it returns row 2's time; with none
	 * checked it returns oldRTime. The local rTime shadows the field.
	 */
	private String incRestoreTime(){
		Boolean b = null;
		String rTime = oldRTime;
		int rowCount = this.incBackupTable.getModel().getRowCount();  
		for(int i=0; i<rowCount; i++){
			b = (Boolean)this.incBackupTable.getModel().getValueAt(i,IncBackupTableCols.IS_RESTORE);   
			if(b)
				rTime = (String)this.incBackupTable.getModel().getValueAt(i,IncBackupTableCols.INC_RESTORE_TIME);  
		}
		return rTime;
	}

	private void initIncBackupInfo(){
		// The query uses rTime, which at this point still equals the time given to the
		// constructor.
		JRestore restore = new JRestore();
		this.incBackupInfo =  
			restore.getIncBackupInfo(this.restoreDBName,
					                 this.realHistoryFullPath,
					                 this.rTime);

		if(this.incBackupInfo == null || this.incBackupInfo.size() <= 0){
			return;
		}

		//Set the table's rTime to the time of the latest incremental backup file
		IncBackupFile lastIncBackupFile = (IncBackupFile)this.incBackupInfo.get(this.incBackupInfo.size()-1);
		// Takes the last element of the returned vector and sets its time, converted to an int, as
		// the table's restore time before the rows are added.
		String incLastRTime = lastIncBackupFile.time;   
		int initRTime = GuiUt.convertStrToTime(incLastRTime);
		jIncBackupTableCols.setRTime(initRTime);
		this.jIncBackupTableCols.addAll(incBackupInfo);
		//select the latest backup file
		int rowCount = jIncBackupTableCols.getRowCount();

		//Set the select cell
		this.incBackupTable.setSelectedCell(rowCount - 1, 0);

	}

	/**
	 * Rules for the crash checkbox, each ending with a call to the handler so rTime stays in step:
	 * not last differential means cleared and disabled; no rows means selected and enabled;
	 * otherwise it is on only if the selected row is the last one and is checked.
	 */
	private void setCrashCheckBoxStatus()
	{
		//how many rows does the backup table contain.
		int rowCount = this.incBackupTable.getRowCount();
		if(this.isLastDiff){
			//no incremental backup file: restore the crash journal files by default
			if(rowCount < 1){
				this.restoreCrashJNLCheckBox.setSelected(true);
				this.restoreCrashJNLCheckBox.setEnabled(true);
				restoreCrashJNLActionPerformed(null);
			}else{
				
				int selectRow = this.incBackupTable.getSelectedRow();  
				//only allowed when the last row is selected and checked
				boolean isSelect = ( ( Boolean )this.incBackupTable.getValueAt( selectRow, IncBackupTableCols.IS_RESTORE ) ).booleanValue();
				
				// Example: with 3 rows, the checkbox is selected and enabled only when row 2 is
				// selected and its IS_RESTORE cell is true. Selecting row 1 disables it.
				if(selectRow + 1 == rowCount && isSelect ){
					this.restoreCrashJNLCheckBox.setSelected(true);
					this.restoreCrashJNLCheckBox.setEnabled(true);
					restoreCrashJNLActionPerformed(null);
				}else{
					this.restoreCrashJNLCheckBox.setSelected(false);
					this.restoreCrashJNLCheckBox.setEnabled(false);
					restoreCrashJNLActionPerformed(null);

				}
				
			}
		}else{
			this.restoreCrashJNLCheckBox.setSelected(false);
			this.restoreCrashJNLCheckBox.setEnabled(false);
			restoreCrashJNLActionPerformed(null);
		}
	}
	
	/**
	 * Skips events that arrive while no cell is selected or while the indexes fall outside the
	 * table, for example while rows are changing.
	 */
	private void TableSelectionChanged( final ListSelectionEvent e )
    {
		int selectRow = this.incBackupTable.getSelectedRow();   
		int selectCol = this.incBackupTable.getSelectedColumn();
		if(selectRow < 0 || selectCol < 0){
            return;
		}
		
		if(selectRow >= this.incBackupTable.getRowCount() || 
				selectCol >= this.incBackupTable.getColumnCount()){
			return;
		}	
	
		setCrashCheckBoxStatus();
	}

	/**
	 * Registers the editor and renderer for every column whose class is Boolean, which covers the
	 * IS_RESTORE checkbox cells.
	 */
	private void setUpBooleanRendererEditor( JTable table )
	{
		table.setDefaultEditor( Boolean.class, new BooleanEditor( table, table.getModel() ) );
		table.setDefaultRenderer( Boolean.class, new BooleanRenderer() );
	}

	/**
	 * Only the preferred widths are set; the actual widths can still change when the table is
	 * resized.
	 */
	public void setColumnWidth() {
		TableColumn backupId = incBackupTable.getColumn(res.getString("Backup_ID"));
		TableColumn fileName = incBackupTable.getColumn(res.getString("Incremental_Backup_File_Name"));
		TableColumn time = incBackupTable.getColumn(res.getString("Time"));
		fileName.setPreferredWidth(400);
		backupId.setPreferredWidth(60);
		time.setPreferredWidth(180);

	}

	/**
	 * The third column gets a CharField editor and a plain default renderer in place of the
	 * table's defaults.
	 */
	private void setDestColumn(TableColumn destColumn) {

		//Set Editor
		CharField destField = new CharField(255,true);
		destColumn.setCellEditor(new DefaultCellEditor(destField));

		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		destColumn.setCellRenderer(renderer);
	}

	/**
	 * Builds a new summary panel on each click, so an rTime changed after going back and forth is
	 * the one passed on.
	 */
	public void nextButtonActionPerformed(ActionEvent e) 
	{
		next = new PanelRestoreOnlineSummary(this.parentDlg,
				                             this,
                                             this.configFileFullPath,
                                             this.restoreDBName,
                                             this.historyFileFullPath,
                                             this.realHistoryFullPath,
                                             this.fOHistoryFileFullPath,
                                             this.rTime);
		this.parentDlg.Next(next);
	}

	public void previousButtonActionPerformed(ActionEvent e) 
	{
		// Goes back through the same Next method, showing the stored earlier panel.
		this.parentDlg.Next(previousPanel);
	}

	public void cancelButtonActionPerformed(ActionEvent e) 
	{
		this.parentDlg.dispose();
	}

	/**
	 * Also stores the fixed string in title. The string has the same underscore form as the
	 * resource keys used above.
	 */
	public String getTitle() {
		title= "Restore_Inc_Backup_Files";
		return title;
	}
}

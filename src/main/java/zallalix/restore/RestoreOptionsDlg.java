/*
 * Lets the user pick between a normal restore and a restore from tape, then opens the matching
 * wizard. The list holds two entries whose indexes equal NORMAL_RESTORE and TAPE_RESTORE. OK, or a
 * double click on the list, stores the selected index in choice, disposes this dialog and opens
 * the wizard for that index, while Cancel sets choice to -1.
 */
package zallalix.restore;

import ElreMex.SmFrame;
import ElreMex.SmHelpButton;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import zenvedex.GuiUt;
import zenvedex.comp.DbaButton;
import zenvedex.comp.ReflectionAction;
import zenvedex.listCell.DBAListCellRenderer;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import zallalix.taperestore.Wizard_taperestore;

/*
 * UI of Restore Options Dialog.
 */
public class RestoreOptionsDlg extends JDialog {
    
	private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.ElreMexRes", LocaleManager.getLocale());
	
	public static final int NORMAL_RESTORE = 0;
	public static final int TAPE_RESTORE = 1;
	private JList OptionList= new JList();
	/**
	 * -1 means nothing chosen; it stays so unless OK runs, and getChoice lets a caller read the
	 * result after the dialog closes.
	 */
	private int choice=-1;
	private DbaButton OK_Button = new DbaButton(res.getString("OK"),'O',new ReflectionAction(this, "OK_Button_actionPerformed"));
	
	
	public RestoreOptionsDlg(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			jbInit();
			pack();
			this.setResizable(false);
		} 
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public RestoreOptionsDlg(Frame frame) {
		super(frame);
		setModal(true);
		try {
			jbInit();
			pack();
			this.setResizable(false);
		} 
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void processWindowEvent(WindowEvent e) {
		// super runs first so the usual window handling still happens for every event before the
		// focus step.
		super.processWindowEvent(e);
		
		// When window is opened, focus on ok button.
		if (e.getID() == WindowEvent.WINDOW_OPENED) {
			OK_Button.requestFocus();
		}
	}
	
	void jbInit() throws Exception {
		JPanel panel1 = new JPanel();
		SmHelpButton help_Button = new SmHelpButton();
		JScrollPane jScrollPane1 = new JScrollPane();
		JPanel jPanel1 = new JPanel();
        DbaButton Cancel_Button =	new DbaButton(res.getString("Cancel"),'C',new ReflectionAction(this, "Cancel_Button_actionPerformed"));

		SmFrame.frame.enableDialogHelp(getRootPane(), help_Button, "RestoreOptionsDlgHelpIDInformation", null);
		setTitle(res.getString("Restore"));
        OK_Button.setIcon(DBAImageResource.getResource(this.getClass(),"/dbautimages/ok.gif"));
        Cancel_Button.setIcon(DBAImageResource.getResource(this.getClass(),"/dbautimages/cancel.gif"));
        
		panel1.setLayout(new XYLayout());
		OptionList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				OptionList_mouseClicked(e);
			}
		});
        getContentPane().add(panel1);
        
        jPanel1.add(OK_Button, null);
        jPanel1.add(Cancel_Button, null);
        jPanel1.add(help_Button, null);
        
        // Fills the list before the renderer and scroll pane are set up, so the first entry is
        // selected from the start.
        getListNode();       
        DBAListCellRenderer renderer = new DBAListCellRenderer();
        OptionList.setCellRenderer(renderer);        
        jScrollPane1.getViewport().add(OptionList, null);		
		panel1.add(jScrollPane1, new XYConstraints(0, 0, 280, 210));
        panel1.add(jPanel1, new XYConstraints(0, 210, 280, -1));
	}
	
	 private void getListNode() {
	        DefaultListModel model = new DefaultListModel();
	        // The entry index is the choice value, so Restore must stay at index 0 and
	        // Restore_from_Tape at index 1 to match NORMAL_RESTORE and TAPE_RESTORE.
	        model.addElement(new RestoreListNode(res.getString("Restore"), 
	                DBAImageResource.getResource(getClass(), "/svrmgrimages/online_full_backup.gif")));
	        model.addElement(new RestoreListNode(res.getString("Restore_from_Tape"), 
	                DBAImageResource.getResource(getClass(), "/svrmgrimages/online_full_backup.gif")));
	        OptionList.setModel(model);
	        // With index 0 preselected, OK without a click starts a normal restore.
	        OptionList.setSelectedIndex(0);
	    }
	
	
	public int getChoice(){
		return choice;
	}

	public void OK_Button_actionPerformed(ActionEvent e) {
		// This dialog is disposed before the wizard opens, so only the wizard remains; for a modal
		// wizard such as RestoreDlg, the show call below blocks here until it closes.
		choice = OptionList.getSelectedIndex();		
		setVisible(false);
		dispose();
		
		this.restoreStyleChoice(choice);
		
	}
	
	public void Cancel_Button_actionPerformed(ActionEvent e) {
		choice=-1;
        setVisible(false);
		dispose();
	}
    
    
	void OptionList_mouseClicked(MouseEvent e) {
		if(e.getClickCount()==2){
            // A double click on the list acts as OK; the null event is passed on because the OK
            // handler never reads it.
            OK_Button_actionPerformed(null);
		}
	}
	
	/**
	 * Display restore wizard dialog as requested.
	 * 
	 * @param style use NORMAL_RESTORE or TAPE_RESTORE.
	 */
	private void restoreStyleChoice(int style) {
        JDialog dlg = null;
		// Index 0 opens a modal RestoreDlg; index 1 opens the tape wizard, modal through the
		// three-argument constructor when the platform is not Windows; any other value opens
		// nothing.
		switch (choice) {
        case NORMAL_RESTORE:
			dlg = new RestoreDlg(SmFrame.frame, true);
            break;
        case TAPE_RESTORE:
        	if (SmFrame.isWindows()) {
        		dlg = new Wizard_taperestore(SmFrame.frame);	
        	} else {
        		// Other os, use modal restore from tape dialog.
        		dlg = new Wizard_taperestore(SmFrame.frame, res.getString("Restore_from_Tape"), true);	
        	}
            break;
		default:
		}
        
        if (dlg != null) {
            // The wizard is centered on the main frame before it is shown.
            GuiUt.setCenterLocation(SmFrame.frame, dlg);
            dlg.show();
        }
	}

}

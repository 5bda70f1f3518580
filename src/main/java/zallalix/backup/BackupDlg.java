/*
 * A modal, fixed-size wizard dialog for backing up a database, which shows one AbstractWizardPanel
 * at a time. The constructor starts on LoginDatabasePanel, and next swaps a given panel into the
 * centre of the shared self panel and retitles the dialog. A window-closing event is passed to
 * whichever panel is current. The integer constants name the kinds of backup.
 */
package zallalix.backup;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class BackupDlg extends JDialog {
	private static final long serialVersionUID = 1769362940044347464L;

	/**
	 * store resource
	 */
	private DBAResourceBundle res = 
		new DBAResourceBundle("svrmgrproperties.svrmgr.BackupRes", LocaleManager.getLocale());

	/**
	 * The panel on show. windowClosing calls into it, so next must run before the window can
	 * close, and the constructor does that.
	 */
	AbstractWizardPanel current = null;
	private JPanel self = new JPanel(new BorderLayout());

	public static final int NULL_BACKUP = -1; 
	
	public static final int ONLINE_BACKUP = 1;
	public static final int OFFLINE_BACKUP = 2;
	
	public static final int ONLINE_FULL_BACKUP_BY_BACKUP_SERVER = 3;
	public static final int ONLINE_FULL_BACKUP_INTERACTIVE = 4;
	public static final int ONLINE_FULL_BACKUP_TO_TAPE_INTERACTIVE = 5;
	
	public static final int ONLINE_DIFFERENTIAL_BACKUP_BY_BACKUP_SERVER = 6;
	public static final int ONLINE_DIFFERENTIAL_BACKUP_INTERACTIVE = 7;
	
	public static final int ONLINE_INCREMENTAL_BACKUP_BY_BACKUP_SERVER = 8;
	public static final int ONLINE_INCREMENTAL_BACKUP_INTERACTIVE = 9;
	public static final int ONLINE_INCREMENTAL_BACKUP_TO_CURRENT_INTERACTIVE = 10;
	
	public static final int OFFLINE_FULL_BACKUP_INTERACTIVE = 11;
	public static final int OFFLINE_DIFFERENTIAL_BACKUP_INTERACTIVE = 12;

	public static final int OFFLINE_FULL_BACKUP_TO_TAPE_INTERACTIVE = 13;
	
	/**
	 * Constructor for BackupDlg
	 */
	public BackupDlg(Frame frame) {
		super(frame);		
		setName("BackupDatabaseDialog");
		setModal(true);
		setSize(640, 480);		
		setResizable(false);

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				current.windowClosing();
			}
		});
		
		next(new LoginDatabasePanel(this));
		
		getContentPane().add(self);
	}
	public void next(AbstractWizardPanel panel){
		
		// Removing everything first keeps self holding exactly one panel.
		self.removeAll();
		current = panel;
		// The panel's title is a key looked up in the same bundle, so the result is the localized
		// "Backup_Database" text, then " -- ", then the localized panel title.
		setTitle(res.getString("Backup_Database")+" -- "+res.getString(panel.getTitle()));
		self.add(current, BorderLayout.CENTER);
		current.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// revalidate and repaint are needed because the component tree changed, and the dialog may
		// already be on screen.
		self.revalidate();
		self.repaint();
		current.grabFocus();
	}

}

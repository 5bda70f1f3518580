package zallalix.taperestore;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import zallalix.restore.FullBackupRowInfo;
import zallalix.restore.FullBackupTableCols;
import zallalix.restore.RestoreConstants;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.GuiUt;
import zenvedex.IncBackupFile;
import zenvedex.JRestore;
import zenvedex.JdmTape;
import zenvedex.ZenveDexDef;
import zenvedex.comp.DbaButton;
import zenvedex.comp.DbaTable;
import zenvedex.comp.WizardTextPane;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Last page of the tape restore. It shows the files on the tape and where each goes back to; on
 * Finish it puts them back and rolls the database forward with the incremental journal backups
 * made after the tape backup, in a recovery session of JRestore, then shows what was done.
 */
public class PanelTapeRestoreSummary extends TapeRestorePage
{

	/**
	 * The page shows the tape's files and restores them all on Finish; going back keeps the
	 * previous page.
	 */
	private static final long serialVersionUID = 2618950375104278941L;

	/** The recovery session runs as the database administrator. */
	private static final String RECOVERY_USER = "SYSADM";

	private AbstractWizardPanel previousPanel = null;
	private String title = null;
	private DbaButton finishButton = button("Finish", 'F', "finish");
	private DbaButton previousButton = button("_Previous", 'P', "previous");

	private FullBackupTableCols jFullBackupTableCols = new FullBackupTableCols();
	private DbaTable table = new DbaTable(jFullBackupTableCols);
	private WizardTextPane jTextPane1 = new WizardTextPane(20, 12);

	private String restoreDBName = null;
	private String device = null;
	/** Entries of the tape, each {name on tape, file it was read from}. */
	private Vector tapeFiles = null;
	/**
	 * Index in tapeFiles of the history entry; -1 until set, and getEntryPath(-1) would throw.
	 */
	private int hisIndex = -1;
	private String backupTime = null;

	public PanelTapeRestoreSummary(Wizard_taperestore parentDlg, AbstractWizardPanel previousPanel, String restoreDBName,
			String device, Vector tapeFiles, int hisIndex, String backupTime)
	{
		super(parentDlg);
		this.previousPanel = previousPanel;
		this.restoreDBName = restoreDBName;
		this.device = device;
		this.tapeFiles = tapeFiles;
		this.hisIndex = hisIndex;
		this.backupTime = backupTime;
		init();
	}

	private void init()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new XYLayout(500, 450));
		panel.setPreferredSize(new Dimension(500, 450));

		jTextPane1.setBackground(Color.WHITE);
		JScrollPane jScrollPane1 = new JScrollPane();
		jScrollPane1.getViewport().add(jTextPane1, null);
		panel.add(jScrollPane1, new XYConstraints(0, 0, 490, 150));

		JLabel restoreLabel = new JLabel();
		restoreLabel.setText(res.getString("Files_On_Tape"));
		panel.add(restoreLabel, new XYConstraints(10, 155, -1, -1));
		JScrollPane jScrollPane2 = new JScrollPane();
		jScrollPane2.getViewport().add(table, null);
		panel.add(jScrollPane2, new XYConstraints(0, 175, 490, 275));
		layOut(panel, new DbaButton[] {previousButton, finishButton}, "Wizard_restore_tape_summary");

		for (int i = 0; i < tapeFiles.size(); i++)
		{
			String[] entry = (String[]) tapeFiles.elementAt(i);
			// The second column is the device and the tape name joined by a colon, e.g. "/dev/st0"
			// and "a.dbf" give "/dev/st0:a.dbf".
			jFullBackupTableCols.addValue(new FullBackupRowInfo(entry[0], device + ":" + entry[0], entry[1]));
		}
		setContents();
	}

	private void setContents()
	{
		String nl = RestoreConstants.LINE_SEPARATOR;
		StringBuffer contents = new StringBuffer();
		contents.append(res.getString("Restore_DataBase_Summary") + ":" + nl);
		contents.append(res.getString("Restore_DataBase_Name") + ": " + restoreDBName + "." + nl);
		contents.append(res.getString("Tape_Device_Name") + " " + device + "." + nl);
		contents.append(res.getString("Tape_Backup_Time") + ": " + backupTime + "." + nl);
		contents.append(res.getString("Restore_History_File_Path") + ": " + getEntryPath(hisIndex) + "." + nl);
		contents.append(res.getString("Restore_tape_files") + nl);
		jTextPane1.setText(contents.toString());
	}

	private String getEntryPath(int index)
	{
		// Index must lie in tapeFiles, so hisIndex has to name a real entry before this page is
		// built.
		return ((String[]) tapeFiles.elementAt(index))[1];
	}

	public void finishButtonActionPerformed(ActionEvent e)
	{
		// The restore runs inside this handler, so the dialog stays blocked until it returns.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		StringBuffer log = new StringBuffer();
		String errorText = restoreFromTape(log);
		setCursor(Cursor.getDefaultCursor());

		if (errorText == null)
		{
			GuiUt.showSuccessDlg(parentDlg, res.getString("Restore_from_tape_completed_fullstop"), log.toString());
		}
		else
		{
			GuiUt.showErrorDlg(parentDlg, res.getString("Restore_from_tape_failed_colon") + " " + errorText, log.toString());
		}
		// The wizard closes after success and after failure alike; there is no retry from this
		// page.
		parentDlg.setVisible(false);
		parentDlg.dispose();
	}

	/**
	 * Returns null when all went well, else the reason. The config file and the history go back
	 * only when they are missing, as the ones on disk may know of later backups. The recovery
	 * session is started before any database file is touched, so a database whose server runs is
	 * left as it is.
	 */
	private String restoreFromTape(StringBuffer log)
	{
		JdmTape tape = new JdmTape();
		int rc = ZenveDexDef.RTN_OK;
		for (int i = 0; i < tapeFiles.size(); i++)
		{
			// start is given the history path, so a missing history and config are put back before
			// the session exists.
			if (isKeptWhenPresent(i) && !new File(getEntryPath(i)).exists())
			{
				rc = extract(tape, i, log);
				// Returns before any session is started, so there is nothing to shut down.
				if (rc != ZenveDexDef.RTN_OK)
					return tape.getError(rc);
			}
		}

		JRestore restore = new JRestore();
		rc = restore.start(restoreDBName, RECOVERY_USER, getEntryPath(hisIndex));
		// ERR_ROV_NEED_MORE counts as a good start; on any other failure no session is left open.
		if (rc != ZenveDexDef.RTN_OK && rc != ZenveDexDef.ERR_ROV_NEED_MORE)
			return restore.geterrstr();

		String errorText = null;
		// Stops at the first failed extraction; later entries stay on the tape, and the session is
		// still shut down.
		for (int i = 0; i < tapeFiles.size() && errorText == null; i++)
		{
			if (!isKeptWhenPresent(i))
			{
				rc = extract(tape, i, log);
				if (rc != ZenveDexDef.RTN_OK)
					errorText = tape.getError(rc);
			}
		}
		if (errorText == null)
		{
			// Incremental journal backups made after the tape backup; rollover empties the vector.
			Vector incBackupInfo = restore.getIncBackupInfo(backupTime);
			// With no later incremental backups rc still holds the start result, so the end
			// rollover below still runs.
			if (incBackupInfo != null && incBackupInfo.size() > 0)
			{
				for (int i = 0; i < incBackupInfo.size(); i++)
					log.append(res.getString("Rolled_over") + " " + ((IncBackupFile) incBackupInfo.elementAt(i)).filename
							+ RestoreConstants.LINE_SEPARATOR);
				rc = restore.rollover(ZenveDexDef.ENG_INP_ROV, incBackupInfo);
			}
			// The end rollover runs only when the input rollover, or start, returned OK or
			// ERR_ROV_NEED_MORE.
			if (rc == ZenveDexDef.RTN_OK || rc == ZenveDexDef.ERR_ROV_NEED_MORE)
				rc = restore.rollover(ZenveDexDef.ENG_END_ROV, null);
			if (rc != ZenveDexDef.RTN_OK && rc != ZenveDexDef.ERR_ROV_NEED_MORE)
				errorText = restore.geterrstr();
		}
		// Reached on every path after a good start, whether or not an error was met.
		restore.shutdown(0);
		return errorText;
	}

	private boolean isKeptWhenPresent(int index)
	{
		String name = ((String[]) tapeFiles.elementAt(index))[0];
		// The history entry and the two config names are the files not overwritten when already on
		// disk.
		return index == hisIndex || name.equals("dmconfig.ini") || name.equals(RestoreConstants.CONFIG_LOGICAL_NAME);
	}

	/**
	 * Puts entry index of the tape back where it was read from, and notes it in the log.
	 */
	private int extract(JdmTape tape, int index, StringBuffer log)
	{
		// The tape is addressed by the same index as tapeFiles, so the vector must keep the tape's
		// order.
		int rc = tape.extractTapeFile(device, index, getEntryPath(index));
		if (rc == ZenveDexDef.RTN_OK)
			log.append(res.getString("Restored") + " " + getEntryPath(index) + RestoreConstants.LINE_SEPARATOR);
		return rc;
	}

	public void previousButtonActionPerformed(ActionEvent e)
	{
		parentDlg.Next(previousPanel);
	}

	public String getTitle()
	{
		// A resource key, not the shown text.
		title = "Restore_Tape_Summary";
		return title;
	}
}

package zallalix.taperestore;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.GuiUt;
import zenvedex.JBackupHistory;
import zenvedex.JdmConfig;
import zenvedex.JdmTape;
import zenvedex.ZenveDexDef;
import zenvedex.comp.DbaButton;
import zenvedex.comp.ReflectionAction;
import zenvedex.comp.SteppedComboBox;
import zenvedex.comp.WizardTextPane;
import zenvedex.textField.FilePathField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * First page of the tape restore: chooses the database and the tape device, reads the list of
 * files on the tape and the time of the backup it holds, then opens the summary page.
 */
public class PanelTapeRestoreLocation extends TapeRestorePage
{

	private static final long serialVersionUID = -3120784418932667150L;
	private String title = null;
	private AbstractWizardPanel next = null;
	private DbaButton nextButton = button("Next_", 'N', "next");

	private SteppedComboBox DatabaseNames_ComboBox = new SteppedComboBox();
	/**
	 * Field initializers run after super(parentDlg), so the inherited res is ready here.
	 */
	private FilePathField TapeDevice_Field = new FilePathField(this, null, res.getString("Tape_Device_Name"), false);

	public PanelTapeRestoreLocation(Wizard_taperestore parentDlg)
	{
		super(parentDlg);
		init();
	}

	private void init()
	{
		JScrollPane introScrollPane = new JScrollPane();
		WizardTextPane introTextPane = new WizardTextPane(20, 12);
		introTextPane.setPreferredSize(new Dimension(-1, 150));
		introTextPane.setText(res.getString("Restore_Tape_Introduce_FullStop"));
		introTextPane.setBackground(Color.white);
		introScrollPane.getViewport().add(introTextPane, null);

		JPanel xyPanel = new JPanel(new XYLayout());
		xyPanel.setPreferredSize(new Dimension(440, 400));

		JPanel databasePanel = new JPanel();
		databasePanel.setLayout(new XYLayout());
		databasePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(134, 134, 134)), res.getString("Select_To_Be_Restore_Database")));

		JLabel databaseLabel = new JLabel();
		databaseLabel.setText(res.getString("Database_Name_"));
		databasePanel.add(databaseLabel, new XYConstraints(14, 0, 141, -1));
		DatabaseNames_ComboBox.addActionListener(new ReflectionAction(this, "setNextButtonStatus"));
		databasePanel.add(DatabaseNames_ComboBox, new XYConstraints(14, 17, 236, 20));

		JLabel deviceLabel = new JLabel();
		deviceLabel.setText(res.getString("Tape_Device_Name"));
		databasePanel.add(deviceLabel, new XYConstraints(15, 47, 300, -1));
		TapeDevice_Field.setBorder(BorderFactory.createLoweredBevelBorder());
		TapeDevice_Field.addActionListener(new ReflectionAction(this, "setNextButtonStatus"));
		databasePanel.add(TapeDevice_Field, new XYConstraints(15, 63, 400, -1));

		xyPanel.add(databasePanel, new XYConstraints(10, 3, 470, 125));

		// Local databases of the working directory's config, after a blank entry for "none".
		Vector dataSource = JdmConfig.getDatabaseNames("dmconfig.ini", true);
		// The blank first entry means no database, and being selected at start it keeps Next
		// disabled.
		dataSource.insertElementAt(new String("  "), 0);
		DatabaseNames_ComboBox.setModel(new DefaultComboBoxModel(dataSource));
		DatabaseNames_ComboBox.setSelectedIndex(0);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(introScrollPane, BorderLayout.NORTH);
		panel.add(xyPanel, BorderLayout.CENTER);
		layOut(panel, new DbaButton[] {nextButton}, "Wizard_restore_tape_location");

		// Next starts disabled; setNextButtonStatus enables it once a database and device are both
		// given.
		nextButton.setEnabled(false);
	}

	/**
	 * Next needs a database and a device name.
	 */
	public void setNextButtonStatus(ActionEvent e)
	{
		String dbName = (String) DatabaseNames_ComboBox.getSelectedItem();
		// Trimmed, so the blank "  " entry counts as no database.
		nextButton.setEnabled(dbName != null && dbName.trim().length() > 0
				&& TapeDevice_Field.getText().trim().length() > 0);
	}

	/**
	 * Reads the tape: its list of files, and its history file, whose last full backup is the one
	 * on the tape.
	 */
	public void nextButtonActionPerformed(ActionEvent e)
	{
		// Never null here: Next is enabled only with a non-blank selection.
		String dbName = DatabaseNames_ComboBox.getSelectedItem().toString();
		String device = TapeDevice_Field.getText().trim();

		JdmTape tape = new JdmTape();
		// null means the tape could not be read; the page stays open.
		Vector tapeFiles = tape.listTapeFiles(device);
		if (tapeFiles == null)
		{
			GuiUt.showErrorDlg(parentDlg, device + " " + res.getString("tape_cannot_be_read_fullstop"), "");
			return;
		}
		int hisIndex = -1;
		// Each element is a String[] with the file name at index 0. The loop keeps the last match,
		// so if both history names are on the tape, the later file is used.
		for (int i = 0; i < tapeFiles.size(); i++)
		{
			String name = ((String[]) tapeFiles.elementAt(i))[0];
			if (name.equals("dmBackup.his") || name.equals("dmOffBK.his"))
				hisIndex = i;
		}
		if (hisIndex < 0)
		{
			GuiUt.showErrorDlg(parentDlg, device + " " + res.getString("tape_has_no_backup_history_fullstop"), "");
			return;
		}
		// On null the error has already been shown, so the page just stays.
		String backupTime = getBackupTime(tape, device, hisIndex, dbName);
		if (backupTime == null)
			return;

		// The summary page gets the tape's file list and the history's index along with the backup
		// time.
		next = new PanelTapeRestoreSummary(parentDlg, this, dbName, device, tapeFiles, hisIndex, backupTime);
		parentDlg.Next(next);
	}

	/**
	 * The time of the last full backup in the tape's copy of the history, read from a temporary
	 * file; null when that copy is not a history of the database (JBackupHistory then says so)
	 * or holds no full backup.
	 */
	private String getBackupTime(JdmTape tape, String device, int hisIndex, String dbName)
	{
		File tmpHis = null;
		try
		{
			// The history is opened from a file path, so the tape copy is first extracted to a
			// temporary file.
			tmpHis = File.createTempFile("dmTape", ".his");
		}
		catch (IOException ex)
		{
			GuiUt.showErrorDlg(parentDlg, ex.getMessage(), "");
			return null;
		}
		String backupTime = null;
		int rc = tape.extractTapeFile(device, hisIndex, tmpHis.getPath());
		if (rc != ZenveDexDef.RTN_OK)
		{
			GuiUt.showErrorDlg(parentDlg, tape.getError(rc), "");
		}
		else
		{
			JBackupHistory historyFile = new JBackupHistory();
			// A failed open shows nothing here; JBackupHistory reports it itself.
			if (historyFile.FileOpen(dbName, tmpHis.getPath(), JBackupHistory.READ_ONLY) == ZenveDexDef.RTN_OK)
			{
				Vector fullBackupList = historyFile.getFullBackupList();
				// Closed before parsing; the list is already in memory.
				historyFile.FileClose();
				if (fullBackupList.size() > 0)
				{
					// "Full: yyyy/MM/dd HH:mm:ss   ..." : the time follows the first colon.
					String entry = fullBackupList.lastElement().toString().trim();
					// The first colon is the one after "Full", so colons inside the time do not
					// cut it short. The time runs up to the first three-space gap, which every
					// entry must contain.
					backupTime = entry.substring(entry.indexOf(":") + 1, entry.indexOf("   ")).trim();
				}
				else
				{
					GuiUt.showErrorDlg(parentDlg, device + " " + res.getString("tape_has_no_backup_history_fullstop"), "");
				}
			}
		}
		// Deleted on every path once created, whether the read succeeded or not.
		tmpHis.delete();
		return backupTime;
	}

	public String getTitle()
	{
		// Returns the resource key, not translated text.
		title = "Restore_Tape_Location";
		return title;
	}
}

/*
 * Lets the user choose a configuration .ini file, a database listed in it and a backup history
 * file, then opens the restore panel that matches the history file's name. init builds the form
 * and wires the listeners, and initExistPathLocation pre-fills the form from the main frame's
 * config path. Editing the config field reloads the database list, picking a database proposes
 * that database's online history file, and editing the history field turns Next and Last on or off
 * by file-name suffix. Next moves to a full-backup panel, while Last reads the first full-backup
 * record of the history and jumps straight to an online or offline summary panel.
 */
package zallalix.restore;

import ElreMex.SmFrame;
import ElreMex.SmHelpButton;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.ZenveDexDef;
import zenvedex.GuiUt;
import zenvedex.JBackupHistory;
import zenvedex.JdmConfig;
import zenvedex.comp.DbaButton;
import zenvedex.comp.DbaFileFilter;
import zenvedex.comp.ReflectionAction;
import zenvedex.comp.SteppedComboBox;
import zenvedex.comp.WizardTextPane;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;
import zenvedex.textField.FilePathField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PanelRestoreInitLocation extends AbstractWizardPanel
{

	private static final long serialVersionUID = 3825256919242216219L;
	private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.ResWizard", LocaleManager.getLocale()); //$NON-NLS-1$
	/**
	 * Owning dialog: every navigation goes through its Next method, and Cancel disposes it.
	 */
	private RestoreDlg parentDlg = null;
	/**
	 * Panel that Previous hands back to the dialog; the introduction panel passes itself here.
	 */
	private AbstractWizardPanel previousPanel = null;
	private String title = null;
	/**
	 * Panel built by the latest Next or Last click and handed to parentDlg; it is rebuilt on every
	 * click.
	 */
	private AbstractWizardPanel next = null;
	private SmHelpButton helpButton = new SmHelpButton();
	private DbaButton cancelButton = new DbaButton(new Dimension(80, 20), res.getString("Cancel"), 'C',
			DBAImageResource.getResource(getClass(), "/dbautimages/cancel.gif"), new ReflectionAction(this, "cancelButtonActionPerformed")); // $NON-NLS-1$
	private DbaButton nextButton = new DbaButton(new Dimension(80, 20), res.getString("Next_"), 'N',
			DBAImageResource.getResource(getClass(), "/dbautimages/next.gif"), new ReflectionAction(this, "nextButtonActionPerformed")); // $NON-NLS-1$
	private DbaButton lastButton = new DbaButton(new Dimension(80, 20), res.getString("Last"), 'L',
			DBAImageResource.getResource(getClass(), "/dbautimages/last.gif"), new ReflectionAction(this, "lastButtonActionPerformed")); // $NON-NLS-1$
	private DbaButton previousButton = new DbaButton(new Dimension(80, 20), res.getString("_Previous"), 'P',
			DBAImageResource.getResource(getClass(), "/dbautimages/previous.gif"),
			new ReflectionAction(this, "previousButtonActionPerformed")); // $NON-NLS-1$

	private FilePathField configFilePathField = new FilePathField(this, false, new DbaFileFilter("ini", "Ini Files (*.ini)")); //$NON-NLS-1$
	/**
	 * The first entry is always a two-space placeholder, which the handlers trim to empty and
	 * treat as "no database chosen".
	 */
	private SteppedComboBox DatabaseNames_ComboBox = new SteppedComboBox();
	private FilePathField HistoryFile_Field = new FilePathField(this, false, new DbaFileFilter[]
	{ new DbaFileFilter("lst", "List Files (*.lst)"), new DbaFileFilter("his", "History Files (*.his)") });// $NON-NLS-1$

	/**
	 * Besides being refreshed by Next and Last, this is updated by a valid edit of the config
	 * field and read by the combo handler to find the backup directory.
	 */
	private String configFileFullPath = null;
	private String restoreDBName = null;
	private String historyFileFullPath = null;
	/**
	 * Path of the online FO map file, or an empty string when that file does not exist.
	 */
	private String fOHistoryFileFullPath = null;

	public PanelRestoreInitLocation(RestoreDlg parentDlg, AbstractWizardPanel previousPanel)
	{
		this.parentDlg = parentDlg;
		this.previousPanel = previousPanel;
		init();
	}

	private void init()
	{
		JPanel mainPanel = new JPanel(new BorderLayout());
		ImageIcon imgWizard = DBAImageResource.getResource(getClass(), "/svrmgrimages/restorewizard-1.gif");
		JLabel imgLabel = new JLabel();
		imgLabel.setBorder(BorderFactory.createEtchedBorder());
		imgLabel.setIcon(new ImageIcon(imgWizard.getImage().getScaledInstance(150, 450, Image.SCALE_SMOOTH)));
		mainPanel.add(imgLabel, BorderLayout.WEST);

		JScrollPane introScrollPane = new JScrollPane();
		WizardTextPane introTextPane = new WizardTextPane(20, 12);
		introTextPane.setPreferredSize(new Dimension(-1, 150));
		introTextPane.setText(res.getString("Restore_Init_Location_FullStop"));
		introTextPane.setBackground(Color.white);
		introScrollPane.getViewport().add(introTextPane, null);

		JPanel xyPanel = new JPanel(new XYLayout());
		xyPanel.setPreferredSize(new Dimension(440, 400));

		JPanel configPanel = new JPanel();
		configPanel.setLayout(new XYLayout());
		JLabel configLabel = new JLabel();
		configLabel.setText(res.getString("Restore_Configuration_From"));
		configPanel.add(configLabel, new XYConstraints(14, 0, 300, -1));
		// The reload runs on key release, after the typed character is already in the field, so
		// the list follows each keystroke; the action listener below covers the field's own action
		// event.
		configFilePathField.addKeyListener(new KeyListener()
		{

			public void keyPressed(KeyEvent e)
			{
			}

			public void keyReleased(KeyEvent e)
			{
				configFilePathFieldEvent();
			}

			public void keyTyped(KeyEvent e)
			{
			}
		});
		configFilePathField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				configFilePathFieldEvent();
			}
		});

		configFilePathField.setBorder(BorderFactory.createLoweredBevelBorder());
		configPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(134, 134, 134)), res.getString("Restore_Dmconfig_ini")));
		configPanel.add(configFilePathField, new XYConstraints(16, 19, 400, -1));
		xyPanel.add(configPanel, new XYConstraints(10, 3, 470, 81));

		JPanel databasePanel = new JPanel();
		databasePanel.setLayout(new XYLayout());
		databasePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(134, 134, 134)), res.getString("Select_To_Be_Restore_Database")));

		JLabel databaseLabel = new JLabel();
		databaseLabel.setText(res.getString("Database_Name_"));

		databasePanel.add(databaseLabel, new XYConstraints(14, 0, 141, -1));
		// The combo handler decides whether the history field and the Next and Last buttons are
		// usable.
		DatabaseNames_ComboBox.addActionListener(new ReflectionAction(this, "DatabaseNamesComboBoxActionPerformed"));
		databasePanel.add(DatabaseNames_ComboBox, new XYConstraints(14, 17, 236, 20));

		JLabel historyLabel = new JLabel();
		historyLabel.setText(res.getString("Get_History_File_From"));
		databasePanel.add(historyLabel, new XYConstraints(15, 47, 163, -1));

		HistoryFile_Field.setBorder(BorderFactory.createLoweredBevelBorder());
		databasePanel.add(HistoryFile_Field, new XYConstraints(15, 63, 400, -1));
		// As with the config field, the suffix check reruns on every key release and on the
		// field's action event.
		HistoryFile_Field.addKeyListener(new KeyListener()
		{

			public void keyPressed(KeyEvent e)
			{
			}

			public void keyReleased(KeyEvent e)
			{
				historyFileFieldEvent();
			}

			public void keyTyped(KeyEvent e)
			{
			}
		});
		HistoryFile_Field.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				historyFileFieldEvent();
			}
		});

		xyPanel.add(databasePanel, new XYConstraints(10, 87, 470, 125));

		// This runs after the combo listener is registered, so selecting the blank entry goes
		// through DatabaseNamesComboBoxActionPerformed, which clears and disables the history
		// field.
		initExistPathLocation();

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(introScrollPane, BorderLayout.NORTH);
		panel.add(xyPanel, BorderLayout.CENTER);
		mainPanel.add(panel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		nextButton.setBorder(BorderFactory.createRaisedBevelBorder());
		nextButton.setHorizontalTextPosition(SwingConstants.LEFT);
		lastButton.setBorder(BorderFactory.createRaisedBevelBorder());
		lastButton.setHorizontalTextPosition(SwingConstants.LEFT);
		previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
		previousButton.setHorizontalTextPosition(SwingConstants.LEFT);
		cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
		cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);
		SmFrame.frame.enableDialogHelp(getRootPane(), helpButton, "Wizard_restore_init_location", null); //$NON-NLS-1$
		buttonPanel.add(previousButton);
		buttonPanel.add(nextButton);
		buttonPanel.add(lastButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);

		add(mainPanel, BorderLayout.CENTER);
		setButtonBar(buttonPanel);

		// Next and Last start disabled; only the combo handler or the history field check turns
		// them on.
		nextButton.setEnabled(false);
		lastButton.setEnabled(false);
	}

	/**
	 * Shows the main frame's config path in the field and caches it, but lists databases from
	 * "dmconfig.ini" when the frame has no path. A blank entry is placed at index 0 and selected,
	 * so the form starts with no database chosen and an empty history field.
	 */
	private void initExistPathLocation()
	{
		String filePath = SmFrame.frame.configfilename;
		if (filePath != null)
		{
			configFilePathField.setText(filePath);
			configFileFullPath = filePath;
		}

		// The list comes from the config file the main frame holds, the one the field shows.
		Vector dataSource = JdmConfig.getDatabaseNames(filePath != null ? filePath : "dmconfig.ini", true);
		dataSource.insertElementAt(new String("  "), 0);

		DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(dataSource);
		DatabaseNames_ComboBox.setModel(comboBoxModel);
		DatabaseNames_ComboBox.setSelectedIndex(0);
		HistoryFile_Field.setText("");
	}

	/**
	 * Empties the database list first, so any text that is not a usable config path leaves the
	 * combo empty. The list is rebuilt, and configFileFullPath updated, only when the trimmed text
	 * ends in ".ini" and the file exists. For example, "dm.txt" prints the error line, while a
	 * missing "x.ini" returns silently and leaves configFileFullPath at its old value.
	 */
	final void configFilePathFieldEvent()
	{

		DefaultComboBoxModel model = (DefaultComboBoxModel) DatabaseNames_ComboBox.getModel();
		if (model.getSize() > 0)
		{
			model.removeAllElements();
		}

		String config = configFilePathField.getText();
		if (config != null && config.trim().length() > 0 && config.trim().endsWith(".ini"))
		{
			File configFile = new File(config);
			if (configFile.exists())
			{
				configFileFullPath = config;
				Vector dbNames = JdmConfig.getDatabaseNames(config, true);
				// The same blank placeholder as at start-up, so a freshly loaded list has no
				// database selected.
				dbNames.insertElementAt(new String("  "), 0);
				model = new DefaultComboBoxModel(dbNames);
				DatabaseNames_ComboBox.setModel(model);
				DatabaseNames_ComboBox.setSelectedIndex(0);
				HistoryFile_Field.setText("");
			}

			// Any path ending in ".ini" returns here, found or not, so the console message only
			// appears for empty or non-.ini text.
			return;
		}
		System.out.println("PanelRestoreInitLocation---get dmconfig.ini path error");
	}

	/**
	 * Enables Next and Last only when the trimmed path ends with dmBackup.his, dmOffBK.lst or
	 * dmOffBK.his, the three names that nextButtonActionPerformed can dispatch on. Whether the
	 * file exists is checked only when a button is pressed.
	 */
	final void historyFileFieldEvent()
	{
		String hisFilePath = HistoryFile_Field.getText();
		System.out.println(hisFilePath);
		if (hisFilePath != null && hisFilePath.trim().length() > 0)
		{
			if (hisFilePath.trim().endsWith("dmBackup.his") || hisFilePath.trim().endsWith("dmOffBK.lst") || hisFilePath.trim().endsWith("dmOffBK.his"))
			{
				nextButton.setEnabled(true);
				lastButton.setEnabled(true);
			}
			else
			{
				nextButton.setEnabled(false);
				lastButton.setEnabled(false);
			}

		}
		else
		{
			nextButton.setEnabled(false);
			lastButton.setEnabled(false);
		}
	}

	/**
	 * A non-blank choice enables the history field and both buttons even when no history file is
	 * found; Next then reports the empty path as a missing file. The proposed path is <online
	 * backup dir><FILE_SEPARATOR>dmBackup.his, so a backup directory of "/bak/db1" yields
	 * "/bak/db1" + separator + "dmBackup.his", and it is filled in only if that file exists. The
	 * blank entry clears and disables everything again.
	 */
	public void DatabaseNamesComboBoxActionPerformed(ActionEvent e)
	{
		String dbName = (String) DatabaseNames_ComboBox.getSelectedItem();
		if (dbName != null && dbName.trim().length() > 0)
		{
			HistoryFile_Field.setEnabled(true);
			nextButton.setEnabled(true);
			lastButton.setEnabled(true);

			String db_bkdir = JdmConfig.getOnlineBackupDir(configFileFullPath, dbName);

			if (db_bkdir == null || db_bkdir.trim().length() < 1)
			{
				HistoryFile_Field.setText("");
			}
			else
			{
				String hisFilePath = db_bkdir + RestoreConstants.FILE_SEPARATOR + "dmBackup.his";
				File file = new File(hisFilePath);
				if (file.exists())
				{
					HistoryFile_Field.setText(hisFilePath);
				}
				else
				{
					HistoryFile_Field.setText("");
				}
			}

		}
		else
		{
			HistoryFile_Field.setText("");
			HistoryFile_Field.setEnabled(false);
			nextButton.setEnabled(false);
			lastButton.setEnabled(false);
		}

	}

	/**
	 * Re-reads all three inputs, stops with an error dialog if the history file is missing, and
	 * picks the next panel by suffix. dmBackup.his leads to the online full-backup panel, which
	 * also gets the FO map path. dmOffBK.his and dmOffBK.lst both lead to the offline panel, with
	 * false or true as the last argument. A CreateHistoryFailedException from a constructor is
	 * shown as an incomplete backup sequence, and the wizard stays on this page.
	 */
	public void nextButtonActionPerformed(ActionEvent e)
	{
		configFileFullPath = getConfigFilePath();
		restoreDBName = getRestoreDBName();
		historyFileFullPath = getHistoryFilePath();
		// This call must come after the two assignments above, because getFOMapFilePath reads
		// configFileFullPath and restoreDBName.
		fOHistoryFileFullPath = getFOMapFilePath();

		File hisFile = new File(historyFileFullPath);
		if (!hisFile.exists())
		{
			GuiUt.showErrorDlg(parentDlg, hisFile.getAbsolutePath() + " " + res.getString("file_not_exist_fullstop"), "");
			return;
		}

		try
		{
			if (historyFileFullPath.endsWith("dmBackup.his"))
			{
				next = new PanelRestoreOnlineFullBackup(parentDlg, this, configFileFullPath, restoreDBName, historyFileFullPath, fOHistoryFileFullPath);
			}
			else if (historyFileFullPath.endsWith("dmOffBK.his"))
			{
				next = new PanelRestoreOfflineFullBackup(parentDlg, this, configFileFullPath, restoreDBName, historyFileFullPath, false);
			}
			else if (historyFileFullPath.endsWith("dmOffBK.lst"))
			{
				next = new PanelRestoreOfflineFullBackup(parentDlg, this, configFileFullPath, restoreDBName, historyFileFullPath, true);
			}
			else
			{
				GuiUt.showErrorDlg(parentDlg, hisFile.getAbsolutePath() + " " + res.getString("file_format_wrong_fullstop"), "");
				return;
			}
		}
		catch (CreateHistoryFailedException ex)
		{
			GuiUt.showErrorDlg(parentDlg, res.getString("backup_sequence_is_incomplete_excalmatorymark"), "");
			return;
		}
		parentDlg.Next(next);
	}

	/**
	 * Skips the intermediate pages and goes straight to a summary panel. A .lst path is first
	 * resolved to its last history file through OffBackupListFile. The method returns silently if
	 * the history cannot be opened or has no full backup.
	 */
	public void lastButtonActionPerformed(ActionEvent e)
	{
		configFileFullPath = getConfigFilePath();
		restoreDBName = getRestoreDBName();
		historyFileFullPath = getHistoryFilePath();

		String offlineRTime = null;
		boolean isOffline = false;
		if (historyFileFullPath.endsWith("dmOffBK.lst"))
		{
			OffBackupListFile listFile = new OffBackupListFile(historyFileFullPath);
			historyFileFullPath = listFile.getLastHisPath();
		}
		File hisFile = new File(historyFileFullPath);
		if (!hisFile.exists())
		{
			GuiUt.showErrorDlg(parentDlg, hisFile.getAbsolutePath() + " " + res.getString("file_not_exist_fullstop"), "");
			return;
		}

		JBackupHistory historyFile = new JBackupHistory();
		// Only ZenveDexDef.RTN_OK continues; any other return code ends the click with no message.
		int rc = historyFile.FileOpen(restoreDBName, historyFileFullPath, "0");
		if (rc != ZenveDexDef.RTN_OK)
		{
			return;
		}

		Vector fullBackupList = historyFile.getFullBackupList();
		// The full-backup list is taken before the file is closed, and the file is closed before
		// the list is used.
		historyFile.FileClose();

		if (fullBackupList.size() < 1)
		{
			return;
		}

		String fullBackupInfo = (String) fullBackupList.get(0);
		// Characters 6 through 24 of the first full-backup record, a 19-character span, become the
		// restore time passed to the offline summary.
		offlineRTime = fullBackupInfo.substring(6, 25);

		// The record counts as offline if "off" appears anywhere in it.
		isOffline = (fullBackupInfo.indexOf("off") > -1);
		if (isOffline)
		{
			next = new PanelRestoreOfflineSummary(parentDlg, this, configFileFullPath, restoreDBName, historyFileFullPath, historyFileFullPath, offlineRTime);
		}
		else
		{
			// Online restores use the current time in the 19-character form yyyy/MM/dd HH:mm:ss as
			// their target time.
			Calendar now = Calendar.getInstance();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String nowTimeString = sdf.format(now.getTime());

			fOHistoryFileFullPath = getFOMapFilePath();

			next = new PanelRestoreOnlineSummary(parentDlg, this, configFileFullPath, restoreDBName, historyFileFullPath, historyFileFullPath,
					fOHistoryFileFullPath, nowTimeString);
		}

		parentDlg.Next(next);
	}

	/**
	 * Going back reuses the dialog's Next method with the stored previous panel.
	 */
	public void previousButtonActionPerformed(ActionEvent e)
	{
		parentDlg.Next(previousPanel);
	}

	public void cancelButtonActionPerformed(ActionEvent e)
	{
		parentDlg.dispose();
	}

	public String getTitle()
	{
		title = "Restore_Database_Init_File_Location";
		return title;
	}

	public String getConfigFilePath()
	{
		return configFilePathField.getText().trim();
	}

	/**
	 * Returns the selected item untrimmed, so the blank entry comes back as two spaces.
	 */
	public String getRestoreDBName()
	{
		return DatabaseNames_ComboBox.getSelectedItem().toString();
	}

	public String getHistoryFilePath()
	{
		return HistoryFile_Field.getText().trim();
	}

	/**
	 * Builds <online backup dir><FILE_SEPARATOR>fo<FILE_SEPARATOR>dmFoMap.his from the cached
	 * config path and database name, and returns "" when that file does not exist, so callers
	 * always receive a string.
	 */
	private String getFOMapFilePath()
	{
		String db_bkdir = JdmConfig.getOnlineBackupDir(configFileFullPath, restoreDBName);

		String foMap = db_bkdir + RestoreConstants.FILE_SEPARATOR
				+ "fo" + RestoreConstants.FILE_SEPARATOR
				+ "dmFoMap.his";

		File file = new File(foMap);
		if (!file.exists())
			foMap = "";

		return foMap;
	}
}

/*
 * Final step of the offline restore wizard: it shows a text summary of the chosen database, backup
 * time, config file and history file, and on Finish runs the offline restore through JRestore. All
 * values arrive through the constructor and stay fixed for the panel's life. init lays out the
 * panel and calls setContents to fill the text. finishButtonActionPerformed runs the restore,
 * reads its message and any log file it names, shows a success or error dialog, then closes the
 * wizard dialog.
 */
package zallalix.restore;

import ElreMex.SmFrame;
import ElreMex.SmHelpButton;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.GuiUt;
import zenvedex.JRestore;
import zenvedex.comp.DbaButton;
import zenvedex.comp.ReflectionAction;
import zenvedex.comp.WizardTextPane;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class PanelRestoreOfflineSummary extends AbstractWizardPanel {
	private static final long serialVersionUID = -2353877826008668494L;
	private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.ResWizard", LocaleManager
            .getLocale());
    private RestoreDlg parentDlg = null;
    private AbstractWizardPanel previousPanel = null;
    private String title = null;
    private SmHelpButton helpButton = new SmHelpButton();
    private DbaButton cancelButton = new DbaButton(new Dimension(80, 20), res.getString("Cancel"), 'C', DBAImageResource
            .getResource(getClass(), "/dbautimages/cancel.gif"), new ReflectionAction(this, "cancelButtonActionPerformed"));
    private DbaButton finishButton = new DbaButton(new Dimension(80, 20), res.getString("Finish"), 'F', DBAImageResource
            .getResource(getClass(), "/dbautimages/finish.gif"), new ReflectionAction(this, "finishButtonActionPerformed"));
    private DbaButton previousButton = new DbaButton(new Dimension(80, 20), res.getString("_Previous"), 'P', DBAImageResource
            .getResource(getClass(), "/dbautimages/previous.gif"), new ReflectionAction(this, "previousButtonActionPerformed"));

    private String configFileFullPath = null;
    private String restoreDBName = null;
    private String historyFileFullPath = null;
    /**
     * Rebuilt history file from the previous panel; the restore uses this path, while the summary
     * text shows historyFileFullPath.
     */
    private String realHistoryFullPath = null;
    /**
     * Backup time passed to the restore as its first argument.
     */
    private String rTime = null;

    /**
     * Used only in finishButtonActionPerformed to run the restore.
     */
    private JRestore cfun = new JRestore();
    /**
     * Created as a field so init can place it and setContents can fill it.
     */
    private WizardTextPane jTextPane1 = new WizardTextPane(20, 12);

    /**
     * Stores the values and builds the UI at once; a different selection needs a new instance,
     * which the previous panel creates when its selected row changes.
     */
    public PanelRestoreOfflineSummary(RestoreDlg parentDlg, AbstractWizardPanel previousPanel, String configFileFullPath,
            String restoreDBName, String historyFileFullPath, String realHistoryFullPath, String rTime) {
        this.parentDlg = parentDlg;
        this.previousPanel = previousPanel;
        this.configFileFullPath = configFileFullPath;
        this.restoreDBName = restoreDBName;
        this.historyFileFullPath = historyFileFullPath;
        this.realHistoryFullPath = realHistoryFullPath;
        this.rTime = rTime;
        init();
    }

    /**
     * UI init
     * 
     */
    private void init() {

        JPanel panel = new JPanel();
        XYLayout xYLayout1 = new XYLayout(640, 450);
        panel.setLayout(xYLayout1);
        panel.setPreferredSize(new Dimension(640, 450));

        //		text area
        JScrollPane jScrollPane1 = new JScrollPane();
        jScrollPane1.setBorder(BorderFactory.createLoweredBevelBorder());
        jTextPane1.setText("");
        jTextPane1.setBackground(UIManager.getColor(new UIManager()));
        jScrollPane1.getViewport().add(jTextPane1, null);
        // Placed at x 150, leaving the left 150 pixels for the image panel added below at x 0.
        panel.add(jScrollPane1, new XYConstraints(150, 0, 490, 450));

        //		button panel
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        finishButton.setBorder(BorderFactory.createRaisedBevelBorder());
        finishButton.setHorizontalTextPosition(SwingConstants.LEFT);
        previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
        previousButton.setHorizontalTextPosition(SwingConstants.LEFT);
        cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
        cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);

        SmFrame.frame.enableDialogHelp(getRootPane(), helpButton,
                "Wizard_restore_offline_summary", null);

        buttonPanel.add(previousButton);
        buttonPanel.add(finishButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        //		image panel
        JPanel pPanel = new JPanel(new BorderLayout());
        pPanel.setPreferredSize(new Dimension(150, 450));
        JLabel jLabel1 = new JLabel();
        jLabel1.setBorder(BorderFactory.createEtchedBorder());
        ImageIcon imgIcon = DBAImageResource.getResource(getClass(),
                "/svrmgrimages/restorewizard-1.gif");
        jLabel1.setIcon(new ImageIcon(imgIcon.getImage().getScaledInstance(150,
                450, Image.SCALE_SMOOTH)));
        pPanel.add(jLabel1);
        // Fills the 150-pixel strip left free by the text area.
        panel.add(pPanel, new XYConstraints(0, 0, 150, 450));
        this.add(panel, BorderLayout.CENTER);
        setButtonBar(buttonPanel);
        finishButton.setEnabled(true);
        // Runs last, after jTextPane1 is in the layout.
        setContents();
    }

    /**
     * set text area conent
     */
    private void setContents() {
        StringBuffer contents = new StringBuffer();
        // Each line ends with a period and RestoreConstants.LINE_SEPARATOR; the two paths go
        // through validatePath, while the name and time are shown as given.
        contents.append(res.getString("Restore_DataBase_Summary") + ":"
                + RestoreConstants.LINE_SEPARATOR);
        contents.append(res.getString("Restore_DataBase_Name") + ": "
                + restoreDBName + "." + RestoreConstants.LINE_SEPARATOR);
        contents.append(res.getString("Restore_Time") + ": " + rTime + "."
                + RestoreConstants.LINE_SEPARATOR);
        contents.append(res.getString("Restore_Type") + ": "
                + res.getString("OffLine_Backup_Restore") + "."
                + RestoreConstants.LINE_SEPARATOR);
        contents.append(res.getString("Restore_Config_File_Path") + ": "
                + validatePath(configFileFullPath) + "."
                + RestoreConstants.LINE_SEPARATOR);
        contents.append(res.getString("Restore_History_File_Path") + ": "
                + validatePath(historyFileFullPath) + "."
                + RestoreConstants.LINE_SEPARATOR);
        jTextPane1.setText(contents.toString());
    }

    /**
     * check the path if contains space.
     * 
     * @param path
     * @return
     */
    private String validatePath(String path) {
        // Wraps the path in double quotes when it holds a space and neither end already has a
        // quote. For example /opt/my data/db.ini becomes "/opt/my data/db.ini", while a path with
        // a quote at only one end is left unchanged; path must not be null.
        String temp1 = path;
        if (temp1.indexOf(' ') >= 0) {
            if (!temp1.startsWith("\"") && !temp1.endsWith("\"")) {
                temp1 = "\"" + temp1 + "\"";
            }
        }
        return temp1;
    }

    /**
     * get wizard title
     */
    public String getTitle() {
        // Returns the same fixed string on every call.
        title = "Restore_Wizard_Summary";
        return title;
    }

    /**
     * finish button action listener
     * 
     * @param e
     */
    public void finishButtonActionPerformed(ActionEvent e) {
        // The wait cursor stays on while the restore call blocks this thread.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        //do restore here
        String rTime = this.rTime;
        String dbName = restoreDBName;
        String configFileName = configFileFullPath;
        String hisFileName = realHistoryFullPath;

        String msg = new String();
        // The restore writes its message into this 1024-byte buffer; new String decodes it with
        // the platform charset, and trim drops the trailing zero bytes because it removes every
        // char at or below the space.
        byte[] amsg = new byte[1024];
        int returnValue = cfun.offlineutrolsvr(rTime, dbName, configFileName,
                hisFileName, amsg);
        msg = (new String(amsg)).trim();
        //the log file path is the last quoted text in the message
        String logContents = "";
        // The log path is taken as the text between the last two double quotes. If the message has
        // fewer than two quotes, there is no log path.
        int lastIndex = msg.lastIndexOf("\"");
        // For a message ending in log "/tmp/r.log", the last quote and the one before bound
        // /tmp/r.log. With no quote at all, lastIndex is -1, the search from -2 also gives -1, and
        // the path is empty.
        int lastSecondIndex = msg.lastIndexOf("\"", lastIndex - 1);
        String filePath = lastSecondIndex < 0 ? "" : msg.substring(lastSecondIndex + 1, lastIndex);
        File file = new File(filePath);
        // An empty path names no existing file, so the dialogs get an empty log.
        if (!file.exists()) {
            logContents = "";
        } else {
            try {
                BufferedReader re = new BufferedReader(new FileReader(file));
                String temp = "";
                // Reads line by line and rejoins with RestoreConstants.LINE_SEPARATOR, so the log
                // text ends with a separator; on a read error the trace is printed and the text
                // read so far is kept.
                while (temp != null) {
                    temp = re.readLine();
                    if (temp != null) {
                        logContents = logContents + temp
                                + RestoreConstants.LINE_SEPARATOR;
                    }
                }
                re.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }

        }
        // Reset before the dialog so the cursor is normal while the dialog is open.
        this.setCursor(Cursor.getDefaultCursor());
        // Only a return value of 0 counts as success.
        if (returnValue == 0) {
            GuiUt.showSuccessDlg(parentDlg, msg, logContents);
        } else {
            GuiUt.showErrorDlg(parentDlg, msg, logContents);
        }
        // The wizard dialog is closed whatever the outcome.
        parentDlg.setVisible(false);
        parentDlg.dispose();

    }

    /**
     * previous button action listener
     * 
     * @param e
     */
    public void previousButtonActionPerformed(ActionEvent e) {
        // Returns to the selection panel, which reuses this panel on Next if its selected row is
        // unchanged.
        parentDlg.Next(previousPanel);

    }

    /**
     * cancel button action listener
     * 
     * @param e
     */
    public void cancelButtonActionPerformed(ActionEvent e) {
        // Disposes the whole wizard dialog without running a restore.
        parentDlg.dispose();

    }

}

/*
 * Shows the last page of the online restore wizard: a read-only summary of the database name,
 * restore time, config and history paths and, when a file-object history path is given, the
 * file-object restore type, plus a field for changing the restore time. The constructor stores the
 * values gathered by earlier pages and builds the layout, which ends by rendering the summary;
 * Reset re-renders it with the field's time. Finish settles the restore time, runs the restore
 * through JRestore with the real history path and reads the log file named in the returned
 * message. It then shows the message and log in a success or error dialog and closes the wizard.
 */
package zallalix.restore;

import ElreMex.SmFrame;
import ElreMex.SmHelpButton;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.GuiUt;
import zenvedex.JRestore;
import zenvedex.boundaryValue.BoundaryDate;
import zenvedex.boundaryValue.BoundaryManager;
import zenvedex.comp.DbaButton;
import zenvedex.comp.ReflectionAction;
import zenvedex.comp.WizardTextPane;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;
import zenvedex.textField.DateTimeField;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PanelRestoreOnlineSummary extends AbstractWizardPanel {
    private static final long serialVersionUID = -2353877826008668494L;
    
    /**
     * Resource keys for labels, buttons and summary lines are looked up here; getTitle returns a
     * raw key instead of text taken from it.
     */
    private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.ResWizard", LocaleManager.getLocale());
    /**
     * Owning wizard dialog: Previous hands it previousPanel, and Finish and Cancel dispose it.
     */
    private RestoreDlg parentDlg = null;   
    private AbstractWizardPanel previousPanel = null;
    private String title = null;
    
    private SmHelpButton helpButton = new SmHelpButton();
    /**
     * Each button is built with this panel and a handler name as a string; the public method of
     * that name further down is the one it refers to, so a rename must change both.
     */
    private DbaButton cancelButton = new DbaButton(new Dimension(80, 20),
            res.getString("Cancel"), 'C', DBAImageResource.getResource(this.getClass(), "/dbautimages/cancel.gif"),
            new ReflectionAction(this, "cancelButtonActionPerformed"));
    private DbaButton finishButton = new DbaButton(new Dimension(80, 20),
            res.getString("Finish"), 'F', DBAImageResource.getResource(this.getClass(), "/dbautimages/finish.gif"),
            new ReflectionAction(this, "finishButtonActionPerformed"));
    private DbaButton previousButton= new DbaButton(new Dimension(80, 20),
            res.getString("_Previous"), 'P', DBAImageResource.getResource(this.getClass(), "/dbautimages/previous.gif"),
            new ReflectionAction(this, "previousButtonActionPerformed"));
    
    private String configFileFullPath = null;
    private String restoreDBName = null;
    private String historyFileFullPath = null;
    /**
     * This path is the one passed to the restore call on Finish, while the summary shows
     * historyFileFullPath.
     */
    private String realHistoryFullPath = null;
    private String fOHistoryFileFullPath = null;
    /**
     * Restore time as shown and sent; only Reset or a Yes answer on Finish replaces it.
     */
    private String rTime = null;
    private JRestore cfun = new JRestore();
    
    private WizardTextPane jTextPane1 = new WizardTextPane(20, 12);
    
    /**
     * Date and time bounds and defaults for the restore time field are taken from the "BKRTIM"
     * entry.
     */
    private BoundaryDate boundaryBKRTIM = (BoundaryDate)BoundaryManager.getInstance().get("BKRTIM");
    private DateTimeField rTimeField = new DateTimeField(
            boundaryBKRTIM.getMaxDate(),
            boundaryBKRTIM.getMinDate(),
            boundaryBKRTIM.getDefaultDate(),
            boundaryBKRTIM.getMaxTime(),
            boundaryBKRTIM.getMinTime(),
            boundaryBKRTIM.getDefaultTime()
    );
    private DbaButton resetButton = new DbaButton(new Dimension(100, 20),
            res.getString("Reset"), 'R', 
            DBAImageResource.getResource(this.getClass(), "/dbautimages/finish.gif"),
            new ReflectionAction(this, "resetButtonActionPerformed"));
    
    public PanelRestoreOnlineSummary(RestoreDlg parentDlg, AbstractWizardPanel previousPanel,
            String configFileFullPath, String restoreDBName, String historyFileFullPath,
            String realHistoryFullPath, String fOHistoryFileFullPath, String rTime) {
        this.parentDlg = parentDlg;
        this.previousPanel = previousPanel;
        this.configFileFullPath = configFileFullPath;
        this.restoreDBName = restoreDBName;
        this.historyFileFullPath = historyFileFullPath;
        this.realHistoryFullPath = realHistoryFullPath;
        // A null file-object history path becomes "", because setContents tests its length and it
        // is passed on to the restore call.
        if (fOHistoryFileFullPath == null)
            this.fOHistoryFileFullPath = "";
        else
            this.fOHistoryFileFullPath = fOHistoryFileFullPath;
        this.rTime = rTime;
        // init must run after every field is assigned, since it ends with setContents, which reads
        // them.
        init();
    }
    
    private void init() {
        JPanel panel = new JPanel();
        // A 640 by 450 grid: a 150-wide picture column on the left, and on the right the 490 by
        // 380 summary pane above the 70-high restore time box, so 380 + 70 = 450 and 150 + 490 =
        // 640.
        panel.setLayout(new XYLayout(640, 450));
        panel.setPreferredSize(new Dimension(640, 450));
        
        JScrollPane jScrollPane1 = new JScrollPane();
        jScrollPane1.setBorder(BorderFactory.createLoweredBevelBorder());
        jTextPane1.setText("");
        jTextPane1.setBackground(UIManager.getColor(new UIManager()));
        jScrollPane1.getViewport().add(jTextPane1, null);
        panel.add(jScrollPane1, new XYConstraints(150, 0, 490, 380));
        
        JPanel rTimePanel = new JPanel();
        rTimePanel.setLayout(new XYLayout());
        rTimePanel.setBorder(new TitledBorder(
            new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(134, 134, 134)),
            res.getString("Set_Restore_Time")));
        JLabel rTimeFormat = new JLabel();
        rTimeFormat.setText("yyyy/mm/dd hh:mm:ss");
        // The field starts at the time from the earlier page, so Finish sees no change unless the
        // user edits it.
        rTimeField.setInitValue(rTime);
        resetButton.setBorder(BorderFactory.createRaisedBevelBorder());
        resetButton.setHorizontalTextPosition(SwingConstants.LEFT);
        rTimePanel.add(rTimeField, new XYConstraints(10, 4, 200, -1));
        rTimePanel.add(rTimeFormat, new XYConstraints(215, 6, 140, 20));        
        rTimePanel.add(resetButton, new XYConstraints(355, 6, 100, 20));   
        panel.add(rTimePanel, new XYConstraints(150, 380, 490, 70));
        
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        finishButton.setBorder(BorderFactory.createRaisedBevelBorder());
        finishButton.setHorizontalTextPosition(SwingConstants.LEFT);
        previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
        previousButton.setHorizontalTextPosition(SwingConstants.LEFT);
        cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
        cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);
        SmFrame.frame.enableDialogHelp(this.getRootPane(), helpButton, "Wizard_restore_online_summary", null);
        buttonPanel.add(previousButton);
        buttonPanel.add(finishButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);       
        
        JPanel pPanel = new JPanel(new BorderLayout());
        pPanel.setPreferredSize(new Dimension(150, 450));
        JLabel jLabel1 = new JLabel();
        jLabel1.setBorder(BorderFactory.createEtchedBorder());
        ImageIcon imgIcon = DBAImageResource.getResource(this.getClass(), "/svrmgrimages/restorewizard-1.gif");
        // The picture is scaled to exactly 150 by 450 to fill its column, whatever its own size.
        jLabel1.setIcon(new ImageIcon(imgIcon.getImage().getScaledInstance(150, 450, Image.SCALE_SMOOTH)));
        pPanel.add(jLabel1);
        panel.add(pPanel, new XYConstraints(0, 0, 150, 450));
        
        this.add(panel, BorderLayout.CENTER);
        this.setButtonBar(buttonPanel);
        finishButton.setEnabled(true);
        // Fills the pane once at build time; a later change of rTime shows only after another
        // setContents call.
        setContents();
    }
    
    /**
     * Rebuilds the whole summary from the fields and RestoreDlg.restoreFOType on each call, one
     * line per item ended by LINE_SEPARATOR, and replaces the old pane text.
     */
    private void setContents() {
        StringBuffer contents = new StringBuffer();
        contents.append(res.getString("Restore_DataBase_Summary") + ":" 
                + RestoreConstants.LINE_SEPARATOR);
        contents.append(res.getString("Restore_DataBase_Name") + ": " + restoreDBName
                + "." + RestoreConstants.LINE_SEPARATOR);
        contents.append(res.getString("Restore_Time") + ": " + rTime + "." 
                + RestoreConstants.LINE_SEPARATOR);
        contents.append(res.getString("Restore_Type") + ": " + 
                res.getString("OnLine_Backup_Restore") + "." 
                + RestoreConstants.LINE_SEPARATOR);
        contents.append(res.getString("Restore_Config_File_Path") + ": "
                + validatePath(configFileFullPath) + "." 
                + RestoreConstants.LINE_SEPARATOR);
        contents.append(res.getString("Restore_History_File_Path") + ": "
                + validatePath(historyFileFullPath) + "." 
                + RestoreConstants.LINE_SEPARATOR);
        // An empty file-object path, which includes a null passed to the constructor, skips both
        // file-object lines.
        if (fOHistoryFileFullPath.length() > 0) {
            contents.append(res.getString("Resotre_File_Object_File_Path") + ": " 
                    + validatePath(fOHistoryFileFullPath) + "."
                    + RestoreConstants.LINE_SEPARATOR);
            String tempfo = "";
            // The type comes from the static RestoreDlg.restoreFOType; a value matching none of
            // the four constants leaves the type text empty.
            if (RestoreDlg.restoreFOType == RestoreConstants.NO_FO_RESTORE) {
                tempfo = res.getString("no_file_object_restore");
            } else if (RestoreDlg.restoreFOType == RestoreConstants.USER_FO_RESTORE) {
                tempfo = res.getString("restore_user_file_object");
            } else if (RestoreDlg.restoreFOType == RestoreConstants.SYSTEM_FO_RESTORE){
                tempfo = res.getString("restore_system_file_object");
            } else if (RestoreDlg.restoreFOType == RestoreConstants.SYSTEM_USER_FO_RESTORE)  {
                tempfo = res.getString("restore_system_and_user_file_object");
            }
            contents.append(res.getString("Restore_File_Object_Type") + ": "
                    + tempfo +  "." + RestoreConstants.LINE_SEPARATOR);
        }
        jTextPane1.setText(contents.toString());
    }
    
    /**
     * Quotes a path that contains a space and neither starts nor ends with a double quote, for
     * display; for example C:\My Data\dmconfig.ini becomes "C:\My Data\dmconfig.ini", while a path
     * without spaces, or one already starting or ending with a quote, is returned as is.
     */
    private String validatePath(String path) {
        String temp1 = path;
        if (temp1.indexOf(' ') >= 0 && !temp1.startsWith("\"") 
                && !temp1.endsWith("\""))
                    temp1 = "\"" + temp1 + "\"";
        return temp1;
    }
    
    public String getTitle() {
        title = "Restore_Wizard_Summary";
        return title;
    }
    
    /**
     * Takes the field's time as the new restore time when it is not null, then redraws the summary
     * so it shows that time.
     */
    public void resetButtonActionPerformed(ActionEvent e) {
        String newRTime = rTimeField.getDateTime();
        if (newRTime != null)
            rTime = newRTime;
        
        setContents();
        validate();
    }
    
    public void finishButtonActionPerformed(ActionEvent e) {
        String tempRTime = rTimeField.getDateTime();
        // A field time that differs from the summarized one is confirmed first: Yes adopts it,
        // Cancel aborts the finish and leaves the wizard open, and any other answer keeps the old
        // time and goes on.
        if ((tempRTime != null) && !tempRTime.equals(rTime)) {
            int option = GuiUt.showOption3Dlg(parentDlg, 
                    res.getString("reset_rtime"), 
                    res.getString("do_you_want_to_change_your_current_restore_time_questionmark"));
            
            if (option == JOptionPane.YES_OPTION) {
                rTime = tempRTime;
            } else if (option == JOptionPane.CANCEL_OPTION) {
                return;
            }
        }
        
        // The wait cursor stays on through the restore call and the log read, and is reset before
        // any dialog opens.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        int fgBkfo = RestoreDlg.restoreFOType;
        // Local copies of the values sent to the restore; rTime here shadows the field and holds
        // the time settled above.
        String rTime = this.rTime;
        String dbName = restoreDBName;
        String configFileName = configFileFullPath;
        String hisFileName = realHistoryFullPath;
        String foHisFileName = fOHistoryFileFullPath;
        String msg = new String();
        // Fixed 1024-byte buffer handed to the restore call for its result message.
        byte[] amsg = new byte[1024];
        
        int returnValue = cfun.onlineutrolsvr(fgBkfo, rTime, dbName, 
                configFileName, hisFileName, foHisFileName, amsg);
        
        // The message ends with the quoted path of the restore log file
        msg = new String(amsg).trim();
        // The message above was trimmed, which also drops zero bytes left in the unused end of the
        // buffer, because trim removes every char up to U+0020.
        String logContents = "";
        // The log path is taken from the last pair of double quotes in the message. With fewer
        // than two quotes there is no log path.
        int lastIndex = msg.lastIndexOf("\"");
        // For a message ending in log "D:\dm\restore.log", lastIndex is the final quote,
        // lastSecondIndex the one before it, and filePath is D:\dm\restore.log; with no quote
        // lastIndex is -1, the search from -2 gives -1, and filePath is "".
        int lastSecondIndex = msg.lastIndexOf("\"", lastIndex - 1);
        String filePath = lastSecondIndex < 0 ? "" : msg.substring(lastSecondIndex + 1, lastIndex);
        File file = new File(filePath);
        // An empty or absent path gives an empty log text, and the result dialogs still open.
        if (!file.exists())
            logContents = "";
        else {
            try {
                BufferedReader re = new BufferedReader(new FileReader(file));
                String temp = "";
                // Reads line by line, ending each line with LINE_SEPARATOR; a read error is
                // printed and keeps what was read so far.
                while (temp != null) {
                    temp = re.readLine();
                    if (temp != null)
                        logContents += temp + RestoreConstants.LINE_SEPARATOR;
                }
                re.close();
            }catch(FileNotFoundException e1){
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        setCursor(Cursor.getDefaultCursor());
        
        // Zero from the restore call means success; any other value shows the same message and log
        // as an error.
        if (returnValue == 0) {
            GuiUt.showSuccessDlg(parentDlg, msg, logContents);
        } else {
            GuiUt.showErrorDlg(parentDlg, msg, logContents);
        }
        // The wizard closes after either result, so this page cannot be returned to once the
        // restore has run.
        parentDlg.setVisible(false);
        parentDlg.dispose();
    }
    
    public void previousButtonActionPerformed(ActionEvent e) {
        // Steps back by showing the panel that built this one; the time entered on this page is
        // not passed to it.
        parentDlg.Next(previousPanel);
    }
    
    public void cancelButtonActionPerformed(ActionEvent e) {
        // Closes the wizard without running a restore.
        parentDlg.dispose();
    }
}

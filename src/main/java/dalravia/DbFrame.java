package dalravia;

import ElreMex.runtimesetting.RunTimeSettingDlg;

import wizard.storedprocedure.CreateProcedureWizardDlg;

import zenvedex.GuiUt;
import zenvedex.JdmConfig;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;
import zenvedex.resource.HelpResourceBundle;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The DBA tool: logs in to a database of the working directory's dmconfig.ini, then shows the
 * database tree on the left and the panel of the selected node on the right. Its menu opens the
 * runtime settings on the tool's connection and the stored-procedure wizard. Tree nodes, panels
 * and dialogs reach it through the static frame.
 */
public class DbFrame extends JFrame {

  /**
   * main sets this before login, so the tree, panels and dialogs built after it can reach the
   * frame.
   */
  public static DbFrame frame = null;
  public static HelpResourceBundle helpres = new HelpResourceBundle();
  /** The tool's connection, made at login and closed at exit. */
  public static DatabaseConnection conn_DatabaseConnection = null;

  public HelpBroker mainHB = HelpResourceBundle.createHelpBroker();
  public DbaPreferences px = new DbaPreferences();
  public TreePanel treePanel = null;

  private DBAResourceBundle res = new DBAResourceBundle("jdbaproperties.dalravia.DbFrameRes", LocaleManager.getLocale());
  private JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
  private String dbname = null;

  public DbFrame() {
    setTitle(res.getString("DBA_Tool"));
    // Closing goes through exit_actionPerformed, so the connection is disconnected and a database
    // it started is terminated.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        exit_actionPerformed(null);
      }
    });

    GuiUt.setMenu(this, res.getString("Tools"),
                  new String[] {res.getString("RunTime_Setting"), res.getString("Create_Stored_Procedure"), res.getString("Exit")},
                  "SPX", new String[] {"runTimeSetting_actionPerformed", "createProcedure_actionPerformed", "exit_actionPerformed"});
    setSize(800, 600);
  }

  /**
   * Asks for database, user and password until a login succeeds (a failed one shows the
   * engine's error). False when the user cancels.
   */
  boolean login() {
    // The default user follows the first selected database and is not updated when another one is
    // chosen.
    JComboBox dbComboBox = new JComboBox(JdmConfig.getDatabaseNames(JdmConfig.CONFIG_FILE, false));
    JTextField userTextField = new JTextField(JdmConfig.getDefaultUser((String)dbComboBox.getSelectedItem()));
    JPasswordField passwordField = new JPasswordField();
    JPanel panel = new JPanel(new GridLayout(3, 2, 5, 5));
    panel.add(new JLabel(res.getString("Database")));
    panel.add(dbComboBox);
    panel.add(new JLabel(res.getString("User_Name")));
    panel.add(userTextField);
    panel.add(new JLabel(res.getString("Password")));
    panel.add(passwordField);
    // The same panel is shown again after a failure, so the typed values stay. Each attempt
    // replaces conn_DatabaseConnection.
    while (JOptionPane.showConfirmDialog(this, panel, res.getString("Login"), JOptionPane.OK_CANCEL_OPTION,
                                         JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
      dbname = (String)dbComboBox.getSelectedItem();
      conn_DatabaseConnection = new DatabaseConnection(dbname, userTextField.getText(),
                                                       new String(passwordField.getPassword()), this);
      // A failed login has already shown the engine's error on this frame.
      if (conn_DatabaseConnection.result)
        return true;
    }
    return false;
  }

  /**
   * Builds the tree of the logged-in database beside an empty content area.
   */
  private void jbInit() {
    setTitle(res.getString("DBA_Tool") + " - " + dbname);
    // Runs only after a successful login, so dbname is set.
    treePanel = new TreePanel(dbname);
    splitPane.setLeftComponent(treePanel);
    splitPane.setRightComponent(new JPanel());
    splitPane.setDividerLocation(220);
    getContentPane().add(splitPane);
  }

  public DBAResourceBundle getResourceBundle() {
    return res;
  }

  /**
   * Shows tp in the content area in place of the panel shown before.
   */
  public void setContentPanel(JTabbedPane tp) {
    // The divider position is saved and restored so the user's split survives the swap.
    int location = splitPane.getDividerLocation();
    splitPane.setRightComponent(tp);
    splitPane.setDividerLocation(location);
  }

  /**
   * Makes the button, and F1 within comp, show the topic of helpId.
   */
  public void enableDialogHelp(Component comp, HelpButton button, String helpId, HelpSet hs) {
    String id = helpres.getString(helpId);
    mainHB.enableHelpOnButton(button, id, hs);
    mainHB.enableHelpKey(comp, id, hs);
  }

  public void runTimeSetting_actionPerformed(ActionEvent e) {
    // Passes the tool's own connection, so the settings act on the logged-in database.
    showDialog(new RunTimeSettingDlg(this, dbname, conn_DatabaseConnection.getDbConnection()));
  }

  public void createProcedure_actionPerformed(ActionEvent e) {
    showDialog(new CreateProcedureWizardDlg(this));
  }

  public void exit_actionPerformed(ActionEvent e) {
    // Non-null here, because main exits before showing the frame when login fails. A failed
    // disconnect still exits.
    conn_DatabaseConnection.disconnect();
    System.exit(0);
  }

  private void showDialog(JDialog dlg) {
    GuiUt.setCenterLocation(this, dlg);
    dlg.setVisible(true);
  }

  public static void main(String[] args) {
    frame = new DbFrame();
    // Cancelling ends the process before any window is shown.
    if (!frame.login())
      System.exit(0);
    frame.jbInit();
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }
}

/*
 * Shows a message in a read-only text pane beside an information icon, with one OK button. The
 * four constructors differ only in owner (Frame or JDialog) and in whether a title and modality
 * are given; the ones without a title always make the dialog modal. Every constructor stores msg
 * and options, builds the components with jbInit, packs, and fixes the size. Pressing OK sets
 * result to OK_OPTION and hides the dialog; closing it any other way leaves result at NO_OPTION.
 */
package zenvedex;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import zenvedex.comp.DbaButton;
import zenvedex.comp.ReflectionAction;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ShowWarningDlg extends JDialog
{
  /**
   * Bundle that supplies the OK label, chosen by LocaleManager's current locale.
   */
  private DBAResourceBundle res = new DBAResourceBundle("dbautproperties.zenvedex.Res", LocaleManager.getLocale());
  private String msg = null;
  private int options = 0;
  /**
   * Package-visible so callers can read it after a modal show returns.
   */
  int result = JOptionPane.NO_OPTION;
  /**
   * Built as a field initializer, so it exists before jbInit runs. The action names
   * OK_Button_actionPerformed as a string, so renaming that method means changing this string too.
   */
  private DbaButton  OK_Button =  new DbaButton(new Dimension(80,20),res.getString("OK"),
                      'O',DBAImageResource.getResource(this.getClass(), "/dbautimages/ok.gif"),
                       new ReflectionAction(this, "OK_Button_actionPerformed"));
  public ShowWarningDlg(Frame frame, String title, boolean modal, String msg,
         int options)
  {
    super(frame, title, modal);
    this.msg = msg;
    this.options = options;
    // An exception while building is only printed; the dialog is still created and packed.
    try
    {
      jbInit();
      pack();
      this.setResizable(false);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  public ShowWarningDlg(JDialog comp, String title, boolean modal, String msg, int options)
  {
    super(comp,title,modal);
    this.msg=msg;
    this.options=options;
    try
    {
      jbInit();
      pack();
      this.setResizable(false);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  /**
   * No title is given; the dialog is made modal explicitly.
   */
  public ShowWarningDlg(Frame frame, String msg, int options)
  {
    super(frame);
    this.setModal(true);
    this.msg = msg;
    this.options = options;
    try
    {
      jbInit();
      pack();
      this.setResizable(false);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  public ShowWarningDlg(JDialog comp, String msg, int options)
  {
    super(comp);
    this.setModal(true);
    this.msg = msg;
    this.options = options;
    try
    {
      jbInit();
      pack();
      this.setResizable(false);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  /**
   * Once the window opens, the OK button gets keyboard focus.
   */
  public void processWindowEvent(WindowEvent e)
  {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_OPENED)
      OK_Button.requestFocus();
  }
  /**
   * Lays out two rows on an XY panel: the icon and message at (5,5) and the button row at (5,100).
   * The message pane sits in a scroll pane below a 10x20 spacer panel.
   */
  void jbInit() throws Exception
  {
    JPanel panel1 = new JPanel();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JTextPane  MessageArea = new JTextPane();
    JPanel jPanel3 = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JScrollPane jScrollPane2 = new JScrollPane();
    JPanel jPanel4 = new JPanel();
    JPanel jPanel5 = new JPanel();
    panel1.setLayout(new XYLayout());
    jPanel1.setLayout(new BorderLayout(5,5));
    jLabel1.setPreferredSize(new Dimension(45, 35));
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setIcon(DBAImageResource.getResource(this.getClass(), "/dbautimages/information.gif"));
    MessageArea.setBackground(UIManager.getColor(new UIManager()));
    MessageArea.setBorder(null);
    MessageArea.setEditable(false);
    jPanel3.setLayout(new BorderLayout());
    jPanel1.setPreferredSize(new Dimension(320, 95));
    jPanel3.setPreferredSize(new Dimension(390, 100));
    jScrollPane2.setBorder(null);
    jPanel4.setLayout(new BorderLayout());
    jPanel5.setPreferredSize(new Dimension(10,20));
    panel1.setPreferredSize(new Dimension(395,133));
    this.getContentPane().add(panel1);
    jPanel1.add(jLabel1, BorderLayout.WEST);
    
    jPanel1.add(jPanel4, BorderLayout.CENTER);
    jPanel4.add(jScrollPane2, BorderLayout.CENTER);
    jPanel4.add(jPanel5, BorderLayout.NORTH);
    jScrollPane2.getViewport().add(MessageArea, null);
    jPanel2.add(OK_Button, null);
    // The text is set after the pane is placed in its scroll pane, so pack sizes the dialog with
    // the message present.
    MessageArea.setText(msg);
    panel1.add(jPanel1, new XYConstraints(5, 5, 383, -1));
    panel1.add(jPanel2, new XYConstraints(5, 100, 390, -1));
    MessageArea.setFont(MessageArea.getFont());
  }
  public void OK_Button_actionPerformed(ActionEvent e)
  {
   // The dialog is hidden, not disposed, so callers can still read result.
   result = JOptionPane.OK_OPTION;
   setVisible(false);
  }
}

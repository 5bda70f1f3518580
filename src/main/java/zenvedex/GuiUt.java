package zenvedex;

import zenvedex.comp.ReflectionAction;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Static helpers shared by the tools: message, error, question and SQL-error dialogs, window
 * placement, a frame's menu and a few conversions.
 */
public class GuiUt
{
  /** Part of the java.version of a JDK 1.3 runtime. */
  public static final String JDK13 = "1.3";

  private static DBAResourceBundle getRes()
  {
    // A new bundle on each call, so the current locale is read every time.
    return new DBAResourceBundle("dbautproperties.zenvedex.Res", LocaleManager.getLocale());
  }

  /**
   * The message, with detail (if any) below it in a scrolling text area.
   */
  private static Object messageOf(String msg, String detail)
  {
    // Without detail the dialog shows the bare message.
    if (detail == null || detail.length() == 0)
      return msg;
    // The area is 10 rows by 50 columns; longer detail scrolls.
    JTextArea area = new JTextArea(detail, 10, 50);
    area.setEditable(false);
    return new Object[] {msg, new JScrollPane(area)};
  }

  public static void showErrorDlg(Component parent, String msg, String detail)
  {
    JOptionPane.showMessageDialog(parent, messageOf(msg, detail), getRes().getString("Error"),
                                  JOptionPane.ERROR_MESSAGE);
  }

  public static void showSuccessDlg(Component parent, String msg, String detail)
  {
    JOptionPane.showMessageDialog(parent, messageOf(msg, detail), getRes().getString("Success"),
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  public static void showInformationDlg(Component parent, String msg)
  {
    JOptionPane.showMessageDialog(parent, msg, getRes().getString("Information"),
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Shows msg in a ShowWarningDlg and waits until it is closed.
   */
  public static void showWarningDlg(Component parent, String title, String msg)
  {
    ShowWarningDlg dlg;
    if (parent instanceof JDialog)
      dlg = new ShowWarningDlg((JDialog)parent, title, true, msg, 0);
    else
      dlg = new ShowWarningDlg(JOptionPane.getFrameForComponent(parent), title, true, msg, 0);
    setCenterLocation(parent, dlg);
    dlg.setVisible(true);
    dlg.dispose();
  }

  /**
   * A yes/no question; returns JOptionPane.YES_OPTION (0) for yes.
   */
  public static int showOptionDlg(Component parent, String title, String question)
  {
    return JOptionPane.showConfirmDialog(parent, question, title, JOptionPane.YES_NO_OPTION,
                                         JOptionPane.QUESTION_MESSAGE);
  }

  /**
   * A yes/no/cancel question; returns JOptionPane.YES_OPTION, NO_OPTION or CANCEL_OPTION.
   */
  public static int showOption3Dlg(Component parent, String title, String question)
  {
    return JOptionPane.showConfirmDialog(parent, question, title,
                                         JOptionPane.YES_NO_CANCEL_OPTION,
                                         JOptionPane.QUESTION_MESSAGE);
  }

  /**
   * Shows the engine's error code and message of e and of every exception chained to it; msg,
   * when not null, comes first.
   */
  public static void showSQLException(Component parent, String msg, SQLException e)
  {
    StringBuffer sb = new StringBuffer();
    if (msg != null)
      sb.append(msg).append('\n');
    // Each exception of the chain gives one "[code] message" line; trim drops the last newline.
    for (SQLException ex = e; ex != null; ex = ex.getNextException())
      sb.append("[").append(ex.getErrorCode()).append("] ").append(ex.getMessage()).append('\n');
    JOptionPane.showMessageDialog(parent, sb.toString().trim(), getRes().getString("SQL_Error"),
                                  JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Places child in the middle of parent, or of the screen when parent is null or not shown.
   */
  public static void setCenterLocation(Component parent, Component child)
  {
    Dimension size = child.getSize();
    Point p;
    Dimension area;
    if (parent != null && parent.isShowing())
    {
      p = parent.getLocationOnScreen();
      area = parent.getSize();
    }
    else
    {
      p = new Point(0, 0);
      area = Toolkit.getDefaultToolkit().getScreenSize();
    }
    // Parent 800x600 at (100,50) and child 400x300 give (300,200); a child larger than the area
    // gets a negative offset.
    child.setLocation(p.x + (area.width - size.width) / 2, p.y + (area.height - size.height) / 2);
  }

  /**
   * Gives frame a menu bar of one menu, title with mnemonic 'T'. Item i shows texts[i] with
   * mnemonic mnemonics.charAt(i) and calls the frame's public methods[i](ActionEvent); a separator
   * comes before the last item.
   */
  public static void setMenu(JFrame frame, String title, String[] texts, String mnemonics, String[] methods)
  {
    JMenu menu = new JMenu(title);
    // The menu mnemonic is always 'T', whatever the title.
    menu.setMnemonic('T');
    for (int i = 0; i < texts.length; i++)
    {
      // With only one item the separator comes before it.
      if (i == texts.length - 1)
        menu.addSeparator();
      // mnemonics and methods must be at least as long as texts, else this throws.
      JMenuItem item = new JMenuItem(texts[i], mnemonics.charAt(i));
      item.addActionListener(new ReflectionAction(frame, methods[i]));
      menu.add(item);
    }
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(menu);
    frame.setJMenuBar(menuBar);
  }

  public static boolean isWindows()
  {
    // Matches any os.name beginning with "windows" in any case.
    return System.getProperty("os.name").toLowerCase().startsWith("windows");
  }

  public static String getJavaVersion()
  {
    return System.getProperty("java.version");
  }

  /**
   * Four bytes read as a little-endian int (b[0] lowest), the byte order of the engine's option
   * buffers such as the 0x44F journal list.
   */
  public static int convertByteArrayToInt(byte[] b)
  {
    // b needs at least four bytes; {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513.
    return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
  }

  /**
   * A time "yyyy/MM/dd HH:mm:ss" as seconds since 1970/01/01 00:00:00, so later times give larger
   * numbers.
   */
  public static int convertStrToTime(String time)
  {
    // Read as UTC, not local time: "1970/01/01 01:00:00" gives 3600. Other formats throw
    // DateTimeParseException; seconds past Integer.MAX_VALUE wrap negative.
    return (int)LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"))
                             .toEpochSecond(ZoneOffset.UTC);
  }
}

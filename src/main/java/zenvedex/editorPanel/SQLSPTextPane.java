package zenvedex.editorPanel;

import java.awt.Font;

import javax.swing.JTextPane;

/**
 * Text pane in which the script of a stored procedure is written.
 */
public class SQLSPTextPane extends JTextPane {

  public SQLSPTextPane() {
    super();
    // Monospaced is a logical font name, mapped to a fixed-width font on each platform.
    setFont(new Font("Monospaced", Font.PLAIN, 12));
  }
}

package dalravia;

import javax.swing.JTabbedPane;

/**
 * The tabbed panel a tree node shows in the DBA tool's content area.
 */
public class DbaTabbedPane extends JTabbedPane {

  /**
   * Starts with no tabs, placed on top as in JTabbedPane.
   */
  public DbaTabbedPane() {
    super();
  }
}

package dalravia.TreeNode;

import zenvedex.locale.LocaleChangeListener;

import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the DBA tool's database tree: its icon and help topic, what it shows in the content
 * area when selected, its popup menu and its refresh.
 */
public abstract class DBATreeNode extends DefaultMutableTreeNode implements LocaleChangeListener {

  public DBATreeNode() {
    super();
  }

  /**
   * TreePanel binds this topic to the help key when the node is selected.
   */
  public abstract String getHelpID();

  /**
   * TreePanel's renderer draws this in place of the default icon.
   */
  public abstract ImageIcon getImageIcon();

  /**
   * Called by TreePanel each time the node becomes selected.
   */
  public abstract void displayObject();

  /**
   * Called on a right-button release over the node.
   */
  public abstract void displayMenu(MouseEvent e);

  public abstract void refresh();
}

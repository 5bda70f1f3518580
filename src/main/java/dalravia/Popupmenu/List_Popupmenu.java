package dalravia.Popupmenu;

import dalravia.DbFrame;
import dalravia.TreeNode.DBATreeNode;

import zenvedex.comp.ReflectionAction;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu of a list node in the database tree: Refresh reloads the node and its view.
 */
public class List_Popupmenu extends JPopupMenu {

  private DBATreeNode node = null;

  public List_Popupmenu(DBATreeNode node) {
    super();
    this.node = node;
    // DbFrame.frame must already exist when a list node builds its menu.
    JMenuItem refreshItem = new JMenuItem(DbFrame.frame.getResourceBundle().getString("Refresh"));
    refreshItem.setMnemonic('R');
    // The handler is named by a string, so it must stay public and keep this exact name.
    refreshItem.addActionListener(new ReflectionAction(this, "refreshItem_actionPerformed"));
    add(refreshItem);
  }

  public void refreshItem_actionPerformed(ActionEvent e) {
    // The node reloads itself and its view.
    node.refresh();
  }
}

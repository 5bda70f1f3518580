/*
 * Builds the DBA tool's object tree for one database. The constructor creates every
 * DatabaseTreeNode and wires a renderer, a selection listener and a right-click listener, each of
 * which passes its event to the DBATreeNode involved. It then fills the catalog-backed kinds
 * through refreshTree, which runs a one-column query on DbFrame's shared connection and replaces
 * one node's children. The model must exist before any refresh, since refreshTree reports each
 * change through it.
 */
package dalravia;

import dalravia.TreeNode.DBATreeNode;
import dalravia.TreeNode.DatabaseTreeNode;

import zenvedex.DbaObject;
import zenvedex.GuiUt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The DBA tool's database tree: a root for the database and one DatabaseTreeNode per kind of
 * object, in the order of their type numbers. The kinds read from the engine's catalog hold one
 * child per object, loaded at start and by their refresh...Tree() methods.
 */
public class TreePanel extends JPanel {

  private DefaultMutableTreeNode root = null;
  /**
   * Indexed by type number, so nodes[DatabaseTreeNode.TABLE] is the table node; the length covers
   * every number from 0 up to SYSCONFIG.
   */
  private DatabaseTreeNode[] nodes = new DatabaseTreeNode[DatabaseTreeNode.SYSCONFIG + 1];
  private DefaultTreeModel model = null;
  private JTree tree = null;

  public TreePanel(String dbname) {
    super(new BorderLayout());
    root = new DefaultMutableTreeNode(dbname);
    // Adding in index order makes the root's child order follow the type numbers.
    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = new DatabaseTreeNode(i);
      root.add(nodes[i]);
    }
    model = new DefaultTreeModel(root);
    tree = new JTree(model);
    tree.setCellRenderer(new DefaultTreeCellRenderer() {
      public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded,
                                                    boolean leaf, int row, boolean hasFocus) {
        // The superclass call sets the text and selection colours and only the icon is replaced,
        // so plain nodes such as the root and the object names keep the default icon.
        super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof DBATreeNode)
          setIcon(((DBATreeNode)value).getImageIcon());
        return this;
      }
    });
    tree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        Object node = e.getPath().getLastPathComponent();
        // isAddedPath skips the part of the event that reports the old node losing selection, so a
        // node is displayed only when it becomes selected.
        if (e.isAddedPath() && node instanceof DBATreeNode) {
          // Help is not hooked up while DbFrame.frame.mainHB is null, but the node is still
          // displayed.
          if (DbFrame.frame.mainHB != null)
            DbFrame.frame.mainHB.enableHelpKey(DbFrame.frame.getRootPane(), ((DBATreeNode)node).getHelpID(), null);
          ((DBATreeNode)node).displayObject();
        }
      }
    });
    tree.addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        // This uses the node under the pointer rather than the selected one, so a right click on
        // an unselected node still opens that node's menu; a click on empty space gives a null
        // path and is ignored.
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (SwingUtilities.isRightMouseButton(e) && path != null
            && path.getLastPathComponent() instanceof DBATreeNode)
          ((DBATreeNode)path.getLastPathComponent()).displayMenu(e);
      }
    });
    add(new JScrollPane(tree), BorderLayout.CENTER);

    // These calls must come after the model and tree exist, because each refresh fires
    // nodeStructureChanged on the model.
    refreshTableSpaceTree();
    refreshTableTree();
    refreshViewTree();
    refreshUserTree();
    refreshGroupTree();
    refreshTriggerTree();
    refreshCommandTree();
    refreshProcedureTree();
    refreshScheduleTree();
  }

  public void refreshTableSpaceTree() {
    refreshTree(DatabaseTreeNode.TABLESPACE, "select TS_NAME from SYSTEM.SYSTABLESPACE order by TS_NAME");
  }

  public void refreshTableTree() {
    refreshTree(DatabaseTreeNode.TABLE, "select TABLE_NAME from SYSTEM.SYSTABLE order by TABLE_NAME");
  }

  public void refreshViewTree() {
    refreshTree(DatabaseTreeNode.VIEW, "select VIEW_NAME from SYSTEM.SYSVIEW order by VIEW_NAME");
  }

  public void refreshUserTree() {
    refreshTree(DatabaseTreeNode.USER, "select USER_NAME from SYSTEM.SYSUSER order by USER_NAME");
  }

  public void refreshGroupTree() {
    refreshTree(DatabaseTreeNode.GROUP, "select GROUP_NAME from SYSTEM.SYSGROUP order by GROUP_NAME");
  }

  public void refreshTriggerTree() {
    refreshTree(DatabaseTreeNode.TRIGGER, "select TRIGGER_NAME from SYSTEM.SYSTRIGGER order by TRIGGER_NAME");
  }

  public void refreshCommandTree() {
    refreshTree(DatabaseTreeNode.COMMAND, "select COMMAND_NAME from SYSTEM.SYSCOMMAND order by COMMAND_NAME");
  }

  public void refreshProcedureTree() {
    refreshTree(DatabaseTreeNode.PROCEDURE, "select PROC_NAME from SYSTEM.SYSPROCEDURE order by PROC_NAME");
  }

  public void refreshScheduleTree() {
    refreshTree(DatabaseTreeNode.SCHEDULE, "select SCHEDULE_NAME from SYSTEM.SYSSCHEDULE order by SCHEDULE_NAME");
  }

  /**
   * Replaces the children of the node of type with one per name the query returns.
   */
  private void refreshTree(int type, String query) {
    DatabaseTreeNode node = nodes[type];
    Statement stmt = null;
    ResultSet rs = null;
    // The children are cleared before the query runs, so a failing query leaves the node empty
    // rather than showing stale names.
    node.removeAllChildren();
    try {
      stmt = DbFrame.conn_DatabaseConnection.getDbConnection().createStatement();
      rs = stmt.executeQuery(query);
      while (rs.next())
        node.add(new DefaultMutableTreeNode(rs.getString(1).trim()));
      rs.close();
      stmt.close();
    } catch (SQLException e) {
      // Closing is repeated here because the close calls inside the try are skipped once an
      // exception is thrown.
      DbaObject.close(rs);
      DbaObject.close(stmt);
      GuiUt.showSQLException(DbFrame.frame, null, e);
    }
    // This runs on success and on failure, so the JTree redraws the node's new, possibly empty,
    // child list.
    model.nodeStructureChanged(node);
  }
}

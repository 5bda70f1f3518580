/*
 * Represents one fixed category under a database in the admin tree (tablespaces, tables, monitors,
 * ACLs and so on), chosen by an integer type. The type indexes four parallel static arrays of help
 * IDs, resource keys, icon paths and panel class names, so position n in each array must describe
 * the same category, and the constants 0 to 24 must match those positions. The constructor loads
 * the icon and the localized label once and registers for locale changes; a locale change later
 * rebuilds only the label. Displaying the node loads its panel class by reflection into the main
 * frame, and refresh may first reload part of the tree before redisplaying.
 */
package dalravia.TreeNode;

import dalravia.DbFrame;
import dalravia.Popupmenu.List_Popupmenu;

import zenvedex.locale.LocaleChangeEvent;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

/**
 * <p>Description:データベースツリーのノード</p>
 * 
 */
 
public class DatabaseTreeNode extends DBATreeNode
{
  // 言語リソース
  private  DBAResourceBundle res =DbFrame.frame.getResourceBundle();
  //フリーズモード
  private  boolean isFreeze = false;
  // ヘルプID
  private static final String[] helpids = {
                                           "tablespace.list",
                                           "table.list",
                                           "view.list",
                                           "lock.info",
                                           "status.info",
                                           "session.info",
                                           "pendingtransaction.info",
                                           "monitor.info",
                                           "user.list",
                                           "group.list",
                                           "synonym.list",
                                           "domain.list",
                                           "index.list",
                                           "textindex.list",
                                           "foreignkey.list",
                                           "trigger.list",
                                           "storedcommand.list",
                                           "storedprocedure.list",
                                           "databaselink.list",
                                           "schedule.list",
                                           "replication.list",
                                           "ivftextindex.list",
                                           "schema.list",
                                           "acl.list",
                                           "sysconfig.info"
  };
  
  
  // リソース名定義
  private static final String[] resources = {
                                           "Tablespaces",
                                           "Tables",
                                           "Views",
                                           "Lock",
                                           "Status",
                                           "Session",
                                           "Pending_Transaction",
                                           "Database_Monitor",
                                           "User",
                                           "Group",
                                           "Synonym",
                                           "Domain",
                                           "Indexes",
                                           "Text_Indexes",
                                           "Foreign_Key",
                                           "Triggers",
                                           "Stored_Command",
                                           "Stored_Procedure",
                                           "Database_Link",
                                           "Schedule",
                                           "Replication",
                                           "Ivf_Text_Indexes",
                                           "Schema",
                                           "Acl",
                                           "SysConfig"};
  
  // アイコン
  String[] images = {
                    "/jdbaimages/tablespace.gif",
                    "/jdbaimages/table.gif",
                    "/jdbaimages/view.gif",
                    "/jdbaimages/lock.gif",
                    "/jdbaimages/status.gif",
                    "/jdbaimages/session.gif",
                    "/jdbaimages/pending_tranx.gif",
                    "/jdbaimages/database_monitor.gif",
                    "/jdbaimages/user.gif",
                    "/jdbaimages/group.gif",
                    "/jdbaimages/synonym.gif",
                    "/jdbaimages/domain.gif",
                    "/jdbaimages/index.gif",
                    "/jdbaimages/text_index.gif",
                    "/jdbaimages/foreign_key.gif",
                    "/jdbaimages/trigger.gif",
                    "/jdbaimages/stored_command.gif",
                    "/jdbaimages/stored_procedure.gif",
                    "/jdbaimages/database_link.gif",
                    "/jdbaimages/schedule.gif",
                    "/jdbaimages/replication.gif" ,
                    "/jdbaimages/ivf_text_index.gif" ,
                    "/jdbaimages/schema.gif" ,
                    "/jdbaimages/acl.gif" ,
                    "/jdbaimages/sysConfig.gif" 
    };
    
    // クラス名定義
  private static final String[] classnames = {
                                          "dalravia.Tablespace.TableSpaceList",
                                          "dalravia.Table.TableList",
                                          "dalravia.View.ViewList",
                                          "dalravia.Monitor.LockInfo",
                                          "dalravia.Monitor.StatusInfo",
                                          "dalravia.Monitor.SessionInfo",
                                          "dalravia.Monitor.PendingTranxInfo",
                                          "dalravia.Monitor.MonitorInfo",
                                          "dalravia.User.UserList",
                                          "dalravia.Group.GroupList",
                                          "dalravia.Synonym.SynonymList",
                                          "dalravia.Domain.DomainList",
                                          "dalravia.Index.IndexList",
                                          "dalravia.TextIndex.TextIndexList",
                                          "dalravia.ForeignKey.ForeignKeyList",
                                          "dalravia.Trigger.TriggerList",
                                          "dalravia.StoredCommand.StoredCommandList",
                                          "dalravia.StoredProcedure.StoredProcedureList",
                                          "dalravia.DatabaseLink.DatabaseLinkList",
                                          "dalravia.Schedule.ScheduleList",
                                          "dalravia.Replication.ReplicationList",
	                                  "dalravia.IVFTextIndex.IVFTextIndexList",
                                          "dalravia.Schema.SchemaList",
                                          "dalravia.Acl.AclList",
                                          "dalravia.Monitor.SysConfigInfo"} ;
  
  //ノードナンバ
  public final int type;
  // アイコン
  private ImageIcon icon = null;
  // オブジェクトを返す文字列
  private String toString = null;

  // ノードナンバ定義
  public final static int TABLESPACE       = 0;
  /**
   * Each constant is an index into helpids, resources, images and classnames. Adding a category
   * means appending an entry to all four arrays at the same position and adding a constant equal
   * to that position. For example, TABLE = 1 maps to "table.list", "Tables", table.gif and
   * TableList.
   */
  public final static int TABLE            = 1;
  public final static int VIEW             = 2;
  public final static int LOCK             = 3;
  public final static int STATUS           = 4;
  public final static int SESSION          = 5;
  public final static int PENDINGTRANX     = 6;
  public final static int MONITOR          = 7;
  public final static int USER             = 8;
  public final static int GROUP            = 9;
  public final static int SYNONYM          = 10;
  public final static int DOMAIN           = 11;
  public final static int INDEX            = 12;
  public final static int TEXTINDEX        = 13;
  public final static int FOREIGNKEY       = 14;
  public final static int TRIGGER          = 15;
  public final static int COMMAND          = 16;
  public final static int PROCEDURE        = 17;
  public final static int DATABASELINK     = 18;
  public final static int SCHEDULE         = 19;
  public final static int REPLICATION      = 20;
    public final static int IVFTEXTINDEX   = 21;
    public final static int SCHEMA           = 22;
    public final static int ACL              = 23;
    public final static int SYSCONFIG        = 24;
  
  /**
   * A type outside 0 to 24 fails with ArrayIndexOutOfBoundsException when images[type] is read,
   * which happens after the node has already been registered as a locale listener.
   */
  public DatabaseTreeNode(int type) {
    super();
    this.type = type;
    // Registers this node so that localeChanged runs when the language switches. This class never
    // removes the registration, so the manager keeps a reference to every node built.
    LocaleManager.getLocaleManager().addLocaleChangeListener(this);
    // The icon is resolved once, relative to this class, and is not reloaded on a locale change.
    icon =  DBAImageResource.getResource(this.getClass(), images[type]);
    // The label is the localized text for the resource key. For example, type VIEW (2) looks up
    // "Views" in the bundle that is current at construction.
    this.toString = res.getString(resources[type]);
  }
  
  //ノードナンバを返す。
  public int getType() {
    // The type is final, so a node keeps the same category, label key, icon and panel class for
    // its whole life.
    return this.type;
  }
  
  //ヘルプIDを返す。
  public String getHelpID() {
    // Uses the same index as the label, so type 3 (LOCK) yields "lock.info" and type 24
    // (SYSCONFIG) yields "sysconfig.info".
    return helpids[type];
  }

  //表示用文字列を返す。
  public String toString() {
    // Returns the cached label instead of looking it up on each call. The text therefore reflects
    // the locale at construction or at the last localeChanged.
    return this.toString;
  }
  
  /**
   * Invoked through the listener registration made in the constructor whenever the locale manager
   * reports a language change.
   */
  public void localeChanged(LocaleChangeEvent e) {
    // The bundle is fetched again from the frame because the field still holds the bundle for the
    // previous language.
    res = DbFrame.frame.getResourceBundle();
    // Only the label is rebuilt from the same resource key; the icon and help ID do not depend on
    // the locale.
    this.toString = res.getString(resources[type]);
  }
  
  //アイコンを返す。
  public ImageIcon getImageIcon() {
    return this.icon;
  }
  
  //ビューにオブジェクトを表示させる
  public void displayObject() {
    // The class named by classnames[type] is loaded and created through its no-argument
    // constructor, then cast to JTabbedPane. A missing class, a failing or inaccessible
    // constructor, or a class that is not a JTabbedPane all land in the catch.
    try{
      //リフレクションを使用してオブジェクトを構築・表示(プラガブル)
      JTabbedPane tp = (JTabbedPane)Class.forName(classnames[type]).newInstance();
      // Replaces the frame's main content with the newly built panel, so each call creates a fresh
      // panel instance rather than reusing an earlier one.
      DbFrame.frame.setContentPanel(tp);
    }catch(Exception ex){
      // Errors are only printed to standard output, and the content panel keeps whatever it was
      // showing before.
      System.out.println(ex.getMessage());
    }
  }
    
  /**
   * Shows the list popup menu built for this node at the mouse position. The coordinates are
   * relative to the component that received the event.
   */
  public void displayMenu(MouseEvent e) {
    // ポップアップメニュー
    List_Popupmenu  popup = new List_Popupmenu(this);
    // メニューを表示する
    popup.show(e.getComponent(), e.getX(), e.getY());
    // Clearing the local variable only drops this method's reference. A menu that has been shown
    // stays visible.
    popup = null;
  }
  
  // ツリーを更新する。
  public void refresh(){
    // Only the listed types reload a subtree. The others, such as LOCK, STATUS, SESSION or
    // SYSCONFIG, match no case and go straight to the redisplay below.
    switch(type){
      case TABLESPACE:
        DbFrame.frame.treePanel.refreshTableSpaceTree();
        break;
  
      case TABLE:
        DbFrame.frame.treePanel.refreshTableTree();
        break;                

      case VIEW:
        DbFrame.frame.treePanel.refreshViewTree();
        break;
        
      case USER:
        DbFrame.frame.treePanel.refreshUserTree();
        break;
        
      case GROUP:
        DbFrame.frame.treePanel.refreshGroupTree();
        break;
        
      case TRIGGER:
        DbFrame.frame.treePanel.refreshTriggerTree();
        break;
        
      case COMMAND:
        DbFrame.frame.treePanel.refreshCommandTree();
        break;
        
      case PROCEDURE:
        DbFrame.frame.treePanel.refreshProcedureTree();
        break;
        
      case SCHEDULE:
        DbFrame.frame.treePanel.refreshScheduleTree();
        break;
        
      case REPLICATION:
        DbFrame.frame.treePanel.refreshTableSpaceTree();
        break;
        
    }
    
    // Runs for every type after any tree reload. It rebuilds this node's panel so the content area
    // shows current data.
    displayObject();
  }
  
}

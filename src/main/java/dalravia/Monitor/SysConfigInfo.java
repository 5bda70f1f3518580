/*
 * Shows the keyword and value rows of system.sysconfig in a two-column table on a tab, with a
 * Refresh button and an Auto Refresh checkbox above it. jbInit builds the panel, loads the rows
 * once and creates a Swing timer. The button handler and the timer both empty model1 and then
 * refill it through getSysConfigInfo. The checkbox handler saves its new state and starts or stops
 * that timer.
 */
package dalravia.Monitor;

import dalravia.DbFrame;
import dalravia.DbaTabbedPane;
import dalravia.tableModel.DBARowInfo;
import dalravia.tableModel.DbaTableModel;

import zenvedex.DbaObject;
import zenvedex.GuiUt;
import zenvedex.comp.DbaButton;
import zenvedex.comp.DbaPanel;
import zenvedex.comp.ReflectionAction;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.TableColumn;

public class SysConfigInfo extends DbaTabbedPane {

  private static final long serialVersionUID = 5751477888177692218L;

  private DBAResourceBundle res = new DBAResourceBundle(
      "jdbaproperties.dalravia.MonitorRes", LocaleManager.getLocale());

  private JCheckBox autoRefreshCheckBox = new JCheckBox();

  private DbaTableModel model1 = null;

  private JTable table1 = null;
  private Timer timer = null;
  
  /**
   * Any exception from jbInit is only printed, so a failure leaves a partly built tab instead of
   * stopping construction.
   */
  public SysConfigInfo() {

    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    DbaPanel jPanel1 = new DbaPanel(DbFrame.helpres, "sysconfig.info");
    JPanel buttonPanel = new JPanel();
    buttonPanel.setBorder(BorderFactory.createEtchedBorder());

    DbaButton refreshButton = new DbaButton(new Dimension(120, 20), res
        .getString("Refresh"), 'R', DBAImageResource.getResource(getClass(),
        "/jdbaimages/refresh.gif"), new ReflectionAction(this,
        "refreshButtonActionPerformed"));

    JPanel refreshPanel = new JPanel();
    refreshPanel.add(refreshButton);

    // The checkbox starts from the saved setting; the timer below starts with it.
    if (DbFrame.frame.px.getAutoRefresh()) {
      autoRefreshCheckBox.setSelected(true);
      
    } else {
      autoRefreshCheckBox.setSelected(false);
      
    }
    autoRefreshCheckBox.setText(res.getString("Auto_Refresh"));
    autoRefreshCheckBox.addActionListener(new ReflectionAction(this,"autoRefreshCheckBoxActionPerformed"));

    JPanel autoRefreshPanel = new JPanel();
    autoRefreshPanel.add(autoRefreshCheckBox);

    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(refreshPanel, BorderLayout.WEST);
    buttonPanel.add(autoRefreshPanel, BorderLayout.EAST);

    JScrollPane jScrollPane1 = new JScrollPane();

    String[] columnNames={res.getString("KeyWord"),res.getString("Value")};
    
    model1=new DbaTableModel(columnNames);
    table1=new JTable(model1);
    // This must run after model1 is created, because it adds rows straight to it; the column width
    // is then set on the table that now exists.
    getSysConfigInfo();
    setPreferredColumnWidth(table1);
    
    jScrollPane1.getViewport().add(table1, null);

    jPanel1.setLayout(new BorderLayout());
    jPanel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    jPanel1.add(jScrollPane1, BorderLayout.CENTER);
    jPanel1.add(buttonPanel, BorderLayout.NORTH);
    this.add(jPanel1, res.getTitle("System_Configuration"));
    
    // Interval is the configured auto-refresh time in seconds times 1000 for milliseconds, e.g. 30
    // gives 30000. The timer starts here when the saved setting is on, else when the checkbox is
    // turned on.
    timer=new Timer(DbFrame.frame.px.getAutoRefreshTime()*1000,new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Clearing first keeps each tick from appending a second copy of every row; a Swing timer
        // runs this on the event dispatch thread.
        model1.removeAll();
        getSysConfigInfo();
        
      }
    });
    if (autoRefreshCheckBox.isSelected())
      timer.start();
  }

  /**
   * Setting the minimum and maximum widths to the same value fixes the keyword column at 120
   * pixels, so any resizing goes to the value column.
   */
  private void setPreferredColumnWidth(JTable table){
    TableColumn keyWord=table.getColumnModel().getColumn(0);
    keyWord.setMinWidth(120);
    keyWord.setMaxWidth(120);
  }
  
  /**
   * Synchronized on this pane so two reloads cannot add rows to model1 at the same time; rows
   * arrive sorted by keyword and the table is told of the change once, after the loop.
   */
  private synchronized void getSysConfigInfo(){
    
    Statement stmt=null;
    ResultSet rs=null;
    
    try
    {
      // Uses the connection held by DbFrame, so this tab reads whichever database that connection
      // is open on.
      stmt=DbFrame.conn_DatabaseConnection.getDbConnection().createStatement();
      String query="select keyword, value from system.sysconfig order by keyword";
      rs=stmt.executeQuery(query);
      
      Object[] entry=null;
      while(rs.next()){
        entry=new Object[2];
        entry[0]=rs.getString(1);
        entry[1]=rs.getString(2);
        //remove surrounding blanks; a NULL column stays null and shows empty...
        if (entry[0]!=null) entry[0]=((String)entry[0]).trim();
        if (entry[1]!=null) entry[1]=((String)entry[1]).trim();
        model1.addValue(new DBARowInfo(entry));
      }
      
      rs.close();
      stmt.close();
      rs=null;
      stmt=null;
      
      model1.fireTableDataChanged();
    }
    catch(SQLException sqle)
    {
      // On an SQLException the close calls run only on whichever of rs and stmt is still set, and
      // an error dialog is shown; rows added before the failure stay in the model, and the
      // fireTableDataChanged call is skipped.
      DbaObject.close(rs);
      DbaObject.close(stmt);
      GuiUt.showSQLException(DbFrame.frame,null,sqle);
    }
  }
  
  /**
   * A manual refresh does the same clear-then-reload as a timer tick, whether or not auto refresh
   * is on.
   */
  public void refreshButtonActionPerformed(ActionEvent e) {
    model1.removeAll();
    getSysConfigInfo();
  }

  /**
   * Writing "true" or "false" saves the choice, so the next time this tab is built, the checkbox
   * and timer start from it.
   */
  public void autoRefreshCheckBoxActionPerformed(ActionEvent e) {
    // property 3 holds the auto refresh setting
    if (autoRefreshCheckBox.isSelected()) {
      DbFrame.frame.px.updateVariables(3,"true");
      timer.start();
    } else {
      DbFrame.frame.px.updateVariables(3,"false");
      timer.stop();
    }
  }

}

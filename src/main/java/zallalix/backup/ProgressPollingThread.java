package zallalix.backup;

import zenvedex.DbaObject;
import zenvedex.comp.ProgressDialog;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import javax.swing.SwingUtilities;

// Polling thread to get backup progress status
class ProgressPollingThread extends Thread {
	final ProgressDialog progressDialog;
	final OnlineBackupByBackupServerPanel panel;
	
    ProgressPollingThread(OnlineBackupByBackupServerPanel panel, ProgressDialog progressDialog) {
    	this.panel = panel;
        this.progressDialog = progressDialog;
    }

    /**
     * Polls every 0.5 s on the shared connection. The progress value is written before isComplete
     * is checked, so the last reading is shown before the loop exits.
     */
    public void run() {
      CallableStatement stmt = null;
      try{
          String sql="CALL GETSYSTEMOPTION('BKPROGRESS',?)";
          stmt=panel.connection.dbconn.prepareCall(sql);
          stmt.registerOutParameter(1,Types.CHAR);
          String value="";
          while(true){
              Thread.sleep(500);//per 0.5 second
              stmt.executeQuery();
              value=stmt.getString(1);
              // The server returns progress as text, padded with blanks or none at all; a reading
              // with no number leaves the bar as it is.
              if(value!=null && value.trim().length()>0){
                  int progressValue = Integer.valueOf(value.trim()).intValue();
                  progressDialog.setProgressBarValue(progressValue);
              }
              if(panel.isComplete){
          		break;
              }
          }
      }catch(SQLException se){
          se.printStackTrace();
      } catch (InterruptedException e) {
    	  e.printStackTrace();
      }finally{
          DbaObject.close(stmt);
      }

      // The completion step runs even after an SQL error or interrupt, and it runs on the event
      // thread because it touches Swing components.
      SwingUtilities.invokeLater(new CompletionRunnable(this));        
    }
}

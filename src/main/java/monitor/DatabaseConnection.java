/*
 * Opens a JDBC connection to a named database, records the database's version and directory, and
 * closes the connection on request. The constructor sets the driver's connect and driver modes as
 * system properties before calling DriverManager, so they are in place when the connection is
 * made. On success it marks MonitorFrame.frame as connected and calls getVersion; on failure it
 * shows an error and clears that flag. disconnect uses startDB, which is set only when the
 * constructor chose START_DB, to ask the driver to terminate the database as the connection
 * closes.
 */
package monitor;

import zenvedex.DbaObject;
import zenvedex.GuiUt;
import zenvedex.JdmConfig;
import zenvedex.locale.LocaleManager;

import java.awt.Component;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DatabaseConnection {

	Connection dbconn;

	public static String dbLoginStr = "jdbc:dbmaker:";
	public static String dbDriverName = "dbmaker.sql.JdbcOdbcDriver";
	
	String dbname = "";
	String username = "";
	String dbdir = "";

	Float fileversion;
	Float version;

	private Component dlg = null;

	public boolean isIDCAP = true;
	
	private boolean startDB = false;

	public DatabaseConnection(String dbname, String username, String password, Component dlg) {
		this.dlg = dlg;
		Statement stmt = null;
		try {
			this.dbname = dbname;
			this.username = username;
			
			Class.forName(dbDriverName);
			JdmConfig config = new JdmConfig();
			// A terminal-server database is started by this process (START_DB, remembered in
			// startDB) on non-Windows hosts, while Windows hosts only connect to it; any other
			// database uses client-server driver mode.
			if (config.isTerminalServer(dbname)) {
				if (GuiUt.isWindows() == false) {
			        System.out.println("DM_CONNECT_MODE=START_DB");
			        System.setProperty("DM_CONNECT_MODE", "START_DB");	
			        startDB = true;
				} else {					
			        System.out.println("DM_CONNECT_MODE=CONNECT_DB");
			        System.setProperty("DM_CONNECT_MODE", "CONNECT_DB");
				}				
			} else {
		        System.out.println("DM_DRIVER_MODE=CLIENT_SERVER");
		        System.setProperty("DM_DRIVER_MODE", "CLIENT_SERVER");				
				
		        System.out.println("DM_CONNECT_MODE=CONNECT_DB");
		        System.setProperty("DM_CONNECT_MODE", "CONNECT_DB");
			}
			String errlcode = LocaleManager.getErrlcode();
			// For a database named DB1 the URL becomes "jdbc:dbmaker:DB1;errlcode=" followed by
			// the code that LocaleManager returns.
			String conStr = dbLoginStr + dbname + ";errlcode=" +errlcode;
			dbconn = DriverManager.getConnection(conStr, username, password);
			dbconn.setAutoCommit(true);
			MonitorFrame.frame.isConnect = true;			
			getVersion();
		} catch( SQLException sqle ) {
			// After an SQL failure the frame is marked disconnected, and a MonitorDlg caller is
			// told the attempt failed through setResult(false).
			GuiUt.showSQLException(MonitorFrame.frame, null, sqle);		
			MonitorFrame.frame.isConnect = false;
			if (dlg instanceof MonitorDlg)
				((MonitorDlg)dlg).setResult(false);
			if (dlg instanceof LoginDlg) {
				MonitorFrame.frame.isConnect = false;
			}
			
			DbaObject.close(stmt);				
		} catch (ClassNotFoundException ex) {
			GuiUt.showErrorDlg(MonitorFrame.frame, ex.toString(), null);
			MonitorFrame.frame.isConnect = false;
			if (dlg instanceof MonitorDlg)
				((MonitorDlg)dlg).setResult(false);
		} catch (Exception ex) {
			// This branch also closes dbconn, which may already be open when a later step throws,
			// for example a non-numeric version string in getVersion.
			GuiUt.showErrorDlg(MonitorFrame.frame, ex.toString(), null);
			DbaObject.close(dbconn);
			MonitorFrame.frame.isConnect = false;
			if (dlg instanceof MonitorDlg)
				((MonitorDlg)dlg).setResult(false);
		}
	}

	/**
	 * Reads VERSION and FILE_VERSION from SYSTEM.SYSINFO ordered by ID, so the first row goes to
	 * version and the second to fileversion. dbdir starts from the local config and is replaced by
	 * the server's trimmed DBDIR when the version is 3.6 or later.
	 */
	private void getVersion() {

		Statement stmt = null;
		ResultSet rs = null;

		try{

			dbdir = JdmConfig.getDBDir(dbname);

			stmt = dbconn.createStatement();
			rs = stmt.executeQuery("select VALUE from SYSTEM.SYSINFO WHERE INFO in ('FILE_VERSION', 'VERSION') ORDER BY ID");
			if (rs.next())
				version = new Float(rs.getString(1));
			if (rs.next())
				fileversion = new Float(rs.getString(1));
			
			rs.close();
			
			// If no row was returned, version is still null here, and unboxing it throws an
			// exception that reaches the constructor's generic catch.
			if (version >= 3.6F) {
				rs = stmt.executeQuery("SELECT GETSYSINFO('DBDIR') FROM SYSTEM.SYSINFO");
				if (rs.next()) {
					dbdir = rs.getString(1);
					if (dbdir != null)
						dbdir = dbdir.trim();
				}
				rs.close();			
			}
		} catch(SQLException sqle) {
			GuiUt.showSQLException(dlg, null, sqle); 
		}

		// These closes run after the catch, so the statement and the last result set are released
		// after an SQLException as well.
		DbaObject.close(rs);
		DbaObject.close(stmt);	
	}

	/**
	 * Returns true when there is no connection or the close succeeds, and false after showing the
	 * SQLException. TERMINATE_DB is set just before close so that the driver sees it for a
	 * database this process started.
	 */
	public boolean disconnect() {
		try {
			if(dbconn!=null) {	
		        if (startDB) {
			        System.out.println("DM_DISCONNECT_MODE=TERMINATE_DB");
			        System.setProperty("DM_DISCONNECT_MODE", "TERMINATE_DB");			
		        }
				dbconn.close();

				// Cleared again, so a later connection of this process leaves its database running.
				if (startDB)
					System.clearProperty("DM_DISCONNECT_MODE");
			}
			return true;
		} catch (SQLException E) {
			GuiUt.showSQLException(MonitorFrame.frame, null, E);
			System.out.println("Transaction failed : " + E.getMessage());
			E.printStackTrace();
			return false;
		}
	}

}

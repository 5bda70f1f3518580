package ElreMex;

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

/**
 * Opens one JDBC connection for the server manager; result (and isConnected()) tells whether it
 * succeeded.
 */
public class DatabaseConnection {

	/**
	 * Stays null when getConnection fails, so callers check result before using it.
	 */
	public Connection dbconn;

	public boolean result = false;

	public static String dbLoginStr = "jdbc:dbmaker:";
	public static String dbDriverName = "dbmaker.sql.JdbcOdbcDriver";

	/** Error code of the driver's SQLException when the database's server is not running. */
	public static final int SERVER_NOT_RUNNING = 8001;

	private boolean startDB = false;

	public DatabaseConnection(String dbname, String username, String password, Component dlg) {
		try {
			Class.forName(dbDriverName);
			JdmConfig config = new JdmConfig();
			// Only the combination of a terminal server and a non-Windows host sets startDB, and
			// with it TERMINATE_DB in disconnect().
			if (config.isTerminalServer(dbname)) {
				if (GuiUt.isWindows() == false) {
					// System properties are process-wide: they stay set after this call, and
					// isServerOn overwrites them.
					System.setProperty("DM_CONNECT_MODE", "START_DB");
					startDB = true;
				} else {
					System.setProperty("DM_CONNECT_MODE", "CONNECT_DB");
				}
			} else {
				// The terminal-server branch never sets DM_DRIVER_MODE, so a value left by an
				// earlier call stays in force there.
				System.setProperty("DM_DRIVER_MODE", "CLIENT_SERVER");
				System.setProperty("DM_CONNECT_MODE", "CONNECT_DB");
			}
			// For dbname "DB1" this gives "jdbc:dbmaker:DB1;errlcode=" followed by LocaleManager's
			// errlcode.
			String conStr = dbLoginStr + dbname + ";errlcode=" + LocaleManager.getErrlcode();
			dbconn = DriverManager.getConnection(conStr, username, password);
			dbconn.setAutoCommit(true);
			result = true;
		} catch (SQLException sqle) {
			// A setAutoCommit failure also lands here, leaving dbconn open but result false.
			GuiUt.showSQLException(dlg, null, sqle);
			result = false;
		} catch (ClassNotFoundException ex) {
			// A missing driver class fails silently, with no message in dlg.
			result = false;
		}
	}

	/**
	 * Asks for a connection to a running server only. A refusal with SERVER_NOT_RUNNING means the
	 * server is stopped; any other SQLException is passed on.
	 */
	public static boolean isServerOn(String dbname, String username, String password) throws SQLException {
		try {
			// A missing class is ignored here; getConnection then throws an SQLException when no
			// registered driver accepts the URL.
			Class.forName(dbDriverName);
		} catch (ClassNotFoundException ex) {
		}
		// This overwrites what a constructor set, including START_DB, for the whole process.
		System.setProperty("DM_DRIVER_MODE", "CLIENT_SERVER");
		System.setProperty("DM_CONNECT_MODE", "CONNECT_DB");
		try {
			Connection conn = DriverManager.getConnection(
					dbLoginStr + dbname + ";errlcode=" + LocaleManager.getErrlcode(), username, password);
			conn.close();
			return true;
		} catch (SQLException sqle) {
			// Only this error code means stopped; login and other errors reach the caller.
			if (sqle.getErrorCode() == SERVER_NOT_RUNNING)
				return false;
			throw sqle;
		}
	}

	public boolean isConnected() {
		return result;
	}

	/**
	 * The database's FILE_VERSION from SYSTEM.SYSINFO, or 0 when it cannot be read.
	 */
	public float getFileVersion() {
		Statement stmt = null;
		ResultSet rs = null;
		float fileversion = 0;
		try {
			stmt = dbconn.createStatement();
			// The two rows come in ID order: VERSION first, then FILE_VERSION.
			rs = stmt.executeQuery("select VALUE from SYSTEM.SYSINFO WHERE INFO in ('FILE_VERSION', 'VERSION') ORDER BY ID");
			// Fewer than two rows leave fileversion at 0.
			if (rs.next() && rs.next())
				fileversion = Float.parseFloat(rs.getString(1).trim());
		} catch (SQLException sqle) {
			System.out.println(sqle.getMessage());
		}
		// These run on both paths, also when the query failed and rs is still null.
		DbaObject.close(rs);
		DbaObject.close(stmt);
		return fileversion;
	}

	/**
	 * True when the connection is closed or there was none; false, with result left as it was,
	 * when close fails.
	 */
	public boolean disconnect() {
		try {
			if (dbconn != null) {
				// Read by the driver while it closes a database this connection started.
				if (startDB)
					System.setProperty("DM_DISCONNECT_MODE", "TERMINATE_DB");
				dbconn.close();
				// Cleared again, so a later connection of this process leaves its database running.
				if (startDB)
					System.clearProperty("DM_DISCONNECT_MODE");
			}
			// Cleared also when no connection existed, so isConnected() is false after any
			// successful call.
			result = false;
			return true;
		} catch (SQLException E) {
			System.out.println("Disconnect failed : " + E.getMessage());
			return false;
		}
	}

}

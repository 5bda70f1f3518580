package dalravia;

import java.awt.Component;
import java.sql.Connection;

/**
 * The DBA tool's connection: the server manager's login to a database, with the getter the
 * tool's panels read it through.
 */
public class DatabaseConnection extends ElreMex.DatabaseConnection {

  public DatabaseConnection(String dbname, String username, String password, Component dlg) {
    super(dbname, username, password, dlg);
  }

  /**
   * May be null when result is false.
   */
  public Connection getDbConnection() {
    return dbconn;
  }
}

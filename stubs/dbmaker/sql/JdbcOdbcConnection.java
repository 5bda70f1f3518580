/*
 * Stand-in for the vendor JDBC driver's connection class dbmaker.sql.JdbcOdbcConnection. Here an
 * interface: the driver hands out java.lang.reflect.Proxy objects implementing it.
 */
package dbmaker.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A connection to the engine, with the engine's connection options: 1120 (0x460) is the backup
 * mode (0 none, 1 data, 2 data and BLOB).
 */
public interface JdbcOdbcConnection extends Connection
{
    void setOption(int option, int value) throws SQLException;

    int getOptionInt(int option) throws SQLException;
}

/*
 * Stand-in for the vendor JDBC driver's statement class dbmaker.sql.JdbcOdbcStatement. Here an
 * interface: the driver hands out java.lang.reflect.Proxy objects implementing it.
 */
package dbmaker.sql;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A statement of the engine, with the engine's statement options: 1103 (0x44F) is the journal
 * list of a begun incremental backup (4-byte count, 4-byte backup id of the first journal, then
 * one 256-byte name per journal; integers little-endian).
 */
public interface JdbcOdbcStatement extends Statement
{
    byte[] getOptionBytes(int option) throws SQLException;
}

/*
 * Stand-in for the JDBC-ODBC bridge driver sun.jdbc.odbc.JdbcOdbcDriver, which JDKs up to 7
 * shipped. Instead of the ODBC driver manager it reads the data source itself and hands the
 * connection on to the database engine's driver (dbmaker.sql.JdbcOdbcDriver).
 */
package sun.jdbc.odbc;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * URL jdbc:odbc:&lt;DSN&gt;[;...]. The data source is the section [DSN] of ~/.odbc.ini, else of
 * /etc/odbc.ini; its key Database names the engine's database to connect to.
 */
public class JdbcOdbcDriver extends dbmaker.sql.JdbcOdbcDriver
{
    static final String PREFIX = "jdbc:odbc:";

    static
    {
        register(new JdbcOdbcDriver());
    }

    public JdbcOdbcDriver()
    {
        super(PREFIX);
    }

    protected Connection open(String dsn, Properties info) throws SQLException
    {
        String[] files = {System.getProperty("user.home") + "/.odbc.ini", "/etc/odbc.ini"};
        for (int i = 0; i < files.length; i++)
        {
            Map<String, String> section = iniSection(new File(files[i]), dsn);
            if (section == null)
                continue;
            String db = section.get("Database");
            if (db == null || db.length() == 0)
                throw new SQLException("Data source " + dsn + " in " + files[i] + " names no Database", "IM007");
            return super.open(db, info);
        }
        throw new SQLException("Data source name " + dsn + " not found", "IM002");
    }
}

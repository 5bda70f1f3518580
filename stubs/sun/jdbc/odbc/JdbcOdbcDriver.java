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

import zenvedex.dbalib;

/**
 * URL jdbc:odbc:&lt;DSN&gt;[;...]. The data source is the section [DSN] of ~/.odbc.ini, else of
 * /etc/odbc.ini (/usr/local/etc/odbc.ini when that is missing), the files the ODBC check lists;
 * its key Database names the engine's database to connect to.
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
        String sys = new File("/etc/odbc.ini").exists() ? "/etc/odbc.ini" : "/usr/local/etc/odbc.ini";
        String[] files = {System.getProperty("user.home") + "/.odbc.ini", sys};
        for (int i = 0; i < files.length; i++)
        {
            Map section = dbalib.readSection(files[i], dsn, new String[1]);
            if (section == null)
                continue;
            // Only Database is read; the bridge's driver manager would load the section's Driver
            // instead.
            String db = (String) section.get("Database");
            if (db == null || db.length() == 0)
                throw new SQLException("Data source " + dsn + " in " + files[i] + " names no Database", "IM007");
            return super.open(db, info);
        }
        throw new SQLException("Data source name " + dsn + " not found", "IM002");
    }
}

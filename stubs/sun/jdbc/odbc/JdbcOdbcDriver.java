/*
 * Stand-in for the JDBC-ODBC bridge driver sun.jdbc.odbc.JdbcOdbcDriver, which JDKs up to 7
 * shipped. Instead of the ODBC driver manager it reads the data source itself and hands the
 * connection on to the database engine's driver (dbmaker.sql.JdbcOdbcDriver).
 */
package sun.jdbc.odbc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * URL jdbc:odbc:&lt;DSN&gt;[;...]. The data source is the section [DSN] of ~/.odbc.ini, else of
 * /etc/odbc.ini; its key Database names the engine's database to connect to.
 */
public class JdbcOdbcDriver implements Driver
{
    static final String PREFIX = "jdbc:odbc:";

    static
    {
        try
        {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
            return null;
        String dsn = url.substring(PREFIX.length());
        if (dsn.indexOf(';') >= 0)
            dsn = dsn.substring(0, dsn.indexOf(';'));
        String[] files = {System.getProperty("user.home") + "/.odbc.ini", "/etc/odbc.ini"};
        for (int i = 0; i < files.length; i++)
        {
            Properties section = section(new File(files[i]), dsn.trim());
            if (section == null)
                continue;
            String db = section.getProperty("DATABASE");
            if (db == null || db.length() == 0)
                throw new SQLException("Data source " + dsn + " in " + files[i] + " names no Database", "IM007");
            return new dbmaker.sql.JdbcOdbcDriver().connect("jdbc:dbmaker:" + db, info);
        }
        throw new SQLException("Data source name " + dsn + " not found", "IM002");
    }

    /** The keys (upper case) of section [name] of an odbc.ini, or null when it has none. */
    private static Properties section(File file, String name)
    {
        Properties p = null;
        try
        {
            BufferedReader r = new BufferedReader(new FileReader(file));
            String line;
            boolean in = false;
            while ((line = r.readLine()) != null)
            {
                String t = line.trim();
                if (t.startsWith("[") && t.indexOf(']') > 0)
                {
                    in = p == null && t.substring(1, t.indexOf(']')).trim().equalsIgnoreCase(name);
                    if (in)
                        p = new Properties();
                }
                else if (in && t.indexOf('=') > 0)
                    p.setProperty(t.substring(0, t.indexOf('=')).trim().toUpperCase(), t.substring(t.indexOf('=') + 1).trim());
            }
            r.close();
        }
        catch (IOException e)
        {
            return null;
        }
        return p;
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 2;
    }

    public int getMinorVersion()
    {
        return 1;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}

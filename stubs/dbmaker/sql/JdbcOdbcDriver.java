/*
 * Stand-in for the vendor's JDBC driver class dbmaker.sql.JdbcOdbcDriver. The engine behind it is
 * an in-memory H2 database per database, filled from dmconfig.ini and the database's saved state.
 */
package dbmaker.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * URL jdbc:dbmaker:&lt;DB&gt;[;key=value...] (the keys are accepted and not used). Only SYSADM with
 * an empty password logs in. System property DM_CONNECT_MODE: CONNECT_DB (the default) needs the
 * database's server running (else error 8001), START_DB starts the database in this process
 * (error 8002 while it runs elsewhere); DM_DISCONNECT_MODE=TERMINATE_DB stops such a database
 * when a connection to it closes.
 */
public class JdbcOdbcDriver implements Driver
{
    static final String PREFIX = "jdbc:dbmaker:";

    static
    {
        register(new JdbcOdbcDriver());
    }

    private final String prefix;

    public JdbcOdbcDriver()
    {
        this(PREFIX);
    }

    /** A driver of URLs prefix&lt;name&gt;[;...] (the bridge's jdbc:odbc:). */
    protected JdbcOdbcDriver(String prefix)
    {
        this.prefix = prefix;
    }

    protected static void register(Driver driver)
    {
        try
        {
            DriverManager.registerDriver(driver);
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
        String name = url.substring(prefix.length());
        if (name.indexOf(';') >= 0)
            name = name.substring(0, name.indexOf(';'));
        return open(name.trim(), info);
    }

    /** Connects to the database of the URL's name. */
    protected Connection open(String db, Properties info) throws SQLException
    {
        return Session.open(db, info.getProperty("user"), info.getProperty("password"));
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(prefix);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 5;
    }

    public int getMinorVersion()
    {
        return 0;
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

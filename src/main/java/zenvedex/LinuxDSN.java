package zenvedex;

/**
 * A unixODBC data source: its name, driver and database. Only the parameter type of LinuxLib's
 * testConnect(LinuxDSN, ...), which nothing calls; nothing makes one.
 */
public class LinuxDSN
{
    /**
     * No constructor or setter assigns these, so every getter returns null.
     */
    private String dsnName = null;
    private String driver = null;
    private String database = null;

    public String getDsnName()
    {
        return dsnName;
    }

    public String getDriver()
    {
        return driver;
    }

    public String getDatabase()
    {
        return database;
    }
}

package zenvedex;

/**
 * A unixODBC data source: its name, driver and database.
 */
public class LinuxDSN
{
    private String dsnName = null;
    private String driver = null;
    private String database = null;

    public LinuxDSN(String dsnName, String driver, String database)
    {
        this.dsnName = dsnName;
        this.driver = driver;
        this.database = database;
    }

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

/*
 * Stand-in for the database engine's system catalog (schema SYSTEM) and its built-in functions
 * GETFILENAME and GETSYSINFO, made in the in-memory H2 database that plays the engine.
 */
package dbmaker.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import zenvedex.dbalib;

import org.h2.tools.SimpleResultSet;

/**
 * The tables of schema SYSTEM. SYSFILE, SYSINFO, SYSTABLESPACE and SYSPROCEDURE are views over
 * the database's section and state, SYSCONFIG over its section as dmconfig.ini holds it at query
 * time; SYSTABLE, SYSVIEW, SYSUSER, SYSGROUP and SYSTRIGGER are views over what H2 holds;
 * SYSCOMMAND and SYSSCHEDULE are tables (nothing here makes stored commands or schedules).
 */
public class SystemTables
{
    private static final String CLASS = SystemTables.class.getName();
    private static final String[] DDL = {
        "CREATE SCHEMA SYSTEM",
        "CREATE ALIAS SYSTEM.GETFILENAME FOR \"" + CLASS + ".getFileName\"",
        "CREATE ALIAS SYSTEM.GETSYSINFO FOR \"" + CLASS + ".getSysInfo\"",
        "CREATE ALIAS SYSTEM.SYSFILE_ROWS FOR \"" + CLASS + ".sysFile\"",
        "CREATE ALIAS SYSTEM.SYSINFO_ROWS FOR \"" + CLASS + ".sysInfo\"",
        "CREATE ALIAS SYSTEM.SYSCONFIG_ROWS FOR \"" + CLASS + ".sysConfig\"",
        "CREATE ALIAS SYSTEM.SYSTABLESPACE_ROWS FOR \"" + CLASS + ".sysTablespace\"",
        "CREATE ALIAS SYSTEM.SYSPROCEDURE_ROWS FOR \"" + CLASS + ".sysProcedure\"",
        "CREATE VIEW SYSTEM.SYSFILE AS SELECT * FROM SYSTEM.SYSFILE_ROWS()",
        "CREATE VIEW SYSTEM.SYSINFO AS SELECT * FROM SYSTEM.SYSINFO_ROWS()",
        "CREATE VIEW SYSTEM.SYSCONFIG AS SELECT * FROM SYSTEM.SYSCONFIG_ROWS()",
        "CREATE VIEW SYSTEM.SYSTABLESPACE AS SELECT * FROM SYSTEM.SYSTABLESPACE_ROWS()",
        "CREATE VIEW SYSTEM.SYSPROCEDURE AS SELECT * FROM SYSTEM.SYSPROCEDURE_ROWS()",
        "CREATE VIEW SYSTEM.SYSTABLE AS SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
            + " WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_TYPE = 'BASE TABLE'",
        "CREATE VIEW SYSTEM.SYSVIEW AS SELECT TABLE_NAME VIEW_NAME FROM INFORMATION_SCHEMA.VIEWS"
            + " WHERE TABLE_SCHEMA = 'PUBLIC'",
        "CREATE VIEW SYSTEM.SYSUSER AS SELECT USER_NAME FROM INFORMATION_SCHEMA.USERS",
        "CREATE VIEW SYSTEM.SYSGROUP AS SELECT ROLE_NAME GROUP_NAME FROM INFORMATION_SCHEMA.ROLES"
            + " WHERE ROLE_NAME <> 'PUBLIC'",
        "CREATE VIEW SYSTEM.SYSTRIGGER AS SELECT TRIGGER_NAME, EVENT_OBJECT_TABLE TABLE_NAME"
            + " FROM INFORMATION_SCHEMA.TRIGGERS",
        "CREATE TABLE SYSTEM.SYSCOMMAND(COMMAND_NAME VARCHAR(128))",
        "CREATE TABLE SYSTEM.SYSSCHEDULE(SCHEDULE_NAME VARCHAR(128))"};

    /** Makes schema SYSTEM in a new H2 database. */
    static void create(Connection c) throws SQLException
    {
        Statement s = c.createStatement();
        ResultSet r = s.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'SYSTEM'");
        r.next();
        if (r.getInt(1) == 0)
            for (String sql : DDL)
                s.execute(sql);
        s.close();
    }

    /** The full path of a logical file (the first journal for SYSJNL), else NULL. */
    public static String getFileName(Connection c, String name) throws SQLException
    {
        Database db = Database.named(c.getCatalog());
        for (String[] f : db.files)
            if (f[0].equalsIgnoreCase(name.trim()))
                return f[3];
        return name.trim().equalsIgnoreCase("SYSJNL") ? db.journals.get(0) : null;
    }

    /** The VALUE of the SYSINFO row whose INFO is the given one, else NULL. */
    public static String getSysInfo(Connection c, String info) throws SQLException
    {
        for (String[] r : Database.named(c.getCatalog()).sysinfo())
            if (r[1].equalsIgnoreCase(info.trim()))
                return r[2];
        return null;
    }

    public static ResultSet sysFile(Connection c) throws SQLException
    {
        SimpleResultSet rs = columns("FILE_NAME");
        Database db = database(c);
        if (db != null)
        {
            for (String[] f : db.files)
                rs.addRow(f[0]);
            for (int i = 0; i < db.journals.size(); i++)
                rs.addRow("SYSJNL");
        }
        return rs;
    }

    public static ResultSet sysInfo(Connection c) throws SQLException
    {
        SimpleResultSet rs = columns("ID", "INFO", "VALUE");
        Database db = database(c);
        if (db != null)
            for (String[] r : db.sysinfo())
                rs.addRow((Object[]) r);
        return rs;
    }

    public static ResultSet sysConfig(Connection c) throws SQLException
    {
        SimpleResultSet rs = columns("KEYWORD", "VALUE");
        Database db = database(c);
        Map<String, String> s = db == null ? null : dbalib.readSection(Database.CONFIG_FILE, db.name, new String[1]);
        if (s != null)
            for (Map.Entry<String, String> e : s.entrySet())
                rs.addRow(e.getKey(), e.getValue());
        return rs;
    }

    public static ResultSet sysTablespace(Connection c) throws SQLException
    {
        SimpleResultSet rs = columns("TS_NAME");
        Database db = database(c);
        if (db != null)
        {
            Set<String> names = new LinkedHashSet<String>();
            for (String[] f : db.files)
                names.add(f[2]);
            for (String n : names)
                rs.addRow(n);
        }
        return rs;
    }

    public static ResultSet sysProcedure(Connection c) throws SQLException
    {
        SimpleResultSet rs = columns("PROC_NAME");
        Database db = database(c);
        if (db != null)
            for (String p : db.procedures())
                rs.addRow(p);
        return rs;
    }

    private static SimpleResultSet columns(String... names)
    {
        SimpleResultSet rs = new SimpleResultSet();
        for (String n : names)
            rs.addColumn(n, Types.VARCHAR, 1024, 0);
        return rs;
    }

    /** The database a table function runs in; null when H2 only asks for its columns. */
    private static Database database(Connection c) throws SQLException
    {
        if (c.getMetaData().getURL().equals("jdbc:columnlist:connection"))
            return null;
        return Database.named(c.getCatalog());
    }
}

/*
 * Stand-in for the database engine behind the vendor's dbmaker.sql JDBC driver: one database as
 * the engine sees it, that is its section of dmconfig.ini in the working directory, its files in
 * DB_DBDIR and its saved state there.
 */
package dbmaker.sql;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import zenvedex.dbalib;

/**
 * A database of dmconfig.ini. Its data files come from DB_DBFIL, DB_BBFIL, DB_USRDB, DB_USRBB
 * ("name = file pages" entries) and its journals from DB_JNFIL, relative to DB_DBDIR. The state
 * kept between runs (system options set at run time, backup mode, full-backup id, backup id,
 * current journal, procedures) is a properties file &lt;DB_DBDIR&gt;/&lt;NAME&gt;.state.
 * One object serves all connections of the database in this JVM; a new one is read when the
 * database has no open connection.
 */
class Database
{
    static final String CONFIG_FILE = "dmconfig.ini";
    static final String VERSION = "5.0";
    static final String[] BMODE_TEXT = {"NON-BACKUP", "BACKUP-DATA", "BACKUP-DATA-AND-BLOB"};
    /** Options whose engine default is empty text, not 0. */
    static final List<String> TEXT_OPTIONS = Arrays.asList("bkdir", "bkodr", "fodir", "fbktm",
            "bktim", "fbktv", "dbktv", "bkitv", "clilcode", "errlcode");
    /** Engine defaults other than 0 and empty text. */
    static final Map<String, String> DEFAULTS = new HashMap<String, String>();

    static
    {
        DEFAULTS.put("bkfrm", "%2F%4N%4B.jnl");
        DEFAULTS.put("extnp", "20");
    }

    private static final Map<String, Database> open = new HashMap<String, Database>();

    final String name;
    final Map<String, String> section;
    final File dbdir;
    /** Data files: {logical name, DATA or BLOB, tablespace, full path}. */
    final List<String[]> files = new ArrayList<String[]>();
    /** Journal files, full paths. */
    final List<String> journals = new ArrayList<String>();
    final Properties state = new Properties();
    volatile String progress = "0";
    int sessions;

    private Database(String name, Map<String, String> section)
    {
        this.name = name;
        this.section = section;
        String dir = value("DB_DBDIR");
        dbdir = new File(dir == null ? "." : dbalib.unquote(dir)).getAbsoluteFile();
        addFiles("DB_DBFIL", name + ".SDB", "SYSTEMDB", "DATA");
        addFiles("DB_BBFIL", name + ".SBB", "SYSTEMBB", "BLOB");
        addFiles("DB_USRDB", null, null, "DATA");
        addFiles("DB_USRBB", null, null, "BLOB");
        String jn = value("DB_JNFIL");
        for (String j : (List<String>) dbalib.tokens(jn == null ? name + ".JNL" : jn))
            journals.add(path(j));
        try
        {
            InputStream in = new FileInputStream(stateFile());
            state.load(in);
            in.close();
        }
        catch (IOException e)
        {
            // a database that has never run has no saved state
        }
    }

    /** The database of that name, read afresh from ./dmconfig.ini unless it has open connections. */
    static synchronized Database get(String db) throws SQLException
    {
        Database d = open.get(db.toUpperCase());
        if (d != null && d.sessions > 0)
            return d;
        String[] name = new String[1];
        Map<String, String> s = dbalib.readSection(CONFIG_FILE, db, name);
        if (s == null || name[0].equalsIgnoreCase("DM_COMMON_OPTION"))
            throw new SQLException("Database " + db + " is not defined in " + CONFIG_FILE, "08001",
                    Server.ERR_UNKNOWN_DB);
        d = new Database(name[0], s);
        open.put(db.toUpperCase(), d);
        return d;
    }

    /** The database an H2 function runs in (its catalog is the database name). */
    static synchronized Database named(String catalog)
    {
        return open.get(catalog.toUpperCase());
    }

    String value(String key)
    {
        return section.get(key);
    }

    /** A file name of the section made absolute against DB_DBDIR. */
    String path(String file)
    {
        File f = new File(file);
        return (f.isAbsolute() ? f : new File(dbdir, file)).getPath();
    }

    /**
     * Adds the files of one key: a single file with a fixed logical name (system files), or
     * "name = file [pages]" entries whose name is both the logical file and its tablespace.
     */
    private void addFiles(String key, String deflt, String logical, String type)
    {
        String v = value(key);
        if (v == null)
            v = deflt;
        if (v == null)
            return;
        if (logical != null)
        {
            files.add(new String[] {logical, type, "SYSTABLESPACE", path((String) dbalib.tokens(v).get(0))});
            return;
        }
        List<String> t = dbalib.tokens(v.replace("=", " = "));
        for (int i = 0; i < t.size();)
        {
            String ts = "DEFTABLESPACE";
            String n = null;
            if (i + 1 < t.size() && t.get(i + 1).equals("="))
            {
                ts = n = t.get(i);
                i += 2;
            }
            String file = t.get(i++);
            if (i < t.size() && t.get(i).matches("-?\\d+"))
                i++;
            files.add(new String[] {n == null ? new File(file).getName().toUpperCase() : n, type, ts, path(file)});
        }
    }

    File lockFile()
    {
        return new File(dbdir, name + ".lck");
    }

    File stateFile()
    {
        return new File(dbdir, name + ".state");
    }

    /** Makes DB_DBDIR and every file of the database that is not there yet, with a small header. */
    void create() throws IOException
    {
        dbdir.mkdirs();
        for (String[] f : files)
            createFile(f[3], f[1] + " " + f[0]);
        for (String j : journals)
            createFile(j, "JOURNAL SYSJNL");
    }

    private void createFile(String path, String what) throws IOException
    {
        File f = new File(path);
        if (f.exists())
            return;
        f.getAbsoluteFile().getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        out.write(("STANDIN " + what + " " + name + "\n").getBytes("ISO-8859-1"));
        out.close();
    }

    synchronized void save() throws SQLException
    {
        try
        {
            dbdir.mkdirs();
            OutputStream out = new FileOutputStream(stateFile());
            state.store(out, "state of database " + name);
            out.close();
        }
        catch (IOException e)
        {
            throw new SQLException("Cannot save " + stateFile() + ": " + e.getMessage(), "HY000");
        }
    }

    /**
     * A system option: the value set at run time, else the section's DB_X (or DD_X; a quoted
     * value unquoted, except the lists bkdir and bkodr), else the engine's default ("0", empty
     * text for paths and times, 20 pages for extnp, the standard pattern for bkfrm).
     */
    synchronized String option(String key)
    {
        key = key.trim().toLowerCase();
        if (key.equals("bkprogress"))
            return progress;
        if (key.equals("fullbkid"))
            return state.getProperty("fullbkid", "0");
        String v = state.getProperty("option." + key);
        if (v != null)
            return v;
        v = value("DB_" + key);
        if (v == null)
            v = value("DD_" + key);
        if (v != null)
            return key.equals("bkdir") || key.equals("bkodr") ? v : dbalib.unquote(v);
        if (DEFAULTS.containsKey(key))
            return DEFAULTS.get(key);
        return TEXT_OPTIONS.contains(key) ? "" : "0";
    }

    synchronized void setOption(String key, String value) throws SQLException
    {
        state.setProperty("option." + key.trim().toLowerCase(), value);
        save();
    }

    int bmode()
    {
        return Integer.parseInt(option("bmode").trim());
    }

    /** SYSTEM.SYSINFO rows {ID, INFO, VALUE}. */
    String[][] sysinfo()
    {
        return new String[][] {
            {"0101", "VERSION", VERSION},
            {"0102", "FILE_VERSION", VERSION},
            {"0104", "DBDIR", dbdir.getPath()},
            {"0201", "CLILCODE", option("clilcode")},
            {"0202", "ERRLCODE", option("errlcode")},
            {"0705", "BACKUP_MODE", BMODE_TEXT[bmode()]}};
    }

    synchronized int intState(String key)
    {
        return Integer.parseInt(state.getProperty(key, "0"));
    }

    /**
     * The journals an incremental backup takes: those other than the current one, oldest first,
     * and with toCurrent the current one last.
     */
    synchronized List<String> incrementalJournals(boolean toCurrent)
    {
        List<String> l = new ArrayList<String>();
        int cur = intState("curjnl") % journals.size();
        for (int i = 1; i < journals.size(); i++)
            l.add(journals.get((cur + i) % journals.size()));
        if (toCurrent)
            l.add(journals.get(cur));
        return l;
    }

    /** A full backup ended: a new full-backup id, whose own backup id is 1. */
    synchronized void fullBackupDone() throws SQLException
    {
        state.setProperty("fullbkid", String.valueOf(intState("fullbkid") + 1));
        state.setProperty("bkid", "1");
        save();
    }

    /** An incremental backup of n journals ended; after one to current the next journal is current. */
    synchronized void incrementalBackupDone(int n, boolean toCurrent) throws SQLException
    {
        state.setProperty("bkid", String.valueOf(intState("bkid") + n));
        if (toCurrent)
            state.setProperty("curjnl", String.valueOf((intState("curjnl") + 1) % journals.size()));
        save();
    }

    synchronized void addProcedure(String proc) throws SQLException
    {
        state.setProperty("procedure." + proc, "SYSADM");
        save();
    }

    synchronized List<String> procedures()
    {
        List<String> l = new ArrayList<String>();
        for (String k : state.stringPropertyNames())
            if (k.startsWith("procedure."))
                l.add(k.substring("procedure.".length()));
        return l;
    }
}

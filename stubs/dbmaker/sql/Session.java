/*
 * Stand-in for the vendor JDBC driver's connection and statement classes (dbmaker.sql): one
 * connection to the engine, its statements, and the engine commands that are not plain SQL.
 */
package dbmaker.sql;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

/**
 * A connection: an H2 session on the database's in-memory H2 database (the first session makes
 * schema SYSTEM). Plain SQL goes to H2; these go to the engine instead:
 * CALL GETSYSTEMOPTION('x', ?) and CALL SETSYSTEMOPTION('x', 'v') (either with braces),
 * SETSYSTEMOPTION('STARTBACKUP', '1'|'3'|'2') (the backup server), the backup statements
 * BEGIN BACKUP, END BACKUP DATAFILE, END BACKUP JOURNAL, BEGIN INCREMENTAL BACKUP [TO CURRENT],
 * ABORT BACKUP (in that order, per connection), SET CLIENT_CHAR_SET / SET ERRMSG_CHAR_SET 'x',
 * and CREATE PROCEDURE FROM 'file'.
 */
class Session implements InvocationHandler
{
    static final int BACKUP_MODE = 0x460;
    static final int JOURNAL_LIST = 0x44F;
    private static final int NONE = 0, FULL = 1, DATAFILES_DONE = 2, INCREMENTAL = 3;
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final String TEXT = "'((?:[^']|'')*)'";
    private static final Pattern GET_OPTION = Pattern.compile(
            "\\{?\\s*call\\s+getsystemoption\\s*\\(\\s*" + TEXT + "\\s*,\\s*\\?\\s*\\)\\s*\\}?", FLAGS);
    private static final Pattern SET_OPTION = Pattern.compile(
            "\\{?\\s*call\\s+setsystemoption\\s*\\(\\s*" + TEXT + "\\s*,\\s*" + TEXT + "\\s*\\)\\s*\\}?", FLAGS);
    private static final Pattern CHAR_SET = Pattern.compile("set\\s+(client|errmsg)_char_set\\s+" + TEXT, FLAGS);
    private static final Pattern CREATE_PROC = Pattern.compile("create\\s+procedure\\s+from\\s+" + TEXT, FLAGS);
    private static final Pattern PROC_HEADER = Pattern.compile("\\bcreate\\s+procedure\\s+(?:\\w+\\.)?(\\w+)", FLAGS);

    final Database db;
    private Connection h2;
    private Server started;
    private Connection proxy;
    private boolean closed;
    private int backup = NONE;
    private List<String> journals;
    private boolean toCurrent;
    private int firstId;
    private SQLWarning warning;

    private Session(Database db)
    {
        this.db = db;
    }

    /** Logs in to a database: checks the user, the connect mode, and opens the H2 session. */
    static Connection open(String name, String user, String password) throws SQLException
    {
        synchronized (Server.class)
        {
            Database db = Database.get(name);
            if (user == null || !user.trim().equalsIgnoreCase("SYSADM") || password != null && password.length() > 0)
                throw new SQLException("Login refused for user " + user, "28000", Server.ERR_LOGIN);
            Session s = new Session(db);
            if ("START_DB".equalsIgnoreCase(System.getProperty("DM_CONNECT_MODE", "CONNECT_DB")))
                s.started = Server.startFor(db, s);
            else
                Server.checkServing(db);
            Properties p = new Properties();
            p.setProperty("user", "SYSADM");
            p.setProperty("password", "");
            try
            {
                s.h2 = new org.h2.Driver().connect("jdbc:h2:mem:" + db.name, p);
                Statement st = s.h2.createStatement();
                st.execute("SET NON_KEYWORDS VALUE");
                SystemTables.create(s.h2);
                st.execute("SET SCHEMA_SEARCH_PATH PUBLIC, SYSTEM");
                st.close();
            }
            catch (SQLException e)
            {
                if (s.started != null)
                    Server.closed(s.started, s);
                throw e;
            }
            synchronized (Database.class)
            {
                db.sessions++;
            }
            s.proxy = (Connection) Proxy.newProxyInstance(Session.class.getClassLoader(),
                    new Class[] {JdbcOdbcConnection.class}, s);
            return s.proxy;
        }
    }

    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable
    {
        String n = m.getName();
        if (n.equals("equals"))
            return Boolean.valueOf(proxy == a[0]);
        if (n.equals("hashCode"))
            return Integer.valueOf(System.identityHashCode(proxy));
        if (n.equals("toString"))
            return "JdbcOdbcConnection to " + db.name;
        if (n.equals("isClosed"))
            return Boolean.valueOf(closed);
        if (n.equals("close"))
        {
            close();
            return null;
        }
        checkOpen();
        if (n.equals("setOption"))
        {
            setOption(((Integer) a[0]).intValue(), ((Integer) a[1]).intValue());
            return null;
        }
        if (n.equals("getOptionInt"))
            return Integer.valueOf(getOptionInt(((Integer) a[0]).intValue()));
        if (n.equals("getCatalog"))
            return db.name;
        if (n.equals("createStatement"))
            return Proxy.newProxyInstance(Session.class.getClassLoader(), new Class[] {JdbcOdbcStatement.class},
                    new StatementHandler((Statement) forward(h2, m, a)));
        if (n.equals("prepareCall") && (GET_OPTION.matcher(((String) a[0]).trim()).matches()
                || SET_OPTION.matcher(((String) a[0]).trim()).matches()))
            return Proxy.newProxyInstance(Session.class.getClassLoader(), new Class[] {CallableStatement.class},
                    new CallHandler(((String) a[0]).trim()));
        return forward(h2, m, a);
    }

    static Object forward(Object target, Method m, Object[] a) throws Throwable
    {
        try
        {
            return m.invoke(target, a);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    /** Closes the connection; an unfinished backup is dropped, a database it started may stop. */
    void close() throws SQLException
    {
        synchronized (Server.class)
        {
            if (closed)
                return;
            terminate();
            if (started != null)
                Server.closed(started, this);
        }
    }

    /** Ends the connection without telling the started database (it is stopping). */
    void terminate()
    {
        if (closed)
            return;
        closed = true;
        backup = NONE;
        try
        {
            h2.close();
        }
        catch (SQLException e)
        {
            // the H2 session is gone either way
        }
        synchronized (Database.class)
        {
            db.sessions--;
        }
    }

    private void checkOpen() throws SQLException
    {
        if (closed)
            throw new SQLException("The connection is closed", "08003");
    }

    void setOption(int option, int value) throws SQLException
    {
        if (option != BACKUP_MODE || value < 0 || value > 2)
            throw badOption(option + " = " + value);
        db.setOption("bmode", String.valueOf(value));
    }

    int getOptionInt(int option) throws SQLException
    {
        if (option != BACKUP_MODE)
            throw badOption(String.valueOf(option));
        return db.bmode();
    }

    /** The journal list of the incremental backup begun on this connection. */
    byte[] getOptionBytes(int option) throws SQLException
    {
        if (option != JOURNAL_LIST)
            throw badOption(String.valueOf(option));
        order(backup == INCREMENTAL, "journal list");
        byte[] b = new byte[8 + 256 * journals.size()];
        putInt(b, 0, journals.size());
        putInt(b, 4, firstId);
        for (int i = 0; i < journals.size(); i++)
        {
            byte[] name = journals.get(i).getBytes();
            System.arraycopy(name, 0, b, 8 + 256 * i, Math.min(name.length, 255));
        }
        return b;
    }

    private static void putInt(byte[] b, int at, int v)
    {
        for (int i = 0; i < 4; i++)
            b[at + i] = (byte) (v >> (8 * i));
    }

    private static SQLException badOption(String what)
    {
        return new SQLException("Unsupported option " + what, "HY092", Server.ERR_OPTION);
    }

    private static void order(boolean ok, String statement) throws SQLException
    {
        if (!ok)
            throw new SQLException("Backup statement out of order: " + statement, "HY010", Server.ERR_BACKUP_ORDER);
    }

    private static String unescape(String s)
    {
        return s.replace("''", "'");
    }

    /**
     * Runs an engine command; false when the text is plain SQL for H2. A failure of the backup
     * server is left in warning.
     */
    boolean command(String sql) throws SQLException
    {
        checkOpen();
        warning = null;
        String s = sql.trim();
        if (s.endsWith(";"))
            s = s.substring(0, s.length() - 1).trim();
        String w = s.toLowerCase().replaceAll("\\s+", " ");
        Matcher m;
        if ((m = SET_OPTION.matcher(s)).matches())
        {
            if (unescape(m.group(1)).trim().equalsIgnoreCase("STARTBACKUP"))
            {
                String failure = BackupServer.run(db, unescape(m.group(2)).trim());
                if (failure != null)
                    warning = new SQLWarning(failure, "01000");
            }
            else
                db.setOption(unescape(m.group(1)), unescape(m.group(2)));
        }
        else if (w.equals("begin backup"))
        {
            order(backup == NONE, s);
            backup = FULL;
        }
        else if (w.equals("end backup datafile"))
        {
            order(backup == FULL, s);
            backup = DATAFILES_DONE;
        }
        else if (w.equals("end backup journal"))
        {
            order(backup == DATAFILES_DONE || backup == INCREMENTAL, s);
            if (backup == INCREMENTAL)
                db.incrementalBackupDone(journals.size(), toCurrent);
            else
                db.fullBackupDone();
            backup = NONE;
        }
        else if (w.equals("abort backup"))
        {
            order(backup != NONE, s);
            backup = NONE;
        }
        else if (w.equals("begin incremental backup") || w.equals("begin incremental backup to current"))
        {
            order(backup == NONE, s);
            if (db.intState("fullbkid") == 0)
                throw new SQLException("No full backup of database " + db.name + " yet", "HY000",
                        Server.ERR_NO_FULL_BACKUP);
            toCurrent = w.endsWith("to current");
            journals = db.incrementalJournals(toCurrent);
            firstId = db.intState("bkid") + 1;
            backup = INCREMENTAL;
        }
        else if ((m = CHAR_SET.matcher(s)).matches())
            db.setOption(m.group(1).equalsIgnoreCase("client") ? "clilcode" : "errlcode", unescape(m.group(2)));
        else if ((m = CREATE_PROC.matcher(s)).matches())
            createProcedure(unescape(m.group(1)));
        else
            return false;
        return true;
    }

    /** Records the procedure named by the CREATE PROCEDURE header of a file. */
    private void createProcedure(String file) throws SQLException
    {
        String text;
        try
        {
            text = new String(Files.readAllBytes(new File(file).toPath()));
        }
        catch (IOException e)
        {
            throw new SQLException("Cannot read procedure file " + file, "HY000", Server.ERR_PROCEDURE);
        }
        Matcher m = PROC_HEADER.matcher(text);
        if (!m.find())
            throw new SQLException("No CREATE PROCEDURE header in " + file, "42000", Server.ERR_PROCEDURE);
        db.addProcedure(m.group(1).toUpperCase());
    }

    /** A statement of the session: getConnection, equals and hashCode here, the rest in answer. */
    private abstract class StatementProxy implements InvocationHandler
    {
        public Object invoke(Object self, Method m, Object[] a) throws Throwable
        {
            String n = m.getName();
            if (n.equals("getConnection"))
                return proxy;
            if (n.equals("equals"))
                return Boolean.valueOf(self == a[0]);
            if (n.equals("hashCode"))
                return Integer.valueOf(System.identityHashCode(self));
            return answer(n, m, a);
        }

        abstract Object answer(String n, Method m, Object[] a) throws Throwable;
    }

    /** A statement: engine commands run here, plain SQL on the H2 statement. */
    private class StatementHandler extends StatementProxy
    {
        private final Statement target;
        private SQLWarning warned;

        StatementHandler(Statement target)
        {
            this.target = target;
        }

        Object answer(String n, Method m, Object[] a) throws Throwable
        {
            if (n.equals("getOptionBytes"))
            {
                checkOpen();
                return getOptionBytes(((Integer) a[0]).intValue());
            }
            if ((n.equals("execute") || n.equals("executeQuery") || n.equals("executeUpdate")) && a != null)
            {
                warned = null;
                if (command((String) a[0]))
                {
                    warned = warning;
                    // For an engine command, executeQuery returns an empty result set and
                    // executeUpdate returns 0 in this stub, whereas JDBC specifies that
                    // executeQuery throws an SQLException for a statement that yields no result
                    // set.
                    return n.equals("execute") ? Boolean.FALSE
                            : n.equals("executeQuery") ? new SimpleResultSet() : Integer.valueOf(0);
                }
            }
            if (n.equals("getWarnings"))
                return warned != null ? warned : target.getWarnings();
            if (n.equals("clearWarnings"))
                warned = null;
            return forward(target, m, a);
        }
    }

    /** A CallableStatement of CALL GETSYSTEMOPTION / SETSYSTEMOPTION; the OUT value is parameter 1. */
    private class CallHandler extends StatementProxy
    {
        private final String sql;
        private String value;
        private SQLWarning warned;
        private boolean done;

        CallHandler(String sql)
        {
            this.sql = sql;
        }

        Object answer(String n, Method m, Object[] a) throws Throwable
        {
            if (n.equals("execute") || n.equals("executeQuery") || n.equals("executeUpdate"))
            {
                if (done)
                    throw new SQLException("Statement is closed", "HY010");
                Matcher g = GET_OPTION.matcher(sql);
                checkOpen();
                if (g.matches())
                    value = db.option(unescape(g.group(1)));
                else
                {
                    command(sql);
                    warned = warning;
                }
                if (n.equals("executeQuery"))
                {
                    SimpleResultSet rs = new SimpleResultSet();
                    rs.addColumn("VALUE", Types.VARCHAR, 1024, 0);
                    rs.addRow(value);
                    return rs;
                }
                return n.equals("execute") ? Boolean.FALSE : Integer.valueOf(0);
            }
            if (n.equals("clearWarnings"))
                warned = null;
            if (n.equals("registerOutParameter") || n.equals("clearWarnings"))
                return null;
            // In this stub, getString and getInt ignore their parameter index or name and always
            // return the single option value, whereas a JDBC CallableStatement returns the
            // parameter asked for. After a SETSYSTEMOPTION call, that value is null, or whatever
            // an earlier GETSYSTEMOPTION left.
            if (n.equals("getString"))
                return value;
            if (n.equals("getInt"))
            {
                try
                {
                    return Integer.valueOf(value == null || value.trim().length() == 0 ? 0 : Integer.parseInt(value.trim()));
                }
                catch (NumberFormatException e)
                {
                    throw new SQLException("Value " + value + " is not a number", "22018");
                }
            }
            if (n.equals("wasNull"))
                return Boolean.valueOf(value == null);
            if (n.equals("getWarnings"))
                return warned;
            if (n.equals("close"))
            {
                done = true;
                return null;
            }
            if (n.equals("isClosed"))
                return Boolean.valueOf(done);
            if (n.equals("toString"))
                return sql;
            // Any other CallableStatement method, such as a parameter setter or addBatch, throws
            // SQLFeatureNotSupportedException in this stub instead of acting as the
            // CallableStatement interface describes.
            throw new SQLFeatureNotSupportedException(n + " on " + sql);
        }
    }
}

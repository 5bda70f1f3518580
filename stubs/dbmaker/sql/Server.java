/*
 * Stand-in for the database engine's server process (the vendor's server program that keeps a
 * database running), and for the engine's rule that a database is started by one process only.
 */
package dbmaker.sql;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A started database: it holds an exclusive lock on &lt;DB_DBDIR&gt;/&lt;NAME&gt;.lck until it is
 * stopped. Started either as a server ({@link #main}, or {@link #start} in-process for tests), or
 * by a connection made with DM_CONNECT_MODE=START_DB, which the connections of this JVM made the
 * same way share. The first start creates the database's files.
 * <p>
 * Run from the directory holding dmconfig.ini: {@code java dbmaker.sql.Server EXAMPLEDB}; it
 * prints that the database is running and holds it until the process is stopped (Ctrl-C).
 */
public class Server
{
    public static final int ERR_NOT_RUNNING = 8001;
    public static final int ERR_RUNNING = 8002;
    public static final int ERR_UNKNOWN_DB = 8003;
    public static final int ERR_LOGIN = 8004;
    public static final int ERR_BACKUP_ORDER = 8005;
    public static final int ERR_NO_FULL_BACKUP = 8006;
    public static final int ERR_OPTION = 8007;
    public static final int ERR_PROCEDURE = 8008;

    /** The databases started in this JVM, by lock file path. */
    private static final Map<String, Server> running = new HashMap<String, Server>();

    private final File lockFile;
    private final boolean embedded;
    private FileChannel channel;
    private FileLock lock;
    /** START_DB connections of an embedded start. */
    final List<Session> sessions = new ArrayList<Session>();

    private Server(File lockFile, boolean embedded)
    {
        this.lockFile = lockFile;
        this.embedded = embedded;
    }

    public static void main(final String[] args) throws Exception
    {
        if (args.length != 1)
        {
            System.err.println("usage: java dbmaker.sql.Server <database>");
            System.exit(2);
        }
        try
        {
            start(args[0]);
        }
        catch (SQLException e)
        {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            public void run()
            {
                Server.stop(args[0]);
                System.out.println("Database " + args[0] + " stopped.");
            }
        });
        System.out.println("Database " + args[0] + " is running (lock "
                + Database.get(args[0]).lockFile() + "); press Ctrl-C to stop it.");
        Thread.currentThread().join();
    }

    /** Starts the database as a running server in this JVM. */
    public static synchronized void start(String db) throws SQLException
    {
        take(Database.get(db), false);
    }

    /** Stops a server started by {@link #start} in this JVM. */
    public static synchronized void stop(String db)
    {
        try
        {
            Server s = running.get(Database.get(db).lockFile().getPath());
            if (s != null && !s.embedded)
                s.release();
        }
        catch (SQLException e)
        {
            // an unknown database has no server
        }
    }

    /** True while the database is started: by a server, a START_DB connection or another process. */
    public static synchronized boolean isRunning(String db)
    {
        try
        {
            File f = Database.get(db).lockFile();
            return running.containsKey(f.getPath()) || lockedElsewhere(f);
        }
        catch (SQLException e)
        {
            return false;
        }
    }

    /** Refuses a CONNECT_DB connection unless a server runs the database. */
    static synchronized void checkServing(Database db) throws SQLException
    {
        Server s = running.get(db.lockFile().getPath());
        if (s != null ? s.embedded : !lockedElsewhere(db.lockFile()))
            throw new SQLException("The server of database " + db.name + " is not running", "08001",
                    ERR_NOT_RUNNING);
    }

    /** Starts the database for a START_DB connection, or joins the start of another one. */
    static synchronized Server startFor(Database db, Session session) throws SQLException
    {
        Server s = running.get(db.lockFile().getPath());
        if (s == null)
            s = take(db, true);
        else if (!s.embedded)
            throw alreadyRunning(db);
        s.sessions.add(session);
        return s;
    }

    /**
     * A START_DB connection closed: the database stops with its last connection, or at once when
     * DM_DISCONNECT_MODE=TERMINATE_DB (the other connections of it are closed then).
     */
    static synchronized void closed(Server s, Session session)
    {
        s.sessions.remove(session);
        if ("TERMINATE_DB".equalsIgnoreCase(System.getProperty("DM_DISCONNECT_MODE")))
        {
            List<Session> rest = new ArrayList<Session>(s.sessions);
            s.sessions.clear();
            for (Session o : rest)
                o.terminate();
        }
        if (s.sessions.isEmpty())
            s.release();
    }

    private static SQLException alreadyRunning(Database db)
    {
        return new SQLException("Database " + db.name + " is already running", "08004", ERR_RUNNING);
    }

    private static Server take(Database db, boolean embedded) throws SQLException
    {
        File f = db.lockFile();
        if (running.containsKey(f.getPath()))
            throw alreadyRunning(db);
        Server s = new Server(f, embedded);
        try
        {
            db.dbdir.mkdirs();
            s.channel = FileChannel.open(f.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            s.lock = s.channel.tryLock();
            if (s.lock == null)
            {
                s.channel.close();
                throw alreadyRunning(db);
            }
            db.create();
        }
        catch (IOException e)
        {
            s.release();
            throw new SQLException("Cannot start database " + db.name + ": " + e.getMessage(), "08004", ERR_RUNNING);
        }
        running.put(f.getPath(), s);
        return s;
    }

    private static boolean lockedElsewhere(File f)
    {
        if (!f.exists())
            return false;
        try
        {
            FileChannel c = FileChannel.open(f.toPath(), StandardOpenOption.WRITE);
            try
            {
                FileLock l = c.tryLock();
                if (l == null)
                    return true;
                l.release();
                return false;
            }
            finally
            {
                c.close();
            }
        }
        catch (OverlappingFileLockException e)
        {
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    private void release()
    {
        running.remove(lockFile.getPath());
        try
        {
            if (lock != null)
                lock.release();
            if (channel != null)
                channel.close();
        }
        catch (IOException e)
        {
            // the lock goes with the channel
        }
    }
}

/*
 * Stand-in for the engine's native library "svrmgrlib" (server-manager routines reached through
 * JNI in the product): file deltas, the usable copy of a backup history, the restore, and the
 * journal recovery session. Java here, with the callers' conventions (names as getBytes() without
 * a trailing NUL, zero-filled 1024-byte message buffers, 0 = success).
 */
package zenvedex;

import com.nothome.delta.Delta;
import com.nothome.delta.GDiffPatcher;
import dbmaker.sql.Server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class svrmgrlib
{
    public static final int ERR_RESTORE = 1;
    public static final int ERR_SERVER_RUNNING = 2;
    public static final int ERR_SESSION = 3;

    /** The restore log, written next to the history file. */
    public static final String RESTORE_LOG = "dmRestore.log";

    private static final Map sessions = new HashMap();
    private static long nextSession = 1;

    /** A recovery session between cistart and cishut. */
    static class Session
    {
        String db;
        File dir;
        dbalib.History history;
        int bkid = 1;
    }

    static String str(byte[] b)
    {
        return new String(b).trim();
    }

    static void message(byte[] msg, String s)
    {
        dbalib.putSlot(msg, 0, msg.length, s);
    }

    static File resolve(File dir, String path)
    {
        File f = new File(path);
        return f.isAbsolute() ? f : new File(dir, path);
    }

    /** A file's content, unpacked when its name ends with ".gz". */
    static byte[] content(File f) throws IOException
    {
        InputStream in = new FileInputStream(f);
        if (f.getName().endsWith(".gz"))
            in = new GZIPInputStream(in);
        try
        {
            return in.readAllBytes();
        }
        finally
        {
            in.close();
        }
    }

    static void write(File f, byte[] b) throws IOException
    {
        if (f.getAbsoluteFile().getParentFile() != null)
            f.getAbsoluteFile().getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        try
        {
            out.write(b);
        }
        finally
        {
            out.close();
        }
    }

    /** Writes to dest the delta of src against base (a ".gz" base is read unpacked). */
    public int utXdeltaEncode(String base, String src, String dest, byte[] msg)
    {
        try
        {
            write(new File(dest), new Delta().compute(content(new File(base)), content(new File(src))));
            return 0;
        }
        catch (IOException e)
        {
            message(msg, "Cannot make the difference of " + src + " against " + base + ": " + e.getMessage());
            return ERR_RESTORE;
        }
    }

    /**
     * Writes to realHistory the backups of history whose files all exist: full sets, differential
     * sets after a usable full set, and incremental backups up to the first missing one. Non-zero
     * when the history cannot be read or no full backup is usable.
     */
    public int createRealHistoryFile(byte[] config, byte[] dbName, byte[] history, byte[] realHistory)
    {
        File dir = new File(str(config)).getAbsoluteFile().getParentFile();
        String db = str(dbName);
        dbalib.History h = dbalib.readHistory(db, new File(str(history)), false);
        if (h == null)
            return ERR_RESTORE;
        List lines = new ArrayList();
        lines.add(dbalib.HIS_MAGIC + "\t" + db);
        boolean full = false, broken = false, usable = false;
        for (int i = 0; i < h.rows.size(); i++)
        {
            dbalib.Row r = (dbalib.Row) h.rows.get(i);
            if (r.isInc())
            {
                broken = broken || !resolve(dir, r.backupFile).exists();
                if (full && !broken)
                    lines.add(r.line());
                continue;
            }
            if (!h.isSetStart(i))
                continue;
            int e = h.setEnd(i);
            boolean ok = r.isFull() || full;
            for (int j = i; j < e && ok; j++)
            {
                String b = ((dbalib.Row) h.rows.get(j)).backupFile;
                ok = b.equals("FILEOBJ") || resolve(dir, b).exists();
            }
            if (r.isFull())
            {
                full = ok;
                usable = usable || ok;
                broken = false;
            }
            for (int j = i; j < e && ok; j++)
                lines.add(((dbalib.Row) h.rows.get(j)).line());
        }
        if (!usable)
            return ERR_RESTORE;
        try
        {
            dbalib.writeLines(new File(str(realHistory)), lines);
        }
        catch (IOException e)
        {
            return ERR_RESTORE;
        }
        return 0;
    }

    /**
     * Restores database dbName as it was at rTime: the files of the last full or differential
     * backup made by then go back to their places (".gz" unpacked, ".dif" patched onto the file
     * of the full backup before it, ".dif2" copied, the CONFIG row's section put back into the
     * config file), then, for an online restore (mode 0), the incremental journal backups made
     * after it up to rTime. Refused while the database's server runs. A log is written next to the
     * history file and msg ends with its path in double quotes (no quotes when it cannot be written).
     * The server's state comes from dbmaker.sql.Server (its lock file &lt;DB_DBDIR&gt;/&lt;NAME&gt;.lck).
     */
    public int utrolsvr(int fgBkfo, int mode, byte[] rTime, byte[] dbName, byte[] configPath, byte[] historyPath,
            byte[] foHistoryPath, byte[] msg, int flag)
    {
        String db = str(dbName);
        String time = str(rTime);
        File config = new File(str(configPath)).getAbsoluteFile();
        File his = new File(str(historyPath)).getAbsoluteFile();
        File log = new File(his.getParentFile(), RESTORE_LOG);
        List lines = new ArrayList();
        lines.add((mode == 0 ? "Online" : "Offline") + " restore of database " + db + " to " + time);
        lines.add("config file " + config + ", history file " + his);
        int rc = restore(db, time, mode, config, his, lines);
        lines.add(rc == 0 ? "Restore completed." : "Restore failed.");
        try
        {
            dbalib.writeLines(log, lines);
        }
        catch (IOException e)
        {
            message(msg, "Restore of database " + db + " failed, cannot write the log " + log);
            return ERR_RESTORE;
        }
        message(msg, "Restore of database " + db + (rc == 0 ? " completed" : " failed") + ", see the log \"" + log + "\"");
        return rc;
    }

    private int restore(String db, String time, int mode, File config, File his, List log)
    {
        File dir = config.getParentFile();
        if (Server.isRunning(db))
        {
            log.add("The server of database " + db + " is running; stop it first.");
            return ERR_SERVER_RUNNING;
        }
        dbalib.History h = dbalib.readHistory(db, his, false);
        if (h == null)
        {
            log.add("Cannot read the history file of database " + db);
            return ERR_RESTORE;
        }
        int base = h.baseAt(time);
        if (base < 0)
        {
            log.add("No backup was made by " + time);
            return ERR_RESTORE;
        }
        int full = base;
        while (full >= 0 && !(h.isSetStart(full) && ((dbalib.Row) h.rows.get(full)).isFull()))
            full--;
        try
        {
            for (int i = base; i < h.setEnd(base); i++)
            {
                dbalib.Row r = (dbalib.Row) h.rows.get(i);
                File b = resolve(dir, r.backupFile);
                if (r.backupFile.equals("FILEOBJ"))
                    continue;
                if (r.logical.equals("CONFIG"))
                {
                    if (new dbalib().procCopySection(b.getPath().getBytes(), config.getPath().getBytes(), db.getBytes()) != 0)
                        throw new IOException("cannot put back the section of " + db + " from " + b);
                    log.add("Restored the section of " + db + " from " + b);
                    continue;
                }
                byte[] data = content(b);
                if (r.backupFile.endsWith(".dif"))
                {
                    if (full < 0)
                        throw new IOException("no full backup before " + r.time);
                    File baseFile = null;
                    for (int j = full; j < h.setEnd(full); j++)
                        if (((dbalib.Row) h.rows.get(j)).logical.equalsIgnoreCase(r.logical))
                            baseFile = resolve(dir, ((dbalib.Row) h.rows.get(j)).backupFile);
                    if (baseFile == null)
                        throw new IOException("no base file for " + r.logical);
                    data = new GDiffPatcher().patch(content(baseFile), data);
                }
                write(resolve(dir, r.dbFile), data);
                log.add("Restored " + r.dbFile + " from " + b);
            }
            if (mode == 0)
            {
                List chain = h.chain(base);
                for (int i = 0; i < chain.size(); i++)
                {
                    dbalib.Row r = (dbalib.Row) chain.get(i);
                    if (r.time.compareTo(time) > 0)
                        break;
                    write(resolve(dir, r.dbFile), content(resolve(dir, r.backupFile)));
                    log.add("Rolled " + r.dbFile + " forward from incremental backup " + r.backupFile);
                }
            }
        }
        catch (IOException e)
        {
            log.add("Error: " + e.getMessage());
            return ERR_RESTORE;
        }
        return 0;
    }

    /* ------------------------------------------------------------------ */
    /* journal recovery session                                             */
    /* ------------------------------------------------------------------ */

    /**
     * Starts a recovery session for database db of ./dmconfig.ini (refused while its server runs).
     * Its backup id starts at 1, the restored backup itself.
     */
    public int cistart(long[] handle, byte[] db, byte[] user, int[] secid, int rip, int[] bkid, byte[] errmsg)
    {
        Session s = new Session();
        s.db = str(db);
        File config = new File(dbalib.CONFIG_FILE).getAbsoluteFile();
        s.dir = config.getParentFile();
        String bk = dbalib.backupDir(config.getPath(), s.db);
        if (bk == null)
        {
            message(errmsg, "Database " + s.db + " has no section in " + config);
            return ERR_SESSION;
        }
        if (Server.isRunning(s.db))
        {
            message(errmsg, "The server of database " + s.db + " is running; stop it first.");
            return ERR_SERVER_RUNNING;
        }
        s.history = dbalib.readHistory(s.db, resolve(s.dir, bk + File.separator + "dmBackup.his"), false);
        synchronized (sessions)
        {
            handle[0] = nextSession++;
            sessions.put(new Long(handle[0]), s);
        }
        secid[0] = (int) handle[0];
        bkid[0] = s.bkid;
        return 0;
    }

    /**
     * Rolls the database forward with up to 8 incremental journal backups (256-byte slots of
     * names): each goes back onto the journal file that the online history records for it.
     * bkid gets the id of the last one applied.
     */
    public int cirollover(long[] handle, byte[] db, int rip, byte[] names, int count, int[] bkid, byte[] errmsg)
    {
        Session s;
        synchronized (sessions)
        {
            s = (Session) sessions.get(new Long(handle[0]));
        }
        if (s == null || count > ZenveDexDef.MAX_JNLFILE)
        {
            message(errmsg, s == null ? "No recovery session" : "At most 8 files per call");
            return ERR_SESSION;
        }
        for (int i = 0; i < count; i++)
        {
            File f = resolve(s.dir, new String(names, i * dbalib.SLOT, dbalib.SLOT).trim()).getAbsoluteFile();
            dbalib.Row row = null;
            for (int j = 0; s.history != null && j < s.history.rows.size(); j++)
            {
                dbalib.Row r = (dbalib.Row) s.history.rows.get(j);
                if (r.isInc() && resolve(s.dir, r.backupFile).getAbsoluteFile().equals(f))
                    row = r;
            }
            if (row == null)
            {
                message(errmsg, f + " is not an incremental backup of database " + s.db);
                return ERR_SESSION;
            }
            try
            {
                write(resolve(s.dir, row.dbFile), content(f));
            }
            catch (IOException e)
            {
                message(errmsg, "Cannot roll over " + f + ": " + e.getMessage());
                return ERR_SESSION;
            }
            bkid[0] = ++s.bkid;
        }
        return 0;
    }

    public int cishut(long[] handle, int flag, byte[] errmsg)
    {
        synchronized (sessions)
        {
            if (sessions.remove(new Long(handle[0])) != null)
                return 0;
        }
        message(errmsg, "No recovery session");
        return ERR_SESSION;
    }
}

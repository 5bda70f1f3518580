/*
 * Stand-in for the database engine's backup server, the part of the engine that makes online
 * backups on request (SETSYSTEMOPTION('STARTBACKUP', ...)).
 */
package dbmaker.sql;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import zenvedex.dbalib;
import zenvedex.svrmgrlib;

/**
 * Copies the database into the first directory of its bkdir option and records the copy in
 * dmBackup.his there, through the history routines the wizards use. Type '1' full (the config
 * section, data files, journals; ".gz" when bkzip is 1), '3' differential (against the latest full
 * backup of that history: ".dif" deltas, ".dif2" copies of files without a base), '2' incremental
 * (the journals an incremental backup takes). BKPROGRESS goes from 0 to 100 meanwhile. Needs the
 * backup server switched on (bksvr 1).
 */
class BackupServer
{
    private static final String SEP = File.separator;

    /** Runs a backup; null when it succeeded, else the reason, which the caller gets as a warning. */
    static String run(Database db, String type)
    {
        db.progress = "0";
        try
        {
            if (!db.option("bksvr").trim().equals("1"))
                return "The backup server of database " + db.name + " is not started";
            String bkdir = db.option("bkdir").trim();
            if (bkdir.length() == 0)
                return "No backup directory (bkdir) is set for database " + db.name;
            String dir = db.path((String) dbalib.tokens(bkdir).get(0));
            new File(dir).mkdirs();
            if (type.equals("1"))
                return full(db, dir);
            if (type.equals("3"))
                return differential(db, dir);
            if (type.equals("2"))
                return incremental(db, dir);
            return "Unknown backup type " + type;
        }
        catch (IOException e)
        {
            return "Backup failed: " + e.getMessage();
        }
        catch (SQLException e)
        {
            return e.getMessage();
        }
        finally
        {
            db.progress = "100";
        }
    }

    private static String full(Database db, String dir) throws IOException, SQLException
    {
        String gz = db.option("bkzip").trim().equals("1") ? ".gz" : "";
        String config = new File(Database.CONFIG_FILE).getAbsolutePath();
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[] {config, "CONFIG", dir + SEP + Database.CONFIG_FILE});
        for (String[] f : db.files)
            rows.add(new String[] {f[3], f[0], dir + SEP + new File(f[3]).getName() + gz});
        for (String j : db.journals)
            rows.add(new String[] {j, "SYSJNL", dir + SEP + new File(j).getName() + gz});
        for (int i = 0; i < rows.size(); i++)
        {
            String[] r = rows.get(i);
            if (i == 0)
            {
                if (new dbalib().procCopySection(r[0].getBytes(), r[2].getBytes(), db.name.getBytes()) != 0)
                    return "Cannot copy the section of " + db.name + " to " + r[2];
            }
            else
                copy(r[0], r[2]);
            progress(db, i, rows.size());
        }
        String failure = history(db, dir, dbalib.ON_FULL, rows);
        if (failure == null)
            db.fullBackupDone();
        return failure;
    }

    private static String differential(Database db, String dir) throws IOException, SQLException
    {
        Map<String, String> base = latestFull(db, dir + SEP + "dmBackup.his");
        if (base.isEmpty())
            return "No full backup of database " + db.name + " in " + dir;
        String gz = db.option("bkzip").trim().equals("1") ? ".gz" : "";
        String prefix = dir + SEP + "D" + System.currentTimeMillis() + "_";
        List<String[]> rows = new ArrayList<String[]>();
        String config = new File(Database.CONFIG_FILE).getAbsolutePath();
        rows.add(new String[] {config, "CONFIG", prefix + Database.CONFIG_FILE});
        for (String[] f : db.files)
            rows.add(new String[] {f[3], f[0], prefix + new File(f[3]).getName()
                    + (base.containsKey(f[0].toUpperCase()) ? ".dif" : ".dif2")});
        for (String j : db.journals)
            rows.add(new String[] {j, "SYSJNL", prefix + new File(j).getName() + gz});
        for (int i = 0; i < rows.size(); i++)
        {
            String[] r = rows.get(i);
            if (r[2].endsWith(".dif"))
            {
                byte[] msg = new byte[1024];
                if (new svrmgrlib().utXdeltaEncode(base.get(r[1].toUpperCase()), r[0], r[2], msg) != 0)
                    return new String(msg).trim();
            }
            else
                copy(r[0], r[2]);
            progress(db, i, rows.size());
        }
        return history(db, dir, dbalib.ON_DIFF, rows);
    }

    private static String incremental(Database db, String dir) throws IOException, SQLException
    {
        int full = db.intState("fullbkid");
        if (full == 0)
            return "No full backup of database " + db.name + " yet";
        List<String> journals = db.incrementalJournals(false);
        if (journals.isEmpty())
            return "No journal file of database " + db.name + " to back up";
        String gz = db.option("bkzip").trim().equals("1") ? ".gz" : "";
        int id = db.intState("bkid") + 1;
        dbalib lib = new dbalib();
        long[] h = new long[2];
        if (lib.OpenBackupHistory(h, db.name.getBytes(), (dir + SEP + "dmBackup.his").getBytes(), "1".getBytes()) != 0)
            return "Cannot open " + dir + SEP + "dmBackup.his";
        try
        {
            for (int i = 0; i < journals.size(); i++)
            {
                String j = journals.get(i);
                byte[] name = new byte[256];
                lib.getFormatBackupName(db.name.getBytes(), db.name.length(), id + i, j.getBytes(), name, full);
                String dest = dir + SEP + "I" + System.currentTimeMillis() + "_" + new String(name).trim() + gz;
                copy(j, dest);
                if (lib.SetBackupData(h, id + i, 8, j.getBytes(), "".getBytes(), dest.getBytes(), 0) != 0)
                    return "Cannot write " + dir + SEP + "dmBackup.his";
                progress(db, i, journals.size());
            }
        }
        finally
        {
            lib.CloseBackupHistory(h);
        }
        db.incrementalBackupDone(journals.size(), false);
        return null;
    }

    /** Logical name (upper case) to backup file of the latest full backup in a history. */
    private static Map<String, String> latestFull(Database db, String his)
    {
        Map<String, String> m = new HashMap<String, String>();
        dbalib lib = new dbalib();
        long[] h = new long[2];
        if (!new File(his).exists() || lib.OpenBackupHistory(h, db.name.getBytes(), his.getBytes(), "0".getBytes()) != 0)
            return m;
        int[] total = new int[1];
        if (lib.GetFullBackupList(h, total) == 0 && total[0] > 0)
        {
            byte[] dbFile = new byte[256], logical = new byte[256], backup = new byte[256];
            while (lib.GetFullBackupData(h, total[0], dbFile, logical, backup) == 0)
                m.put(new String(logical).trim().toUpperCase(), new String(backup).trim());
        }
        lib.CloseBackupHistory(h);
        return m;
    }

    /** Appends one backup set (first row flag 1, last 2) to dir/dmBackup.his. */
    private static String history(Database db, String dir, int type, List<String[]> rows)
    {
        dbalib lib = new dbalib();
        long[] h = new long[2];
        String his = dir + SEP + "dmBackup.his";
        if (lib.OpenBackupHistory(h, db.name.getBytes(), his.getBytes(), "1".getBytes()) != 0)
            return "Cannot open " + his;
        int rc = 0;
        for (int i = 0; i < rows.size() && rc == 0; i++)
        {
            String[] r = rows.get(i);
            rc = lib.SetBackupData(h, 0, type, r[0].getBytes(), r[1].getBytes(), r[2].getBytes(),
                    i == 0 ? 1 : i == rows.size() - 1 ? 2 : 0);
        }
        lib.CloseBackupHistory(h);
        return rc == 0 ? null : "Cannot write " + his;
    }

    private static void progress(Database db, int done, int total)
    {
        db.progress = String.valueOf(100 * (done + 1) / total);
    }

    /** Copies a file, packing it when the destination ends in ".gz". */
    static void copy(String src, String dest) throws IOException
    {
        if (!dest.endsWith(".gz"))
        {
            Files.copy(new File(src).toPath(), new File(dest).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        InputStream in = new FileInputStream(src);
        OutputStream out = new GZIPOutputStream(new FileOutputStream(dest));
        try
        {
            in.transferTo(out);
        }
        finally
        {
            in.close();
            out.close();
        }
    }
}

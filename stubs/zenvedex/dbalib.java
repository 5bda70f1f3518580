/*
 * Stand-in for the engine's native library "dbalib" (config-file and backup-history routines that
 * the product reaches through JNI). Written in Java here, with the callers' buffer conventions:
 * names come in as String.getBytes() without a trailing NUL, results go into zero-filled
 * fixed-size buffers, 0 means success.
 */
package zenvedex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * dmconfig.ini: sections "[NAME]" holding lines "KEY = value"; keys and section names match
 * without regard to case; list values are separated by blanks, an entry with blanks is in double
 * quotes; a logical file is a line "KEY = name = path pages" (or "name = path pages").
 * <p>
 * Backup history (dmBackup.his, dmOffBK.his): plain text, first line "DMHIS&lt;TAB&gt;database",
 * then one line per file: type, id, flag, time (yyyy/MM/dd HH:mm:ss), database file, logical
 * name, backup file, separated by TABs. A full or differential backup is a set of rows that starts
 * with flag 1 and ends with flag 2; an incremental backup is one row of type 5 to 8.
 */
public class dbalib
{
    public static final int ERR_HANDLE = -1;
    public static final int ERR_NOT_FOUND = 1;
    public static final int ERR_VALUE = 2;
    public static final int ERR_IO = 3;
    public static final int ERR_NO_ROW = 100;

    /** History row types: offline full, offline differential, online full, online differential. */
    public static final int OFF_FULL = 1, OFF_DIFF = 2, ON_FULL = 3, ON_DIFF = 4;
    static final String CONFIG_FILE = "dmconfig.ini";
    static final int SLOT = 256;
    static final String HIS_MAGIC = "DMHIS";
    static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private static final Map handles = new HashMap();
    private static long nextHandle = 1;

    /* ------------------------------------------------------------------ */
    /* dmconfig.ini                                                         */
    /* ------------------------------------------------------------------ */

    /** One dmconfig.ini section opened by procFileOpen. */
    static class Config
    {
        File file;
        List lines;
        int start; // index of the "[NAME]" line
        boolean writable, modified;

        int end()
        {
            return sectionEnd(lines, start);
        }

        int find(String key)
        {
            for (int i = start + 1, e = end(); i < e; i++)
                if (key.equalsIgnoreCase(keyOf((String) lines.get(i))))
                    return i;
            return -1;
        }

        String get(String key)
        {
            int i = find(key);
            return i < 0 ? null : valueOf((String) lines.get(i));
        }

        void put(String key, String value)
        {
            String line = key + " = " + value;
            int i = find(key);
            if (i >= 0)
                lines.set(i, line);
            else
            {
                int e = end();
                while (e > start + 1 && ((String) lines.get(e - 1)).trim().length() == 0)
                    e--;
                lines.add(e, line);
            }
            modified = true;
        }
    }

    static String sectionName(String line)
    {
        String t = line.trim();
        if (t.startsWith("[") && t.indexOf(']') > 0)
            return t.substring(1, t.indexOf(']')).trim();
        return null;
    }

    /** The key of a "KEY = value" line; null for other lines and for comments (; or #). */
    static String keyOf(String line)
    {
        int i = line.indexOf('=');
        String t = line.trim();
        return i < 0 || t.startsWith(";") || t.startsWith("#") ? null : line.substring(0, i).trim();
    }

    static String valueOf(String line)
    {
        return line.substring(line.indexOf('=') + 1).trim();
    }

    public static String unquote(String s)
    {
        s = s.trim();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
            return s.substring(1, s.length() - 1);
        return s;
    }

    static String quote(String s)
    {
        if ((s.indexOf(' ') >= 0 || s.indexOf('\t') >= 0) && !s.startsWith("\""))
            return "\"" + s + "\"";
        return s;
    }

    /** Splits a list value on blanks; a part in double quotes is one entry. */
    public static List tokens(String value)
    {
        List l = new ArrayList();
        int i = 0, n = value.length();
        while (i < n)
        {
            char c = value.charAt(i);
            if (Character.isWhitespace(c))
                i++;
            else if (c == '"')
            {
                int e = value.indexOf('"', i + 1);
                if (e < 0)
                    e = n;
                l.add(value.substring(i + 1, e));
                i = e + 1;
            }
            else
            {
                int e = i;
                while (e < n && !Character.isWhitespace(value.charAt(e)))
                    e++;
                l.add(value.substring(i, e));
                i = e;
            }
        }
        return l;
    }

    static String str(byte[] b)
    {
        return new String(b).trim();
    }

    /** Copies s into slot i (slot bytes wide) of buf, leaving at least one NUL at its end. */
    static void putSlot(byte[] buf, int i, int slot, String s)
    {
        byte[] b = s.getBytes();
        if (i * slot + slot > buf.length)
            return;
        java.util.Arrays.fill(buf, i * slot, i * slot + slot, (byte) 0);
        System.arraycopy(b, 0, buf, i * slot, Math.min(b.length, slot - 1));
    }

    static List readLines(File f) throws IOException
    {
        List l = new ArrayList();
        BufferedReader r = new BufferedReader(new FileReader(f));
        try
        {
            String s;
            while ((s = r.readLine()) != null)
                l.add(s);
        }
        finally
        {
            r.close();
        }
        return l;
    }

    static void writeLines(File f, List lines) throws IOException
    {
        writeLines(f, lines, false);
    }

    /** Writes the lines into f, or after its end when append is set. */
    static void writeLines(File f, List lines, boolean append) throws IOException
    {
        PrintWriter w = new PrintWriter(new FileWriter(f, append));
        for (int i = 0; i < lines.size(); i++)
            w.println(lines.get(i));
        w.close();
        if (w.checkError())
            throw new IOException("cannot write " + f);
    }

    static int sectionIndex(List lines, String name)
    {
        for (int i = 0; i < lines.size(); i++)
            if (name.equalsIgnoreCase(sectionName((String) lines.get(i))))
                return i;
        return -1;
    }

    /** Index after the last line of the section whose "[NAME]" line is at start. */
    static int sectionEnd(List lines, int start)
    {
        int i = start + 1;
        while (i < lines.size() && sectionName((String) lines.get(i)) == null)
            i++;
        return i;
    }

    /** Section db of a config file, read only and without a handle; null when it cannot be read. */
    static Config readConfig(String file, String db)
    {
        long[] h = new long[1];
        if (new dbalib().procFileOpen(h, null, file.getBytes(), db.getBytes(), ZenveDexDef.CONFIG_R.getBytes()) != 0)
            return null;
        return (Config) release(h);
    }

    /**
     * Section db of an ini file (dmconfig.ini, or an odbc.ini for the bridge), keys without regard
     * to case, or null; name[0] gets the section name as written there. Lines that start with ; or
     * # are comments.
     */
    public static Map readSection(String file, String db, String[] name)
    {
        Config c = readConfig(file, db);
        if (c == null)
            return null;
        name[0] = sectionName((String) c.lines.get(c.start));
        Map s = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        for (int i = c.start + 1; i < c.end(); i++)
        {
            String line = (String) c.lines.get(i);
            String key = keyOf(line);
            if (key != null)
                s.put(key, valueOf(line));
        }
        return s;
    }

    /** Opens a section of a config file for reading ("r") or editing ("r+", written at close). */
    public int procFileOpen(long[] handle, byte[] work, byte[] file, byte[] section, byte[] mode)
    {
        Config c = new Config();
        c.file = new File(str(file));
        try
        {
            c.lines = readLines(c.file);
        }
        catch (IOException e)
        {
            return ERR_IO;
        }
        c.start = sectionIndex(c.lines, str(section));
        if (c.start < 0)
            return ERR_NOT_FOUND;
        c.writable = str(mode).equals(ZenveDexDef.CONFIG_W);
        handle[0] = register(c);
        return 0;
    }

    public int procFileClose(long[] handle)
    {
        Object o = release(handle);
        if (!(o instanceof Config))
            return ERR_HANDLE;
        Config c = (Config) o;
        if (c.writable && c.modified)
        {
            try
            {
                writeLines(c.file, c.lines);
            }
            catch (IOException e)
            {
                return ERR_IO;
            }
        }
        return 0;
    }

    /** The value of var in the section of handle into value[0]; 0, ERR_HANDLE or ERR_NOT_FOUND. */
    private static int lookup(long[] handle, byte[] var, String[] value)
    {
        Config c = config(handle);
        if (c == null)
            return ERR_HANDLE;
        value[0] = c.get(str(var));
        return value[0] == null ? ERR_NOT_FOUND : 0;
    }

    /** Text value of a key; a list (MSTR) fills 256-byte slots, one entry each. */
    public int procGetPara(long[] handle, byte[] var, byte[] out, int type, int size)
    {
        String[] value = new String[1];
        int rc = lookup(handle, var, value);
        if (rc != 0)
            return rc;
        String v = value[0];
        if (type == ZenveDexDef.MSTR_TYP)
        {
            List t = tokens(v);
            for (int i = 0; i < t.size() && i < size / SLOT; i++)
                putSlot(out, i, SLOT, (String) t.get(i));
        }
        else
            putSlot(out, 0, Math.min(size, out.length), unquote(v));
        return 0;
    }

    public int procGetParaInt(long[] handle, byte[] var, int[] out, int type)
    {
        long[] l = new long[1];
        int rc = procGetParaLong(handle, var, l, type);
        if (rc != 0)
            return rc;
        if (l[0] != (int) l[0])
            return ERR_VALUE;
        out[0] = (int) l[0];
        return 0;
    }

    public int procGetParaLong(long[] handle, byte[] var, long[] out, int type)
    {
        String[] value = new String[1];
        int rc = lookup(handle, var, value);
        if (rc != 0)
            return rc;
        String v = value[0];
        try
        {
            out[0] = Long.parseLong(unquote(v));
        }
        catch (NumberFormatException e)
        {
            return ERR_VALUE;
        }
        return 0;
    }

    /** Address list "host:port host:port ..."; each host in a 256-byte slot, its port in port[]. */
    public int procGetParaAdrArray(long[] handle, byte[] var, byte[] address, int[] port)
    {
        String[] value = new String[1];
        int rc = lookup(handle, var, value);
        if (rc != 0)
            return rc;
        String v = value[0];
        List t = tokens(v);
        for (int i = 0; i < t.size() && i < port.length; i++)
        {
            String a = (String) t.get(i);
            int p = a.lastIndexOf(':');
            try
            {
                port[i] = p < 0 ? 0 : Integer.parseInt(a.substring(p + 1));
            }
            catch (NumberFormatException e)
            {
                return ERR_VALUE;
            }
            putSlot(address, i, SLOT, p < 0 ? a : a.substring(0, p));
        }
        return 0;
    }

    /** Index of the line that holds logical file name: "name = ..." or "KEY = name = ...". */
    private static int findFile(Config c, String name)
    {
        for (int i = c.start + 1, e = c.end(); i < e; i++)
        {
            String line = (String) c.lines.get(i);
            if (name.equalsIgnoreCase(keyOf(line)))
                return i;
            String v = keyOf(line) == null ? "" : valueOf(line);
            if (v.indexOf('=') > 0 && name.equalsIgnoreCase(keyOf(v)))
                return i;
        }
        return -1;
    }

    /** Logical file: path and page count; offset gets the entry's line number in the section. */
    public int procGetParaFile(long[] handle, byte[] var, byte[] fname, byte[] pagenum, int[] offset)
    {
        Config c = config(handle);
        if (c == null)
            return ERR_HANDLE;
        String name = str(var);
        int i = findFile(c, name);
        if (i < 0)
            return ERR_NOT_FOUND;
        String v = valueOf((String) c.lines.get(i));
        if (!name.equalsIgnoreCase(keyOf((String) c.lines.get(i))))
            v = valueOf(v);
        List t = tokens(v);
        if (t.size() == 0)
            return ERR_VALUE;
        putSlot(fname, 0, fname.length, (String) t.get(0));
        putSlot(pagenum, 0, pagenum.length, t.size() > 1 ? (String) t.get(1) : "");
        offset[0] = i - c.start - 1;
        return 0;
    }

    /** Writes a value; a list (MSTR) comes as count 256-byte slots. */
    public int procInsert(long[] handle, byte[] var, byte[] value, int type, int len)
    {
        Config c = config(handle);
        if (c == null || !c.writable)
            return ERR_HANDLE;
        String v;
        if (type == ZenveDexDef.MSTR_TYP)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < len && (i + 1) * SLOT <= value.length; i++)
            {
                String s = new String(value, i * SLOT, SLOT).trim();
                if (s.length() > 0)
                    sb.append(sb.length() > 0 ? " " : "").append(quote(s));
            }
            v = sb.toString();
        }
        else
            v = quote(new String(value, 0, Math.min(len, value.length)).trim());
        c.put(str(var), v);
        return 0;
    }

    public int procInsertInt(long[] handle, byte[] var, int value, int type)
    {
        Config c = config(handle);
        if (c == null || !c.writable)
            return ERR_HANDLE;
        c.put(str(var), String.valueOf(value));
        return 0;
    }

    /** Writes logical file name as "path pages"; a new one goes at line offset of the section. */
    public int procInsertFile(long[] handle, byte[] var, byte[] fname, byte[] pagenum, int offset)
    {
        Config c = config(handle);
        if (c == null || !c.writable)
            return ERR_HANDLE;
        String name = str(var);
        String v = str(fname) + " " + str(pagenum);
        int i = findFile(c, name);
        if (i < 0)
        {
            int e = c.end();
            i = (offset >= 0 && c.start + 1 + offset <= e) ? c.start + 1 + offset : e;
            c.lines.add(i, "DB_USRDB = " + name + " = " + v);
        }
        else if (name.equalsIgnoreCase(keyOf((String) c.lines.get(i))))
            c.lines.set(i, name + " = " + v);
        else
            c.lines.set(i, keyOf((String) c.lines.get(i)) + " = " + name + " = " + v);
        c.modified = true;
        return 0;
    }

    public int procDelete(long[] handle, byte[] var, int flag)
    {
        Config c = config(handle);
        if (c == null || !c.writable)
            return ERR_HANDLE;
        int i = c.find(str(var));
        if (i < 0)
            return ERR_NOT_FOUND;
        while (i >= 0)
        {
            c.lines.remove(i);
            i = c.find(str(var));
        }
        c.modified = true;
        return 0;
    }

    /** Full path of a config file, relative names taken from the working directory. */
    public int procFilePath(byte[] file, byte[] out)
    {
        putSlot(out, 0, out.length, new File(str(file)).getAbsolutePath());
        return 0;
    }

    /** Section names in 129-byte slots; count holds the capacity and gets the number returned. */
    public int procFileScan(byte[] file, byte[] out, int[] count)
    {
        List lines;
        try
        {
            lines = readLines(new File(str(file)));
        }
        catch (IOException e)
        {
            return ERR_IO;
        }
        int n = 0;
        for (int i = 0; i < lines.size() && n < count[0]; i++)
        {
            String s = sectionName((String) lines.get(i));
            if (s != null)
                putSlot(out, n++, ZenveDexDef.LEN_NTSDBNAME, s);
        }
        count[0] = n;
        return 0;
    }

    /** Adds an empty section; the file is made when missing. */
    public int procCreate(byte[] file, byte[] section)
    {
        File f = new File(str(file));
        try
        {
            List lines = f.exists() ? readLines(f) : new ArrayList();
            if (sectionIndex(lines, str(section)) >= 0)
                return ERR_VALUE;
            lines.add("[" + str(section) + "]");
            writeLines(f, lines);
        }
        catch (IOException e)
        {
            return ERR_IO;
        }
        return 0;
    }

    /** Copies one database's section into another config file, replacing it there. */
    public int procCopySection(byte[] src, byte[] dest, byte[] section)
    {
        String name = str(section);
        File d = new File(str(dest));
        try
        {
            List s = readLines(new File(str(src)));
            int i = sectionIndex(s, name);
            if (i < 0)
                return ERR_NOT_FOUND;
            List lines = d.exists() ? readLines(d) : new ArrayList();
            int j = sectionIndex(lines, name);
            if (j >= 0)
                lines.subList(j, sectionEnd(lines, j)).clear();
            else
                j = lines.size();
            lines.addAll(j, s.subList(i, sectionEnd(s, i)));
            writeLines(d, lines);
        }
        catch (IOException e)
        {
            return ERR_IO;
        }
        return 0;
    }

    /**
     * Splits a blank-separated list into 256-byte slots. Each entry is kept as written (a relative
     * directory stays relative); isValid is 0 when one names an existing file.
     */
    public int utSplitStr2StrArray(byte[] in, int[] count, byte[] out, int[] isValid)
    {
        List t = tokens(str(in));
        isValid[0] = 1;
        count[0] = 0;
        for (int i = 0; i < t.size() && i < out.length / SLOT; i++)
        {
            String s = (String) t.get(i);
            try
            {
                Integer.parseInt(s);
            }
            catch (NumberFormatException e)
            {
                File f = new File(s);
                if (f.exists() && !f.isDirectory())
                    isValid[0] = 0;
            }
            putSlot(out, i, SLOT, s);
            count[0]++;
        }
        return 0;
    }

    /**
     * Expands the section's DB_BKFRM (default %2F%4N%4B.jnl): %wF the full-backup id and %wB the
     * backup id, zero-padded to w digits; %wN the journal's name without extension, cut to w
     * characters.
     */
    public int getFormatBackupName(byte[] db, int dbLen, int bkid, byte[] journal, byte[] out, int fullBkId)
    {
        Config c = readConfig(CONFIG_FILE, new String(db, 0, dbLen));
        String format = c == null ? null : c.get("DB_BKFRM");
        if (format == null || unquote(format).length() == 0)
            format = "%2F%4N%4B.jnl";
        format = unquote(format);
        String name = new File(str(journal)).getName();
        if (name.lastIndexOf('.') > 0)
            name = name.substring(0, name.lastIndexOf('.'));
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < format.length(); i++)
        {
            char ch = format.charAt(i);
            int j = i + 1;
            while (ch == '%' && j < format.length() && Character.isDigit(format.charAt(j)))
                j++;
            char f = (ch == '%' && j < format.length()) ? Character.toUpperCase(format.charAt(j)) : 0;
            if (f != 'F' && f != 'N' && f != 'B')
            {
                sb.append(ch);
                continue;
            }
            int w = j > i + 1 ? Integer.parseInt(format.substring(i + 1, j)) : 0;
            if (f == 'N')
                sb.append(w > 0 && name.length() > w ? name.substring(0, w) : name);
            else
            {
                String num = String.valueOf(f == 'F' ? fullBkId : bkid);
                while (num.length() < w)
                    num = "0" + num;
                sb.append(num);
            }
            i = j;
        }
        putSlot(out, 0, out.length, sb.toString());
        return 0;
    }

    /* ------------------------------------------------------------------ */
    /* backup history                                                       */
    /* ------------------------------------------------------------------ */

    /** One row of a history file. */
    public static class Row
    {
        public int type, id, flag;
        public String time, dbFile, logical, backupFile;

        boolean isFull()
        {
            return type == OFF_FULL || type == ON_FULL;
        }

        boolean isDiff()
        {
            return type == OFF_DIFF || type == ON_DIFF;
        }

        boolean isInc()
        {
            return !isFull() && !isDiff();
        }

        String line()
        {
            return type + "\t" + id + "\t" + flag + "\t" + time + "\t" + dbFile + "\t" + logical + "\t" + backupFile;
        }
    }

    /** An open history file; sets are [first row, end row) ranges of full or differential rows. */
    public static class History
    {
        public File file;
        public boolean writable;
        public List rows = new ArrayList();
        int cursorKind, cursorIndex, cursorPos = -1;

        /** Start rows of the full (full = true) or differential backup sets, in file order. */
        public List sets(boolean full)
        {
            List l = new ArrayList();
            for (int i = 0; i < rows.size(); i++)
            {
                Row r = (Row) rows.get(i);
                if (!r.isInc() && r.isFull() == full && isSetStart(i))
                    l.add(new Integer(i));
            }
            return l;
        }

        public boolean isSetStart(int i)
        {
            Row r = (Row) rows.get(i);
            if (r.isInc())
                return false;
            if (r.flag == 1 || i == 0)
                return true;
            Row p = (Row) rows.get(i - 1);
            return p.type != r.type || p.flag == 2;
        }

        /** Index after the last row of the set starting at i. */
        public int setEnd(int i)
        {
            int e = i + 1;
            while (e < rows.size() && ((Row) rows.get(e)).type == ((Row) rows.get(i)).type && !isSetStart(e))
                e++;
            return e;
        }

        /** Start of the last full or differential set whose time is not after time, else -1. */
        public int baseAt(String time)
        {
            int base = -1;
            for (int i = 0; i < rows.size(); i++)
                if (isSetStart(i) && ((Row) rows.get(i)).time.compareTo(time) <= 0)
                    base = i;
            return base;
        }

        /** Start of the first set made at time, else baseAt(time). */
        public int setAt(String time)
        {
            for (int i = 0; i < rows.size(); i++)
                if (isSetStart(i) && ((Row) rows.get(i)).time.equals(time))
                    return i;
            return baseAt(time);
        }

        /** Incremental rows after the set at base (or from the top), up to the next full backup. */
        public List chain(int base)
        {
            List l = new ArrayList();
            for (int i = base < 0 ? 0 : setEnd(base); i < rows.size(); i++)
            {
                Row r = (Row) rows.get(i);
                if (r.isFull())
                    break;
                if (r.isInc())
                    l.add(r);
            }
            return l;
        }

        void append(Row r) throws IOException
        {
            List line = new ArrayList();
            line.add(r.line());
            writeLines(file, line, true);
            rows.add(r);
        }
    }

    /**
     * Reads a history file. With create set, a missing file (and its directory) is made for db.
     * Returns null when it cannot be read or belongs to another database.
     */
    public static History readHistory(String db, File f, boolean create)
    {
        History h = new History();
        h.file = f;
        try
        {
            if (create && (!f.exists() || f.length() == 0))
            {
                if (f.getAbsoluteFile().getParentFile() != null)
                    f.getAbsoluteFile().getParentFile().mkdirs();
                List head = new ArrayList();
                head.add(HIS_MAGIC + "\t" + db);
                writeLines(f, head);
            }
            List lines = readLines(f);
            if (lines.size() == 0)
                return null;
            String[] head = ((String) lines.get(0)).split("\t");
            if (head.length < 2 || !head[0].equals(HIS_MAGIC) || !head[1].equalsIgnoreCase(db))
                return null;
            for (int i = 1; i < lines.size(); i++)
            {
                String[] p = ((String) lines.get(i)).split("\t", -1);
                if (p.length < 7)
                    continue;
                Row r = new Row();
                r.type = Integer.parseInt(p[0]);
                r.id = Integer.parseInt(p[1]);
                r.flag = Integer.parseInt(p[2]);
                r.time = p[3];
                r.dbFile = p[4];
                r.logical = p[5];
                r.backupFile = p[6];
                h.rows.add(r);
            }
        }
        catch (IOException e)
        {
            return null;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        return h;
    }

    /** Opens a history file, flag "0" read-only, "1" writable (made when missing). */
    public int OpenBackupHistory(long[] handle, byte[] db, byte[] path, byte[] flag)
    {
        History h = readHistory(str(db), new File(str(path)), str(flag).equals("1"));
        if (h == null)
            return ERR_IO;
        h.writable = str(flag).equals("1");
        handle[0] = register(h);
        return 0;
    }

    public int CloseBackupHistory(long[] handle)
    {
        return release(handle) instanceof History ? 0 : ERR_HANDLE;
    }

    /**
     * Where a database's history lives: next to backupFile when one is given, else in the
     * section's first DB_BKDIR directory (DB_DBDIR/backup by default); flag "0" dmBackup.his,
     * otherwise the offline dmOffBK.his in its "offline" subdirectory.
     */
    public int BackupHistoryFilePath(byte[] db, byte[] backupFile, byte[] flag, byte[] out)
    {
        boolean online = str(flag).equals("0");
        String dir;
        if (str(backupFile).length() > 0)
            dir = new File(str(backupFile)).getAbsoluteFile().getParent();
        else
        {
            dir = backupDir(CONFIG_FILE, str(db));
            if (dir == null)
                return ERR_NOT_FOUND;
            if (!online)
                dir = dir + File.separator + "offline";
        }
        putSlot(out, 0, out.length, new File(dir, online ? "dmBackup.his" : "dmOffBK.his").getAbsolutePath());
        return 0;
    }

    /** The first DB_BKDIR directory of a section, relative ones under DB_DBDIR. */
    static String backupDir(String configFile, String db)
    {
        Config c = readConfig(configFile, db);
        if (c == null)
            return null;
        String dbdir = c.get("DB_DBDIR") == null ? System.getProperty("user.dir") : unquote(c.get("DB_DBDIR"));
        List bk = c.get("DB_BKDIR") == null ? new ArrayList() : tokens(c.get("DB_BKDIR"));
        if (bk.size() == 0)
            return new File(dbdir, "backup").getPath();
        File f = new File((String) bk.get(0));
        return f.isAbsolute() ? f.getPath() : new File(dbdir, f.getPath()).getPath();
    }

    public int GetFullBackupList(long[] handle, int[] total)
    {
        return backupList(handle, total, true);
    }

    public int GetDiffBackupList(long[] handle, int[] total)
    {
        return backupList(handle, total, false);
    }

    private int backupList(long[] handle, int[] total, boolean full)
    {
        History h = history(handle);
        if (h == null)
            return ERR_HANDLE;
        total[0] = h.sets(full).size();
        return 0;
    }

    public int GetFullBackupListInfo(long[] handle, int index, byte[] out)
    {
        return backupListInfo(handle, index, out, true);
    }

    public int GetDiffBackupListInfo(long[] handle, int index, byte[] out)
    {
        return backupListInfo(handle, index, out, false);
    }

    /**
     * First row of full or differential set number index (from 1) of h, or -1 when there is none
     * (or no history).
     */
    private static int setStart(History h, int index, boolean full)
    {
        List sets = h == null ? new ArrayList() : h.sets(full);
        return index < 1 || index > sets.size() ? -1 : ((Integer) sets.get(index - 1)).intValue();
    }

    /** "Full: yyyy/MM/dd HH:mm:ss   online, 5 files" ("offline" for offline backups). */
    private int backupListInfo(long[] handle, int index, byte[] out, boolean full)
    {
        History h = history(handle);
        int start = setStart(h, index, full);
        if (start < 0)
            return h == null ? ERR_HANDLE : ERR_NO_ROW;
        Row r = (Row) h.rows.get(start);
        boolean offline = r.type == OFF_FULL
                || r.type == OFF_DIFF;
        putSlot(out, 0, out.length, (full ? "Full: " : "Diff: ") + r.time + "   " + (offline ? "offline, " : "online, ")
                + (h.setEnd(start) - start) + " files");
        return 0;
    }

    public int GetFullBackupData(long[] handle, int index, byte[] dbFile, byte[] logical, byte[] backupFile)
    {
        return backupData(handle, index, dbFile, logical, backupFile, true);
    }

    public int GetDiffBackupData(long[] handle, int index, byte[] dbFile, byte[] logical, byte[] backupFile)
    {
        return backupData(handle, index, dbFile, logical, backupFile, false);
    }

    /** Each call with the same set returns its next row; after the last one a non-zero code. */
    private int backupData(long[] handle, int index, byte[] dbFile, byte[] logical, byte[] backupFile, boolean full)
    {
        History h = history(handle);
        int start = setStart(h, index, full);
        if (start < 0)
            return h == null ? ERR_HANDLE : ERR_NO_ROW;
        int kind = full ? 1 : 2;
        if (h.cursorKind != kind || h.cursorIndex != index || h.cursorPos < 0)
        {
            h.cursorKind = kind;
            h.cursorIndex = index;
            h.cursorPos = start;
        }
        if (h.cursorPos >= h.setEnd(start))
        {
            h.cursorPos = -1;
            return ERR_NO_ROW;
        }
        Row r = (Row) h.rows.get(h.cursorPos++);
        putSlot(dbFile, 0, dbFile.length, r.dbFile);
        putSlot(logical, 0, logical.length, r.logical);
        putSlot(backupFile, 0, backupFile.length, r.backupFile);
        return 0;
    }

    /**
     * Incremental backup number bkid of the backup made at baseTime: the backup itself is 1, the
     * incremental backups after it (up to the next full backup) are 2, 3, ...
     */
    public int GetIncBackupData(long[] handle, int bkid, byte[] baseTime, byte[] name, byte[] time)
    {
        History h = history(handle);
        if (h == null)
            return ERR_HANDLE;
        List chain = h.chain(h.setAt(str(baseTime)));
        if (bkid < 2 || bkid - 2 >= chain.size())
            return ERR_NO_ROW;
        Row r = (Row) chain.get(bkid - 2);
        putSlot(name, 0, name.length, r.backupFile);
        putSlot(time, 0, time.length, r.time);
        return 0;
    }

    /** Appends a row stamped with the current time (type and flag as JBackupHistory names them). */
    public int SetBackupData(long[] handle, int id, int type, byte[] dbFile, byte[] logical, byte[] backupFile, int flag)
    {
        History h = history(handle);
        if (h == null || !h.writable)
            return ERR_HANDLE;
        Row r = new Row();
        r.id = id;
        r.type = type;
        r.flag = flag;
        synchronized (TIME)
        {
            r.time = TIME.format(new Date());
        }
        r.dbFile = new String(dbFile);
        r.logical = new String(logical);
        r.backupFile = new String(backupFile);
        try
        {
            h.append(r);
        }
        catch (IOException e)
        {
            return ERR_IO;
        }
        return 0;
    }

    /* ------------------------------------------------------------------ */

    static synchronized long register(Object o)
    {
        long id = nextHandle++;
        handles.put(new Long(id), o);
        return id;
    }

    static synchronized Object release(long[] handle)
    {
        return handle == null ? null : handles.remove(new Long(handle[0]));
    }

    static synchronized Object handled(long[] handle)
    {
        return handle == null ? null : handles.get(new Long(handle[0]));
    }

    static Config config(long[] handle)
    {
        Object o = handled(handle);
        return o instanceof Config ? (Config) o : null;
    }

    static History history(long[] handle)
    {
        Object o = handled(handle);
        return o instanceof History ? (History) o : null;
    }
}

/*
 * Reads and edits sections of an INI-style database configuration file through native calls on a
 * dbalib instance, and builds database, backup and offline directory paths from the values it
 * reads. A typical read opens one database section with fileOpen, reads values with getPara, and
 * ends with fileClose; insertPara and procDelete write to the open section. The static helpers
 * each create a short-lived JdmConfig and follow that same open, read and close order. Host name
 * and IP address are kept in static fields shared by every instance and used to decide whether a
 * section's server is local. A static flag, set by a successful "r+" open and cleared by the
 * writer's close, keeps two writers from having the file open at once.
 */
package zenvedex;

import ElreMex.DatabaseConnection;

import zenvedex.system.IniFile;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * JdmConfig invoke C/C++ functions from native library to read and write config files.
 */
public class JdmConfig
{
    /**
     * Default config file name; the static helpers that take no file argument open this name,
     * which the native layer resolves.
     */
    public static final String CONFIG_FILE = "dmconfig.ini";

    /**
     * Subdirectory appended to DB_DBDIR when a section has no DB_BKDIR value.
     */
    public static final String DEFAULT_BACKUP_DIR = "backup";

    /**
     * Fallback base directory used wherever DB_DBDIR is missing or empty.
     */
    public static final String USER_DIR = System.getProperty("user.dir");

    /**
     * Separator used when joining paths and when checking whether a directory already ends with
     * one.
     */
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");
    
    public static final int FILE_SEPARATOR_LEN = FILE_SEPARATOR.length();
    
    /**
     * Last path component appended by getOfflineBackupDir.
     */
    public static final String OFFLINE_DIR = "offline";

    /**
     * Native bridge; every read and write of the config file goes through it.
     */
    private dbalib cfun;

    /**
     * Two-slot handle filled by the native open; null means no section is open, and getPara,
     * insertPara and procDelete then refuse to run.
     */
    private long[] handle = null;

    /**
     * Width in bytes of one fixed slot in the native buffers; multi-value results are cut into
     * 256-byte pieces and trimmed.
     */
    private static final int LEN_FNAME = 256;

    // hostname and ip address
    public static String localHostName = null;

    /**
     * Set together with localHostName by initialLocalHostInfo and compared with DB_SVADR in
     * isLocalHost.
     */
    public static String localIpAddress = null;

    // set while a config file is opened with "r+"
    public static volatile boolean isFileLock = false;

    // true while this instance holds the "r+" lock
    private boolean isWriter = false;

    /**
     * Builds the native bridge and fills the shared host fields only while both are still null, so
     * the lookup runs once per JVM unless it failed, in which case each new instance tries it
     * again.
     */
    public JdmConfig()
    {
        // Each instance has its own bridge, but the host fields it fills below are shared by all
        // instances.
        cfun = new dbalib();
        if (localHostName == null && localIpAddress == null)
            initialLocalHostInfo(); // suppose localIpAddress not changed
    }

    /**
     * Restore section to target config file <br>
     * 
     * @param source -
     *            original file
     * @param dest -
     *            target file
     * @param dbname -
     *            database name
     * @param isCorrect -
     *            if false, the existing section in target file is deleted first
     * @return 0 if successfully restored from source, otherwize -1
     */
    public synchronized int restoreSection(String source, String dest, String dbname, boolean isCorrect)
    {
        // When the section is only being corrected and the source is the target, there is nothing
        // to restore, so success is returned without reading either file.
        if (isCorrect && source.equals(dest))
            return 0;
        // The source is only read here; its lines for dbname are taken as a whole and appended to
        // the target.
        IniFile s = new IniFile(source, false);
        IniFile d = new IniFile(dest, true);
        Vector v = s.getLines(dbname);
        // An empty section in the source gives -1 before the target is changed, so a failed
        // restore leaves the target's existing section in place.
        if (v.size() == 0)
            return -1;
        // Without this delete, appending the lines would leave two copies of the section in the
        // target.
        if (!isCorrect)
            d.deleteSubject(dbname);
        d.addLines(v);
        return 0;
    }

    /**
     * Copy section from one config file to another one <br>
     * 
     * @param srcConfigFile -
     *            source config file name
     * @param desConfigFile -
     *            destination config file name
     * @param dbName -
     *            database name
     * @return rc
     */
    public synchronized static int copyDBSection(String srcConfigFile, String desConfigFile, String dbName)
    {
        // A fresh bridge is made because this method is static and has no instance; the copy
        // itself happens entirely in native code.
        dbalib cfun = new dbalib();
        int rc = cfun.procCopySection(srcConfigFile.getBytes(), desConfigFile.getBytes(), dbName.getBytes());
        if (rc != 0)
            System.out.println("Copy database section failed! rc=" + rc);
        return rc;
    }

    /**
     * get the directory for dbfiles
     * 
     * @param dbName database name
     * @return trimed directory name if success,otherwise empty string
     */
    public synchronized static String getDBDir(String dbName)
    {
        // A null name yields an empty string, the same result as a failed open or a missing
        // DB_DBDIR, so callers cannot tell these cases apart.
        if (dbName == null)
            return "";
        JdmConfig config = new JdmConfig();
        // The section is opened read-only, so this does not take or wait for the writer lock.
        int rc = config.fileOpen(CONFIG_FILE, dbName, "r");
        if (rc != 0)
            return "";
        // The value comes back already trimmed of padding by getPara; a missing key gives null.
        String dbdir = (String) config.getPara("DB_DBDIR", ZenveDexDef.CHAR_TYP);
        config.fileClose();
        if (dbdir != null && dbdir.length() > 0)
            return dbdir.trim();
        else
            return "";
    }

    /**
     * get the backup directory for offline database
     * 
     * @param dbName database name
     * @return trimed directory name if success,otherwize null
     */
    public synchronized static String getOfflineBackupDir(String dbName)
    {
        // Stays null only on the early return after a failed open; every other path assigns it
        // before the offline suffix is added.
        String bkdir = null;
        JdmConfig config = new JdmConfig();
        int rc = config.fileOpen(CONFIG_FILE, dbName, "r");
        if (rc != ZenveDexDef.RTN_OK)
        {
            System.out.println("Open dmconfig.ini error " + rc);
            return null;
        }
        // DB_BKDIR is read as a multi-string; only its first entry is used as the backup
        // directory.
        String_array bkdir_sa = (String_array) config.getPara("DB_BKDIR", ZenveDexDef.MSTR_TYP);
        if (bkdir_sa != null && bkdir_sa.content.length > 0)
        {
            // toString is applied to the entry, then trim removes surrounding blanks before the
            // path checks.
            bkdir = bkdir_sa.content[0].toString();
            bkdir = bkdir.trim();
            /* relative path: not starting with /, not UNC (\\) and no drive letter */
            if (!bkdir.startsWith("/") && !bkdir.startsWith("\\\\") && bkdir.indexOf(":") <= 0)
            {
                // A relative backup path is resolved against DB_DBDIR, or the working directory
                // when DB_DBDIR is empty; e.g. DB_DBDIR "/db" and DB_BKDIR "bk" give "/db/bk".
                String dbdir = (String) config.getPara("DB_DBDIR", ZenveDexDef.CHAR_TYP);
                if (dbdir == null || dbdir.length() == 0)
                    dbdir = USER_DIR;
                // Checking for a trailing separator keeps the join from doubling it: "/db/" plus
                // "bk" gives "/db/bk", not "/db//bk".
                if (dbdir.endsWith(FILE_SEPARATOR))
                    bkdir = dbdir + bkdir;
                else
                    bkdir = dbdir + FILE_SEPARATOR + bkdir;
            }
        }
        else
        {
            // With no usable DB_BKDIR the default "backup" folder under the database directory is
            // used, e.g. "/db/backup".
            String dbdir = (String) config.getPara("DB_DBDIR", ZenveDexDef.CHAR_TYP);
            if (dbdir == null || dbdir.length() == 0)
                dbdir = USER_DIR;
            if (dbdir.endsWith(FILE_SEPARATOR))
                bkdir = dbdir + DEFAULT_BACKUP_DIR;
            else
                bkdir = dbdir + FILE_SEPARATOR + DEFAULT_BACKUP_DIR;
        }
        // The section is closed before the offline suffix is added, since nothing more is read
        // from it.
        config.fileClose();
        
        // append the offline directory to the backup directory
        if (bkdir.endsWith(FILE_SEPARATOR))
            bkdir = bkdir + OFFLINE_DIR;
        else
            bkdir = bkdir + FILE_SEPARATOR + OFFLINE_DIR;
        
        // E.g. with DB_DBDIR "/db" and no DB_BKDIR, the result is "/db/backup/offline".
        return bkdir;
    }
    
    /**
     * get the backup directory for online database
     * 
     * @param dbName database name
     * @return trimed directory name if success,otherwize null
     */
    public synchronized static String getOnlineBackupDir(String dbName)
    {
        // Same resolution as the offline variant, but without the "offline" suffix at the end.
        String bkdir = null;
        JdmConfig config = new JdmConfig();
        int rc = config.fileOpen(CONFIG_FILE, dbName, "r");
        if (rc != ZenveDexDef.RTN_OK)
        {
            System.out.println("Open dmconfig.ini error " + rc);
            return null;
        }
        // Only the first DB_BKDIR entry is used; relative entries are placed under DB_DBDIR below.
        String_array bkdir_sa = (String_array) config.getPara("DB_BKDIR", ZenveDexDef.MSTR_TYP);
        if (bkdir_sa != null && bkdir_sa.content.length > 0)
        {
            bkdir = bkdir_sa.content[0].toString();
            bkdir = bkdir.trim();
            /* relative path: not starting with /, not UNC (\\) and no drive letter */
            if (!bkdir.startsWith("/") && !bkdir.startsWith("\\\\") && bkdir.indexOf(":") <= 0)
            {
                // Relative path resolution: DB_DBDIR, falling back to the process working
                // directory.
                String dbdir = (String) config.getPara("DB_DBDIR", ZenveDexDef.CHAR_TYP);
                if (dbdir == null || dbdir.length() == 0)
                    dbdir = USER_DIR;
                if (dbdir.endsWith(FILE_SEPARATOR))
                    bkdir = dbdir + bkdir;
                else
                    bkdir = dbdir + FILE_SEPARATOR + bkdir;
            }
        }
        else
        {
            // No DB_BKDIR value: the default is DB_DBDIR (or working directory) plus "backup".
            String dbdir = (String) config.getPara("DB_DBDIR", ZenveDexDef.CHAR_TYP);
            if (dbdir == null || dbdir.length() == 0)
                dbdir = USER_DIR;
            if (dbdir.endsWith(FILE_SEPARATOR))
                bkdir = dbdir + DEFAULT_BACKUP_DIR;
            else
                bkdir = dbdir + FILE_SEPARATOR + DEFAULT_BACKUP_DIR;
        }
        // The directory is returned as built, with no offline suffix and no trailing separator
        // removed.
        config.fileClose();
        return bkdir;
    }
    
    /**
     * get the backup directory for online database
     * 
     * @param configFileFullPath full path of the config file
     * @param dbName database name
     * @return trimed directory name if success,otherwize null
     */
    public synchronized static String getOnlineBackupDir(String configFileFullPath, String dbName)
    {
        // Same steps as the single-argument overload, but the section is read from the given file
        // path instead of the default config file name.
        String bkdir = null;
        JdmConfig config = new JdmConfig();
        // A failed open prints the path and code and returns null, so callers must test for null
        // before using the result.
        int rc = config.fileOpen(configFileFullPath, dbName, "r");
        if (rc != ZenveDexDef.RTN_OK)
        {
            System.out.println("Open " + configFileFullPath + " error " + rc);
            return null;
        }
        // First DB_BKDIR entry; a value that looks absolute is used as is after trimming.
        String_array bkdir_sa = (String_array) config.getPara("DB_BKDIR", ZenveDexDef.MSTR_TYP);
        if (bkdir_sa != null && bkdir_sa.content.length > 0)
        {
            bkdir = bkdir_sa.content[0].toString();
            bkdir = bkdir.trim();
            /* relative path: not starting with /, not UNC (\\) and no drive letter */
            if (!bkdir.startsWith("/") && !bkdir.startsWith("\\\\") && bkdir.indexOf(":") <= 0)
            {
                // DB_DBDIR is read from the same file that was opened above, not from the default
                // config file.
                String dbdir = (String) config.getPara("DB_DBDIR", ZenveDexDef.CHAR_TYP);
                if (dbdir == null || dbdir.length() == 0)
                    dbdir = USER_DIR;
                if (dbdir.endsWith(FILE_SEPARATOR))
                    bkdir = dbdir + bkdir;
                else
                    bkdir = dbdir + FILE_SEPARATOR + bkdir;
            }
        }
        else
        {
            // Default "backup" folder under the database directory, as in the other overloads.
            String dbdir = (String) config.getPara("DB_DBDIR", ZenveDexDef.CHAR_TYP);
            if (dbdir == null || dbdir.length() == 0)
                dbdir = USER_DIR;
            if (dbdir.endsWith(FILE_SEPARATOR))
                bkdir = dbdir + DEFAULT_BACKUP_DIR;
            else
                bkdir = dbdir + FILE_SEPARATOR + DEFAULT_BACKUP_DIR;
        }
        // The section is closed on every path after a successful open.
        config.fileClose();
        return bkdir;
    }
    
    /**
     * get the first backup dir of an online database from its system option
     * 
     * @param dbName database name
     * @param connection dbtype DatabaseConnection
     * @return trimed backup dir if success,otherwize null
     */
    public static synchronized String getOnlineBackupDir(String dbName, DatabaseConnection connection) throws SQLException
    {
        // Filled from the stored procedure's output; stays null if the procedure returns no value.
        String bkdir = null;

        // The backup directory is read from the running server through the GetSystemOption
        // procedure rather than from the config file; DB_DBDIR is still read from the file for
        // relative paths.
        CallableStatement cstmt = connection.dbconn.prepareCall("{call GetSystemOption('bkdir', ?)}");
        try
        {
            // The single parameter is an output of CHAR type, so the value may carry padding
            // blanks that the trim below removes.
            cstmt.registerOutParameter(1, Types.CHAR);
            cstmt.executeQuery();
            bkdir = cstmt.getString(1);
        }
        finally
        {
            // Closed in finally so the statement is released even when the query throws; the
            // SQLException still reaches the caller.
            cstmt.close();
        }
        // A null or blank option both mean no backup directory is set, and null is returned.
        if (bkdir == null)
            return null;
        bkdir = bkdir.trim();
        if (bkdir.length() == 0)
            return null;

        // The option may list several directories with sizes; a leading quote marks a first path
        // that can contain spaces.
        char firstChar = bkdir.charAt(0);
        if (firstChar == '"')
        {

            // str1 is the value without its opening quote, so positions found in str1 are one less
            // than in bkdir.
            String str1 = bkdir.substring(1);

            // Absolute here means a leading slash, a UNC prefix, or a drive letter with the colon
            // at index 1, e.g. "C:\bk".
            if (str1.startsWith("/") || str1.startsWith("\\\\") || str1.indexOf(":") == 1)
            {
                // position is the closing quote's index in str1, so bkdir.substring(1, position +
                // 1) keeps just the text between the quotes; e.g. "\"d:\b k\" 100" gives "d:\b k".
                int position = str1.indexOf("\"");
                if (position != -1)
                    bkdir = bkdir.substring(1, position + 1);
            }
            else
            {
                // Same extraction for a relative quoted path, e.g. "\"bk dir\" 100" gives "bk dir"
                // before DB_DBDIR is put in front.
                int position = str1.indexOf("\"");
                if (position != -1)
                {
                    bkdir = bkdir.substring(1, position + 1);
                }

                // A relative path needs the database directory, so the config section is opened
                // read-only to fetch DB_DBDIR.
                JdmConfig config = new JdmConfig();
                int rc = config.fileOpen(CONFIG_FILE, dbName, "r");
                if (rc != ZenveDexDef.RTN_OK)
                {
                    System.out.println("Open dmconfig.ini error " + rc);
                    return null;
                }
                String dbdir = (String) config.getPara("DB_DBDIR", ZenveDexDef.CHAR_TYP);
                // The file is closed right after the one read it needs.
                config.fileClose();
                if (dbdir == null || dbdir.length() == 0)
                    dbdir = USER_DIR;
                if (dbdir.endsWith(FILE_SEPARATOR))
                    bkdir = dbdir + bkdir;
                else
                    bkdir = dbdir + FILE_SEPARATOR + bkdir;
            }

        }
        else
        {
            // Without quotes the first path ends at the first space; e.g. "/bk 100" gives "/bk",
            // dropping the size and any further directories.
            if (bkdir.startsWith("/") || bkdir.startsWith("\\\\") || bkdir.indexOf(":") == 1)
            {
                int position = bkdir.indexOf(" ");
                if (position != -1)
                    bkdir = bkdir.substring(0, position);
            }
            else
            {
                // The same cut at the first space is made for a relative path before it is joined
                // to DB_DBDIR.
                int position = bkdir.indexOf(" ");
                if (position != -1)
                    bkdir = bkdir.substring(0, position);

                // As in the quoted branch, DB_DBDIR or the working directory is the base for a
                // relative path.
                JdmConfig config = new JdmConfig();
                int rc = config.fileOpen(CONFIG_FILE, dbName, "r");
                if (rc != ZenveDexDef.RTN_OK)
                {
                    System.out.println("Open dmconfig.ini error " + rc);
                    return null;
                }
                String dbdir = (String) config.getPara("DB_DBDIR", ZenveDexDef.CHAR_TYP);
                config.fileClose();
                if (dbdir == null || dbdir.length() == 0)
                    dbdir = USER_DIR;
                if (dbdir.endsWith(FILE_SEPARATOR))
                    bkdir = dbdir + bkdir;
                else
                    bkdir = dbdir + FILE_SEPARATOR + bkdir;
            }
        }

        // One trailing separator is removed, e.g. "/db/bk/" becomes "/db/bk", so callers can
        // append their own separator.
        if (bkdir != null && bkdir.endsWith(FILE_SEPARATOR))
        {
            bkdir = bkdir.substring(0, bkdir.lastIndexOf(FILE_SEPARATOR));
        }

        return bkdir;
    }

    /**
     * get the default user name of database
     * 
     * @param dbname database name
     * @return username stored in dmconfig.ini, otherwise SYSADM
     */
    public synchronized static String getDefaultUser(String dbname)
    {
        // Reads DB_USRID from the default config file; a null or empty value leads to the "SYSADM"
        // default.
        String user = getUserId(dbname);
        if (user != null && user.length() > 0)
            return user;
        return "SYSADM";
    }

    /**
     * Keeps every section that passes the local-host filter, including those with no server
     * address.
     */
    public synchronized static Vector getDatabaseNames(String filename, boolean onlyLocalHost)
    {
        return getDatabaseNames(filename, onlyLocalHost, false);
    }

    /**
     * Lists section names from the file, optionally keeping only local sections or only sections
     * that have a server address, with duplicates removed and names sorted ignoring case.
     */
    public synchronized static Vector getDatabaseNames(String filename, boolean onlyLocalHost,
            boolean onlyClientServer)
    {
        // The instance is only used for its scanning and open/close methods; each filter call
        // below opens and closes the section again.
        JdmConfig config = new JdmConfig();
        Vector v = config.fileScan(filename);
        // A scan that fails or finds no sections gives an empty Vector rather than null.
        if (v == null)
            return new Vector();
        else
        {
            // i only advances when the current name is kept; a removal shifts the next name into
            // slot i, so it is tested without skipping.
            int i = 0;
            // j holds the index of a later duplicate; indexOf starts after i, so the result is
            // always greater than zero when found.
            int j = -1;
            while (i < v.size())
            {
                String current = (String) (v.elementAt(i));
                if ((onlyLocalHost) && !(config.isLocalHost(filename, current)))
                {
                    v.removeElementAt(i);
                    continue;
                }
                // onlyClientServer drops sections that isTerminalServer reports as terminal,
                // meaning those without a DB_SVADR value or that cannot be opened.
                if ((onlyClientServer) && (config.isTerminalServer(filename, current)))
                {
                    v.removeElementAt(i);
                    continue;
                }
                // remove duplicate
                while ((j = v.indexOf(current, i + 1)) > 0)
                    v.removeElementAt(j);
                i++;
            }
            // sort ignoring case
            String next = null;
            // Bubble sort: after each pass the largest remaining name, ignoring case, has moved to
            // the end of the unsorted part.
            int size = v.size();
            for (int x = size; x >= 1; x--)
            {
                // Adjacent pairs are compared and swapped; e.g. ["b", "A", "c"] becomes ["A", "b",
                // "c"] after the first pass.
                int y = 1;
                while (y < x)
                {
                    String previous = (String) (v.elementAt(y - 1));
                    next = (String) (v.elementAt(y));
                    if (previous.compareToIgnoreCase(next) > 0)
                    {
                        v.setElementAt(next, y - 1);
                        v.setElementAt(previous, y);
                    }
                    y++;
                }
            }
            return v;
        }
    }

    /**
     * Splits the text form of the local address into host name and IP and stores them in the
     * shared static fields.
     */
    public void initialLocalHostInfo()
    {
        try
        {
            // InetAddress.toString gives "hostname/literal-address"; the slash position is what
            // separates the two parts.
            InetAddress ia = InetAddress.getLocalHost();
            String temp = ia.toString();
            int startSlash = temp.indexOf("/");
            int end = temp.length();
            // A slash after index 0 means a host name is present: the text before it becomes the
            // name and the rest becomes the address.
            if (startSlash > 0)
            {
                localHostName = temp.substring(0, startSlash);
                localIpAddress = temp.substring(startSlash + 1, end);
            }
            else
            {
                // Without a usable slash, text containing a dot is taken as an address with no
                // name, otherwise as a name with no address.
                int startdot = temp.indexOf(".");
                if (startdot > 0)
                {
                    localHostName = "";
                    localIpAddress = temp;
                }
                else
                {
                    localHostName = temp;
                    localIpAddress = "";
                }
            }
        }
        catch (UnknownHostException uhe)
        {
            // On lookup failure both fields keep their old values, so comparisons in isLocalHost
            // run against null.
            System.out.println(uhe.getMessage());
        }
    }

    /**
     * Checks the named section in the default config file.
     */
    public synchronized boolean isLocalHost(String dbname)
    {
        return isLocalHost(CONFIG_FILE, dbname);
    }

    /**
     * Decides locality from the section's DB_SVADR value; a section that cannot be opened is
     * treated as not local.
     */
    public synchronized boolean isLocalHost(String filename, String dbname)
    {
        int rc = fileOpen(filename, dbname, "r");
        if (rc != 0)
            return false;
        // Read before closing, because getPara needs the open handle.
        String svr_address = (String) getPara("DB_SVADR", ZenveDexDef.CHAR_TYP);
        fileClose();
        // A missing address counts as local, as do the local host name, "localhost", the local IP
        // and the loopback address, compared ignoring case.
        if (svr_address == null || svr_address.equalsIgnoreCase(localHostName)
                || svr_address.equalsIgnoreCase("localhost") || svr_address.equalsIgnoreCase(localIpAddress)
                || svr_address.equalsIgnoreCase("127.0.0.1"))
            return true;
        else
            return false;
    }

    /**
     * Checks the named section in the default config file.
     */
    public synchronized boolean isTerminalServer(String dbname)
    {
        return isTerminalServer(CONFIG_FILE, dbname);
    }

    /**
     * A section counts as terminal when it has no server address; failing to open it also returns
     * true.
     */
    public synchronized boolean isTerminalServer(String filename, String dbname)
    {
        int rc = fileOpen(filename, dbname, "r");
        // An open failure is reported as terminal, the opposite default from isLocalHost.
        if (rc != 0)
            return true;
        String svr_address = (String) getPara("DB_SVADR", ZenveDexDef.CHAR_TYP);
        fileClose();
        if (svr_address != null && svr_address.length() > 0)
            return false;
        else
            return true;
    }

    public synchronized String filePath(String filename)
    {
        // The native call writes the resolved path into a 2048-byte buffer; trim removes the zero
        // padding left after the text.
        byte[] filepath = new byte[2048];
        cfun.procFilePath(filename.getBytes(), filepath);
        return new String(filepath).trim();
    }

    /**
     * Reads every section name in the file through one native scan, without opening any section.
     */
    public synchronized Vector fileScan(String filename)
    {
        // count is an in/out value: it carries the slot capacity in and the number of names found
        // back out.
        int[] count = new int[1];
        byte[] sections = null;
        int capacity = 100;
        int rc = 0;
        // each section name takes 129 bytes; grow the buffer while it is full
        while (true)
        {
            // A result that exactly fills the buffer may have been cut short, so the scan is
            // repeated with ten times the capacity: 100, then 1000, then 10000 slots.
            count[0] = capacity;
            sections = new byte[count[0] * ZenveDexDef.LEN_NTSDBNAME];
            rc = cfun.procFileScan(filename.getBytes(), sections, count);
            // A native error and a file with no sections both give null.
            if (rc != 0)
                return null;
            else if (count[0] == 0)
                return null;
            else if (count[0] == capacity)
            {
                capacity = capacity * 10;
                continue;
            }
            else
                break;
        }
        Vector v = new Vector();
        for (int i = 0; i < count[0]; i++)
        {
            // Each name is read from its fixed-width slot and trimmed of padding.
            String name = (new String(sections, i * ZenveDexDef.LEN_NTSDBNAME, ZenveDexDef.LEN_NTSDBNAME)).trim();
            // The common-option section is skipped because it does not name a database.
            if (!(name.compareTo("DM_COMMON_OPTION") == 0))
                v.addElement(name.trim());
        }
        return v;
    }

    public synchronized int create(String filename, String dbname)
    {
        // The native call adds a new section named dbname; a nonzero code is printed and returned.
        int rc = cfun.procCreate(filename.getBytes(), dbname.getBytes());
        if (rc != 0)
            System.out.println("Error procCreate new section " + dbname + " in config file " + filename);
        return rc;
    }

    public static synchronized String getUserId(String dbname)
    {
        // A fresh instance is used so the static method has its own handle; the section is closed
        // only when the open succeeded.
        JdmConfig config = new JdmConfig();
        int rc = config.fileOpen(CONFIG_FILE, dbname, "r");
        String username = null;
        if (rc == 0)
        {
            username = (String) config.getPara("DB_USRID", ZenveDexDef.CHAR_TYP);
            config.fileClose();
        }
        else
            System.out.println("Error open dmconfig.ini via JdmConfig");
        // Null when the open failed or DB_USRID is absent.
        return username;
    }

    public synchronized int fileOpen(String filename, String dbname, String options)
    {
        // Each open replaces the handle, so one instance can only have one section open at a time.
        handle = new long[2];
        // Work buffer passed to the native open; its contents are not read afterwards.
        byte[] hBuf = new byte[2048];
        // A second "r+" open fails with -1 while isFileLock is set, so every successful "r+" open
        // must be matched by fileClose or later writers stay locked out. The test and the setting
        // of the lock are made under the class lock, so two instances cannot both take it.
        synchronized (JdmConfig.class)
        {
            if (options.equals("r+") && isFileLock)
                return -1;
            int rc = cfun.procFileOpen(handle, hBuf, filename.getBytes(), dbname.getBytes(), options.getBytes());
            if (rc != 0)
            {
                System.out.println("Error procFileOpen section " + dbname + " in config file " + filename);
            }
            else
            {
                if (options.equals("r+"))
                    isFileLock = isWriter = true;
            }
            return rc;
        }
    }

    /**
     * Uses size 0, which lets each type pick its default buffer size.
     */
    public synchronized Object getPara(String variable, int type)
    {
        return getPara(variable, type, 0);
    }

    /**
     * Get value of config variable. <br>
     * 
     * @param variable name of config variable
     * @param type converted java sign type
     * @param size buffer size
     * @return value if success,otherwize null
     */
    public synchronized Object getPara(String variable, int type, int size)
    {
        // Without an open section there is no handle to read through, so null is returned at once.
        if (handle == null)
        {
            System.out.println("handle is null, fileOpen is required.");
            return null;
        }
        Object value = null;
        int rc = 0;
        switch (type)
        {
            case ZenveDexDef.MSTR_TYP :
                // The buffer size and entry count are set together so that range entries of 256
                // bytes fill it exactly: 64 × 256 = 16384 for DB_BKDIR and DB_BKODR, 8 × 256 =
                // 2048 otherwise.
                int range = 8; // maxrange
                if (variable.equalsIgnoreCase("DB_BKDIR") || variable.equalsIgnoreCase("DB_BKODR"))
                {
                    // Any size passed in is ignored for multi-strings.
                    size = 16 * 1024;
                    range = 64;
                }
                else
                {
                    size = 2 * 1024;
                    range = 8;
                }
                byte[] j_buf = new byte[size];
                rc = cfun.procGetPara(handle, variable.getBytes(), j_buf, type, size);
                if (rc == 0)
                {
                    // Every slot is turned into a string, so unused ones become empty strings
                    // rather than being dropped.
                    String[] files = new String[range];
                    for (int i = 0; i < range; i++)
                    {
                        files[i] = (new String(j_buf, i * LEN_FNAME, LEN_FNAME)).trim();
                    }
                    value = (new String_array(files));
                }
                break;
            case ZenveDexDef.ADRARRY_TYP :
                // Room for 256 addresses of 256 bytes each (65536 bytes), with one port number for
                // each slot.
                byte[] address = new byte[256 * 256];
                int[] portnum = new int[256];
                rc = cfun.procGetParaAdrArray(handle, variable.getBytes(), address, portnum);
                if (rc == 0)
                {
                    String[] addr = new String[256];
                    for (int i = 0; i < 256; i++)
                    {
                        addr[i] = (new String(address, i * LEN_FNAME, LEN_FNAME)).trim();
                    }
                    value = (new Address_array(addr, portnum));
                }
                break;
            case ZenveDexDef.FILE_TYP :
                // File values come back as three parts: a name and a page number, each in a
                // 256-byte buffer, plus an integer offset.
                byte[] fname = new byte[LEN_FNAME];
                byte[] pagenum = new byte[LEN_FNAME];
                int[] offset = new int[1];
                rc = cfun.procGetParaFile(handle, variable.getBytes(), fname, pagenum, offset);
                if (rc == 0)
                {
                    value = (new Logical_file(variable, (new String(fname, 0, LEN_FNAME)).trim(),
                            (new String(pagenum, 0, LEN_FNAME)).trim(), offset[0]));
                }
                break;
            case ZenveDexDef.RVAL_TYP :
                // A size of zero or less picks a 1024-byte buffer; the whole buffer is decoded and
                // trimmed.
                if (size <= 0)
                    size = 1024;
                byte[] r_buf = new byte[size];
                rc = cfun.procGetPara(handle, variable.getBytes(), r_buf, type, size);
                if (rc == 0)
                {
                    value = (new String(r_buf, 0, size)).trim();
                }
                break;
            case ZenveDexDef.DBF_TYP :
            case ZenveDexDef.BBF_TYP :
            case ZenveDexDef.TMPF_TYP :
                // The three file-name types share one read path with a 256-byte default buffer.
                if (size <= 0)
                    size = 256;
                byte[] dbf = new byte[size];
                rc = cfun.procGetPara(handle, variable.getBytes(), dbf, type, size);
                if (rc == 0)
                {
                    value = (new String(dbf, 0, size)).trim();
                }
                break;
            case ZenveDexDef.INT_TYP :
            case ZenveDexDef.BOOLEAN_TYP :
            case ZenveDexDef.INTERVL_TYP :
                // Single-element array used as an output slot by the native call.
                int[] i_number = new int[1];
                rc = cfun.procGetParaInt(handle, variable.getBytes(), i_number, type);
                if (rc == 0)
                {
                    // Only BOOLEAN_TYP is turned into a Boolean, true just when the stored value is
                    // exactly 1; the other two integer types become Integer.
                    if (type == ZenveDexDef.INT_TYP)
                        value = (new Integer(i_number[0]));
                    if (type == ZenveDexDef.BOOLEAN_TYP)
                        value = (new Boolean(i_number[0] == 1));
                    if (type == ZenveDexDef.INTERVL_TYP)
                        value = (new Integer(i_number[0]));
                }
                else
                    System.out.println("procGetParaInt return rc = " + rc);
                break;
            case ZenveDexDef.TIME_TYP :
                // The time value is read as a 64-bit long through its own native call.
                long[] l_number = new long[1];
                rc = cfun.procGetParaLong(handle, variable.getBytes(), l_number, type);
                if (rc == 0)
                    value = (new Long(l_number[0]));
                break;
            default :
                // any other type is read as a plain string
                if (size <= 0)
                    size = 1024;
                byte[] buff = new byte[size];
                // Any other type is read as CHAR_TYP, not as the type passed in.
                rc = cfun.procGetPara(handle, variable.getBytes(), buff, ZenveDexDef.CHAR_TYP, size);
                if (rc == 0)
                {
                    value = (new String(buff, 0, size)).trim();
                }
                break;
        }
        // Any nonzero native code gives null, whatever value may already have been built.
        if (rc != 0)
            return null;
        return value;
    }

    /**
     * Clears the handle so later getPara, insertPara and procDelete calls return their no-handle
     * result until the next fileOpen.
     */
    public synchronized int fileClose()
    {
        // Only the instance that took the "r+" lock releases it, so closing a read-only handle
        // leaves a writer's lock in place.
        int rc = cfun.procFileClose(handle);
        handle = null;
        if (isWriter)
            isFileLock = isWriter = false;
        return rc;
    }

    /**
     * Writes one value into the open section; -1 means no open section and -2 a null value,
     * otherwise the native code is returned.
     */
    public synchronized int insertPara(String variable, Object value, int type)
    {
        if (handle == null)
        {
            System.out.println("handle is null, fileOpen is required.");
            return -1;
        }
        if (value == null)
        {
            System.out.println("insert parameter value is null");
            return -2;
        }
        int rc = 0;
        switch (type)
        {
            case ZenveDexDef.MSTR_TYP :
                // A value of any other class leaves rc at 0, so the call returns 0 without writing
                // anything.
                if (!(value instanceof String_array))
                    break;
                String_array sa = (String_array) value;
                // The array is turned into bytes for the native call, and sa.size() gives the
                // count passed with it.
                byte[] m_buff = sa.toBytes();
                sa.sizeInByte();
                rc = cfun.procInsert(handle, variable.getBytes(), m_buff, ZenveDexDef.MSTR_TYP, sa.size());
                break;
            case ZenveDexDef.FILE_TYP :
                String fname = ((Logical_file) value).getFilename();
                // A name holding a space after its first character is wrapped in quotes, e.g.
                // c:\my db becomes "c:\my db"; a name that already starts with a quote is left
                // alone.
                if (fname.indexOf(" ") > 0 && !fname.startsWith("\""))
                    fname = "\"" + fname + "\"";
                String pagenum = ((Logical_file) value).getPagenum();
                int offset = ((Logical_file) value).getOffset();
                rc = cfun.procInsertFile(handle, variable.getBytes(), fname.getBytes(), pagenum.getBytes(), offset);
                break;
            case ZenveDexDef.INT_TYP :
                // The value is parsed from its toString form, so a String such as "5433" and an
                // Integer are both accepted; non-numeric text throws NumberFormatException.
                Integer objI = new Integer(value.toString());
                int i_value = (objI.intValue());
                rc = cfun.procInsertInt(handle, variable.getBytes(), i_value, type);
                break;
            case ZenveDexDef.BOOLEAN_TYP :
                int b_value = (((Boolean) value).booleanValue() ? 1 : 0);
                // A Boolean is stored as INT_TYP, 1 for true and 0 for false, matching
                // how getPara reads BOOLEAN_TYP back.
                rc = cfun.procInsertInt(handle, variable.getBytes(), b_value, ZenveDexDef.INT_TYP);
                break;
            default :
                // Other types, including CHAR_TYP, are written as the bytes of toString, with the
                // byte count as the length.
                String vstr = value.toString();
                byte[] buff = vstr.getBytes();
                rc = cfun.procInsert(handle, variable.getBytes(), buff, type, buff.length);
                break;
        }
        return rc;
    }

    /**
     * Return the backup name
     * 
     * @param dbname database name
     * @param bkid backup ID
     * @param filename file name
     * @param full_bk_id_time full backup id time
     * @return formatted backup name if success, otherwise null
     */
    public synchronized String getFormatBackupName(String dbname, int bkid, String filename, int full_bk_id_time)
    {
        // The native call writes the formatted name into a 256-byte buffer, which is trimmed when
        // success is returned.
        byte[] bkname = new byte[LEN_FNAME];
        byte[] db = dbname.getBytes();
        int dblength = db.length;
        int rc = cfun.getFormatBackupName(db, dblength, bkid, filename.getBytes(), bkname, full_bk_id_time);
        (new String(bkname)).trim();
        if (rc == 0)
            return (new String(bkname)).trim();
        else
            return null;
    }

    /**
     * Removes a variable from the open section with a flag passed to native code; -1 means no open
     * section.
     */
    public synchronized int procDelete(String variable, int flag)
    {
        if (handle == null)
            return -1;
        int rc = cfun.procDelete(handle, variable.getBytes(), flag);
        return rc;
    }

    /**
     * 
     * @param inStr string set split by blank
     * @return the paths as written, or null if any path is invalid
     */
    public synchronized Object getRunTimeBkDir(String inStr)
    {
        // A null or empty string gives null before any native call.
        if (inStr == null || inStr.length() < 1)
            return null;
        Object value = null;
        int rc = 0;
        int size = 16 * 1024;
        // Output of 16384 bytes holds up to 64 paths of 256 bytes each; out_len returns how many
        // were found.
        byte[] out = new byte[size];
        int[] out_len = new int[1];
        int[] isValid = new int[1]; // is all the path within the string valid
        rc = cfun.utSplitStr2StrArray(inStr.getBytes(), out_len, out, isValid);
        // If the native split reports any path as invalid, null is returned instead of a partial
        // list.
        if (isValid[0] == 0)
        {
            value = null;
        }
        else
        {
            // Only the first out_len slots are read, each trimmed of padding.
            String[] sa = new String[out_len[0]];
            for (int i = 0; i < out_len[0]; i++)
            {
                sa[i] = (new String(out, i * LEN_FNAME, LEN_FNAME)).trim();
            }
            value = new String_array(sa);
        }
        return value;
    }

    /**
     * Set dmconfig on/off server <br>
     * 
     * @param flag <code>true</code>: set on server; <code>false</code>:
     *            set off server
     * @param name section name of database
     * @param svr_address server address if flag is <code>false</code>
     * @param svr_portnum port number if flag is <code>false</code>
     */
    public static void setTerminalServer(boolean flag, String name, String svr_address, Integer svr_portnum)
    {
        // Both branches open the section for writing, so each returns without a change when
        // another writer holds the lock.
        JdmConfig config = new JdmConfig();
        int rc;
        if (flag)
        {
            rc = config.fileOpen(CONFIG_FILE, name, "r+");
            if (rc != 0)
                return;
            // Removing the server address and port makes isTerminalServer report this section as
            // terminal.
            config.procDelete("DB_SVADR", 0);
            config.procDelete("DB_PTNUM", 0);
            config.fileClose();
            System.out.println("set terminal server on!");
        }
        else
        {
            rc = config.fileOpen(CONFIG_FILE, name, "r+");
            if (rc != 0)
                return;
            // The address is written as a string and the port as an integer through insertPara's
            // type handling.
            config.insertPara("DB_SVADR", svr_address, ZenveDexDef.CHAR_TYP);
            config.insertPara("DB_PTNUM", svr_portnum, ZenveDexDef.INT_TYP);
            // The close also releases the writer lock taken by the "r+" open.
            config.fileClose();
            System.out.println("set terminal server off!");
        }
    }
    
    /**
     * Return a string array for bkdir value in dmconfig.ini.
     * 
     * @param bkdir bkdir value
     * @return parsed entries, or null if there are none or a quote is not closed
     */
    public static String[] getBkdirStringArray(String bkdir) {
    	// Stays null when parsing fails or finds nothing, so an empty or blank value and an
    	// unclosed quote both give null.
    	String[] sa = null;

        List list = parseBkdir(bkdir);
        if (list == null || list.size() == 0)
        {
            return sa;
        }

        sa = new String[list.size()];
        for (int i = 0; i < list.size(); ++i)
        {
            // String.valueOf turns each parsed token into an element, keeping the order found in
            // the value.
            sa[i] = String.valueOf(list.get(i));
        }
        
        return sa;
    }

    /**
     * Splits a bkdir value into tokens. Quoted parts become single entries with spaces kept;
     * everything else is split on whitespace, e.g. "\"a b\" 100 c" gives ["a b", "100", "c"];
     * null when a quote is not closed.
     */
    private static ArrayList parseBkdir(String bkdir)
    {
        // Tokens are collected in order; the loop consumes bkdir from the front until it is empty.
        ArrayList list = new ArrayList();
        while (bkdir.length() != 0)
        {
            // The first quote's position picks the branch: at the start, later in the string, or
            // nowhere.
            int index = bkdir.indexOf("\"");

            if (index == 0)
            {
                // A quote with no closing partner makes the value unreadable: null is returned.
                int secondMark = bkdir.indexOf("\"", 1);
                if (secondMark == -1)
                    return null;
                String tmpStr = bkdir.substring(1, secondMark);

                list.add(tmpStr);
                // Parsing continues after the closing quote; text following it without a space
                // joins the next token.
                bkdir = bkdir.substring(secondMark + 1);
            }
            else if (index > 0)
            {
                // Text before a quote is split on whitespace first, e.g. "d1 \"x y\"" gives "d1",
                // then the quoted branch gives "x y".
                String tmpStr = bkdir.substring(0, index);
                String[] sa = tmpStr.split("\\s");
                for (int i = 0; i < sa.length; ++i)
                {
                    // Runs of blanks produce empty pieces in split, which are skipped here.
                    if (sa[i].trim().length() > 0)
                    {
                        list.add(sa[i]);
                    }
                }

                bkdir = bkdir.substring(index);
            }
            else
            {
                String[] sa = bkdir.split("\\s");
                for (int i = 0; i < sa.length; ++i)
                {
                    if (sa[i].trim().length() > 0)
                    {
                        list.add(sa[i]);
                    }
                }
                // No quotes remain, so everything left has been split and the loop ends.
                bkdir = "";
            }
        }

        return list;
    }

    /**
     * Checks a bkdir value made of alternating path and size tokens, e.g. "p1 100 p2 -1":
     * positions 0 and 2 are paths, 1 and 3 are sizes.
     */
    public static boolean isLegalBkdir(String bkdir)
    {
        boolean ret = true;

        List list = parseBkdir(bkdir);
        // An unclosed quote makes the value illegal; a value with no tokens leaves ret at true.
        if (list == null)
            return false;

        for (int i = 0, len = list.size(); i < len; i++)
        {
            if (i % 2 == 0) // not dirsize
            {
                String path = (String) list.get(i);

                // An existing path must be a directory; a missing one must be creatable.
                File file = new File(path);
                if (file.exists())
                {
                    if (file.isDirectory())
                    {
                        ret = true;
                    }
                    else
                    {
                        ret = false;
                    }
                }
                else
                {
                    // A missing directory is created to test that the path can be made, then the
                    // File is deleted so that no empty folder is left behind.
                    ret = file.mkdirs();
                    if (ret)
                    {
                        file.delete();
                    }
                }
            }
            else
            // dirsize integer
            {
                try
                {
                    int size = Integer.parseInt((String) list.get(i));
                    // Any size of -1 or more is accepted, e.g. "-1" and "0" pass while "-2" fails.
                    if (size == -1 || size >= 0)
                    {
                        ret = true;
                    }
                    else
                    {
                        ret = false;
                    }
                }
                catch (Exception e)
                {
                    // Non-numeric text such as "10M" makes parseInt throw, which marks the value
                    // illegal.
                    ret = false;
                }
            }
            // The loop stops at the first illegal token, so later tokens are not checked and no
            // more directories are created.
            if (!ret)
                break;
        }

        return ret;
    }

}

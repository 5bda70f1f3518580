/*
 * Drives a restore through the native svrmgrlib. start first sets DB_SMODE in the database's
 * dmconfig.ini, then begins recovery, keeping a handle and a backup id. rollover feeds journal
 * file names to the library in batches, and shutdown ends the session. The getIncBackupInfo
 * methods read the backup history through JBackupHistory. Error text is kept in a static errstr
 * shared by every instance; start and rollover clear it first, and geterrstr reads it.
 * createRealHistoryFile and the two utrolsvr wrappers call the library directly and do not use the
 * recovery handle.
 */
package zenvedex;

import java.util.Vector;

import zallalix.restore.CreateHistoryFailedException;

//jdk call restore libs
public class JRestore
{
    public static final 
      String FILE_SEPARATOR=System.getProperty("file.separator");
    public static final int FILE_SEPARATOR_LEN=FILE_SEPARATOR.length();
    public static final 
      String LINE_SEPARATOR=System.getProperty("line.separator");
    /**
     * Recovery handle filled by cistart. It is cleared when start fails and by shutdown; rollover
     * and shutdown return -1 while it is null.
     */
    private long[] h_rb = null;
    private String dbname,usrname,histfile;
	/**
	 * Updated from the library's bkid after a successful start and after each successful rollover
	 * batch. getIncBackupInfo(String) lists the entries after it.
	 */
	private int backup_id;
    /**
     * Records the rip of the latest rollover call, even when that call then returns -1.
     */
    public	int	lastrip = -1;
    private static String errstr = null;
    private static final int LEN_FNAME = 256;
    private svrmgrlib cfun = new svrmgrlib();

    /**
     * Returns an empty string when no error is recorded. trim removes the trailing zero characters
     * of the 1024-byte message buffer.
     */
    public String geterrstr()
    {
        if(errstr == null)
		    return new String("");
        return errstr.trim();
    }

    /**
     * Keeps the directory part including the last separator; for "/d/h/x.his" with "/" it returns
     * "/d/h/". It returns null for null, empty, or separator-free input.
     */
    public String getHistoryFilePath( String historyFullPath )
    {
        String str = null;
        if( historyFullPath != null && historyFullPath.length( ) > 0 )
        {
            int lastIndex = historyFullPath.lastIndexOf( FILE_SEPARATOR );
            if( lastIndex != -1 )
            {
                str = historyFullPath.substring( 0, lastIndex + 1 );
            }
        }
        return str;
    }

    /**
     * Any non-zero library code becomes a CreateHistoryFailedException, so callers learn of
     * failure only through the exception.
     */
    public void createRealHistoryFile( String dmconfigFullPath,
                String dbName, String historyFullPath, String realHistoryName )
                throws CreateHistoryFailedException
    {
        if( cfun != null )
        {
            int rc = cfun.createRealHistoryFile( dmconfigFullPath.getBytes( ), 
                   dbName.getBytes( ), historyFullPath.getBytes( ),
                   realHistoryName.getBytes( ) );
            if( rc != 0 )
            {
                throw new CreateHistoryFailedException( );
            }
        }
    }

    /**
     * Only the config open is checked; rc is then replaced by the insertPara and fileClose results
     * without a test. The config change is written before cistart, so it stays even if cistart
     * fails. ERR_ROV_NEED_MORE counts as success: the handle and backup id are kept, and the code
     * is returned so the caller knows more journals are wanted.
     */
    public int start(String dbname,String usrname,String histfile)
    {
        errstr = null;
	    this.dbname = dbname;
	    this.usrname = usrname;
	    this.histfile = histfile;
        int rc = 0;
        JdmConfig config = new JdmConfig();
        rc =  config.fileOpen("dmconfig.ini",dbname,"r+");
        if(rc != ZenveDexDef.RTN_OK)
        {
                System.out.println("Error open config file");
                return rc;
        }
        rc = config.insertPara("DB_SMODE",new Integer(ZenveDexDef.ENG_JNLOVER),
                         ZenveDexDef.INT_TYP);
        rc = config.fileClose();
        h_rb = new long[1];
        int secid[] = new int[1];
        int[] bkid = new int[1];
        byte[] errmsg = new byte[1024];
        rc = cfun.cistart(h_rb,dbname.getBytes(),usrname.getBytes(),
                          secid,ZenveDexDef. ENG_BEG_ROV,bkid,errmsg);
        if(rc != ZenveDexDef.RTN_OK && rc != ZenveDexDef.ERR_ROV_NEED_MORE)
        {
                System.out.println("cistart error : "+rc);
                errstr = new String(errmsg);
                h_rb = null;
        }
        else
          backup_id=bkid[0];
        System.out.println("cistart rc=" + rc);
        return rc;
    }

    /**
     * Returns -1 with no handle, or when v is null and rip is not ENG_END_ROV. The vector is
     * consumed from the front: handled names are removed, and after a failed batch or a refused
     * name the rest stay in v.
     */
    public int rollover(int rip,Vector v)
    {
        errstr = null;
        System.out.println("rollover rip="+rip+" v is "+(v==null? "null" :
         ("not null and size=" +v.size())));
	    lastrip = rip;
        if(h_rb == null)
            return -1;

        if((v==null) && (rip != ZenveDexDef. ENG_END_ROV))
            return -1;

        int rc= 0;
        int size = 0;
        int[] bkid = new int[1];
        byte[] errmsg = new byte[1024];
        // An end request with nothing to add is sent as one call with size 0 and a zeroed
        // 2048-byte buffer.
        if((v== null || v.size() == 0) && (rip == ZenveDexDef. ENG_END_ROV))
        {
            size = 0;
            byte[] jnlnames = new byte[1024*2];
            rc = cfun.cirollover(h_rb,dbname.getBytes(),rip,jnlnames, size,bkid,errmsg);
            if(rc != ZenveDexDef.RTN_OK && rc != ZenveDexDef.ERR_ROV_NEED_MORE)
            {
                System.out.println("cirollover error : "+rc);
                errstr = new String(errmsg);
                System.out.println("errstr = "+errstr);
            }
        }
        else {
            // Each batch removes its names from v, so the loop ends when v is empty or a call
            // fails. The same rip is sent with every batch.
            while(v.size()>0)
            {
                // A batch holds at most MAX_JNLFILE names.
                size = v.size()>ZenveDexDef.MAX_JNLFILE?ZenveDexDef.MAX_JNLFILE:v.size();
                // Each name goes into its own 256-byte slot at i*LEN_FNAME; for example, the third
                // name starts at byte 512. A fresh zeroed buffer per batch ends every name with a
                // zero byte.
                byte[] jnlnames = new byte[LEN_FNAME*ZenveDexDef.MAX_JNLFILE];
                for(int i=0;i<size;i++){
                    String str;
                    // Always element 0, because each handled name is removed before the next one
                    // is read.
                    Object obj =  v.elementAt(0);
                    if(obj instanceof IncBackupFile)
                       str = (( IncBackupFile)v.elementAt(0)).filename;
                    else
                       str =obj.toString();
                    byte[] bytes = str.getBytes();
                    // A name that does not fit its 256-byte slot with the closing zero is refused
                    // before it is removed, so it and the files after it stay in v.
                    if(bytes.length >= LEN_FNAME)
                    {
                        errstr = "Journal file name too long: " + str;
                        return -1;
                    }
                    v.removeElementAt(0);
                    System.arraycopy(bytes,0,jnlnames,i*LEN_FNAME,bytes.length);
                    System.out.println("jnlnames = "+jnlnames.toString());
                }
                // A failing batch returns its code at once; a successful one moves backup_id to
                // the library's latest id.
                rc = cfun.cirollover(h_rb,dbname.getBytes(),rip,jnlnames,size,bkid,errmsg);
                if(rc != ZenveDexDef.RTN_OK && rc != ZenveDexDef.ERR_ROV_NEED_MORE)
                {
                    errstr = new String(errmsg);
                    System.out.println("cirollover error : "+rc);
                    return rc;
                }
                else
                  backup_id=bkid[0];
            }
        }
        return rc;
    }

    /**
     * Needs a prior start for dbname, histfile and backup_id. It returns null before that or when
     * the history cannot be opened, and JBackupHistory shows its own error dialog in that case.
     */
    public Vector getIncBackupInfo(String btime)
    {
        if(dbname == null)
            return null;
	    Vector v=new Vector();
        JBackupHistory  backup = new JBackupHistory();
	    int rc = backup.FileOpen(dbname,histfile,JBackupHistory.READ_ONLY);
	    if (rc != ZenveDexDef.RTN_OK)
           return null;
	    v = backup.getIncBackupInfo(backup_id,btime);
	    backup.FileClose();
        return v;
    }

    /**
     * Starts the history scan from id 1, so the first id read is 2 because JBackupHistory raises
     * the id before each read.
     */
    public Vector getIncBackupInfo(String restoredbname,String historyfile,String btime)
    {
        if(restoredbname == null)
            return null;
	    Vector v=new Vector();
      JBackupHistory  backup = new JBackupHistory();
	  int rc = backup.FileOpen(restoredbname,historyfile,JBackupHistory.READ_ONLY);
	  if (rc != ZenveDexDef.RTN_OK)
           return null;
	  v = backup.getIncBackupInfo(1,btime);
	  backup.FileClose();
      return v;
    }

    /**
     * The handle is cleared even when cishut fails, so a later call returns -1.
     */
    public int shutdown(int flag)
    {
        if(h_rb == null)
            return -1;
        byte[] errmsg = new byte[1024];
        int rc = cfun.cishut(h_rb,flag,errmsg);
        if(rc != ZenveDexDef.RTN_OK)
        {
                System.out.println("cishut error : "+rc);
                errstr = new String(errmsg);
        }
        h_rb = null;
        return rc;
    }

/**
 * Online form: passes fgBkfo and 0 as the first two arguments plus the failover history name. msg
 * is the caller's buffer, passed through unchanged, and the library's code is returned as is.
 */
public int onlineutrolsvr(int fgBkfo, String rTime, String dbName,
  String configFileName, String hisFileName, String foHisFileName,
  byte[] msg)
{
  int afgBkfo = fgBkfo;
  byte[] arTime = rTime.getBytes();
  byte[] adbName = dbName.getBytes();
  byte[] aconfigFileName = configFileName.getBytes();
  byte[] ahisFileName = hisFileName.getBytes();
  byte[] afoHisFileName = foHisFileName.getBytes();
  int returnValue = 0;
  returnValue = cfun.utrolsvr(afgBkfo, 0, arTime, adbName, aconfigFileName,
    ahisFileName, afoHisFileName, msg, 1);
  return 	returnValue;
}
 /**
  * Offline form: passes 0 and 1 as the first two arguments and an empty byte array in place of the
  * failover history name.
  */
 public int offlineutrolsvr(String rTime, String dbName, String configFileName,
   String hisFileName, byte[] msg)
 {
   byte[] arTime = rTime.getBytes();
   byte[] adbName = dbName.getBytes();
   byte[] aconfigFileName = configFileName.getBytes();
   byte[] ahisFileName = hisFileName.getBytes();
   int returnValue = 0;
   returnValue = cfun.utrolsvr(0, 1, arTime, adbName, aconfigFileName,
     ahisFileName, "".getBytes(), msg, 1);
   return  returnValue;
 }
}

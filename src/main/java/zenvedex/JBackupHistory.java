/*
 * Wraps the native dbalib calls that read and write a database's backup history file. FileOpen
 * fills a two-element handle array, and every other method except FilePath checks it first,
 * returning null or -1 while it is null; FileClose clears it again. The two list methods ask the
 * library for an entry count, then fetch entries 1 to count into 1024-byte buffers. The info
 * methods instead call the library repeatedly until it returns a failure code, turning each
 * successful call into one FullBackupFile or IncBackupFile row.
 */
package zenvedex;

import ElreMex.SmFrame;

import java.util.Vector;

//备份历史文件的jdk
public class JBackupHistory
{
    /**
     * Flag strings handed to the library as the backupflag argument of FilePath and FileOpen;
     * JRestore opens histories with READ_ONLY.
     */
    public static final String READ_ONLY="0";
    public static final String WRITABLE="1";
    public static final  int BKTYP_OFF_LINE_FULL_BACKUP         =1;
    public static final  int BKTYP_OFF_LINE_DIFF_BACKUP         =2;
    public static final  int BKTYP_ON_LINE_FULL_BACKUP          =3;
    public static final  int BKTYP_ON_LINE_DIFF_BACKUP          =4;
    public static final  int BKTYP_INC_BACKUP                   =5;
    public static final  int BKTYP_INC_BACKUP_JOURNAL_FULL      =6;
    public static final  int BKTYP_INC_BACKUP_TIME_EXPIRED      =7;
    public static final  int BKTYP_INC_BACKUP_USER              =8;
    public static final  int BACKUP_NONE=0;
    public static final  int BACKUP_BEGIN=1;
	public static final  int BACKUP_END=2;
    /**
     * Null until FileOpen succeeds, and set back to null after a failed open and after every
     * close.
     */
    private long handle[] = null;
    private dbalib cfun = new dbalib();
    /**
     * Size of each file-name buffer that the info methods hand to the library.
     */
    private static final int LEN_FNAME = 256;
    /**
     * Needs no open handle; the library writes the path into a 1024-byte buffer, and trim drops
     * the trailing zero characters left after it.
     */
    public String FilePath(String dbname,String backupfile,String backupflag)
    {
		byte[] filepath= new byte[1024];
		cfun.BackupHistoryFilePath(dbname.getBytes(),backupfile.getBytes(),
          backupflag.getBytes(), filepath);
		return (new String(filepath)).trim();
    }

    /**
     * Each call allocates a new handle array. On failure it prints the code, shows an error dialog
     * over SmFrame.frame, clears the handle and returns the library's code unchanged.
     */
    public int FileOpen(String dbname,String backupfile,String backupflag)
    {
        handle = new long[2];
        int rc = cfun.OpenBackupHistory(handle, dbname.getBytes(),
          backupfile.getBytes(), backupflag.getBytes());
        if ( rc != 0 )
        {
          System.out.println("OpenBackupHistory failed :"+rc);
		  GuiUt.showErrorDlg(SmFrame.frame,"Open history file \""+backupfile
            +"\" for database \""+dbname+"\" failed!","");
          handle = null;
        }
		return rc;
    }

    /**
     * Returns -1 when nothing is open. The handle is cleared even when the library reports a close
     * failure, so a second call returns -1.
     */
    public int FileClose()
    {
        if(handle == null)
            return -1;
        int rc = cfun.CloseBackupHistory(handle);
        if ( rc != 0 )
        {
          System.out.println("CloseBackupHistory failed :"+rc);
        }
        handle = null;
		return rc;
    }

    /**
     * Returns null with no open handle or when the count call fails. Entries are fetched by
     * 1-based index, and an error on one entry stops the loop, so the vector holds only the
     * entries read before it.
     */
    public Vector getFullBackupList()
    {
        if(handle == null)
            return null;
        Vector v=new Vector();
        int totalnum[]=new int[1];
        int rc = cfun.GetFullBackupList(handle,totalnum);
        if ( rc != 0 )
        {
          System.out.println("GetFullBackupList failed :"+rc);
          return null;
        }
		for (int i=1;i<=totalnum[0];i++)
		{
			byte[] buff = new byte[1024];
			rc = cfun.GetFullBackupListInfo(handle,i,buff);
			if ( rc != 0 )
				 break;
			// Trimmed like the differential list, so no trailing zero characters of the 1024-byte
			// buffer are kept.
			v.addElement((new String(buff)).trim());
		}
		return v;
    }

    /**
     * Works like getFullBackupList, but for differential backups; the same null and early-stop
     * rules apply.
     */
    public Vector getDiffBackupList()
    {
        if(handle == null)
            return null;
        Vector v=new Vector();
        int totalnum[]=new int[1];
        int rc = cfun.GetDiffBackupList(handle,totalnum);
        if ( rc != 0 )
        {
          System.out.println("GetDiffBackupList failed :"+rc);
          return null;
        }
		for (int i=1;i<=totalnum[0];i++)
		{
			byte[] buff = new byte[1024];
			rc = cfun.GetDiffBackupListInfo(handle,i,buff);
			if ( rc != 0 )
				 break;
			v.addElement((new String(buff)).trim());
		}
		return v;
    }

    /**
     * The same index is passed on every pass. The loop ends only when the library returns
     * something other than RTN_OK, and each OK call adds one row. The strings are not trimmed, so
     * they keep the zero characters of their 256-byte buffers. The library fills dbfile before
     * logfile, while the row takes logfile, backfile, then dbfile.
     */
    public Vector getFullBackupInfo(int index)
    {
        if(handle == null)
            return null;
        Vector v=new Vector();
		int rc;
		FullBackupFile file = null;
		while(true)
		{
			byte[] logfile = new byte[LEN_FNAME];
			byte[] dbfile = new byte[LEN_FNAME];
			byte[] backfile = new byte[LEN_FNAME];
			rc = cfun.GetFullBackupData(handle,index,dbfile, logfile,backfile);
			if(rc != ZenveDexDef.RTN_OK )
				break;
			String logicalFileStr = new String(logfile);
			String backFileStr = new String(backfile);
			String phyFileStr =new String(dbfile);
			file =  new FullBackupFile(logicalFileStr,backFileStr,phyFileStr); 
			v.addElement(file);
		}
        return v;
    }

    /**
     * Follows getFullBackupInfo exactly but reads differential data. Each row is still a
     * FullBackupFile.
     */
    public Vector getDiffBackupInfo(int index)
    {
        if(handle == null)
            return null;
        Vector v=new Vector();
		int rc;
		FullBackupFile file = null;
		while(true)
		{
			byte[] logfile = new byte[LEN_FNAME];
			byte[] dbfile = new byte[LEN_FNAME];
			byte[] backfile = new byte[LEN_FNAME];
			rc = cfun.GetDiffBackupData(handle,index,dbfile, logfile,backfile);
			if(rc != ZenveDexDef.RTN_OK )
				break;
			String logicalFileStr = new String(logfile);
			String backFileStr = new String(backfile);
			String phyFileStr =new String(dbfile);
			file =  new FullBackupFile(logicalFileStr,backFileStr,phyFileStr); 
			v.addElement(file);
		}
        return v;
    }
    /**
     * bkid is raised before each call, so the first id read is one past the argument; passing 4
     * reads ids 5, 6, … until the library returns non-zero. Each row records the id it was read
     * with.
     */
    public Vector getIncBackupInfo(int bkid,String btime)
    {
        if(handle == null)
            return null;
        Vector v=new Vector();
		int rc;
		IncBackupFile file = null;
		while(true)
		{
			// Fresh buffers for each row, so a shorter name keeps no bytes of a longer earlier one.
			byte[] buff = new byte[LEN_FNAME];
			byte[] timebuff = new byte[LEN_FNAME];
			bkid++;
			rc = cfun.GetIncBackupData(handle,bkid,btime.getBytes(),buff,timebuff);
			if(rc != 0 )
				break;
			file = new IncBackupFile(bkid,new String(buff),new String(timebuff));
			v.addElement(file);
		}
        return v;
    }
    /**
     * Returns -1 when no file is open; otherwise it passes everything to the library and returns
     * its code, printing it when non-zero.
     */
    public int setBackupData(int backup_id,int backup_type,String db_file,String log_file,String backup_file,int flag)
    {
        if(handle == null)
            return -1;
        int rc = cfun.SetBackupData(handle,backup_id,backup_type,db_file.getBytes(), log_file.getBytes(),backup_file.getBytes(),flag);
        if ( rc != 0 )
        {
          System.out.println("SetBackupData failed :"+rc);
        }
		return rc;
    }

}

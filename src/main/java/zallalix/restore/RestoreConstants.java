/*
 * Holds shared constants for the restore wizard: platform separators, the names of configuration,
 * history and list files, and integer codes for the file-object restore type, online or offline
 * mode and I/O kind.
 */
package zallalix.restore;

public class RestoreConstants {
    /**
     * disk file separator
     */
    public static final String FILE_SEPARATOR =
        System.getProperty("file.separator");
    
    /**
     * disk file separator length
     */
     public static final int FILE_SEPARATOR_LEN = FILE_SEPARATOR.length();
    
     /**
      * Ends every summary line and every log line read on Finish.
      */
     public static final String LINE_SEPARATOR = 
         System.getProperty("line.separator");
    
     public static final String DMCONFIG = "dmconfig.ini";
     
     public static final String ONLINE_HIS = "dmBackup.his";
     
     public static final String ONLINE_FO_MAP = "dmFoMap.his";
     
     public static final String OFFLINE_LIST = "dmOffBK.lst";
     
     public static final String OFFLINE_HIS = "dmOffBK.his";
     
     public static final String CONFIG_LOGICAL_NAME = "CONFIG";
     
     public static final String SYSJNL_LOGICAL_NAME = "SYSJNL";
     
     public static final String REAL_ONLINE_HIS = "dmBackup.his.real";
     
     public static final String REAL_OFFLINE_HIS = "dmOffBK.his.real";
     
     /**
      * These four codes are compared against RestoreDlg.restoreFOType when the summary picks its
      * file-object type text.
      */
     public static final int NO_FO_RESTORE = 0;
     public static final int SYSTEM_FO_RESTORE = 1;
     public static final int USER_FO_RESTORE = 2;
     public static final int SYSTEM_USER_FO_RESTORE = 3;
     
     public static final int OFF_LINE = 1;
     public static final int ON_LINE = 0;
     
     public static final int STAND_IO = 0;     
     public static final int LOG_IO = 1;
}

/*
 * Names shared by the backup code: the platform file separator and its length, the config file and
 * the offline and online backup list and history files, the logical names for the config and
 * system journal, and the suffixes for differential and compressed backup files.
 */
package zallalix.backup;

public interface BackupConstants {
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	public static final int FILE_SEPARATOR_LEN = FILE_SEPARATOR.length();
	public static final String DMCONFIG = "dmconfig.ini";
	public static final String OFFLINE_LIST = "dmOffBK.lst";
	public static final String OFFLINE_HIS = "dmOffBK.his";
	public static final String CONFIG_LOGICAL_NAME = "CONFIG";
	public static final String SYSJNL_LOGICAL_NAME = "SYSJNL";
	public static final String DIF_SUFFIX = ".dif";
	public static final String DIF2_SUFFIX = ".dif2";	
	public static final String COMPRESSED_SUFFIX = ".gz";
	public static final String ONLINE_HIS = "dmBackup.his";
}

/*
 * Shared constants for the package: data type codes, name and buffer length limits, page sizes and
 * per-extent tables, file mode strings, recovery state and return codes, and about-box
 * identifiers. Everything is a static field with no methods, so callers read the values directly.
 */
package zenvedex;

public class ZenveDexDef {

	/**
	 * Type codes are distinct values; the 0xc000 family varies only in lower bits, for example
	 * 0xc100, 0xc200, 0xc400 and 0xc800.
	 */
	public static final int CHAR_TYP = 0x1000;
	public static final int INT_TYP = 0x2000;
	public static final int FILE_TYP = 0xd200;
	public static final int ADRARRY_TYP = 0x9100;
	public static final int BOOLEAN_TYP = 0xa000;
	public static final int TIME_TYP = 0xb000;
	public static final int DBF_TYP = 0xc000;
	public static final int BBF_TYP = 0xc100;
	public static final int TMPF_TYP = 0xc200;
	public static final int INTERVL_TYP = 0xc400;
	public static final int RVAL_TYP = 0xc800;
	public static final int MSTR_TYP = 0xd100;
	public static final short LEN_FNAME = 0xff;
	public static final short DD_MAX_SLAVE = 0x100;
	public static final short MAX_JNLFILE = 8;
	public static final short LEN_BUFFER = 1024;
	public static final short LEN_DBNAME = 128;
	/**
	 * One more than LEN_DBNAME: 129 against 128.
	 */
	public static final short LEN_NTSDBNAME = 129;
	public static final short LEN_TBNAME = 128;
	public static final short LEN_ID = 128;
	public static final short LEN_USRNAME = 128;
	public static final short LEN_PASSWORD = 16;
	public static final short DEFAULT_PRECISION = 17;
	public static final short DEFAULT_SCALE = 6;
	public static final short MAX_INTERVAL_DIGIT = 3;
	public static final int MAX_SCHEDULE_INTERVAL_DAY = 365;
	public static final int MAX_PAGES_DIGIT = 6;
	/**
	 * 0x7ffff is 524287, which has six digits and so fits MAX_PAGES_DIGIT.
	 */
	public static final int MAX_PAGES = 0x7ffff;
	public static final int MIN_PAGES = 3;
	public static final short BYTES_PER_PAGE = 8192;
	public static final short MAX_COLSIZE_DIGIT = 4;
	/**
	 * Holds four entries, aligned by index with PE_PER_BE.
	 */
	public static final int PG_PER_PE[] = {
		165, 333, 671, 1347
	};
	public static final int PE_PER_BE[] = {
		2004, 2026, 2716, 2723
	};
	public static final long PAGE_1K = 1024L;
	public static final long PAGE_4K = 4096L;
	public static final long PAGE_8K = 8192L;
	public static final long PAGE_16K = 16384L;
	/**
	 * Declared long because 32768 exceeds a short's maximum of 32767.
	 */
	public static final long PAGE_32K = 32768L;
	public static final String CONFIG_R = "r";
	public static final String CONFIG_W = "r+";
	public static int ENG_BEG_ROV = 0;
	public static int ENG_INP_ROV = 1;
	public static int ENG_END_ROV = 2;
	public static int ENG_ART_ROV = 3;
	/**
	 * Has the same value 3 as ENG_ART_ROV, so comparing against either matches both.
	 */
	public static int ENG_JNLOVER = 3;
	public static int RTN_OK = 0;
	public static int ERR_ROV_NEED_MORE = 53;
	public static final int ABOUTBOX_JDBATOOL = 0;
	public static final int ABOUTBOX_JSERVERMANAGER = 1;
	public static final int ABOUTBOX_JCONFIGURATIONTOOL = 2;
	public static final int ABOUTBOX_DATATRANSFERTOOL = 3;
	public static final int ABOUTBOX_DATABASEMONITOR = 4;

}

/*
 * Signals that deleting a file failed, keeping the caller's text and building the message lazily
 * from two localized strings in the backup resource bundle for the current locale.
 */
package zallalix.backup.exception;

import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

/**
 *	DeleteFileFailedException:删除文件失败
 */
public class DeleteFileFailedException extends Exception
{	
	/** serialVersionUID */
	private static final long serialVersionUID = -8317885813584852418L;
	/**
	 * 用来装载提示信息
	 */
	private String des=null;
	private DBAResourceBundle res=
	    new DBAResourceBundle("svrmgrproperties.svrmgr.BackupRes",
	                          LocaleManager.getLocale());
	
	/**
	 * 构造函数
	 * 
	 * @param str 参数
	 */
	public DeleteFileFailedException(String str)
	{
		super();
		des=str;
	}
	
	/**
	 * 重载Throwable类中的getMessage方法,以便输出自己指定的异常信息
	 * 
	 * @return String 返回提示信息
	 */
	public String getMessage()
	{
	    // Joins Delete_File, the stored text and Failed with no separators; a null argument shows
	    // as null.
	    return new StringBuffer().append(res.getString("Delete_File"))
	                             .append(des)
	                             .append(res.getString("Failed"))
	                             .toString();
	}
	
}

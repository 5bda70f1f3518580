package zallalix.backup.exception;

/**
 *	CopyFileErrorException: a file could not be copied to the backup
 */
public class CopyFileErrorException extends Exception
{
	/** serialVersionUID */
	private static final long serialVersionUID = -2546290372958410366L;

	/**
	 * Without a text, getMessage returns null.
	 */
	public CopyFileErrorException()
	{
		super();
	}

	/**
	 * @param str the text getMessage returns
	 */
	public CopyFileErrorException(String str)
	{
		super(str);
	}
}

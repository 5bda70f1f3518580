package zallalix.backup.exception;

/**
 *	DiffFileErrorException: the difference file of a differential backup could not be made
 */
public class DiffFileErrorException extends Exception
{
	/** serialVersionUID */
	private static final long serialVersionUID = 6330491528763197218L;

	/**
	 * @param str the text getMessage returns
	 */
	public DiffFileErrorException(String str)
	{
		// There is no constructor without a text, so every throw states its cause.
		super(str);
	}
}

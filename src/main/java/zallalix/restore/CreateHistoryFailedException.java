package zallalix.restore;

/**
 *	CreateHistoryFailedException: the working copy of the backup history could not be made
 */
public class CreateHistoryFailedException extends Exception
{
	/** serialVersionUID */
	private static final long serialVersionUID = -7701254863384710129L;

	/**
	 * Carries no message; the type alone tells callers what failed.
	 */
	public CreateHistoryFailedException()
	{
		super();
	}
}

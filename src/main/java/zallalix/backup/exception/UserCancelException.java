package zallalix.backup.exception;

/**
 *	UserCancelException: the user cancelled the backup
 */
public class UserCancelException extends Exception
{
	/** serialVersionUID */
	private static final long serialVersionUID = 4120907342631845209L;

	/**
	 * Carries no message; the type alone tells callers the user stopped.
	 */
	public UserCancelException()
	{
		super();
	}
}

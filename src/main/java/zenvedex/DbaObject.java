package zenvedex;

/**
 * Closes JDBC objects (result sets, statements, connections); a null argument is ignored and a
 * failure only printed, so this can be called from catch blocks.
 */
public class DbaObject
{
  public static void close(AutoCloseable o)
  {
    try
    {
      if (o != null)
        o.close();
    }
    catch (Exception e)
    {
      // Only the message is printed; the exception is not rethrown and its stack trace is lost.
      System.out.println(e.getMessage());
    }
  }
}

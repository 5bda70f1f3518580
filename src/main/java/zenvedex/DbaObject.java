package zenvedex;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Closes JDBC objects; a null argument is ignored and a failure only printed, so these can be
 * called from catch blocks.
 */
public class DbaObject
{
  public static void close(ResultSet rs)
  {
    try
    {
      if (rs != null)
        rs.close();
    }
    catch (SQLException e)
    {
      System.out.println(e.getMessage());
    }
  }

  public static void close(Statement stmt)
  {
    try
    {
      if (stmt != null)
        stmt.close();
    }
    catch (SQLException e)
    {
      System.out.println(e.getMessage());
    }
  }

  public static void close(Connection conn)
  {
    try
    {
      if (conn != null)
        conn.close();
    }
    catch (SQLException e)
    {
      System.out.println(e.getMessage());
    }
  }
}

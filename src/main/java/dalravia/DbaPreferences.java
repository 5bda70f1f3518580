package dalravia;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The DBA tool's saved preferences, kept in jdba.properties in the working directory. Each is a
 * numbered variable: 3 is auto refresh on or off ("true"/"false"), 4 the auto refresh interval in
 * seconds.
 */
public class DbaPreferences {

  /**
   * Relative path, so the file is read and written in whatever directory the tool was started
   * from.
   */
  public static final String PREFERENCES_FILE = "jdba.properties";

  private Properties variables = new Properties();

  public DbaPreferences() {
    try {
      // A missing file raises FileNotFoundException, an IOException, so a first run falls through
      // to the defaults.
      FileInputStream in = new FileInputStream(PREFERENCES_FILE);
      variables.load(in);
      in.close();
    } catch (IOException e) {
      // no preferences saved yet: the defaults apply
    }
  }

  public boolean getAutoRefresh() {
    // Only the exact text "true" turns auto refresh on; a missing or any other value means off.
    return "true".equals(variables.getProperty("3", "false"));
  }

  public int getAutoRefreshTime() {
    // Defaults to 30 seconds; a stored value that is not an integer throws NumberFormatException
    // here.
    return Integer.parseInt(variables.getProperty("4", "30"));
  }

  /**
   * Sets variable number index to value and saves the preferences.
   */
  public void updateVariables(int index, String value) {
    // Kept in memory even when the save below fails.
    variables.setProperty(String.valueOf(index), value);
    try {
      FileOutputStream out = new FileOutputStream(PREFERENCES_FILE);
      // Rewrites the whole file with every variable, not only the one just set.
      variables.store(out, "DBA tool: 3 = auto refresh (true/false), 4 = auto refresh interval (seconds)");
      out.close();
    } catch (IOException e) {
      System.out.println("Preferences save failed: " + e.getMessage());
    }
  }
}

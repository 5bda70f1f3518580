package zenvedex.resource;

import java.util.ResourceBundle;

import javax.help.HelpBroker;
import javax.help.HelpSet;

/**
 * Maps the help keys the code passes (such as "Help_Backup_LoginDatabasePanel" or
 * "Runtime_Setting_Backup") to the ids of the help set's map, and loads that help set: every
 * program keeps a broker from createHelpBroker, so all of them show the same help.
 */
public class HelpResourceBundle
{
  /** The help set, relative to the class path. */
  public static final String HELPSET = "help/Help.hs";

  /**
   * Loaded when the instance is built; a missing help.HelpRes throws MissingResourceException
   * then.
   */
  private ResourceBundle bundle = ResourceBundle.getBundle("help.HelpRes");

  /**
   * The help id for a help key.
   */
  public String getString(String key)
  {
    return bundle.getString(key);
  }

  /**
   * A new broker on the help set, or null when the help set cannot be loaded.
   */
  public static HelpBroker createHelpBroker()
  {
    ClassLoader cl = HelpResourceBundle.class.getClassLoader();
    try
    {
      // Any failure to find or parse the help set goes to the catch, so callers must handle a null
      // broker.
      return new HelpSet(cl, HelpSet.findHelpSet(cl, HELPSET)).createHelpBroker();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return null;
    }
  }
}

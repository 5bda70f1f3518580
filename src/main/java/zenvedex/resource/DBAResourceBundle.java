package zenvedex.resource;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The texts of one properties bundle (base name such as "dbautproperties.zenvedex.Res") in one
 * locale.
 */
public class DBAResourceBundle
{
  private ResourceBundle bundle = null;

  public DBAResourceBundle(String baseName, Locale locale)
  {
    // Falls back to less specific locales and then the base file; a missing bundle throws
    // MissingResourceException.
    bundle = ResourceBundle.getBundle(baseName, locale);
  }

  public String getString(String key)
  {
    // A missing key throws MissingResourceException.
    return bundle.getString(key);
  }

  /**
   * The text of key used as a title (for example a tab title).
   */
  public String getTitle(String key)
  {
    return bundle.getString(key);
  }
}

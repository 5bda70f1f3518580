package zenvedex.locale;

import java.util.Locale;

/**
 * The locale every bundle is loaded in and the engine's error-message language code sent at
 * connect time. Both stay as they are for the whole run.
 */
public class LocaleManager
{
  /**
   * The single instance; only addLocaleChangeListener needs it, everything else is static.
   */
  private static LocaleManager manager = new LocaleManager();
  /**
   * Read once when the class loads; a later Locale.setDefault does not change it.
   */
  private static Locale locale = Locale.getDefault();
  /** Error-message language code of the engine; 0 is English, the only texts shipped. */
  private static String errlcode = "0";

  public static LocaleManager getLocaleManager()
  {
    return manager;
  }

  public static Locale getLocale()
  {
    return locale;
  }

  public static String getErrlcode()
  {
    return errlcode;
  }

  /**
   * The locale never changes during a run, so a listener is never told anything and need not
   * be kept.
   */
  public void addLocaleChangeListener(LocaleChangeListener l)
  {
  }
}

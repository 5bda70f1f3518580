package zenvedex.locale;

import java.util.Locale;
import java.util.Vector;

/**
 * The locale every bundle is loaded in, the engine's error-message language code sent at
 * connect time, and the listeners told when the locale changes.
 */
public class LocaleManager
{
  private static LocaleManager manager = new LocaleManager();
  private static Locale locale = Locale.getDefault();
  /** Error-message language code of the engine; 0 is English, the only texts shipped. */
  private static String errlcode = "0";
  private Vector listeners = new Vector();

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

  public void addLocaleChangeListener(LocaleChangeListener l)
  {
    listeners.addElement(l);
  }

  /**
   * Changes the locale and tells every listener.
   */
  public void setLocale(Locale newLocale)
  {
    locale = newLocale;
    LocaleChangeEvent e = new LocaleChangeEvent(this, newLocale);
    for (int i = 0; i < listeners.size(); i++)
      ((LocaleChangeListener)listeners.elementAt(i)).localeChanged(e);
  }
}

package zenvedex.locale;

import java.util.EventObject;
import java.util.Locale;

/**
 * Sent by LocaleManager to its listeners when the locale changes.
 */
public class LocaleChangeEvent extends EventObject
{
  private Locale locale = null;

  public LocaleChangeEvent(Object source, Locale locale)
  {
    super(source);
    this.locale = locale;
  }

  public Locale getLocale()
  {
    return locale;
  }
}

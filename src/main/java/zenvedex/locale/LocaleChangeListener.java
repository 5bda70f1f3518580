package zenvedex.locale;

import java.util.EventListener;

/**
 * Told by LocaleManager when the locale changes, so texts can be reloaded.
 */
public interface LocaleChangeListener extends EventListener
{
  public void localeChanged(LocaleChangeEvent e);
}

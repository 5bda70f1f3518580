package zenvedex.locale;

import java.util.EventListener;

/**
 * The type LocaleManager.addLocaleChangeListener takes (database tree nodes).
 */
public interface LocaleChangeListener extends EventListener
{
}

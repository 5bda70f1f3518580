package zenvedex.locale;

/**
 * The parameter type of a locale listener's localeChanged; the locale never changes during a run,
 * so none is ever made.
 */
public class LocaleChangeEvent
{
}

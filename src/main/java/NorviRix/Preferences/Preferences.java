package NorviRix.Preferences;

import zenvedex.resource.HelpResourceBundle;

import java.awt.Font;

import javax.help.HelpBroker;

/**
 * Settings shared by the configuration panels: the database section being edited, the font of
 * the option buttons, and the help broker with the help keys.
 */
public class Preferences
{
    /**
     * Static, so every panel of the process shares one section, font and help broker.
     */
    public static String selectedSection = null;
    public static Font font = new Font("Dialog", Font.PLAIN, 12);
    public static HelpBroker mainHB = HelpResourceBundle.createHelpBroker();
    public static HelpResourceBundle helpres = new HelpResourceBundle();
}

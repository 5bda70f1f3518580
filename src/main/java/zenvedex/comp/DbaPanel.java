package zenvedex.comp;

import zenvedex.resource.HelpResourceBundle;

import javax.swing.JPanel;

/**
 * JPanel that knows its help topic. The help key is turned into a help id through the help
 * resource bundle when it is asked for, so the bundle may still be unset while the panel is
 * built.
 */
public class DbaPanel extends JPanel {

    private static final long serialVersionUID = 2651939911290812375L;

    private HelpResourceBundle helpres = null;
    private String helpKey = null;

    public DbaPanel(HelpResourceBundle helpres, String helpKey) {
        super();
        this.helpres = helpres;
        this.helpKey = helpKey;
    }

    /**
     * @return the help id of this panel's topic
     */
    public String getHelpIDString() {
        // A key missing from the help bundle throws MissingResourceException here, on each call,
        // not when the panel is built.
        return helpres.getString(helpKey);
    }
}

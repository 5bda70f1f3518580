/*
 * Builds a Help button with localized text, a mnemonic, an icon and a fixed size. The button has
 * no action of its own, so it does nothing until a frame's enableDialogHelp binds it to a help
 * topic.
 */
package ElreMex;

import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * The Help button of the server manager's dialogs. SmFrame.enableDialogHelp makes it show the
 * dialog's help topic.
 */
public class SmHelpButton extends JButton {
    private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.ElreMexRes", LocaleManager.getLocale());

    public SmHelpButton() {
        setText(res.getString("Help"));
        setMnemonic('H');
        // The icon is looked up relative to this class. Because the text position is LEFT, the
        // icon sits to the right of the label.
        setIcon(DBAImageResource.getResource(this.getClass(), "/dbautimages/help.gif"));
        setHorizontalTextPosition(SwingConstants.LEFT);
        setPreferredSize(new Dimension(80, 20));
        setBorder(BorderFactory.createRaisedBevelBorder());
    }
}

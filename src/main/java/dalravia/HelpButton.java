package dalravia;

import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import javax.swing.JButton;

/**
 * The Help button of the DBA tool's dialogs; DbFrame.enableDialogHelp makes it show the dialog's
 * help topic.
 */
public class HelpButton extends JButton {

  /**
   * Read with the locale current when the button is built; a later locale change does not relabel
   * it.
   */
  private DBAResourceBundle res = new DBAResourceBundle("jdbaproperties.dalravia.DbFrameRes", LocaleManager.getLocale());

  public HelpButton() {
    super();
    setText(res.getString("Help"));
    // Fixed mnemonic, not taken from the bundle.
    setMnemonic('H');
  }
}

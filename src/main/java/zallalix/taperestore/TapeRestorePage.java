package zallalix.taperestore;

import ElreMex.SmFrame;
import ElreMex.SmHelpButton;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.comp.DbaButton;
import zenvedex.comp.ReflectionAction;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * What the pages of the tape restore share: the wizard, its resource bundle, the Cancel and Help
 * buttons, and the frame of a page (the wizard picture left of the content, the button bar below).
 */
abstract class TapeRestorePage extends AbstractWizardPanel
{

	private static final long serialVersionUID = 7710466405818062317L;
	/**
	 * Must be declared before cancelButton: field initializers run in order, and button() reads
	 * res.
	 */
	DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.ResWizard", LocaleManager.getLocale());
	Wizard_taperestore parentDlg = null;
	private SmHelpButton helpButton = new SmHelpButton();
	/**
	 * Built in a field initializer; subclass buttons are built after this constructor has run, so
	 * res is set by then.
	 */
	private DbaButton cancelButton = button("Cancel", 'C', "cancel");

	TapeRestorePage(Wizard_taperestore parentDlg)
	{
		this.parentDlg = parentDlg;
	}

	/**
	 * A button of the bar: text of key, image /dbautimages/&lt;name&gt;.gif, calling this page's
	 * public &lt;name&gt;ButtonActionPerformed(ActionEvent).
	 */
	DbaButton button(String key, char mnemonic, String name)
	{
		// The handler is found by name, so renaming a ...ButtonActionPerformed method must follow
		// the name passed here.
		return new DbaButton(new Dimension(80, 20), res.getString(key), mnemonic,
				DBAImageResource.getResource(getClass(), "/dbautimages/" + name + ".gif"), new ReflectionAction(this, name + "ButtonActionPerformed"));
	}

	/**
	 * Puts the picture left of content and a button bar of buttons, Cancel and Help below; Help
	 * shows the topic of helpId.
	 */
	void layOut(JPanel content, DbaButton[] buttons, String helpId)
	{
		JPanel mainPanel = new JPanel(new BorderLayout());
		ImageIcon imgWizard = DBAImageResource.getResource(getClass(), "/svrmgrimages/restorewizard-1.gif");
		JLabel imgLabel = new JLabel();
		imgLabel.setBorder(BorderFactory.createEtchedBorder());
		// The picture is scaled to 150 by 450 whatever its own size.
		imgLabel.setIcon(new ImageIcon(imgWizard.getImage().getScaledInstance(150, 450, Image.SCALE_SMOOTH)));
		mainPanel.add(imgLabel, BorderLayout.WEST);
		mainPanel.add(content, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// One pass past the end adds Cancel after the given buttons: {Previous, Finish} gives
		// Previous, Finish, Cancel, then Help.
		for (int i = 0; i <= buttons.length; i++)
		{
			DbaButton button = i < buttons.length ? buttons[i] : cancelButton;
			button.setBorder(BorderFactory.createRaisedBevelBorder());
			button.setHorizontalTextPosition(SwingConstants.LEFT);
			buttonPanel.add(button);
		}
		SmFrame.frame.enableDialogHelp(getRootPane(), helpButton, helpId, null);
		buttonPanel.add(helpButton);

		add(mainPanel, BorderLayout.CENTER);
		setButtonBar(buttonPanel);
	}

	public void cancelButtonActionPerformed(ActionEvent e)
	{
		// Closes without restoring anything.
		parentDlg.dispose();
	}
}

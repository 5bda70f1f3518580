/*
 * Shows the opening page of the restore wizard: a scaled side image, introductory text and Next,
 * Cancel and Help buttons. Next creates the location panel on the first click, with this panel as
 * its previous panel, and reuses it on later clicks so entered values survive a round trip through
 * Previous. Cancel drops the cached panel and disposes the dialog.
 */
package zallalix.restore;

import ElreMex.SmFrame;
import ElreMex.SmHelpButton;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.comp.DbaButton;
import zenvedex.comp.ReflectionAction;
import zenvedex.comp.WizardTextPane;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PanelRestoreIntroduce extends AbstractWizardPanel
{

	private static final long serialVersionUID = -158463743080071067L;
	private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.ResWizard", LocaleManager.getLocale()); //$NON-NLS-1$
	private RestoreDlg parentDlg = null;
	private String title = null;
	/**
	 * Location panel created lazily by the first Next click and kept for reuse until Cancel.
	 */
	private AbstractWizardPanel next = null;

	private SmHelpButton helpButton = new SmHelpButton();
	private DbaButton cancelButton = new DbaButton(new Dimension(80, 20), res.getString("Cancel"), 'C',
			DBAImageResource.getResource(getClass(), "/dbautimages/cancel.gif"), new ReflectionAction(this, "cancelButtonActionPerformed")); // $NON-NLS-1$
	private DbaButton nextButton = new DbaButton(new Dimension(80, 20), res.getString("Next_"), 'N',
			DBAImageResource.getResource(getClass(), "/dbautimages/next.gif"), new ReflectionAction(this, "nextButtonActionPerformed")); // $NON-NLS-1$
	private DbaButton previousButton = new DbaButton(new Dimension(80, 20), res.getString("_Previous"), 'P',
			DBAImageResource.getResource(getClass(), "/dbautimages/previous.gif"), // $NON-NLS-1$
			new ReflectionAction(this, "previousButtonActionPerformed")); // $NON-NLS-1$

	public PanelRestoreIntroduce(RestoreDlg parentDlg)
	{
		this.parentDlg = parentDlg;
		init();
	}

	private void init()
	{
		JPanel panel = new JPanel();
		WizardTextPane introTextPane = new WizardTextPane(20, 12);
		JPanel textHolderPanel = new JPanel();
		JLabel imageLabel = new JLabel();
		// The intro wording comes from the wizard resource bundle under this key.
		introTextPane.setText(res.getString("Restore_Introduce_FullStop"));

		panel.setLayout(new BorderLayout());
		textHolderPanel.setBorder(BorderFactory.createEtchedBorder());
		textHolderPanel.setLayout(new BorderLayout());
		imageLabel.setBorder(BorderFactory.createEtchedBorder());
		introTextPane.setBackground(Color.white);
		textHolderPanel.add(introTextPane, BorderLayout.CENTER);
		panel.add(imageLabel, BorderLayout.WEST);
		panel.add(textHolderPanel, BorderLayout.CENTER);

		ImageIcon imgIcon = DBAImageResource.getResource(getClass(), "/svrmgrimages/restorewizard-1.gif");
		// Scaled to 150 by 450, the same size as the image on the location panel, so the left
		// column keeps its size between pages.
		imageLabel.setIcon(new ImageIcon(imgIcon.getImage().getScaledInstance(150, 450, Image.SCALE_SMOOTH)));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		nextButton.setBorder(BorderFactory.createRaisedBevelBorder());
		nextButton.setHorizontalTextPosition(SwingConstants.LEFT);
		previousButton.setBorder(BorderFactory.createRaisedBevelBorder());
		previousButton.setHorizontalTextPosition(SwingConstants.LEFT);
		cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
		cancelButton.setHorizontalTextPosition(SwingConstants.LEFT);

		// Attaches the help button to this page's help topic.
		SmFrame.frame.enableDialogHelp(getRootPane(), helpButton, "Wizard_restore_introduce", null); //$NON-NLS-1$
		buttonPanel.add(nextButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);

		add(panel, BorderLayout.CENTER);
		setButtonBar(buttonPanel);

		// This page takes no input, so Next is usable from the start.
		nextButton.setEnabled(true);
	}

	public void nextButtonActionPerformed(ActionEvent e)
	{
		// Reusing the existing panel keeps the config path, database and history file the user
		// already entered.
		if (next == null)
		{
			next = new PanelRestoreInitLocation(parentDlg, this);
		}

		parentDlg.Next(next);
	}

	public void cancelButtonActionPerformed(ActionEvent e)
	{
		// The cached panel is dropped before the dialog closes.
		next = null;
		parentDlg.dispose();
	}

	public String getTitle()
	{
		title = "Restore_Introduce";
		return title;
	}

}

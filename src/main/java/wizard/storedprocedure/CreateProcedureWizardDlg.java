package wizard.storedprocedure;

import zenvedex.CommonUt.AbstractWizardPanel;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Modal wizard that creates a stored procedure on the DBA tool's connection. It opens on the
 * language step; each page moves the wizard on with Next.
 */
public class CreateProcedureWizardDlg extends JDialog
{
	private AbstractWizardPanel current=null;

	public CreateProcedureWizardDlg(Frame frame)
	{
		// Modal: the caller waits until the wizard is closed.
		super(frame,true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		CreateProcedureWizardPanel2 first=new CreateProcedureWizardPanel2(this,null);
		// The language step is the first page, so there is nothing to go back to.
		first.previous_Button.setEnabled(false);
		// Next installs the first page and takes the dialog title from it.
		Next(first);
		// Fixed size, so pages must fit 620 by 420 rather than the dialog packing to them.
		setSize(620,420);
	}

	/**
	 * Shows panel in place of the current page.
	 */
	public void Next(AbstractWizardPanel panel)
	{
		// Only one page sits in the center at a time.
		if (current!=null)
			getContentPane().remove(current);
		current=panel;
		getContentPane().add(panel,BorderLayout.CENTER);
		setTitle(panel.getTitle());
		// The content changed while the dialog may already be showing, so it is laid out and drawn
		// again.
		validate();
		repaint();
	}
}

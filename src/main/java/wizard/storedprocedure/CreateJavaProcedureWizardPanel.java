package wizard.storedprocedure;

import zenvedex.CommonUt.AbstractWizardPanel;

/**
 * Final wizard step for a Java procedure: the script page of the SQL branch under a title of its
 * own.
 */
public class CreateJavaProcedureWizardPanel extends ScriptProcedureWizardPanel
{
	public CreateJavaProcedureWizardPanel(CreateProcedureWizardDlg dlg, AbstractWizardPanel previous)
	{
		// The key must exist in the wizard bundle, where the superclass looks it up.
		super(dlg,previous,"Create_Java_Procedure_title");
	}
}

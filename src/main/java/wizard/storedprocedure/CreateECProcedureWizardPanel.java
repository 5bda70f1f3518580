package wizard.storedprocedure;

import zenvedex.CommonUt.AbstractWizardPanel;

/**
 * Final wizard step for a ESQL/C procedure: the script page of the SQL branch under a title of
 * its own.
 */
public class CreateECProcedureWizardPanel extends ScriptProcedureWizardPanel
{
	public CreateECProcedureWizardPanel(CreateProcedureWizardDlg dlg, AbstractWizardPanel previous)
	{
		// The key must exist in the wizard bundle, where the superclass looks it up.
		super(dlg,previous,"Create_EC_Procedure_title");
	}
}

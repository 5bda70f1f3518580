package wizard.storedprocedure;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;

/**
 * Final wizard step for a ESQL/C procedure: the script page of the SQL branch (edit or import the
 * script, Finish creates it on the server) under a title of its own.
 */
public class CreateECProcedureWizardPanel extends AbstractWizardPanel
{
	private DBAResourceBundle res=new DBAResourceBundle("jdbaproperties.wizard.ResWizard", LocaleManager.getLocale());

	private String title=res.getString("Create_EC_Procedure_title");

	public CreateECProcedureWizardPanel(CreateProcedureWizardDlg dlg, AbstractWizardPanel previous)
	{
		super();
		add(new CreateSQLProcedureWizardPanel(dlg,previous),BorderLayout.CENTER);
	}

	/** {@inheritDoc} */
	public String getTitle()
	{
		return(this.title);
	}
}

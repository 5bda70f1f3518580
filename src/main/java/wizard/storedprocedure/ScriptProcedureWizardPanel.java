package wizard.storedprocedure;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;

/**
 * Final wizard step of the ESQL/C and Java branches: the script page of the SQL branch (edit or
 * import the script, Finish creates it on the server) under a title of the branch's own.
 */
abstract class ScriptProcedureWizardPanel extends AbstractWizardPanel
{
	private DBAResourceBundle res=new DBAResourceBundle("jdbaproperties.wizard.ResWizard", LocaleManager.getLocale());

	private String title=null;

	ScriptProcedureWizardPanel(CreateProcedureWizardDlg dlg, AbstractWizardPanel previous, String titleKey)
	{
		super();
		// Resolved once, with the locale current at construction.
		title=res.getString(titleKey);
		// The SQL branch's page does the work, with the same dialog and previous page; this panel
		// only gives it its own title.
		add(new CreateSQLProcedureWizardPanel(dlg,previous),BorderLayout.CENTER);
	}

	/** {@inheritDoc} */
	public String getTitle()
	{
		// CreateProcedureWizardDlg.Next uses this as the dialog title.
		return(this.title);
	}
}

/*
 * Second step of the stored procedure wizard, where the user picks the procedure's language from
 * three grouped radio buttons: ESQL/C, Java or SQL. Next builds the follow-up panel for the chosen
 * language, passing this panel as its previous, and hands it to the parent dialog's Next. A built
 * panel is kept in the next field while the choice stays the same, so going back and forward again
 * shows that panel as it was left. Choosing a different language replaces it with a new one.
 * Previous returns to the panel given at construction, and Cancel disposes the dialog.
 */
package wizard.storedprocedure;

import dalravia.DbFrame;
import dalravia.HelpButton;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.CommonUt.EmptyPanel;
import zenvedex.CommonUt.WizardTextArea;
import zenvedex.comp.DbaButton;
import zenvedex.comp.ReflectionAction;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * Holds the dialog and previous panel from the constructor, and the follow-up panel it builds on
 * demand.
 */
public class CreateProcedureWizardPanel2 extends AbstractWizardPanel
{
	/** The properties controlling the button labels, etc. */
	DBAResourceBundle res=new DBAResourceBundle("jdbaproperties.wizard.ResWizard",LocaleManager.getLocale());

	/** The title for this panel. */
	String title=res.getString("Create_Procedure_Step2_title");

	/** The parent dialog. */
	CreateProcedureWizardDlg parentDlg=null;

	/** The panel to show after we leave this panel. */
	AbstractWizardPanel next=null;

	/** The panel to show if the user pressed the Previous button. */
	AbstractWizardPanel previous=null;


	/**
	 * The navigation buttons, labelled, given icons and bound to the handlers below in jbInit.
	 */
	DbaButton cancel_Button=new DbaButton();
	DbaButton next_Button=new DbaButton();
	DbaButton previous_Button=new DbaButton();
	HelpButton help_Button=new HelpButton();

	/**
	 * The three buttons share one ButtonGroup in jbInit, so at most one is selected, and ESQL/C
	 * starts selected.
	 */
	JRadioButton esql_Button=new JRadioButton("ESQL/C");
	JRadioButton java_Button=new JRadioButton("Java");
	private JRadioButton sql_Button=new JRadioButton("SQL");

	public CreateProcedureWizardPanel2(CreateProcedureWizardDlg dlg,AbstractWizardPanel previous)
	{
		super(true);
		// If jbInit throws, the trace is printed and the panel is still returned, possibly only
		// partly built.
		try
		{
			this.parentDlg=dlg;
   		this.previous = previous;
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	void jbInit() throws Exception
	{
		DbFrame.frame.enableDialogHelp(this,help_Button,"wizard.create.storedprocedure",null);

		// Each listener is given its handler's method name as a string, so these strings must
		// match the public methods below.
		previous_Button.addActionListener(new ReflectionAction(this,"previous_Button_actionPerformed"));
		cancel_Button.addActionListener(new ReflectionAction(this,"cancel_Button_actionPerformed"));
		next_Button.addActionListener(new ReflectionAction(this,"next_Button_actionPerformed"));
		cancel_Button.setMnemonic('C');
		cancel_Button.setText(res.getString("Cancel"));
		// Places the label left of the icon, so the arrow image follows the text.
		next_Button.setHorizontalTextPosition(SwingConstants.LEFT);
		next_Button.setMnemonic('N');
		next_Button.setText(res.getString("Next_"));
		previous_Button.setMnemonic('P');
		previous_Button.setText(res.getString("_Previous"));

		previous_Button.setIcon(DBAImageResource.getResource(this.getClass(),"/jdbaimages/previous.gif"));
		next_Button.setIcon(DBAImageResource.getResource(this.getClass(),"/jdbaimages/next.gif"));
		cancel_Button.setIcon(DBAImageResource.getResource(this.getClass(),"/jdbaimages/cancelwizard.gif"));
		help_Button.setIcon(DBAImageResource.getResource(this.getClass(),"/jdbaimages/help.gif"));

		JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));

		buttonPanel.add(previous_Button);
		buttonPanel.add(next_Button);
		// The empty panel spaces the Previous/Next pair apart from Cancel and Help.
		buttonPanel.add(new EmptyPanel());
		buttonPanel.add(cancel_Button);
		buttonPanel.add(help_Button);

		WizardTextArea textArea=new WizardTextArea(title,res.getString("Create_Procedure_Step2_Description"));	

		JPanel contentPanel=new JPanel(new BorderLayout());

		JPanel typePanel=new JPanel(new BorderLayout());
		JPanel radioPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel label=new JLabel(res.getString("language_type"));

		radioPanel.add(esql_Button);
		radioPanel.add(java_Button);
		radioPanel.add(sql_Button);

		ButtonGroup group=new ButtonGroup();

		group.add(esql_Button);
		group.add(java_Button);
		group.add(sql_Button);

		// With ESQL/C preset and the group keeping the choice to one button, the final else in the
		// Next handler covers the SQL case.
		esql_Button.setSelected(true);

		typePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151)),BorderFactory.createEmptyBorder(10,10,10,10)));

		typePanel.add(label,BorderLayout.NORTH);
		typePanel.add(radioPanel,BorderLayout.CENTER);
		contentPanel.add(typePanel,BorderLayout.SOUTH);

		this.setImage(DBAImageResource.getResource(this.getClass(),"/jdbaimages/storedprocedurewizard.gif"));
		this.setButtonBar(buttonPanel);
		this.setTextArea(textArea);
		this.setContent(contentPanel);		

	}

	/**
	 * Example: with Java selected, if next is null or an ESQL/C panel, a new
	 * CreateJavaProcedureWizardPanel replaces it; if it is already a Java panel, it is shown again
	 * unchanged.
	 */
	public void next_Button_actionPerformed(ActionEvent e)
	{
		if(esql_Button.isSelected())
		{
			if (((next==null) || !(next instanceof CreateECProcedureWizardPanel)))
			{
				next = new CreateECProcedureWizardPanel(parentDlg,this);			
			}
		}
		else if(java_Button.isSelected())
		{
			if (((next==null) || !(next instanceof CreateJavaProcedureWizardPanel)))
			{
				next=new CreateJavaProcedureWizardPanel(parentDlg,this);
			}			
		}
		else
		{
			if (((next==null) || !(next instanceof CreateSQLProcedureWizardPanel)))
			{
				next = new CreateSQLProcedureWizardPanel(parentDlg,this);			
			}
			
		}
		// Whichever branch ran, next now holds a panel of the selected language's type.
		parentDlg.Next(next);
	}

	public void cancel_Button_actionPerformed(ActionEvent e)
	{
		parentDlg.dispose();
	}

	public void previous_Button_actionPerformed(ActionEvent e)
	{
		// Goes back to the panel supplied when this one was constructed.
		parentDlg.Next(previous);
	}

	/** {@inheritDoc} */
	public String getTitle()
	{
		return(this.title);
	}
}

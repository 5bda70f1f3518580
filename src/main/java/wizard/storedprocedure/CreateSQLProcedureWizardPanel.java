/*
 * Last step of the wizard when SQL is chosen: the user types or imports a procedure script into an
 * editor and creates it on the server. Finish writes the trimmed script to proctmp.sp in the
 * working directory, runs "create procedure from" naming that file over the application's shared
 * connection, then deletes the file and closes the dialog. Finish and Save As are enabled only
 * while the editor holds non-blank text. Key releases in the editor and each import recompute that
 * state. Save As writes the same trimmed text to a file the user picks. Previous and Cancel act as
 * in the earlier step.
 */
package wizard.storedprocedure;

import dalravia.DbFrame;
import dalravia.HelpButton;

import zenvedex.CommonUt.AbstractWizardPanel;
import zenvedex.CommonUt.WizardTextArea;
import zenvedex.DbaObject;
import zenvedex.GuiUt;
import zenvedex.comp.DbaButton;
import zenvedex.comp.ReflectionAction;
import zenvedex.editorPanel.SQLSPTextPane;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CreateSQLProcedureWizardPanel extends AbstractWizardPanel
{
	private static final long serialVersionUID = -3840771105119471765L;

	/** The properties controlling the button labels, etc. */
	private DBAResourceBundle res=new DBAResourceBundle("jdbaproperties.wizard.ResWizard", LocaleManager.getLocale());

	/** The title for this panel. */
	private  String title=res.getString("Final_review");

	/** The parent dialog. */
	private CreateProcedureWizardDlg parentDlg=null;

	/** The panel to show if the user pressed the Previous button. */
	private AbstractWizardPanel previous=null;

	private DbaButton cancel_Button=new DbaButton();
	private DbaButton next_Button=new DbaButton();
	private DbaButton previous_Button=new DbaButton();
	private HelpButton help_Button=new HelpButton();
	private DbaButton import_Button=new DbaButton();
	private DbaButton saveAs_Button=new DbaButton();

	/**
	 * Holds the script that Finish, Save As and Import work on.
	 */
	private SQLSPTextPane editorPane1 = new SQLSPTextPane();

	public CreateSQLProcedureWizardPanel(CreateProcedureWizardDlg dlg, AbstractWizardPanel previous)
	{
		super(true);
		try
		{
			this.parentDlg = dlg;
   		this.previous = previous;
			jbInit();
		}
		catch (Exception e)
		{
			System.err.println("This error happens in CreateSQLProcedureWizardPanel constructor.");
			e.printStackTrace();
		}

	}

	private void jbInit() throws Exception
	{
		DbFrame.frame.enableDialogHelp(this,help_Button,"wizard.create.storedprocedure",null);

		previous_Button.addActionListener(new ReflectionAction(this,"previous_Button_actionPerformed"));
		cancel_Button.addActionListener(new ReflectionAction(this,"cancel_Button_actionPerformed"));
		// The Finish button runs ok_Button_actionPerformed rather than a next handler.
		next_Button.addActionListener(new ReflectionAction(this,"ok_Button_actionPerformed"));
		cancel_Button.setMnemonic('C');
		cancel_Button.setText(res.getString("Cancel"));
		next_Button.setMnemonic('F');
		next_Button.setText(res.getString("Finish"));
		previous_Button.setMnemonic('P');
		previous_Button.setText(res.getString("_Previous"));

	    previous_Button.setIcon(DBAImageResource.getResource(this.getClass(),"/jdbaimages/previous.gif"));
	    next_Button.setIcon(DBAImageResource.getResource(this.getClass(),"/dbautimages/ok.gif"));
	    cancel_Button.setIcon(DBAImageResource.getResource(this.getClass(),"/jdbaimages/cancelwizard.gif"));
	    help_Button.setIcon(DBAImageResource.getResource(this.getClass(),"/jdbaimages/help.gif"));

	    import_Button.setPreferredSize(new Dimension(80, 20));
	    import_Button.setMnemonic('I');
	    import_Button.setText(res.getString("Import"));
	    import_Button.addActionListener(new ReflectionAction(this,"import_Button_actionPerformed"));
	    import_Button.setIcon(DBAImageResource.getResource(this.getClass(),"/jdbaimages/import.gif"));

	    saveAs_Button.setPreferredSize(new Dimension(100, 20));
	    // With zero margins, the label and icon fit within the 100-pixel preferred width.
	    saveAs_Button.setMargin(new Insets(0, 0, 0, 0));
	    saveAs_Button.setMnemonic('S');
	    saveAs_Button.setText(res.getString("Save_As"));
	    saveAs_Button.addActionListener(new ReflectionAction(this,"saveAs_Button_actionPerformed"));
	    saveAs_Button.setIcon(DBAImageResource.getResource(this.getClass(),"/dbautimages/save.gif"));

	    // enable or disable Finish and Save As as the script is edited
	    editorPane1.addKeyListener(new KeyAdapter() { public void keyReleased(KeyEvent e){ editorPane1_keyReleased(e);}});

		JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));

	    buttonPanel.add(previous_Button);
	    buttonPanel.add(next_Button);
	    buttonPanel.add(cancel_Button);
	    buttonPanel.add(import_Button);
	    buttonPanel.add(saveAs_Button);
	    buttonPanel.add(help_Button);

	    WizardTextArea textArea=new WizardTextArea(title,res.getString("Create_Procedure_Step2_Description"));


	    JScrollPane scrollPane = new JScrollPane();
	    scrollPane.getViewport().add(editorPane1, null);

		JPanel contentPanel=new JPanel(new BorderLayout());

		JLabel label=new JLabel(res.getString("Create_SQL_Store_Procedure_Script"));

		contentPanel.add(label,BorderLayout.NORTH);
		contentPanel.add(scrollPane,BorderLayout.CENTER);


		// Starts disabled because the editor is empty until the user types or imports.
		next_Button.setEnabled(false);
		saveAs_Button.setEnabled(false);

	    this.setImage(DBAImageResource.getResource(this.getClass(),"/jdbaimages/storedprocedurewizard.gif"));
	    this.setButtonBar(buttonPanel);
	    this.setTextArea(textArea);
		this.setContent(contentPanel);

	}

	public void cancel_Button_actionPerformed(ActionEvent e)
	{
		parentDlg.dispose();
	}

	public void previous_Button_actionPerformed(ActionEvent e)
	{
		parentDlg.Next(previous);
	}

	/** {@inheritDoc} */
	public String getTitle()
	{
		return(this.title);
	}

	/**
	 * Writes the editor text with surrounding whitespace trimmed, using the platform default
	 * charset; for example "  drop table t;\n" is saved as "drop table t;".
	 */
	public void saveAs_Button_actionPerformed(ActionEvent e)
	{
	    JFileChooser chooser=new JFileChooser();
	    // Starts the chooser in the process working directory when that property is non-empty.
	    String dir=System.getProperty("user.dir");

	    if (dir.length() > 0)
	    	chooser.setCurrentDirectory(new File(dir));

	    // The approve button is labelled with the localized Save As text instead of the chooser's
	    // default.
	    int result=chooser.showDialog(this,res.getString("Save_As"));
	    chooser.setMultiSelectionEnabled(false);

	    File file=chooser.getSelectedFile();

	    // Nothing is written when the dialog is cancelled or no file is selected.
	    if (file != null && result == JFileChooser.APPROVE_OPTION)
	    {
	    	FileOutputStream fos=null;
	    	try
	    	{
	        fos=new FileOutputStream(file);
	        String contents = (editorPane1.getText()).trim();

	        byte[] bytes=contents.getBytes();

	        fos.write(bytes);
	        fos.flush();
	        fos.close();
	    	}
	    	catch (IOException ioe)
	    	{
	      	// Releases the stream when the write fails partway, then reports the message to the
	      	// user.
	      	DbaObject.close(fos);
	      	GuiUt.showErrorDlg(this,"File save failed: " + ioe.getMessage(),"");
	      	ioe.printStackTrace();
	    	}
		}
	  }

	/**
	 * Loads a file into the editor, replacing its text, then updates the button state from what
	 * was loaded.
	 */
	public void import_Button_actionPerformed(ActionEvent e)
	{
	    JFileChooser chooser=new JFileChooser();
	    String dir=System.getProperty("user.dir");

	    if (dir.length() > 0)
	    	chooser.setCurrentDirectory(new File(dir));

	    // The open dialog is shown with no parent component.
	    int result=chooser.showOpenDialog(null);

	    chooser.setMultiSelectionEnabled(false);

	    File file=chooser.getSelectedFile();

	    if (file != null && result == JFileChooser.APPROVE_OPTION)
	    {
	    	FileInputStream fis=null;
	    	try
	    	{
	    		// read() replaces the whole editor content. It does not close the stream; that is
	    		// done below, after the read or its failure.
	    		fis=new FileInputStream(file);
	    		editorPane1.read(fis, null);
	    	}
	    	catch (Exception ex)
	    	{
				System.err.println("This error happens in CreateSQLProcedurePanel-->import_Button_actionPerformed.");
	    		ex.printStackTrace();
	    	}
	    	// Runs after both a successful and a failed read.
	    	DbaObject.close(fis);
		 // Recomputed even after a failed read, so the buttons follow whatever text the editor
		 // ended up with.
		 if (editorPane1.getText().trim().length() == 0)
	     {
	    		next_Button.setEnabled(false);
	    		saveAs_Button.setEnabled(false);
	     }
	    	 else
	    	{
				next_Button.setEnabled(true);
				saveAs_Button.setEnabled(true);
	    	}
	    }
	}

	/**
	 * Finish handler: first writes the script to a temporary file, then asks the server to create
	 * the procedure from it.
	 */
	public void ok_Button_actionPerformed(ActionEvent e)
	{
		// A relative path, so the file is created in the current working directory, and the
		// statement below names it by the same relative name.
		File tmpFile=new File("proctmp.sp");
		FileOutputStream fos=null;

		try
		{
			fos=new FileOutputStream(tmpFile);
			String contents = (editorPane1.getText()).trim();
		    byte[] bytes=contents.getBytes();

		    fos.write(bytes);
		    fos.flush();
		    fos.close();
		}
		catch (IOException ioex)
		{
		    // A failed write is shown and the create is not attempted, so no stale or missing
		    // proctmp.sp reaches the server; the wizard stays open.
		    DbaObject.close(fos);
		    GuiUt.showErrorDlg(parentDlg,"File save failed: " + ioex.getMessage(),"");
			ioex.printStackTrace();
			return;
		}

		Statement stmt=null;

		try
		{
			// Uses the connection held by DbFrame, so a database connection must already be open.
			stmt=DbFrame.conn_DatabaseConnection.getDbConnection().createStatement();
		    stmt.executeQuery("create procedure from 'proctmp.sp'");
			// The temporary file is removed only after a successful create; after an SQL failure
			// it stays, and the next Finish overwrites it.
			boolean isDelete = tmpFile.delete();//Delete the temporary file

			if(!isDelete)
			{
				System.out.println("delete proctmp.sp failed!");
			}
		    // Reports success, then hides this panel and disposes the whole wizard dialog.
		    GuiUt.showInformationDlg(parentDlg,res.getString("Stored_Procedure_is_created_successful"));
		    this.setVisible(false);
		    stmt.close();
		    parentDlg.setVisible(false);
		    parentDlg.dispose();
		}
		catch (SQLException sqle)
		{
		    // On failure the error is shown and the dialog stays open, so the script can be edited
		    // and Finish pressed again.
		    GuiUt.showSQLException(parentDlg,null,sqle);
			DbaObject.close(stmt);
		}
	}

	/**
	 * Enables Finish and Save As only for non-blank text; for example "   \n" trims to length 0
	 * and disables both.
	 */
	final void editorPane1_keyReleased(KeyEvent e)
	{
		if (editorPane1.getText().trim().length() == 0)
		{
			next_Button.setEnabled(false);
			saveAs_Button.setEnabled(false);

		}
		else
		{
			next_Button.setEnabled(true);
			saveAs_Button.setEnabled(true);
		}
	}
}

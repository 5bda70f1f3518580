/*
 * Builds a login form that shows the database name with user and password fields. OK and Cancel
 * only set a flag and hide the dialog. The caller shows the dialog, then reads getResult and the
 * two fields after it closes. Help is wired through SmFrame's static frame, which must already
 * exist when this dialog is built.
 */
package ElreMex;

import zenvedex.comp.DbaButton;
import zenvedex.comp.ReflectionAction;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for the user name and password to log in to a database. getResult() is true after OK.
 */
public class UserPasswordDlg extends JDialog
{
    private DBAResourceBundle res = new DBAResourceBundle("svrmgrproperties.svrmgr.ElreMexRes", LocaleManager.getLocale());
    private JTextField userTextField = new JTextField(15);
    private JPasswordField passwordField = new JPasswordField(15);
    /**
     * The action names its handler by string, and the public methods below must match that string.
     * Renaming one side alone leaves a mismatch that the compiler does not check.
     */
    private DbaButton OK_Button = new DbaButton(res.getString("OK"), 'O', new ReflectionAction(this, "OK_Button_actionPerformed"));
    private DbaButton Cancel_Button = new DbaButton(res.getString("Cancel"), 'C', new ReflectionAction(this, "Cancel_Button_actionPerformed"));
    private SmHelpButton help_Button = new SmHelpButton();
    /**
     * This is false until OK is pressed. Closing the window by other means leaves its previous
     * value unchanged, which is false on the first showing.
     */
    private boolean result = false;

    public UserPasswordDlg(Dialog owner, String dbName, String helpId)
    {
        this(owner, "", true, dbName, helpId);
    }

    public UserPasswordDlg(Dialog owner, String user, boolean modal, String dbName, String helpId)
    {
        super(owner, modal);
        setTitle(res.getString("Login_Database"));
        userTextField.setText(user);

        JPanel fields = new JPanel(new GridLayout(3, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel(res.getString("DB_name")));
        fields.add(new JLabel(dbName));
        fields.add(new JLabel(res.getString("User_Name")));
        fields.add(userTextField);
        fields.add(new JLabel(res.getString("Password")));
        fields.add(passwordField);

        OK_Button.setIcon(DBAImageResource.getResource(getClass(), "/dbautimages/ok.gif"));
        Cancel_Button.setIcon(DBAImageResource.getResource(getClass(), "/dbautimages/cancel.gif"));
        JPanel buttons = new JPanel();
        buttons.add(OK_Button);
        buttons.add(Cancel_Button);
        buttons.add(help_Button);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in either field presses OK.
        getRootPane().setDefaultButton(OK_Button);
        // The root pane is passed, so F1 is bound on this dialog itself rather than only on the
        // button. The help set argument is null.
        SmFrame.frame.enableDialogHelp(getRootPane(), help_Button, helpId, null);
        pack();
    }

    public void OK_Button_actionPerformed(ActionEvent e)
    {
        result = true;
        setVisible(false);
    }

    public void Cancel_Button_actionPerformed(ActionEvent e)
    {
        result = false;
        setVisible(false);
    }

    public boolean getResult()
    {
        return result;
    }

    public String getUserName()
    {
        return userTextField.getText();
    }

    public String getPassword()
    {
        // The password is read from the field on each call, so it reflects whatever is typed when
        // it is read.
        return new String(passwordField.getPassword());
    }
}

/*
 * Login dialog of the monitor: the user picks a database from dmconfig.ini, the user field is
 * filled in with that database's default user, and OK hands the three values to a new
 * DatabaseConnection. MonitorFrame reads result and connection after the modal dialog closes.
 */
package monitor;

import zenvedex.JdmConfig;
import zenvedex.comp.DbaButton;
import zenvedex.comp.ReflectionAction;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for database, user and password and connects the monitor through DatabaseConnection.
 */
public class LoginDlg extends MonitorDlg {

	private DBAResourceBundle res = new DBAResourceBundle("monitorproperties.MonitorRes", LocaleManager.getLocale());
	JComboBox dbComboBox = new JComboBox(JdmConfig.getDatabaseNames("dmconfig.ini", false));
	JTextField userTextField = new JTextField();
	JPasswordField passwordField = new JPasswordField();
	private DbaButton OK_Button = new DbaButton(res.getString("OK"), 'O', new ReflectionAction(this, "OK_Button_actionPerformed"));
	private DbaButton cancelButton = new DbaButton(res.getString("Cancel"), 'C', new ReflectionAction(this, "cancelButton_actionPerformed"));
	DatabaseConnection connection = null;

	public LoginDlg(MonitorFrame frame) {
		super(frame, frame.res.getString("Login"));
		JPanel fields = new JPanel(new GridLayout(3, 2, 5, 5));
		fields.add(new JLabel(res.getString("Database")));
		fields.add(dbComboBox);
		fields.add(new JLabel(res.getString("User")));
		fields.add(userTextField);
		fields.add(new JLabel(res.getString("Password")));
		fields.add(passwordField);
		JPanel buttons = new JPanel();
		buttons.add(OK_Button);
		buttons.add(cancelButton);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Guarded because an empty list has no selected item to look up a default user for.
		if (dbComboBox.getItemCount() > 0)
			userTextField.setText(JdmConfig.getDefaultUser((String) dbComboBox.getSelectedItem()));
		// Pressing Enter in any field presses OK.
		getRootPane().setDefaultButton(OK_Button);
		pack();
		setLocationRelativeTo(frame);
	}

	public void OK_Button_actionPerformed(ActionEvent e) {
		// The result is set before the connection is made because DatabaseConnection, which is
		// given this dialog, clears it when the login fails.
		setResult(true);
		connection = new DatabaseConnection((String) dbComboBox.getSelectedItem(), userTextField.getText(),
				new String(passwordField.getPassword()), this);
		// On failure the dialog stays open with its entries, so the user can try again.
		if (getResult())
			dispose();
	}

	public void cancelButton_actionPerformed(ActionEvent e) {
		// With result false, MonitorFrame keeps whatever connection it already had.
		setResult(false);
		dispose();
	}
}

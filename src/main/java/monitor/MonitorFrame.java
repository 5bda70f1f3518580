/*
 * Main window of the monitor. Connect opens the modal LoginDlg and takes its connection only when
 * the dialog reports success. Disconnect drops the connection only after disconnect succeeds. Both
 * then call showState, which sets every label and the enabled state of both buttons from isConnect
 * and connection. main shows the frame and opens the login at once.
 */
package monitor;

import zenvedex.GuiUt;
import zenvedex.comp.DbaButton;
import zenvedex.comp.ReflectionAction;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The database monitor: logs in through LoginDlg, shows the connection state and what
 * DatabaseConnection reads of the server's version and directory, and disconnects.
 */
public class MonitorFrame extends JFrame {

	/**
	 * Set by the constructor to the frame being built; main reaches the frame through it.
	 */
	public static MonitorFrame frame = null;
	public boolean isConnect = false;
	DBAResourceBundle res = new DBAResourceBundle("monitorproperties.MonitorRes", LocaleManager.getLocale());
	DatabaseConnection connection = null;
	JLabel stateLabel = new JLabel();
	JLabel versionLabel = new JLabel();
	JLabel fileVersionLabel = new JLabel();
	JLabel dbdirLabel = new JLabel();
	private DbaButton connectButton = new DbaButton(res.getString("Connect"), 'C', new ReflectionAction(this, "connectButton_actionPerformed"));
	private DbaButton disconnectButton = new DbaButton(res.getString("Disconnect"), 'D', new ReflectionAction(this, "disconnectButton_actionPerformed"));

	public MonitorFrame() {
		super();
		frame = this;
		setTitle(res.getString("Database_Monitor"));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel info = new JPanel(new GridLayout(4, 2, 5, 5));
		info.add(new JLabel(res.getString("Connection")));
		info.add(stateLabel);
		info.add(new JLabel(res.getString("Version")));
		info.add(versionLabel);
		info.add(new JLabel(res.getString("File_Version")));
		info.add(fileVersionLabel);
		info.add(new JLabel(res.getString("Database_Directory")));
		info.add(dbdirLabel);
		JPanel buttons = new JPanel();
		buttons.add(connectButton);
		buttons.add(disconnectButton);
		getContentPane().add(info, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Called once here, so the labels and buttons start in the not-connected state.
		showState();
		setSize(480, 200);
		GuiUt.setCenterLocation(null, this);
	}

	public void connectButton_actionPerformed(ActionEvent e) {
		LoginDlg dlg = new LoginDlg(this);
		// The dialog is modal, so this call returns only after the dialog is disposed.
		dlg.setVisible(true);
		if (dlg.getResult())
			connection = dlg.connection;
		showState();
	}

	public void disconnectButton_actionPerformed(ActionEvent e) {
		// A failed disconnect keeps the connection and the connected state.
		if (connection != null && connection.disconnect()) {
			connection = null;
			isConnect = false;
		}
		showState();
	}

	void showState() {
		// Both are needed: a held connection with isConnect false still shows as not connected.
		boolean on = isConnect && connection != null;
		stateLabel.setText(on ? connection.dbname + " (" + connection.username + ")" : res.getString("Not_Connected"));
		versionLabel.setText(on ? String.valueOf(connection.version) : "");
		fileVersionLabel.setText(on ? String.valueOf(connection.fileversion) : "");
		dbdirLabel.setText(on ? connection.dbdir : "");
		// Only one of Connect and Disconnect is enabled at any time.
		connectButton.setEnabled(!on);
		disconnectButton.setEnabled(on);
	}

	public static void main(String[] args) {
		new MonitorFrame().setVisible(true);
		// The frame is made visible first, so the login is placed over a frame that is already on
		// screen.
		frame.connectButton_actionPerformed(null);
	}
}

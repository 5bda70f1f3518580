package monitor;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Base of the monitor's modal dialogs: result tells the dialog's owner whether the dialog's work
 * succeeded (DatabaseConnection sets it to false when a login fails).
 */
public class MonitorDlg extends JDialog {

	/**
	 * False until a login succeeds, so closing the window counts as failure.
	 */
	private boolean result = false;

	public MonitorDlg(Frame frame, String title) {
		// Modal: setVisible blocks until dispose, so the owner reads the result only afterwards.
		super(frame, title, true);
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public boolean getResult() {
		return result;
	}
}

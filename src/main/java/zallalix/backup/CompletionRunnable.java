/*
 * Finishes a backup run on the event thread after polling ends. It hides and disposes the progress
 * dialog and shows a success or error message from the panel's result fields. It then disconnects
 * the shared connection if it is still live, and closes the wizard dialog.
 */
package zallalix.backup;

import zenvedex.GuiUt;

class CompletionRunnable implements Runnable {
	
	private final ProgressPollingThread pollingThread;
	
	CompletionRunnable(ProgressPollingThread pollingThread) {
		this.pollingThread = pollingThread;
    }

	public void run() {
		pollingThread.progressDialog.setVisible(false);
		pollingThread.progressDialog.dispose();
		// The backup thread assigns isSuccess and errorMessage before it sets isComplete, and the
		// poller only queues this runnable after seeing isComplete.
		if(pollingThread.panel.isSuccess) {
			GuiUt.showSuccessDlg(pollingThread.panel.parentDialog,pollingThread.panel.res.getString("Backup_Successfully_FullStop"),null);
		} else{
			GuiUt.showErrorDlg(pollingThread.panel.parentDialog,pollingThread.panel.errorMessage,null);
		}
		
		if (pollingThread.panel.connection.isConnected())
		{
			pollingThread.panel.connection.disconnect();
		}
		pollingThread.panel.parentDialog.setVisible(false);
		pollingThread.panel.parentDialog.dispose();	
	}
}

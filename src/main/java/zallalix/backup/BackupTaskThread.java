/*
 * Runs the panel's backup task on its own thread, so the caller returns at once.
 */
package zallalix.backup;

class BackupTaskThread extends Thread {
	private final OnlineBackupByBackupServerPanel panel;
	
    BackupTaskThread(OnlineBackupByBackupServerPanel panel) {
    	this.panel = panel;
    }

    public void run() {
    	panel.runBackupTask();
    }
}

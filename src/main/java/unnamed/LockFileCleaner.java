/*
 * Deletes the file named by the instance.lock-file parameter when the thread runs; a missing
 * parameter, missing file or failed delete all pass silently.
 */
package unnamed;

import java.io.File;

/**
 * Deletes the instance lock file when run.
 */

public final class LockFileCleaner extends Thread implements Runnable {

	/**
	 * Deletes the lock file named by the <code>instance.lock-file</code> parameter.
	 * @see java.lang.Runnable#run()
	 */
	
	@Override
	public final void run() {
		try {
			String lockFileName= ConfigProperties.getParameter("instance.lock-file");
			File lockFile= new File(lockFileName);
			lockFile.delete();
		} catch (Exception ex) {
			// Failure to delete the lock file is ignored.
		}
	}
}

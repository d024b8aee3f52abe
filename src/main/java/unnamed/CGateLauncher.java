/*
 * Runs CGate.main with the stored arguments on a separate thread once the thread is started.
 */
package unnamed;

import com.brinono.cgate.CGate;

public final class CGateLauncher extends Thread {

	public CGate cgate;
	public String[] args;

	private CGateLauncher(String[] aArgs) { args = aArgs; }

	@Override
	public final void run() {
		CGate.main(args);
	}

	private static void reset() {
	}
}

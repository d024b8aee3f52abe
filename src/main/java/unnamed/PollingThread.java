package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * An internal thread class for use by the CBusNetwork.
 */
public final class PollingThread implements Runnable {

    /**
     * Parameterized constructor.
     *
     * @param network The CBusNetwork for which this poller is created
     */
    public PollingThread(CBusNetwork network) {
        this.network = network;
        // The thread starts inside the constructor, named after this class and the network.
        thread = new Thread(this,
            getClass().getName() + "(" + network.name + ")");
        thread.start();
    }

    /**
     * Thread loop that sleeps for varying lengths of time between polls.
     */
    public final void run() {
        Thread thisThread = Thread.currentThread();
        // Runs only while the thread field still refers to this thread. Clearing the field ends
        // the loop after the current sleep.
        while (thisThread == thread) {
            // calculate the next delay
            long delay = getPollDelay();
            if (delay > 0) {
                // An interrupt only cuts the sleep short, and the loop then rechecks the field. A
                // delay of zero or less means no sleep, so the next check follows immediately.
                try { Thread.sleep(delay); } catch (InterruptedException e) {}
            }
        }
    }

    public final void stop() {
        Thread originalThread = thread;
        // Cleared before the interrupt so that the woken loop sees null and exits. Call stop only
        // once, since a second call finds the field null.
        thread = null;
        originalThread.interrupt();
    }

    /**
     * Wakes the loop early without stopping it.
     */
    public final void interruptThread() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    public final Thread getThread() {
        return thread;
    }

    /**
     * Returns the length of time to wait before the next poll.
     */
    private long getPollDelay()
    {
        // Uses the network's sync delay only while the interface is "running" and autoSync is on.
        // Otherwise it waits the fixed 2000 ms.
        return
	    (network.interfaceState.equals("running") &&
            network.autoSync) ?
                (network.nextSyncDelay()
	    ) :
		(pollIntervalMs);
    }

    /* ******************************************** *
     *   Private data                               *
     * ******************************************** */

    /**
     * Default delay between polls.
     */
    private static final int pollIntervalMs = 2000;

    /**
     * Reference to the thread object.
     */
    public Thread thread;

    /**
     * The internal reference to the network to which this thread is linked.
     */
    public CBusNetwork network;
}

/*
 * Hands entries from producer threads to consumers in arrival order; enqueue and dequeue share the
 * object's lock.
 */
package unnamed;

import java.util.Vector;

/**
 * First-in first-out queue whose dequeue waits until an entry is there.
 */
public final class BlockQueue {

    public Vector items = new Vector();

    public final synchronized void enqueue(Object o) {
        items.addElement(o);
        // Wakes every waiting dequeue; each one rechecks the loop condition, so only as many
        // proceed as there are entries.
        notifyAll();
    }

    /**
     * Waits for the next entry. Returns null if the wait is interrupted.
     */
    public final synchronized QueuedAction dequeue() {
        while (items.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                // The interrupt is consumed here and reported to the caller only as null.
                return null;
            }
        }
        // Entries are cast to QueuedAction, so anything else that was enqueued fails here with a
        // ClassCastException.
        return (QueuedAction)items.remove(0);
    }
}

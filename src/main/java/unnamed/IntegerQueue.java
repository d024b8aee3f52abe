/*
 * Keeps a synchronized first-in, first-out queue of distinct integers with a soft size limit.
 */
package unnamed;

import java.util.NoSuchElementException;
import java.util.Vector;

public final class IntegerQueue {

    public Vector items;

    public int limit = 50;

    public IntegerQueue() {
        items = new Vector();
    }

    public final synchronized void enqueue(int val) {
        // Oldest entries are dropped until the size is at most limit. With a limit of 50, the
        // queue can therefore reach 51 after the add.
        while (items.size() > limit)
            dequeue();
        Integer i = new Integer(val);
        // A value that is already queued is not added again.
        if (items.indexOf(i) < 0)
            items.addElement(i);
    }

    public final synchronized int dequeue() {
        try
        {
            Integer o = (Integer) items.firstElement();
            items.removeElement(o);
            return o.intValue();
        }
        catch (NoSuchElementException e)
        {
            // An empty queue returns 0, the same as a queued zero.
            return 0;
        }
    }

}

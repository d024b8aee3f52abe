/*
 * Buffers text messages in a bounded queue and writes them, one per line, to a Writer on a thread
 * that the constructor starts. Producers call log or logAtLevel, which append under the queue's
 * lock and notify the worker. The worker waits on the same lock, takes the oldest message and
 * writes it outside the lock. stop clears thread and interrupts the worker, which ends its loop.
 * On a write failure the sink removes itself from Log, EventBus and EventLogger.
 */
package unnamed;

import com.brinono.cgate.cmd.CgateSocketIOException;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class EventSink implements Runnable {

    /**
     * Numbers sinks from 1. The number appears only in the overflow message.
     */
    static public int instanceCount = 1;

    public int sinkNumber = 1;

    { // data members
        name = "EventSink";
        thread = null;
        bufferSize = 500;
        queue = new LinkedList();
        filterLevel = -1;
        overflowReported = false;
        prefix = null;
    }

    public String name;

    public Thread thread;

    public int bufferSize;

    public LinkedList queue;

    /**
     * The value -1 means the sink uses the global level passed to logAtLevel.
     */
    public int filterLevel;

    public boolean overflowReported;

    public String prefix;

    public Writer writer = null;

    public EventSink(Writer writer) {
        this(writer, (String) null, (String) null);
    }

    public EventSink(Writer writer, String name) {
        this(writer, name, (String) null);
    }

    public EventSink(Writer writer, String name, String prefix) {
        this.writer = writer;
        this.prefix = prefix;

        // Initialize bufferSize.
        try {
            // A non-numeric setting makes parseInt throw, which falls back to 500.
            String bs = ConfigProperties.getParameter("event-sink.buffer-size", "500");
            bufferSize = Integer.parseInt(bs);
        } catch (NumberFormatException e) {
            bufferSize = 500;
        }

        if (null != name) {
            this.name = name;
        }

        sinkNumber = instanceCount;
        instanceCount++;

        // thread must be assigned before start, because run keeps looping only while thread is the
        // running thread.
        thread = new Thread(this, this.name);

        // Init and start worker thread.
        thread.start();
    }

    public void run() {
        String msg = null;

        while (thread == Thread.currentThread()) {

            msg = null;

            // Fetch and process the next message.

            // Fetch the next message.
            synchronized (queue) {
                // An interrupt that does not come from stop just resumes waiting, because thread
                // still matches.
                while (queue.size() == 0) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        // Stopped while waiting for a message.
                        if (thread != Thread.currentThread()) {
                            return;
                        }
                    }
                }

                try {
                    // Remove first entry of loglist
                    msg = (String) queue.removeFirst();
                } catch (NoSuchElementException e) {
                    msg = null;
                }
            }

            // Process the message.
            try {
                if (msg != null) {
                    // Writing happens outside the lock, so producers can keep enqueuing during a
                    // slow write.
                    write(msg);
                }
            } catch (CgateSocketIOException e) {
                // The writer failed (its client has gone): the sink leaves every list and stops.
                Log.removeSink(this);
                EventBus.removeListener(this);
                EventLogger.removeListener(this);
                try {
                    writer.close();
                } catch (IOException ioe) {
                    // Already gone.
                }
            }
        }
    }

    final public void stop() {
        Thread t = thread;
        thread = null;

        if (t != null) {
            t.interrupt();
        }
    }

    final public void logAtLevel(int forLevel, int globalFilterLevel, String s) {
        int filter = (filterLevel == -1) ? globalFilterLevel : filterLevel;

        // Example: with filterLevel -1 and a global level of 5, level 3 is queued and level 7 is
        // dropped.
        if (forLevel <= filter) {
            enqueue(s);
        }
    }

    final public void log(String s) {
        enqueue(s);
    }

    private void enqueue(String s) {
        synchronized (queue) {
            // With bufferSize 500, the first 500 pending messages are queued. The next call
            // appends one overflow marker, making 501, and later calls are dropped until the
            // worker drains below 500. An accepted message then rearms the marker. If bufferSize
            // is lowered below the current length, neither branch applies and messages are dropped
            // without a marker.
            if (queue.size() < bufferSize) {
                queue.addLast(s);
                overflowReported = false;
                queue.notify();
            } else if (queue.size() == bufferSize) {
                if (!overflowReported) {
                    String overflowMsg =
                            "###!!!Event buffer overflow. Events have been missed. (buffer=" +
                            name + '_' + Integer.toString(sinkNumber) +
                            " size=" + Integer.toString(bufferSize) +
                            ")!!!###";
                    queue.addLast(overflowMsg);
                    overflowReported = true;
                    queue.notify();
                }
            }
        }
    }

    /**
     * Adds the prefix and CRLF and flushes each message. Any exception becomes a
     * CgateSocketIOException, which run treats as a lost client. With no writer, the message is
     * discarded.
     */
    public void write(String s) throws CgateSocketIOException {
        if (this.writer != null) {
            try {
                if (prefix != null) {
                    s = prefix + s;
                }
                writer.write(s + "\r\n");
                writer.flush();
            } catch (Exception e) {
                throw new CgateSocketIOException("EventSink-" + name +
                                                 ": ERROR ENCOUNTERED WHILE WRITING: " +
                                                 e.getMessage());
            }
        }
    }

    final public int getFilterLevel() {
        return filterLevel;
    }

    final public void setFilterLevel(int level) {
        filterLevel = level;
    }

    final public int getBufferSize() {
        return bufferSize;
    }

    /**
     * Applies from the next enqueue. Messages already queued are kept.
     */
    final public void setBufferSize(int size) {
        bufferSize = size;
    }

    final public String getPrefix() {
        return prefix;
    }

    final public void setPrefix(String p) {
        prefix = p;
    }
}

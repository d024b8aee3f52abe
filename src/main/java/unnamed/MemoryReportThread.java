/*
 * A background thread that loops forever. Each interval it logs a heartbeat event and, when the
 * memory-report setting is "yes", the runtime's used, free and total memory. Settings are read
 * once, at construction, so later changes do not reach a running thread.
 */
package unnamed;

public final class MemoryReportThread extends Thread {

    /// create a new memory report thread that sends memory usage info to
    /// the logging subsystem at the specified interval in seconds.
    public MemoryReportThread(int intervalSeconds) {
        super();
        this.log.setName("cgate");
        // The multiplication is done in int, so 60 seconds gives 60000 ms, while values above
        // Integer.MAX_VALUE / 1000 overflow.
        this.intervalMs = intervalSeconds * 1000; // convert

        // Any value other than "yes" (compared ignoring case), including the default "no", turns
        // memory reporting off.
        this.reportMemory = ConfigProperties.getParameter("memory-report", "no").equalsIgnoreCase("yes");
        this.runtime = Runtime.getRuntime();
    }

    /// <P> Run the memory report thread,
    /// logging a heartbeat and, if enabled, the memory usage of the
    /// java runtime at each interval

    @Override
    public final void run() {
        while (true) {
            Log.logEvent(
                    5,
                    700,
                    log,
                    ""
            );
            if (reportMemory) {
                logMemory();
            }
            try {
                // An interrupt only cuts the current sleep short; the loop keeps running
                // afterwards.
                sleep(intervalMs);
            } catch (InterruptedException e) {
            }
        }
    }

    private void logMemory() {
        long freeMemory;
        long totalMemory;
        long usedMemory;

        freeMemory = runtime.freeMemory();
        totalMemory = runtime.totalMemory();
        // Used memory is total minus free, all in bytes. For example, 256 MB total with 64 MB free
        // logs 192 MB in use.
        usedMemory = totalMemory - freeMemory;

        Log.logEvent(
                5,
                793,
                log,
                "in_use=" + Long.toString(usedMemory) +
                        " free=" + Long.toString(freeMemory) +
                        " tot_vm=" + Long.toString(totalMemory)
        );
    }

    public TagNode log = new TagNode();
    public int intervalMs = 0;                          // how often to run
    public boolean reportMemory = false;                // if true, report memory usage
    public Runtime runtime;
}

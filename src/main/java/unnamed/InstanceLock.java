package unnamed;

import java.io.File;
import java.io.IOException;

/**
 *
 * Prevents a second instance from running while a fresh lock file exists.
 *
 */
public final class InstanceLock implements Runnable {

    /**
     * Is C-Gate allowed to create the lock file if it doesn't exist? Defaults
     * to true.
     *
     */
    public static boolean creationAllowed = true;

    public boolean lockCreated = false;
    public int timeoutMillis;

    public String lockFilePath;

    public File lockFile;
    public Thread thread;

    /**
     *
     * Creates a new instance of InstanceLock.
     *
     * @param tg The threadgroup to use to run the instance lock thread
     *
     */
    public InstanceLock(ThreadGroup tg) {
        // Config must load first, because the existence check reads both the lock path and the
        // timeout.
        loadConfig();
        // The check runs before the thread starts, so a fresh lock left by another instance is
        // never touched. This process exits with status 2 instead.
        checkExistingInstance();
        thread = new Thread(tg, this, "instance");
        thread.start();
    }

    /**
     * Disables lock file creation.
     */
    private static void disableLockCreation() {
        InstanceLock.creationAllowed = false;
    }

    /**
     * Loads the instance lock settings from the configuration.
     */
    private void loadConfig() {
        lockFilePath = ConfigProperties.getParameter("instance.lock-file");
        try {
            // The setting is in seconds, so a value of 20 becomes 20000 ms. A non-numeric value
            // falls back to 20 seconds.
            timeoutMillis = Integer.parseInt(ConfigProperties
                    .getParameter("instance.lock-timeout")) * 1000;
        } catch (NumberFormatException nfe) {
            System.err
                    .println("Bad value for instance.lock-timeout, using default 20");
            timeoutMillis = 20 * 1000;
        }
    }

    /**
     *
     * Checks if an instance of C-Gate is already running. If so, C-Gate exits.
     *
     */
    private void checkExistingInstance() {
        long current = System.currentTimeMillis();
        lockFile = new File(lockFilePath);
        if (lockFile.exists()) {
            // The lock counts as live if it was modified within the timeout. With 20000 ms, a file
            // touched 15 s ago blocks startup, while one touched 25 s ago is taken over.
            long timestamp = lockFile.lastModified();

            // check if second instance
            if (timestamp > current - timeoutMillis) {
                System.err
                        .println("Cannot start C-Gate. A second instance of C-Gate is already running. Exiting.");
                System.exit(2);
            }
        }
    }

    public final void run() {
        try {
            // loop forever keeping lock file 'fresh'
            while (true) {
                // if no lock file, create one and remember that we should delete
                // on exit
                if (!lockFile.exists() && creationAllowed == true) {
                    try {
                        // creationAllowed only gates creating the file. An existing file is still
                        // touched when creation is disabled.
                        lockFile.createNewFile();
                        lockFile.deleteOnExit();
                        lockCreated = true;
                    } catch (IOException e) {
                        System.err.println("Unable to create instance lock file: "
                                + e.getMessage());
                    }
                }

                // if it's still there, touch lock file with current time
                if (lockFile.exists()) {
                    // A stale file taken over at startup is also marked for deletion at exit, once
                    // per run.
                    if (!lockCreated) {
                        lockFile.deleteOnExit();
                        lockCreated = true;
                    }
                    long now = System.currentTimeMillis();
                    lockFile.setLastModified(now);
                }

                // sleep for a time half way to lockTimeout
                try {
                    // Touching every half timeout (10 s for a 20 s timeout) keeps the file's age
                    // below the timeout, so a starting instance always sees it as live.
                    Thread.sleep(timeoutMillis / 2);
                }
                catch (InterruptedException ie) {
                }
            }
        }
        finally {
        }
    }

}

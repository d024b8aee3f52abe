/*
 * Starts four server threads (event, command, load-change and config-change) when secure.enable
 * equals yes in any case. Each Thread is kept in a public static field. Every call made with the
 * setting on starts a fresh set and replaces the stored references.
 */
package unnamed;

/**
 * Starts the secure manager threads.
 */
public final class SecureManagers {

    /**
     * Each field stays null until startSecureManagers starts its thread, so code reading these
     * fields must expect null when the secure setting is off.
     */
    public static Thread commandServerThread = null;
    public static Thread eventServerThread = null;
    public static Thread configChangeThread = null;
    public static Thread loadChangeThread = null;

    public static void startSecureManagers() {
        if (ConfigProperties.getParameter("secure.enable").equalsIgnoreCase("yes")) {
            Runnable er = new EventServer(1, true);
            eventServerThread = new Thread(er, "SecureManager.eventServer");
            // Each thread starts before the next server object is built, so the event server is
            // running before the command server exists.
            eventServerThread.start();
            Runnable cr = new CommandInterfaceServer(true);
            commandServerThread = new Thread(cr, "SecureManager.commandServer");
            commandServerThread.start();
            Runnable lr = new LoadChangeListener(2, true);
            loadChangeThread = new Thread(lr, "SecureManager.loadChange");
            loadChangeThread.start();
            Runnable cgr = new ConfigChangeServer(3, true);
            configChangeThread = new Thread(cgr, "SecureManager.configChange");
            configChangeThread.start();
        }
    }

}

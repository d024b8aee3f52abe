/*
 * Maps lowercase command words to handler objects in one static table shared by every instance,
 * and routes each incoming command to its handler. The constructor fills the table and reuses one
 * that registerCommand may already have created. dispatch looks the word up, logs it, and then
 * either runs the handler or sends response 400. Each instance remembers the last word it ran, so
 * that a later confirm can act on a pending shutdown or restart.
 */
package unnamed;

import java.util.Hashtable;
import java.util.StringTokenizer;

final public class CommandProcessor {
    { // data members

        lastCommand = "";
    }

    /**
     * Kept per instance and in lowercase. Starting it as an empty string means a confirm sent
     * before any other command matches nothing and gets 400.
     */
    public String lastCommand;

    /**
     * Static, so every CommandProcessor and every registerCommand caller share this one table.
     */
    public static Hashtable commands = null;

    public CommandProcessor() {
        // An existing table is kept. The puts below then overwrite any entries already stored
        // under the same keys.
        if (null == commands) {
            commands = new Hashtable();
        }

        commands.put("noop", new AckCommand());

        // One handler object serves both aliases, so any state it holds is shared between them.
        StatusCommand sc = new StatusCommand();

        commands.put("quit", sc);
        commands.put("exit", sc);
        commands.put("confirm", new AlwaysAllowCommand());
        commands.put("run", new RunScript());

        HelpCommand help = new HelpCommand();

        commands.put("help", help);
        commands.put("?", help);
        // These words go through the normal run path, which records them as lastCommand. The
        // process only exits when a confirm is dispatched after them.
        commands.put("shutdown", new NotSupportedCommand());
        commands.put("restart", new NotSupportedCommand());

        EventCommand events = new EventCommand();

        commands.put("event", events);
        commands.put("events", events);
        commands.put("login", new LoginCommand());
        commands.put("logout", new LogoutCommand());
        commands.put("lock", new LockCommand());
        commands.put("unlock", new UnlockCommand2());
        commands.put("lic_challenge", new LicenseChallengeCommand());
        commands.put("lic_response", new LicenseResponseCommand());
        commands.put("oid", new OidCommand());
        commands.put("broadcast_event", new BroadcastEventCommand());
        commands.put("stop", new StopCommand());


        JPythonCommand python = new JPythonCommand();

        commands.put("jpython", python);
        commands.put("=", python);
        commands.put("session_id", new SessionIdCommand());
        commands.put("apiver", new ApiVersionCommand());
        commands.put("pp", new LazyCommand("com.brinono.cgate.cbus.pp.PPCommand"));
        commands.put("project", new LazyCommand("com.brinono.cgate.project.ProjectCommand"));
        commands.put("port", new LazyCommand("com.brinono.cgate.cbus.port.PortCommand"));
        commands.put("net", new LazyCommand("com.brinono.cgate.cbus.net.NetCommand"));
        commands.put("calculator", new LazyCommand("com.brinono.cgate.calculator.CalculatorCommand"));
        commands.put("topology", new LazyCommand("com.brinono.cgate.cbus.topology.TopologyCommand"));
        commands.put("file", new LazyCommand("com.brinono.cgate.file.FileCommand"));
        commands.put("config", new LazyCommand("com.brinono.cgate.config.cmd.ConfigCommand"));
        commands.put("access", new LazyCommand("com.brinono.cgate.access.AccessCommand"));
        commands.put("transform", new LazyCommand("com.brinono.cgate.transform.TransformCommand"));
        commands.put("applications", new LazyCommand("com.brinono.cgate.cbus.app.ApplicationsCommand"));
        commands.put("lighting", new LazyCommand("com.brinono.cgate.cbus.app.lighting.LightingCommand"));
        commands.put("identify", new LazyCommand("com.brinono.cgate.cbus.app.identify.IdentifyCommand"));
        commands.put("trigger", new LazyCommand("com.brinono.cgate.cbus.app.triggercontrol.TriggerCommand"));
        commands.put("enable", new LazyCommand("com.brinono.cgate.cbus.app.enablecontrol.EnableCommand"));
        commands.put("clock", new LazyCommand("com.brinono.cgate.cbus.app.clock.ClockCommand"));
        commands.put("telephony", new LazyCommand("com.brinono.cgate.cbus.app.telephony.TelephonyCommand"));
        commands.put("security", new LazyCommand("com.brinono.cgate.cbus.app.security.SecurityCommand"));
        commands.put("temperature", new LazyCommand("com.brinono.cgate.cbus.app.temperature.TemperatureCommand"));
        commands.put("network", new LazyCommand("com.brinono.cgate.cbus.app.netmanagement.NetworkCommand"));
        commands.put("ereport", new LazyCommand("com.brinono.cgate.cbus.app.ereport.ErrorReportingCommand"));
        commands.put("aircon", new LazyCommand("com.brinono.cgate.cbus.app.aircon.AirconCommand"));
        commands.put("enable", new LazyCommand("com.brinono.cgate.cbus.app.enablecontrol.EnableCommand"));
        commands.put("mediatransport", new LazyCommand("com.brinono.cgate.cbus.app.mediatransport.MediaTransportCommand"));
        commands.put("shortmessage", new LazyCommand("com.brinono.cgate.cbus.app.shortmessage.ShortMessageCommand"));
    }

    /**
     * Returns the handler's flag from the normal path and false from every other path. The str and
     * log arguments are used only by logCommand.
     */
    final public boolean dispatch(CommandContext ctx, String command,
                                  StringTokenizer currentToken, CommandSession w, boolean accessEnable,
                                  CommandSocket socket, String str, TagNode log) {

        boolean shutdown = false;

        // Because the lookup is lowercased, a key registered with any uppercase letter can never
        // be found. An unknown word leaves cmd null and drops to the 400 reply at the end.
        CommandBase cmd = (CommandBase)commands.get(command.toLowerCase());

        if (cmd != null) {
            cmd.logCommand(log, str, w);

            // Example: restart followed by confirm while accessEnable is true falls through to 400
            // and sets lastCommand to confirm. A second confirm then finds nothing to act on
            // either.
            if (command.equalsIgnoreCase("confirm")) { // special case
                if (lastCommand.equalsIgnoreCase("shutdown") ||
                    (lastCommand.equalsIgnoreCase("restart") && !accessEnable)) {

                    // The handler gets the pending word, not the client's arguments. If it returns
                    // false, lastCommand is left unchanged, so another confirm can be tried.
                    shutdown = cmd.run(ctx, new StringTokenizer(lastCommand), w);
                    if (shutdown) {
                        int exitVal;
                        if (lastCommand.equalsIgnoreCase("restart")) {
                            exitVal = 126; // Restarting.
                            w.sendResponse(205, null);
                            Log.logx(802);

                        } else { // shutdown
                            exitVal = 0; // Shutting down.
                            w.sendResponse(206, null);
                            Log.logx(801);
                        }
                        // finishCommand runs first because System.exit does not return.
                        w.finishCommand();
                        System.exit(exitVal);
                    }
                    return shutdown;
                }
            } else {
                // These three use their own entry points, which also take the socket, instead of
                // run. They leave lastCommand unchanged.
                if (command.equalsIgnoreCase("login")) {
                    LoginCommand loginCmd = (LoginCommand)cmd;
                    loginCmd.login(ctx, currentToken, w, socket);
                    return shutdown;
                } else if (command.equalsIgnoreCase("logout")) {
                    LogoutCommand.logout(w, socket);
                    return shutdown;
                } else if (command.equalsIgnoreCase("lic_response")) {
                    LicenseResponseCommand.execute(ctx, currentToken, w, socket);
                    return shutdown;
                }

                shutdown =
                        cmd.run(ctx, currentToken, w);
                lastCommand = command.toLowerCase();
                return shutdown;
            }
        }

        // If we get here, then the command was not recognised or there was nothing to confirm.
        lastCommand = command.toLowerCase();

        // An unknown word, or a confirm with nothing pending, has already become lastCommand by
        // this point.
        w.sendResponse(400, null);

        return shutdown;
    }

    /**
     * Adds or replaces one entry and creates the table if no CommandProcessor has been built yet.
     * A null key or handler is ignored.
     */
    public static void registerCommand(String key, CommandBase cmd) {
        if (key != null && cmd != null) {
            if (commands == null)
                commands = new Hashtable();
            commands.put(key, cmd);
        }
    }
}

/*
 * Implements LOGOUT, which is available from CONNECT_LEVEL. logout asks the socket to work out its
 * access control again and replies 211 with the name of the resulting level. logCommand records
 * the command as event 761.
 */
package unnamed;

public final class LogoutCommand extends CommandBase {
    public LogoutCommand() {
        accessControl = new AccessLevel(AccessLevel.CONNECT_LEVEL);

        helpLines = new String[] {
                "Syntax:  LOGOUT",
                "Logs out of the current access level.",
        };
    }

    public static boolean logout(final CommandSession session, final CommandSocket socket) {
        // Re-resolve the socket's access control
        socket.resolveAccessControl();

        // Notify the client
        session.sendResponse(211, AccessLevel.levelName(socket.accessControl.handle));

        // Returns false whatever level the socket ends up with.
        return (false);
    }

    @Override
    public final void logCommand(final TagNode currentNode, final String args, final CommandSession session) {
        Log.logEvent(9, 761, currentNode, "Command: LOGOUT");
    }
}

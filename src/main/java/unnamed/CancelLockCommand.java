/*
 * Handles PP CANCEL_LOCK by passing the first token as a network address to
 * LockManager.cancelLocksFor. It replies 200 when that returns true and 427 when it returns false.
 * A null tokenizer or a missing address gets 400.
 */
package unnamed;

import java.util.StringTokenizer;

final public class CancelLockCommand extends TokenCommand
  {
    public CancelLockCommand()
      {
        description = "Cancel a network lock for the given network";
        helpLines = new String [] {
          "syntax: PP CANCEL_LOCK <address>",
          description,
          "<address> is the address of the locked network"
        };
      };
    @Override
    public final boolean execute (
            CommandContext 	context,
      final StringTokenizer st,
      final CommandSession session
    )
      {
        String requestedAddr = null;
        if (st == null)
          {
            session.sendResponse(400, null);
            return false;
          };
        if (st.hasMoreTokens())
          {
            // Only the first token is used; later tokens are ignored.
            if (LockManager.cancelLocksFor(context, st.nextToken()))
                session.sendResponse(200, null);
            else
                session.sendResponse(427, "Cancel lock failed");
            return false;
          };
        // Reached only when no address token was given.
        session.sendResponse(400, null);
        return false;
      };
  };

/*
 * Forwards network messages to a command session as code 120 responses and reports the session's
 * stopped flag as its done state. Built from a session, it takes its owner from
 * session.createCommandInfo. Built from a CommandContext2, it has no session, so it drops messages
 * and defers done checks to StatusHolder. isCancelled, log and flush are aliases of isDone,
 * onMessage and release.
 */
package unnamed;

/**
 * An UnravelCheckListener passes network messages through
 * to a response writer
 */
public class UnravelCheckListener extends StatusHolder {

	// the CommandSession the messages are passed to
	public CommandSession session;

	//-----------------------------------------------------
	// UnravelCheckListener constructor
	//-----------------------------------------------------
	public UnravelCheckListener (CommandContext2 cmd) {
		super (cmd);
	}

	//-----------------------------------------------------
	// UnravelCheckListener constructor
	//-----------------------------------------------------
	public UnravelCheckListener (CommandSession rsp) {
		super (null);
		session = rsp;
		// A null session leaves owner unset, and every later call falls back to the no-session
		// behaviour.
		if (session != null) owner = session.createCommandInfo ();
	}

	//-----------------------------------------------------
	// Handler for network messages
	//   - simply passes them through to the listening client
	//-----------------------------------------------------
	@Override
	public void onMessage (String msg) {
		if (session != null) session.sendResponse (120, msg);
	}

	//-----------------------------------------------------
	// Release resources held by this command session
	//-----------------------------------------------------
	public final void release () {
		if (session != null) session.endPendingResponse ();
	}

	//-----------------------------------------------------
	// Test if this command is still executing
	//-----------------------------------------------------
	@Override
	public final boolean isDone () {
		// When a session is present its stopped flag alone decides, and the inherited done state
		// is not consulted.
		if (session != null) return (session.stopped);
		return (super.isDone ());
	}

	//-----------------------------------------------------
	// Other names callers use: isCancelled is isDone, log is
	// onMessage and flush is release
	//-----------------------------------------------------
	public final boolean isCancelled () {
		return (isDone ());
	}

	public final void log (String msg) {
		onMessage (msg);
	}

	public final void flush () {
		release ();
	}
}

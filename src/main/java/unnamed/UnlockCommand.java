/*
 * Implements PP UNLOCK: releases the lock named by the first argument through LockManager and
 * reports 200 on success or 426 with "Unlock failed" otherwise.
 */
package unnamed;

import java.util.StringTokenizer;

public final class UnlockCommand extends TokenCommand {

	//-----------------------------------------------------
	// UnlockCommand constructor
	//-----------------------------------------------------
	public UnlockCommand () {
			// set default command description
		description = "Unlock a network for parameter programming";
			// set up help information
		helpLines = new String [] {
			"syntax: PP UNLOCK <lock-name>",
			"Release a lock for this network",
			"<lock-name> is a name given to this lock" };
	}

	//-----------------------------------------------------
	// Execute a unlock parameter programming command
	//-----------------------------------------------------
	@Override
	public final boolean execute (CommandContext client, StringTokenizer args, CommandSession out) {
		String name, str = null;
		boolean ok;
		// check that we have a tokenizer
		if (args == null) {
			// A null tokenizer and a missing lock name both give code 400 with no text.
			out.sendResponse (400, null);
			return (false);
		}
		// check get some more tokens
		if (args.hasMoreTokens ()) {
			// Only the first token is used as the lock name; later tokens are ignored.
			name = args.nextToken ();
			// release the named lock
			ok = LockManager.unlockName (name);
			// report status
			out.sendResponse (ok ? 200 : 426,
				ok ? null : "Unlock failed");
			return (false);
		}
		else {
			// syntax error - send code 400
			out.sendResponse (400, null);
			return (false);
		}
	}
}

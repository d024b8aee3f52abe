/*
 * Handles the EVENT command for one session: with no argument it reports the session's current
 * event mode, and with one argument it asks the session's event level manager to switch to that
 * mode.
 */
package unnamed;

import com.brinono.cgate.cmd.EventManagerException;

import java.util.StringTokenizer;

/*
 * EVENT <mode>
 * event command will get or set the mode of the event stream
 */

public final class EventCommand extends CommandBase {
	public EventCommand () {
		super ();
		accessControl = new AccessLevel (2);
	}
	
	@Override
	public final boolean execute (CommandContext context, StringTokenizer tok,
		CommandSession session) {
		
		EventLevelManager connectionState;
		String modeString;
		
		// A session with no connection state gets 408 for both the query and the set.
		if ((connectionState = session.getConnectionState ())
			== null) {
			session.sendResponse (408, "No event manager for this port");
			return false;
		}
		
		modeString = nextArg (tok);
		if (modeString == null) {
			session.sendResponse (306, connectionState.getModeString ());
		} else {
			try {
				connectionState.setMode (modeString);
				reportOk (session);
			} catch (EventManagerException e) {
				session.sendResponse (408, e.getMessage ());
			}
		}
		
		return false;
	}
}

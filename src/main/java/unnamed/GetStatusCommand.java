/*
 * Implements a command that resolves one address argument to a set of objects and sends one 300
 * response per object with its state name. The access level of 2 and the help lines are set in the
 * constructor. execute returns false on every path, whether the lookup fails or succeeds.
 */
package unnamed;

import java.util.Enumeration;
import java.util.StringTokenizer;

public final class GetStatusCommand extends CommandBase {

	//-----------------------------------------------------
	// GetStatusCommand constructor
	//-----------------------------------------------------
	public GetStatusCommand () {
			// set default access control level
		accessControl = new AccessLevel (2);
			// set up help information
		helpLines = new String [] {
			"syntax: GETSTATUS <object>",
			"Returns the state of each object that <object> names,",
			"one line per object." };
	}

	//-----------------------------------------------------
	// Execute the get status command
	//   - report the state of each object found
	//-----------------------------------------------------
	@Override
	public final boolean execute (CommandContext client, StringTokenizer args, CommandSession out) {
		ParsedArgs nets;
		CBusObject2 val;
			// resolve the address; lookupObject reports a missing or bad address
		try { nets = lookupObject (nextArg (args), out, "<object>", client, false, null); }
		catch (CommandArgumentException fail) {
			// lookupObject has already reported the problem to the session, so the command simply
			// ends.
			return (false);
		}
			// cycle through all objects found sending their state
		for (Enumeration element = nets.elements (); element.hasMoreElements ();) {
			// The cast requires every resolved element to be a CBusObject2.
			val = (CBusObject2)element.nextElement ();
			// Each line is tagged with the object's own settings, so an address that names several
			// objects yields one identifiable line per object.
			out.sendResponseFor (300, val.settings, "state=" + val.getStateName ());
		}
		return (false);
	}
}

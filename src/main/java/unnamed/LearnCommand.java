/*
 * Implements NET LEARN: one application address is resolved to objects, and each lighting
 * application among them is passed, with its learnedGroup, to the static tagDb updater shared by
 * all lighting applications. Objects of other kinds are skipped. The first missing updater or
 * failed update stops the loop with a 408, and an address holding no lighting application answers
 * 401. OK is sent only after every application has been updated.
 */
package unnamed;

import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;

import java.util.Enumeration;
import java.util.StringTokenizer;

/*
 * The net learn command rewrites the tag database from the group mappings of the
 * units of a lighting application, as is done at the end of a learn
 */

public final class LearnCommand extends CommandBase {
	public LearnCommand () {
		super ();
		accessControl = new AccessLevel (5);
		description = "Update the tag database from the groups learnt on a lighting application";
		helpLines = new String [] {
			"syntax: NET LEARN <application-address>",
			"Ask the units for their group mappings and rewrite the tag database",
			"of each lighting application addressed accordingly, as after a learn.",
			" <application-address> is a lighting application address."
		};
	}
	
	@Override
	public final boolean execute (CommandContext context, StringTokenizer tok,
		CommandSession session) {
		
		ParsedArgs r = null;
		int learnt = 0;
		
		try {
			r = lookupObject (nextArg (tok), session, "<application-address>", context,
				false, null);
			requireNoMoreTokens (tok, session);
		} catch (CommandArgumentException e) {
			// This method sends nothing further when a CommandArgumentException is thrown.
			return false;
		}
		
		for (Enumeration e = r.elements (); e.hasMoreElements ();) {
			CBusObject2 o = (CBusObject2) e.nextElement ();
			if (!(o instanceof CBusLightingApplication))
				continue;
			// learnt counts only lighting applications, so an address that resolves to other
			// objects alone falls through to the 401 below instead of OK.
			learnt++;
			CBusLightingApplication app = (CBusLightingApplication) o;
			// tagDb is checked inside the loop, so an address with no lighting applications never
			// reaches this 408.
			if (CBusLightingApplication.tagDb == null) {
				session.sendResponse (408, "no tag database updater");
				return false;
			}
			// Applications handled before a failing one keep their updated tags, and later ones
			// are not tried.
			if (!CBusLightingApplication.tagDb.learnTags (app, app.learnedGroup)) {
				session.sendResponseFor (408, o.settings,
					o.settings.getDisplayName () + ": tag update failed");
				return false;
			}
		}
		if (learnt == 0) {
			session.sendResponse (401, "no lighting application");
			return false;
		}
		reportOk (session);
		return false;
	}
}

/*
 * Implements SCENE PLAY and SCENE RECORD. The command checks for exactly two arguments and a known
 * action word, then walks the scene directories held by the handler registered as scene. Each
 * directory is offered the name with a fresh command context until one of them accepts it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * SCENE PLAY|RECORD: queues a play or a record of a named scene on the scene directory that
 * holds it. Needs access level 3.
 */
public final class PlaybackCommand extends CommandBase {

	public PlaybackCommand() {
		accessControl = new AccessLevel(3);
		description = "Play or record a scene";
		helpLines = new String[] {
			"syntax: SCENE PLAY|RECORD <scene-name>",
			"Play the scene <scene-name>, or record the current levels into it.",
			" <scene-name> is the name of a scene file in a scene directory."
		};
	}

	@Override
	public final boolean execute(CommandContext context, StringTokenizer args, CommandSession session) {
		String action = nextArg(args);
		String name = nextArg(args);
		boolean play;
		if (action == null || name == null || args.hasMoreTokens()) {
			reportBadRequest(session);
			return (false);
		}
		// The action word is matched without regard to case; any other word answers bad request.
		if (action.equalsIgnoreCase("play"))
			play = true;
		else if (action.equalsIgnoreCase("record"))
			play = false;
		else {
			reportBadRequest(session);
			return (false);
		}
		SceneManager manager = (SceneManager)HandlerRegistry.findHandler("scene");
		if (manager != null && manager.scenes != null) {
			// the first scene directory that has the scene queues it
			for (Enumeration e = manager.scenes.elements(); e.hasMoreElements();) {
				ProjectWatcher watcher = (ProjectWatcher)e.nextElement();
				CommandContext2 info = session.createCommandInfo();
				// Play calls startByName and record calls stopByName. Each directory gets its own
				// createCommandInfo result, and the first one that returns true answers OK and
				// ends the search.
				if (play ? watcher.startByName(name, info) : watcher.stopByName(name, info)) {
					reportOk(session);
					return (false);
				}
			}
		}
		// A missing handler, no directories, or no directory accepting the name all end in this
		// 407.
		session.sendResponse(407, "no scene " + name);
		return (false);
	}
}

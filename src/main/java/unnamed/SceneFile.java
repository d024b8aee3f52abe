/*
 * Drives one scene. load parses a scene file into a play group address, a record group address and
 * a list of SceneOutput set actions, then binds itself as listener on both groups. A positive
 * value on either group makes onEvent queue a QueuedAction on the owning ProjectWatcher, 1 for
 * play and 2 for record. play reloads the file when its modification time is newer than loadTime
 * and then executes each action. record refreshes each action and writes the scene back to the
 * file. Both finish by turning their button group off.
 */
package unnamed;

import com.brinono.cgate.sys.AddressParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A SceneFile controls the playing and recording of a scene
 * described by a scene file
 */
public final class SceneFile extends EventHandler {

	// name of the scene
	public String name;
	// last time the file was loaded
	public long loadTime;
	// file reference to the scene file
	public File file;
	// parent project
	public ProjectWatcher owner;

	// the address of the group which commands scene recording
	public String recordAddress;
	// the group object for recording scenes
	public Group2 recordGroup;
	// the address of the group which commands scene playing
	public String playAddress;
	// the group object for playing scenes
	public Group2 playGroup;
	// the set of actions to occur when the scene is recorded or played
	public Vector actions = new Vector ();

	//-----------------------------------------------------
	// SceneFile constructor
	//-----------------------------------------------------
	public SceneFile (ProjectWatcher owner, String name) {
		this.owner = owner;
		this.name = name;
		// A loadTime of 0 stays until a load succeeds; load and save set it from the file's
		// modification time.
		loadTime = 0;
	}

	//-----------------------------------------------------
	// SceneFile name
	//-----------------------------------------------------
	public final String getName () {
		return name;
	}

	//-----------------------------------------------------
	// Scene event listener
	//-----------------------------------------------------
		// this method is called when a button is pressed
	@Override
	public final void onEvent (CBusObject2 node, int val, CommandContext2 cmd) {
			// we only care about groups
		if (!(node instanceof Group2)) return;
		// Values of zero or below are ignored, so only a group being switched on triggers
		// anything.
		Group2 newNode = (Group2)node;
			// we only care about buttons that are turned on
		if (val <= 0) return;
		// The group is matched by object identity against playGroup and recordGroup; any other
		// group reaching this listener is only logged.
		QueuedAction veve;
			// queue the action of the button depending on which button pressed
		if (newNode == playGroup) {
			// Code 1 queues a play and code 2 a record; the work goes onto the owner's queue
			// instead of running inside the callback.
			veve = new QueuedAction (this, 1, cmd);
			owner.enqueue (veve);
		}
		else if (newNode == recordGroup) {
			veve = new QueuedAction (this, 2, cmd);
			owner.enqueue (veve);
		}
		else Log.logEvent (1, 961, owner.settings,
			"Unknown notify from scene control group. Scene " +
			 name + " group " + Integer.toString (newNode.slot));
	}

	//-----------------------------------------------------
	// Load the scene file
	//     A syntax error stops the loading of the file
	//-----------------------------------------------------
	public final void load (File refFile) {
		String lverb, word;
		int token;
			// keep a record of the file reference
		file = refFile;
			// open the file
		FileReader stream;
			// attach the StreamTokenizer
		StreamTokenizer expr;
		try {
			// A missing file is logged and load returns early, leaving actions, addresses and
			// loadTime as they were.
			expr = new StreamTokenizer (stream = new FileReader (refFile));
		}
		catch (FileNotFoundException fail) {
			Log.logEvent (1, 962, owner.settings,
					"Missing scene file " + refFile.getName ());
			return;
		}
			// configure the stream tokenizer
		expr.resetSyntax ();
		// After resetSyntax, every char up to space is whitespace and everything from '!' to 0xff
		// is a word char, so digits and slashes in addresses and numbers stay inside word tokens.
		expr.whitespaceChars (0, ' ');
		expr.wordChars ('!', 0xff);
		// '#' must be made a comment char after wordChars, since that call had made it a word
		// char; text from '#' to line end is dropped, which also hides the header lines that save
		// writes.
		expr.commentChar ('#');
		expr.slashSlashComments (false);
		// Line ends are tokens, so the optional ramp time on a set line can never be taken from
		// the next line; the main loop skips them between records.
		expr.eolIsSignificant (true);
			// cycle through the tokens determining the records to load
		try {
			token = expr.nextToken ();
			// Grammar handled: 'play <addr>', 'record <addr>' and 'set <addr> <level> [<time>]',
			// with verbs in any case; each branch reads one token past its record before
			// continuing.
			for (;;) {
					// skip line ends and other non-word tokens
				if (token != StreamTokenizer.TT_WORD && token != StreamTokenizer.TT_EOF) {
					token = expr.nextToken ();
					continue;
				}
				if (token == StreamTokenizer.TT_EOF) break;
					// got a verb, check what it is
				lverb = expr.sval.toLowerCase ();
				token = expr.nextToken ();
				if (token != StreamTokenizer.TT_WORD) {
					// Any syntax error breaks out of the loop; records before it stay loaded and
					// the groups are still bound below.
					reportSyntaxError (lverb);
					break;
				}
				word = expr.sval;
					// check if it is the record address
				if (lverb.equals ("record")) {
					recordAddress = word;
					token = expr.nextToken ();
					continue;
				}
					// check if it is the play address
				if (lverb.equals ("play")) {
					playAddress = word;
					token = expr.nextToken ();
					continue;
				}
					// try for set command
				if (lverb.equals ("set")) {
					int level, time = 0;
					token = expr.nextToken ();
						// check that a level is given
					if (token != StreamTokenizer.TT_WORD) {
						reportSyntaxError (lverb);
						break;
					}
						// parse the level to be set
					try {
						level = Integer.parseInt (expr.sval);
					}
					catch (NumberFormatException fail) {
						reportSyntaxError ("bad set value");
						break;
					}
						// check for ramp time in the action
					token = expr.nextToken ();
					// Example: 'set addr 128 4' gives level 128 and time 4, while 'set addr 128'
					// reaches the line end and keeps time 0.
					if (token == StreamTokenizer.TT_WORD) {
						try {
							time = Integer.parseInt (expr.sval);
						}
						catch (NumberFormatException fail) {
							reportSyntaxError ("bad set time");
							break;
						}
						token = expr.nextToken ();
					}
						// build the action and add it to the set of actions
					addSetAction (word, level, time);
						// the following token has already been read
					continue;
				}
					// have unknown verb
				reportSyntaxError ("bad verb:" + lverb);
				break;
			}
			stream.close ();
		}
		catch (IOException fail) {
			// A read error returns before bindGroups, so no listeners are attached and loadTime is
			// not updated.
			Log.logEvent (1, 963, owner.settings,
					"Error reading scene file: " + getName ());
			return;
		}
			// bind the address groups which are commands from the scene
		bindGroups ();
			// remember the create time of the scene file
		loadTime = file.lastModified ();
	}

	//-----------------------------------------------------
	// Add an action to the set of actions to be executed
	//-----------------------------------------------------
	private void addSetAction (String addr, int level, int rate) {
		SceneOutput eve = new SceneOutput (this);

		eve.address = addr;
		// Example: level 255 with rate 0 gives mode 1 and leaves level unset, while level 255 with
		// rate 4 gives mode 3 with both values stored.
		if (rate == 0) {
				// instant changes to OFF, ON or a partial level
			if (level == 0) eve.mode = 2;
			else if (level == 255) eve.mode = 1;
			else {
					// set the mode to absolute and remember the parameter values
				eve.mode = 3;
				eve.level = level;
				eve.rampRate = rate;
			}
		}
		else {
				// set the mode to absolute and remember the parameter values
			eve.mode = 3;
			eve.level = level;
			eve.rampRate = rate;
		}
			// add the action to the set of output commands
		actions.addElement (eve);
	}

	//-----------------------------------------------------
	// Show error message for bad type in the scene file
	//-----------------------------------------------------
	private void reportSyntaxError (String lverb) {
		Log.logEvent (1, 964, owner.settings,
			"Syntax error in scene file: " + name +
			" last token: " + lverb);
	}

	//-----------------------------------------------------
	// Bind scene object groups to callbacks for play/save
	//-----------------------------------------------------
	private void bindGroups () {
		// Each group found gets this object as listener, so onEvent sees its changes, and is
		// marked protected; a group that does not resolve stays null and is never matched.
		recordGroup = lookupGroup (recordAddress);
		if (recordGroup != null) {
			recordGroup.addListener (this);
			recordGroup.setProtected (true);
		}
		playGroup = lookupGroup (playAddress);
		if (playGroup != null) {
			playGroup.addListener (this);
			playGroup.setProtected (true);
		}
	}

	//-----------------------------------------------------
	// Lookup scene address for recording/playing
	//-----------------------------------------------------
	private Group2 lookupGroup (String addr) {
		AddressResolver parser = new AddressResolver ();
		CBusObject2 obj;

		// A scene file with no play or record line leaves that address null, and this returns
		// without logging.
		if (addr == null) return (null);
		try {
			// Resolution uses no default context; a result that is not a Group2 is logged with the
			// same message as a parse failure.
			obj = parser.resolveUnique (null, addr, true, null);
			if (obj instanceof Group2) return ((Group2)obj);
			Log.logEvent (1, 965, owner.settings,
				"Bad address: " + addr + " in scene: " + name);
		}
		catch (AddressParseException fail) {
			Log.logEvent (1, 965, owner.settings,
				"Bad address: " + addr + " in scene: " + name);
		}
		return (null);
	}

	//-----------------------------------------------------
	// Play the scene (generate the actual output)
	//-----------------------------------------------------
	public final void play (CommandContext2 cmd) {
		// The play group is captured before any reload, and that captured group is the one turned
		// off at the end.
		Group2 button = playGroup;
		Enumeration element;
		SceneOutput eve;

		Log.logEvent (6, 770, owner.settings,
				"Playing scene: " + name);
			// refresh the scene from the file if file has changed
		if (file.lastModified () > loadTime) {
			// Reload happens when the file was edited after the last load or save, so edits take
			// effect on the next play.
			Log.logEvent (6, 772, owner.settings,
				"Reloading scene: " + name);
			reload ();
		}
			// play all the commands in the recording sequence
		element = actions.elements ();
		while (element.hasMoreElements ()) {
			eve = (SceneOutput)element.nextElement ();
			// A failed action is logged and the rest still run.
			if (!eve.execute (cmd)) Log.logEvent (3, 850, owner.settings,
								"Can't execute scene action for scene: " +
								name + " address: " + eve.address);
		}
			// turn off the scene play button
		if (button != null) button.turnOff (cmd, false);
	}

	//-----------------------------------------------------
	// Reload the scene from the scene file
	//-----------------------------------------------------
	private void reload () {
			// unbind the scene from C-Bus
		unbind ();
			// load the scene from the scene file
		load (file);
	}

	//-----------------------------------------------------
	// Unbind the scene from the C-Bus network and clean up
	//-----------------------------------------------------
	private void unbind () {
		// Listeners are removed and actions cleared before load runs again, so the rebuilt list
		// holds no old entries and bindGroups can attach afresh.
		if (recordGroup != null) recordGroup.removeListener (this);
		if (playGroup != null) playGroup.removeListener (this);
		actions.removeAllElements ();
	}

	//-----------------------------------------------------
	// Record the scene (refresh the actions and save info)
	//-----------------------------------------------------
	public final void record (CommandContext2 cmd) {
		Group2 button = recordGroup;
		Enumeration element;
		SceneOutput eve;

		Log.logEvent (6, 771, owner.settings,
				"Recording scene: " + name);
			// refresh the scene from the network
		element = actions.elements ();
		while (element.hasMoreElements ()) {
			eve = (SceneOutput)element.nextElement ();
			// Each action refreshes its own state first, so save writes what refreshState
			// gathered.
			eve.refreshState ();
		}
			// save the scene to the scene file
		save ();
			// turn off the scene record button
		if (button != null) button.turnOff (cmd, false);
	}

	//-----------------------------------------------------
	// Save the scene to the scene file
	//-----------------------------------------------------
	private void save () {
		Enumeration element;
		SceneOutput eve;
		PrintWriter out;

		try {
				// open the file for writing
			out = new PrintWriter (new FileWriter (file));
				// generate a comment for the top of the file
			out.println ("# scene: " + name);
			out.println ("# written: " + DateFormat.getDateInstance().format (new Date()));
				// write a play command if play address set
			if (playAddress != null) out.println ("play " + playAddress);
				// write a record command if the record address set
			if (recordAddress != null) out.println ("record " + recordAddress);
				// write all the set commands to the output
			element = actions.elements ();
			while (element.hasMoreElements ()) {
				eve = (SceneOutput)element.nextElement ();
				// Set lines come from each action's writeCommand, after the play and record lines,
				// in the form load reads back.
				eve.writeCommand (out);
			}
			out.close ();
		}
		catch (IOException fail) {
			Log.logEvent (1, 966, owner.settings,
					"Error writing recorded scene: " +
					name + " error: " + fail);
		}
		// loadTime takes the new modification time so the next play does not reload the file just
		// written; this runs even when writing failed.
		loadTime = file.lastModified ();
	}
}

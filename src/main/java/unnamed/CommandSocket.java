package unnamed;

import com.brinono.cgate.access.AccessControlException;
import com.brinono.cgate.cmd.CgateSocketIOException;
import com.brinono.cgate.cmd.CommandInterfaceException;
import com.brinono.cgate.cmd.EventManagerException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * A command interface session. Reads command lines from a socket or a console stream and dispatches them.
 *
 */
public final class CommandSocket extends CBusObject2 implements Runnable {
	/**
	 * Constant for enabled value in constructor.
	 */
	public static final boolean ENABLED = true;

	/**
	 * Constant for disabled value in constructor.
	 */
	public static final boolean DISABLED = false;

	/**
	 * Session name.
	 */
	public String sessionName;

	/**
	 * Session label.
	 */
	public String label;

	/**
	 * Keep track of how many sockets have been allocated.
	 */
	public static int sessionCount = 0;

	/**
	 * The socket that this will use.
	 */
	public Socket socket = null;

	/**
	 * The calling port of the command socket.
	 */
	public int port;

	/**
	 * The command dispatcher that this will use.
	 */
	public CommandProcessor dispatcher = null;

	/**
	 * The access control for this connection.
	 */
	public CommandContext accessControl;

	/**
	 * A symbol table of commands that have been put in the background and given an ID.
	 */
	public Hashtable commandsById = new Hashtable();

	/**
	 * The event level manager that logging is done on.
	 */
	public EventLevelManager output = new EventLevelManager();

	/**
	 * InputStream.
	 */
	public InputStream input = null;

	/**
	 * OutputStream.
	 */
	public OutputStream outputStream = null;

	/**
	 * Initial command mode, if any.
	 */
	public String initialCommand = null;

	/**
	 * Whether the socket is enabled or not.
	 */
	public boolean enabled = ENABLED;

	/**
	 * Session properties.
	 */
	private Properties properties = new Properties();

	/**
	 * Update access control.
	 *
	 * @param newValue a value of type 'CommandContext'
	 */
	public final void setAccessControl(CommandContext newValue) {
		accessControl = newValue;
	}

	/**
	 * Resolve the access control for the socket.
	 *
	 */
	public final void resolveAccessControl() {
		// Socket sessions take their level from CommandContext.connect; a failed lookup gets level
		// 0, which run() treats as a refused connection. The console gets its level 5 again. A
		// session that has a context keeps it (settings, label, default target) with the new level.
		CommandContext current = accessControl;
		try {
			if (socket != null)
				accessControl = CommandContext.connect(null, null, socket);
			else
				accessControl = new CommandContext(5);
		} catch (AccessControlException exception) {
			// Use minimum level
			accessControl = new CommandContext(0);
		}
		if (current != null) {
			// Keep the count of sessions at level 7 or above right across the change.
			if ((current.handle >= 7) != (accessControl.handle >= 7))
				CommandInterfaceServer.adjustActiveCount(accessControl.handle >= 7 ? 1 : -1);
			current.handle = accessControl.handle;
			accessControl = current;
		}
	}

	/**
	 * Construct for a socket.
	 *
	 * @param socket a value of type 'Socket'
	 */
	public CommandSocket(Socket socket) {
		this.socket = socket;
		dispatcher = new CommandProcessor();
		InetAddress inaddr = socket.getInetAddress();
		String label = inaddr.toString();
	}

	/**
	 * Construct for local console.
	 *
	 * @param input an inputstream to read commands from.
	 * @param outputStream an outputstream to write replies to.
	 * @param initialCommand a command to set the mode
	 * @param enabled true if the socket is enabled
	 */
	public CommandSocket(InputStream input, OutputStream outputStream, String initialCommand, boolean enabled) {
		this.input = input;
		this.outputStream = outputStream;
		this.initialCommand = initialCommand;
		this.enabled = enabled;
		dispatcher = new CommandProcessor();
		String label = input.toString();
		// The thread is started last so every field set above is in place before run() reads it.
		// Socket sessions get no thread here, so the caller has to run them.
		Thread thread = new Thread(this, "CmdSocket.console");
		thread.start();
	}

	/**
	 * Handle input from a socket.
	 *
	 */
	public final void run() {
		// The session is registered under "cmd<n>" before anything can fail. Every exit below
		// (refusal, quit, read error) unregisters it again.
		String name = "cmd" + nextSessionId();
		settings.setName(name);
		HandlerRegistry.register(name, this);
		properties.setProperty("name", settings.getName());
		InetAddress inaddr = null;
		if (socket != null) {
			inaddr = socket.getInetAddress();
		}
		// Read the encoding to use, defaults to UTF-8
		String encoding = ConfigProperties.getParameter("command.encoding", "utf-8");
		try {
			if (socket != null) {
				// Socket sessions always read and write the socket streams. Console sessions use
				// the streams passed to the constructor.
				input = socket.getInputStream();
				outputStream = socket.getOutputStream();
			}
			// The reader and writer both use "command.encoding", which defaults to utf-8, so input
			// and replies share one encoding.
			BufferedReader parser = new BufferedReader(new InputStreamReader(input, encoding));
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, encoding);
			BufferedWriter writer = new BufferedWriter(outputStreamWriter);
			// Event output and command replies go through the same buffered writer, so they reach
			// the client in the order they were written.
			output.writer = writer;
			PrintWriter out = new PrintWriter(writer);

			// If we have an initial command, set the mode to it
			if (initialCommand != null) {
				// Set the mode
				try {
					// If the initial mode is rejected, the session carries on in the default mode.
					output.setMode(initialCommand);
				} catch (EventManagerException e) {
					// Ignore
				}
			}
			// Report the program and version
			InetAddress localAddress = null;
			String localHost = " ";
			try {
				localAddress = InetAddress.getLocalHost();
				localHost = localAddress.getHostName();
			} catch (UnknownHostException exception) {
				// do nothing
			}
			String serverName = localHost;
			if (socket != null) {
				port = socket.getPort();
				resolveAccessControl();
				// A refused session returns before the active count is raised, so the matching
				// decrement below is never reached for it.
				if (accessControl.handle < 1) {
					// access denied
					CommandSession session = new CommandSession(out, this);

					session.sendResponse(421, null);
					session.finishCommand();
					socket.close();
					Log.logEvent(
						4,
						805,
						settings,
						"Access control refused connection from " + inaddr.toString());

					HandlerRegistry.unregister(this);
					return;
				} else if (accessControl.handle >= 7)
					// Only count sessions with an access level of 7 or above
					CommandInterfaceServer.adjustActiveCount(1);
				Log.logEvent(
					5,
					803,
					settings,
					"Host:" + inaddr.toString() + " opened command interface from port: " + port);

				// The greeting is "<cgate-name> Version: <build>", with " #<cmd-syntax api>" added
				// when that API version is known.
				serverName = ConfigProperties.getParameter("cgate-name", "Example C-Gate");
				serverName = serverName + " Version: " + BuildInfo.getVersion();
				// If we can, append the API version
				NetVarEntry apiVersion = ApiVersions.findVersion("cmd-syntax");
				if (apiVersion != null)
					serverName = serverName + " #" + apiVersion.format(false);
				// label the access control
				accessControl.label = inaddr + "#" + Integer.toString(sessionCount);
			} else {
				// The console skips the access lookup and always runs at level 5.
				accessControl = new CommandContext(5);
				accessControl.label = "console" + "#" + Integer.toString(sessionCount);
			}
			// create a property set for this session
			accessControl.settings = properties;
			// Only socket clients receive the 201 greeting. The console gets none.
			if (socket != null) {
				CommandSession session = new CommandSession(out, this);
	
				session.sendResponse(201, serverName);
	
				session.finishCommand();
			}
			// parse
			while (true) {
				// End of stream (null) is turned into an IOException so a closed peer takes the
				// same cleanup path as a read error.
				String line = parser.readLine();
				if (line == null)
					throw new IOException();
				// If this socket is disabled, just ignore it.
				if (enabled) {
					// Lines are still read while disabled, but they are dropped without a reply.
					line = stripBackspaces(line);
					CommandSession session = new CommandSession(out, this);
					// A true result means the client asked to quit. After the break, execution
					// falls through to the count adjustment and unregister below.
					if (processCommand(accessControl, line, session, parser)) {
						// session ended
						if (inaddr != null) {
							Log.logEvent(
								5,
								804,
								settings,
								"Host:" + inaddr.toString() + " closed command interface from port: " + port);
					
						}
						output.closeAll();
						session.finishCommand();
						if (socket != null) {
							socket.close();
						}
						break;
					}
					session.finishCommand();
					try {
						out.flush();
					} catch (Exception exception) {
						throw new CgateSocketIOException("CmdSocket: ERROR ENCOUNTERED WHILE WRITING: " + exception.getMessage());
					}
				}
			}
		} catch (IOException exception) {
			if (inaddr != null) {
				Log.logEvent(
					5,
					804,
					settings,
					"Host:" + inaddr.toString() + " closed command interface from port: " + port);
		
			}
			output.closeAll();
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException closeException) {
					// ignore
				}
			}
		}
		if (accessControl.handle >= 7)
			// Only count sessions with an access level of 7 or above
			CommandInterfaceServer.adjustActiveCount(-1);
		HandlerRegistry.unregister(this);
	}

	/**
	 * Get the next session id.
	 *
	 * @return a value of type 'String'
	 */
	private static synchronized String nextSessionId() {
		return Integer.toString(++sessionCount);
	}

	/**
	 * Parse a line out as a command.
	 * @param accessControl access control of this session
	 * @param line String containing command text
	 * @param out session to send response to
	 * @param parser BufferedReader used to read heredocs
	 * @return true if the session should be closed
	 */
	private boolean processCommand(CommandContext accessControl, String line, CommandSession out, BufferedReader parser) {
		// Parse the command and it's arguments
		int i = 0;
		String label = null;
		boolean background = false;
		int priority = 4;
		boolean debug = false;
		boolean stop = false;
		String source = null;
		StringBuffer heredoc = null;
		if (line == null)
			return stop;
		// The untrimmed text is kept for the log and is passed to the dispatcher.
		String rawLine = line;
		line = line.trim();
		// Blank lines and lines starting with "//" or "#" are logged at level 9 and skipped
		// without a reply.
		if (line == null || line.length() < 1 || line.startsWith("//") || line.startsWith("#")) {
			Log.logEvent(
				9,
				761,
				settings,
				"Command: " + rawLine);

			return stop;
		}
		// Strip comments
		int hashIndex = line.indexOf('#');
		// Index 0 was already handled above. Because the line is trimmed and the '#' sits after
		// its first character, the result is never empty. For example, `get x # note` becomes "get
		// x", while `set "a#b"` is kept whole.
		if (hashIndex > 0)
			// we need to check whether the '#' was inside quotes, possibly inside an oid value
			if (!isInsideQuotes(line, hashIndex))
				line = line.substring(0, hashIndex).trim();
		// Prefixes must come in this order: '*' for debug, '&' with an optional digit for
		// background, then "[label]". For example, "*&3[x] get" runs "get" in debug mode, in the
		// background at priority 3, with label "x".
		if (line.charAt(i) == '*') {
			// Debug command
			debug = true;
			i++;
		}
		if (i < line.length() && line.charAt(i) == '&') {
			// Background it
			i++;
			if (line.length() <= i) {
				out.sendResponse(400, null);
				return stop;
			}
			// Check for a priority value
			char priorityChar = line.charAt(i);
			if (priorityChar >= '0' && priorityChar <= '9') {
				priority = priorityChar - '0';
				i++;
			} else if (line.length() > i + 1)
				if (line.charAt(i + 1) == '[') {
					// Incorrect sequence
					out.sendResponse(400, null);
					return stop;
				}
			background = true;
		}
		if (i < line.length()) {
			if (line.charAt(i) == '[') {
				// Label
				int endBracket = line.indexOf(']');
				// endBracket is the first ']' anywhere in the line. An empty label, as in "[]get",
				// is rejected because i equals endBracket - 1.
				if (endBracket <= 0 || i >= endBracket - 1) {
					// Missing ending bracket
					out.sendResponse(400, null);
					return stop;
				}
				label = line.substring(i + 1, endBracket);
				i = endBracket + 1;
			}

			if (i >= line.length()) {
				// Missing text
				out.sendResponse(400, null);
				return stop;
			}
			// Get the source text of the command
			source = line.substring(i, line.length()).trim();
			// A leading '=' directly followed by text gets a space inserted after it,
			// so that the '=' is tokenized on its own
			if (source.length() >= 2 && source.charAt(0) == '=' && !Character.isWhitespace(source.charAt(1)))
				source = "= " + source.substring(1);
			
			// Check for a heredoc
			int heredocStart = source.indexOf("<<");
			// "<<" at the very start of the source is not treated as a heredoc. The text after
			// "<<" is the terminator, and it stays in the source and is tokenized as an argument.
			if (heredocStart > 0) {
				int nextPos = heredocStart + 2;
				if (heredocStart >= source.length()) {
					// No text
					out.sendResponse(400, null);
					return stop;
				}
				String terminator = source.substring(nextPos).trim();
				if (terminator.length() < 1) {
					// No terminator
					out.sendResponse(400, null);
					return stop;
				}
				// The block is read from the same reader, so its lines never reach the main loop
				// as commands.
				heredoc = readBlock(parser, terminator);
			}
			// Collect the command and its arguments
			StringTokenizer tokenizer = new StringTokenizer(source);
			if (!tokenizer.hasMoreTokens())
				// No command
				out.sendResponse(400, null);
			else {
				// Pass the rest of the arguments to the command.
				String command = tokenizer.nextToken();
				String lab = null;
				if (label != null)
					lab = new String(label);
				if (command != null) {
					// Do we run in a background thread?
					command = new String(command);
					CommandSession session = new CommandSession(out.output, lab, heredoc, this);
					if (debug) {
						session.enableDebug();
					}
					if (background) {
						Thread thread;
						// A background command always makes processCommand return false. Only a
						// foreground dispatch can end the session.
						session.responseSent = true;
						// run the command in a thread
						session.setCommandContext(dispatcher, accessControl, command, tokenizer, this, rawLine, settings);
						thread = new Thread(session, "CmdSocket.background");
						// The digit 0-9 maps to thread priority 1-10. With no digit, the default 4
						// gives priority 5.
						thread.setPriority(priority + 1);
						thread.start();
					} else {
						session.responseSent = false;
						stop = dispatcher.dispatch(accessControl, command, tokenizer, session, false, this, rawLine, settings);
						session.finishCommand();
					}
				}
			}
		} else
			out.sendResponse(400, null);
		return stop;
	}

	/**
	 * Remove any backspace or delete characters from the string.
	 *
	 * @param input a value of type 'String'
	 * @return a value of type 'String'
	 */
	private static String stripBackspaces(final String input) {
		// Each backspace or DEL removes the last kept character. Extra ones at the start are
		// ignored. For example, "ab\b\bc" becomes "c" and "\bx" becomes "x".
		char[] buffer = new char[input.length()];
		char c;
		int j = 0;
		for (int i = 0; i < input.length(); i++) {
			c = input.charAt(i);
			if (c != '\b' && c != '\177') {
				buffer[j] = c;
				j++;
			} else if (j > 0)
				j--;
		}
		return new String(buffer, 0, j);
	}

	/**
	 * Read input from the reader until the terminating string or the end of input is read, and returns the read data in a StringBuffer.
	 *
	 */
	private static StringBuffer readBlock(BufferedReader in, String terminator) {
		// The terminator line is not included, and each kept line gets "\n". End of input before
		// the terminator returns what was read. A read error, or an empty block, returns null,
		// which is the same as having no heredoc.
		boolean loop = true;
		StringBuffer buffer = new StringBuffer();
		while (loop) {
			try {
				String str = in.readLine();
				if (str == null) {
					// hit eof
					break;
				}
				if (str.equals(terminator))
					loop = false;
				else
					buffer.append(str + "\n");
			} catch (IOException exception) {
				return null;
			}
		}
		// Return the string buffer
		if (buffer.length() == 0)
			return null;
		return buffer;
	}

	/**
	 * Stop a given command.
	 *
	 * @param id a value of type 'String'
	 */
	public final void cancelCommand(String id) throws CommandInterfaceException {
		if (id == null)
			throw new CommandInterfaceException("No command Id given");
		CommandSession session = (CommandSession)commandsById.get(id);
		if (session == null)
			throw new CommandInterfaceException("Bad ID, or no command found");
		// Only the flag is set here. Nothing in this method interrupts the running thread.
		session.stopped = true;
	}

	/**
	 * Add a given session to the commands table.
	 *
	 * @param id a value of type 'String'
	 * @param session a value of type 'CommandSession'
	 */
	public final void registerCommand(String id, CommandSession session) {
		// commandsById is a Hashtable, so a null id or session throws NullPointerException.
		commandsById.put(id, session);
	}

	/**
	 * Remove a session from the commands table.
	 *
	 * @param id a value of type 'String'
	 */
	public final void unregisterCommand(String id) {
		commandsById.remove(id);
	}

	/**
	 * Get the output that this command is using.
	 *
	 * @return a value of type 'EventLevelManager'
	 */
	public final EventLevelManager getOutput() {
		return output;
	}
	
	/**
	 * Check if the position is inside of a string.
	 * @return a value of type 'boolean'. Returns true if we're inside a string, returns false otherwise.
	 */
	private static boolean isInsideQuotes(final String input, final int index) {
		// An odd number of '"' characters before index means inside quotes. There is no escape
		// handling. For `a "x#y"`, one quote precedes the '#', so it counts as inside.
		boolean isInside = false;
		for (int i = 0; i < index; i++)
			if (input.charAt(i) == '\"')
				isInside = !isInside;
		return isInside;
	}

}

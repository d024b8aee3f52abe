/*
 * Answers help requests from two sources: entries in a help text file, parsed once into a static
 * cache, and the help lines each registered command holds. The '/external' and '/internal'
 * switches pick a source, and every other token becomes part of the command name. Without switches
 * the file is tried first and the command registry is the fallback. A file entry is shown through
 * the inherited showHelp by swapping its lines into helpLines for that one call.
 */
package unnamed;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class HelpCommand extends CommandBase
{
	public static final String HELP_FILE = "help/cmds.txt";

	/**
	 * Cache of help file entries, shared by all instances and filled on the first lookup.
	 */
	public static ArrayList helpLines2 = null;

	public HelpCommand()
	{
		accessControl = new AccessLevel(2);
		helpLines = new String[]
						{"Type HELP <command> for help details for a command."};
	}

	@Override
	public final boolean execute(CommandContext ctxt, StringTokenizer t,
			CommandSession session)
	{
		boolean external = false;
		boolean internal = false;

		// check for any switches
		StringTokenizer st = t;
		StringBuilder command = new StringBuilder();
		while (st.countTokens() > 0)
		{
			String token = st.nextToken();
			if (token.toLowerCase().equals("/external"))
			{
				external = true;
			}
			else if (token.toLowerCase().equals("/internal"))
			{
				internal = true;
			}
			else
			{
				command.append(token).append(" ");
			}
		}

		if (!internal)
		{
			// check for some external help
			String helpSwitch = command.toString().trim();
			// With no command name, a bare 'HELP' looks up the 'help' entry.
			if (helpSwitch.equals(""))
				helpSwitch = "help";
			ArrayList al = findHelp(helpSwitch);

			if (al != null && al.size() > 0) // found an entry in cmds.txt
			{
				// save help lines
				String[] tlines = new String[al.size()];
				for (int i = 0; i < al.size(); i++)
				{
					tlines[i] = (String) al.get(i);
				}

				// hide and showhelp
				String[] tlines2 = helpLines;
				helpLines = tlines;
				try
				{
					showHelp(ctxt, t, session);
				}
				finally
				{
					helpLines = tlines2;
				}
				// done
				return false;
			}
			else
			{
				if (external)
				{
					reportBadRequestWithText(session, "No help found.");
					return false;
				}
			}
		}

		// check for the internal help
		t = new StringTokenizer(command.toString());
		String name = nextArg(t);
		if (name == null)
		{
			showHelp(ctxt, t, session);
		}
		else
		{
			CommandBase cmd = (CommandBase) CommandProcessor.commands.get(name
					.toLowerCase());
			if (cmd == null)
			{
				reportBadRequest(session);
			}
			else
			{
				cmd.showHelp(ctxt, t, session);
			}
		}

		// all done
		return false;
	}

	private static ArrayList findHelp(String cmd)
	{
		// A missing file returns null without filling the cache, so the file is read again on the
		// next call.
		if (helpLines2 == null || helpLines2.isEmpty())
		{
			// read the file
			FileUtil f = new FileUtil();
			String contents = f.readFile(HELP_FILE);
			if (contents == null)
				return null;

			// parse out the file
			helpLines2 = new ArrayList();
			// Entries are separated by '~#~'. Inside an entry, lines split on CRLF and the first
			// line is the command name, so 'HELP net list' matches an entry whose first line is
			// 'NET LIST'.
			String[] t = contents.split("~#~");
			for (int i = 0; i < t.length; i++)
			{
				String tt = t[i].trim();
				if (!tt.equals(""))
				{
					helpLines2.add(tt);
				}
			}
		}

		// help the command
		boolean help = false;
		ArrayList al = new ArrayList();
		cmd = cmd.trim();
		if (cmd.equals("*"))
		{
			help = true;
			al.add("The valid C-Gate commands follow.");
			al.add("Type HELP <cmd> to get more detail on any command.");

		}
		else if (cmd.equals("?"))
		{
			cmd = "help";
		}

		for (int i = 0; i < helpLines2.size(); i++)
		{
			String s = (String) helpLines2.get(i);
			String[] t = s.split("\r\n");
			if (t.length == 0)
			{
				continue;
			}
			else
			{
				String cmd2 = t[0].toLowerCase();
				if (help) // building a list of all commands
				{
					if (!cmd2.equals("#")) // add a header for each entry
					{
						al.add(t[0]);
					}
				}
				else
				{
					// looking for help on a specific command
					if (cmd2.equalsIgnoreCase(cmd))
					{
						// build into an array
						for (int j = 0; j < t.length; j++)
						{
							al.add(t[j]);
						}
						break;
					}
				}
			}
		}
		return al;
	}
}

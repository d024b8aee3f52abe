/*
 * Handles a config load request whose first token picks the target: 'global' loads a config file,
 * 'project' flushes the default project's database, and 'all' does both in that order. Each branch
 * sends its own responses, so 'all' can produce two of them. The optional second token is a file
 * name and only the global branch uses it.
 */
package unnamed;

import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public final class ConfigLoadCommand extends CommandBase
{
	public ConfigLoadCommand()
	{
		super();
		
		accessControl = new AccessLevel(4);
		description = "Load config parameters from either a project db or a file or both";
		helpLines = new String[] {
			"Syntax:  CONFIG LOAD <type> [<filename>]",
			"Load config parameters from either a project db or a file or both",
			" <type> is either the word 'project', the word 'global' or the word 'all'",
			" <filename> is the name of the file to read configuration data from",
			" if no filename is given,  then the regular file C-GateConfig.txt is used.",
			" Note that the filename is only applicable to the global save."
		};
	}

	@Override
	public final boolean execute(CommandContext ctxt, StringTokenizer t, CommandSession s)
	{
		Project proj = null;
		if (t.hasMoreTokens())
		{
			String arg = t.nextToken();
			String filn = null;
			// Without a second token, filn stays null and is passed to the loader as it is.
			if (t.hasMoreTokens())
			{
				filn = t.nextToken();
			}

			// get the project
			String projName = ctxt.getDefaultTarget();
			// A failed project lookup is not reported here. It only matters if the project branch
			// runs, where a null project gets 'No project in use'.
			try
			{
				proj = ProjectManager.getProject(projName);
			}
			catch (ProjectException ex)
			{
				proj = null;
			}
			
			// The type is checked after the project lookup, so an unknown type such as 'foo' still
			// looks up the project before the bad request is sent.
			if (!arg.equalsIgnoreCase("global") && !arg.equalsIgnoreCase("project") && !arg.equalsIgnoreCase("all"))
			{
				reportBadRequest(s);
				return false;
			}

			if (arg.equalsIgnoreCase("global") || arg.equalsIgnoreCase("all"))
			{
				try
				{
					ValueHolder h = ConfigRegistry.loadConfigFile(filn, false);
					if (h.values != null && h.values.size() > 0)
					{
						Vector v = h.values;
						for (Iterator i = v.iterator(); i.hasNext(); )
						{
							String line = (String)i.next();
							s.sendResponse(408, line);
						}
					}
					else
					{
						reportOk(s);
					}
				}
				catch (ConfigException ex)
				{
					s.sendResponse(408, "Global config load from " + filn + " failed:" + ex.getMessage());
				}
			}
			
			if (arg.equalsIgnoreCase("project") || arg.equalsIgnoreCase("all"))
			{
				try
				{
					if (proj != null)
					{
						proj.flushDatabase();
						reportOk(s);
					}
					else
					{
						s.sendResponse(408, "No project in use");
					}
				}
				catch (ProjectException ex)
				{
					s.sendResponse(408, "Config load from project failed: " + ex.getMessage());
				}
			}
		}
		else
		{
			reportBadRequest(s);
		}

		return false;
	}
}

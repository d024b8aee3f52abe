/*
 * Answers a query about one configuration parameter, or about all of them when the argument is
 * "*". execute uses the context's default target as a project name and looks that project up.
 * printParameter checks the name against ConfigRegistry, takes the current value from the project
 * when one was found or from ConfigProperties otherwise, and sends the registry entry's details as
 * a block of 304 lines.
 */
package unnamed;

import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * CONFIG INFO command
 */
public final class ConfigInfoCommand extends CommandBase {
    ///////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    ///////////////////////////////////////////////////////////////////

    // CONFIG INFO

    public ConfigInfoCommand() {
        accessControl = new AccessLevel(3);
        description = "Get information about a configuration parameter";

        helpLines = new String[4];
        int line = 0;
        helpLines[line++] = "Syntax:  CONFIG INFO <config-parameter>";
        helpLines[line++] = "Get information about a configuration parameter";
        helpLines[line++] = " <config-parameter> is a configuration parameter";
        helpLines[line++] = " name or a wildcard'*'";
    }

    ///////////////////////////////////////////////////////////////////
    // COMMAND EXECUTION
    ///////////////////////////////////////////////////////////////////

    // CONFIG INFO

    @Override
    public final boolean execute(CommandContext ctx,
                                 StringTokenizer args,
                                 CommandSession session) {
        if (args.hasMoreTokens()) {
            String pname = args.nextToken();
            String projectName = ctx.getDefaultTarget();
            Project prj = null;
            try {
                prj = ProjectManager.getProject(projectName);
            }
            catch (ProjectException e) {
                // A ProjectException leaves prj null. The command still runs, but printParameter
                // then reads global values rather than project ones.
                prj = null;
            }

            // "*" prints a full block for every name ConfigRegistry knows, one after another.
            if (pname.equals("*")) {
                Iterator e = ConfigRegistry.getParameterNames();
                while (e.hasNext()) {
                    String name = (String) e.next();
                    // An unknown name sends its own 408 and the loop carries on with the next
                    // name.
                    printParameter(name, prj, session);
                }
            }
            else {
                printParameter(pname, prj, session);
            }
        }
        else {
            // With no argument, a bad-request report is sent and nothing is printed.
            reportBadRequest(session);
        }

        // Always returns false, whether the query succeeded or not.
        return false;
    }

    /**
     * Sends 408 and stops when the name is not a ConfigRegistry parameter. Otherwise it sends six
     * 304 lines in a fixed order: parameter, value, description, defaultValue, scope, effective.
     */
    private static void printParameter(String name, Project prj, CommandSession session) {
        //
        // print single config parameter entry
        //
        ConfigParameter param = null;
        // The current setting comes from the project when there is one and from ConfigProperties
        // otherwise. A null setting is shown as an empty string.
        String value = null;

        if (prj != null) {
            // Both branches check the registry first, so a name unknown to ConfigRegistry never
            // reaches the project or properties lookup.
            if (ConfigRegistry.hasParameter(name)) {
                value = prj.getParameter(name);
                if (value == null) {
                    value = "";
                }
            }
            else {
                session.sendResponse(408, "config parameter not found");
                return;
            }
        }
        else {
            if (ConfigRegistry.hasParameter(name)) {
                value = ConfigProperties.getParameter(name);
                if (value == null) {
                    value = "";
                }
            }
            else {
                session.sendResponse(408, "config parameter not found");
                return;
            }
        }

        try {
            // The registry entry supplies the name, description, default, scope and apply mode. A
            // lookup failure here ends with the same not-found response as an unknown name.
            param = ConfigRegistry.getParameterEntry(name);
        }
        catch (ConfigException e1) {
            session.sendResponse(408, "config parameter not found");
            return;
        }

        // The reported name is param.name from the registry entry, not the string passed in.
        session.sendResponse(304, "parameter=" + param.name);
        session.sendResponse(304, "value=" + value);
        session.sendResponse(304, "description=" + param.description);

        // The default comes from the registry entry's value field, not from the project, and null
        // is sent as an empty string.
        String defaultValue = param.value;
        if (defaultValue == null) {
            defaultValue = "";
        }
        session.sendResponse(304, "defaultValue=" + defaultValue);

        String scopeName = param.getScopeName();
        session.sendResponse(304, "scope=" + scopeName);

        String effect = param.getApplyModeName();
        session.sendResponse(304, "effective=" + effect);
    }
}

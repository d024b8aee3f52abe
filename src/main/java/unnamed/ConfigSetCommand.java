/*
 * Sets one configuration parameter for the client's current target. The first token names the
 * parameter, and the rest of the line, taken by nextArgOrEmpty, becomes the value. If the target
 * resolves to a project, that project's bundle receives network-scoped values; otherwise
 * ConfigRegistry changes the global entry.
 */
package unnamed;

import com.brinono.cgate.config.ConfigBundle;
import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

/**
 * Set the value of a configuration parameter
 */
public final class ConfigSetCommand extends CommandBase {
    public ConfigSetCommand() {
        this.accessControl = new AccessLevel(4);
        super.description = "Set the value of a configuration parameter";
        super.helpLines = new String[]{
                "Syntax:  CONFIG SET <config-parameter> <new-value>",
                "Set a configuration parameter's value",
                " <config-parameter> is a configuration parameter",
                " name or a wildcard'*'",
                " <new-value> is the new value for the configuration parameter",
                " the new value can extend to the end of the line"
        };

    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer st, CommandSession writer) {
        String name = null;
        String newValue = null;
        Project project = null;
        if (st.hasMoreTokens()) {
            name = st.nextToken();
            newValue = nextArgOrEmpty(st);
            String projectName = context.getDefaultTarget();
            project = null;
            try {
                // A project lookup failure is ignored: project stays null, and the set falls back
                // to the global configuration.
                project = ProjectManager.getProject(projectName);
            } catch (ProjectException e) {
            }

            //Network scoped parameters go into the project's config bundle
            //when there is a project, all others change the global config
            ConfigBundle configBundle = null;
            if (project != null)
                configBundle = project.config;
            try {
                ConfigRegistry.setParameterInBundle(name, newValue, configBundle);
                reportOk(writer);
            } catch (ConfigException e) {
                // Unknown names and any other ConfigException are reported with code 408 and the
                // exception text. The method returns false on every path.
                writer.sendResponse(408, e.getMessage());
            }
        } else {
            reportBadRequest(writer);
        }
        return false;
    }
}

/*
 * Implements NET SAVE. The single destination token is taken, the project named by the context's
 * default target is looked up, and the destination is handed to that project's network manager
 * through saveNetworks. The command answers OK, or 408 when the project lookup fails, when there
 * is no manager, or when the save fails.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

/**
 * Needs ADMIN_LEVEL and exactly one argument, the destination; any other count answers 400.
 */
public final class NetSaveCommand extends CommandBase {
    public NetSaveCommand() {
        accessControl = new AccessLevel(AccessLevel.ADMIN_LEVEL);

        description = "Save network definitions of the current project";

        helpLines = new String[] {
                "syntax: NET SAVE 'DB' | 'FILE'",
                "Saves network definitions to the tag database or to a networks file",
        };
    }

    @Override
    public final boolean execute(final CommandContext context, final StringTokenizer line, final CommandSession session) {
        // A null tokenizer is treated like a wrong token count and answers 400.
        if (line == null || line.countTokens() != 1) {
            session.sendResponse(400, null);
            return (false);
        }

        // The token is passed on unchanged and is not checked against DB or FILE here, so
        // saveNetworks decides how case and unknown words are handled.
        String destination = line.nextToken();

        Project p = null;
        try {
            // A failed project lookup answers 408 with the exception's message and saves nothing.
            p = ProjectManager.getProject(context.getDefaultTarget());
        }
        catch (ProjectException ex) {
            session.sendResponse(408, ex.getMessage());
            return (false);
        }

        CBusNetworkManager networkManager = p.networkManager;

        // A project without a network manager answers 408 before any save is tried.
        if (networkManager == null) {
            session.sendResponse(408, "no network controller for this project");
            return (false);
        }

        try {
            networkManager.saveNetworks(destination);
            reportOk(session);
        }
        catch (CBusNetworksException e) {
            // A CBusNetworksException answers 408 instead of OK.
            session.sendResponse(408, "Problem saving: " + e.getMessage());
        }
        return (false);
    }
}

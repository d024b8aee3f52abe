/*
 * Implements NET LOAD, which loads network definitions into the project of the context's default
 * target, from the source named by the single argument. It finds the project's CBusNetworkManager
 * and calls loadNetworks with a listener that turns each problem message into a 469 response. It
 * then reports OK, or a 408 on failure.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

public final class NetLoadCommand extends CommandBase {
    public NetLoadCommand() {
        accessControl = new AccessLevel(AccessLevel.ADMIN_LEVEL);

        description = "Load network definitions into the current project";

        helpLines = new String[] {
                "syntax: NET LOAD 'DB' | 'FILE'",
                "Loads network definitions from the tag database of from a networks file",
        };
    }

    @Override
    public final boolean execute(final CommandContext context, final StringTokenizer line, final CommandSession session) {
        // Exactly one token is accepted; no argument or extra arguments give 400.
        if (line == null || line.countTokens() != 1) {
            session.sendResponse(400, null);
            return (false);
        }

        // Passed to loadNetworks unchanged, with no check here that the word is DB or FILE.
        String source = line.nextToken();

        Project p = null;
        try {
            p = ProjectManager.getProject(context.getDefaultTarget());
        }
        catch (ProjectException ex) {
            session.sendResponse(408, ex.getMessage());
            return (false);
        }

        CBusNetworkManager networkManager = p.networkManager;

        if (networkManager == null) {
            session.sendResponse(408, "no network controller for this project");
            return (false);
        }

        // onMessage is overridden so that each message becomes a separate 469 "Can not create
        // network" line instead of the listener's default handling.
        UnravelCheckListener printer = new UnravelCheckListener(session) {
            @Override
            public final void onMessage(String message) {
                if (session != null) {
                    session.sendResponse(469, "Can not create network: " + message);
                }
            }
        };
        try {
            networkManager.loadNetworks(source, printer);
            // OK is sent whenever loadNetworks returns without a CBusNetworksException, even if
            // 469 lines were sent along the way.
            reportOk(session);
        }
        catch (CBusNetworksException e) {
            session.sendResponse(408, "Problem loading: " + e.getMessage());
        }
        return (false);
    }
}

/*
 * Adds a network definition to the client's current project. It passes the name, type, interface
 * address and any remaining text as options to the project's network manager. Too few tokens get
 * code 400; every later failure gets 408 with a message.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

public final class NetCreateCommand extends CommandBase {
    public NetCreateCommand() {
        this.accessControl = new AccessLevel(4);
        super.description = "Create a new network definition in the current project";
        super.helpLines = new String[]{
                "syntax: NET CREATE <name> <type> <interface-address> [<options>]",
                "Create a new network definition in the current project.",
                " <name> is a valid network name.",
                " <type> is the interface type (such as serial, cni, bridge, ..)",
                " <interface-address> is the address of the port for this network",
                " <options> (optional) depend on the network type."
        };

    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer st, CommandSession writer) {
        // At least three tokens are needed, and anything past the third becomes the options
        // string.
        if (st == null || st.countTokens() < 3) {
            writer.sendResponse(400, null);
            return false;
        } else {
            String name = st.nextToken();
            String type = st.nextToken();
            String interfaceAddress = st.nextToken();
            Project project = null;

            try {
                project = ProjectManager.getProject(context.getDefaultTarget());
            } catch (ProjectException e) {
                writer.sendResponse(408, e.getMessage());
                return false;
            }
            CBusNetworkManager networkManager = project.networkManager;
            if (networkManager == null) {
                writer.sendResponse(408, "no network controller for this project");
                return false;
            }
            // Options are gathered only after the project and manager checks pass; every token
            // after the interface address goes to joinRemaining.
            String options = joinRemaining(st);
            try {
                networkManager.createNetwork(name, type, interfaceAddress, options);
                reportOk(writer);
            } catch (CBusNetworksException e) {
                writer.sendResponse(408, e.getMessage());
                return false;
            }
            // Success and failure both return false, like the other handlers here.
            return false;
        }

    }
}

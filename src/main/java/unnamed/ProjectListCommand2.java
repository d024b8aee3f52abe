/*
 * Runs PROJECT LIST. It sends one 123 line per loaded project, using each ProjectInfo's toString,
 * and returns false on every path.
 */
package unnamed;

import java.util.StringTokenizer;

public final class ProjectListCommand2 extends ProjectCommand
{
    public ProjectListCommand2() {
        description = "Return a list of loaded projects on the C-Gate Server";
        helpLines = new String[] { "syntax: PROJECT LIST", "List loaded projects in the C-Gate Server memory. These may be", "actively running or not." };
    }
    
    @Override
    public final boolean execute(final CommandContext commandContext, final StringTokenizer stringTokenizer, final CommandSession commandSession) {
        // Any argument at all gives 400.
        if (stringTokenizer != null && stringTokenizer.hasMoreTokens()) {
            commandSession.sendResponse(400, null);
            return false;
        }
        final ProjectInfo[] projectInfos;
        // A null or empty list gives a single 124 reply instead of project lines.
        if ((projectInfos = ProjectManager.getProjectInfos()) == null || projectInfos.length == 0) {
            commandSession.sendResponse(124, "no projects found");
            return false;
        }
        for (int i = 0; i < projectInfos.length; ++i) {
            commandSession.sendResponse(123, projectInfos[i].toString());
        }
        return false;
    }
}

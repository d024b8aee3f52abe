/*
 * Handles PROJECT CLOSE by removing the named project, or the session's default target, through
 * ProjectManager.removeProject, then replies OK, or 408 with the failure text.
 */
package unnamed;

import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

public final class ProjectCloseCommand extends ProjectCommand
{
   public ProjectCloseCommand()
   {
      description = "Close a project on the server";
      helpLines = new String[]
      {
         "syntax: PROJECT CLOSE [ <project-name> ]",
         "Close a project on the server.",
         " <project-name> (optional) is the name of the project to close",
      };
   }

   @Override
   public final boolean execute( final CommandContext context, final StringTokenizer arguments, final CommandSession output)
   {
      String targetProject = null;
      if (arguments != null && arguments.hasMoreTokens())
         targetProject = arguments.nextToken();

      // A missing name, or one starting with @ or //@, means the default target; for example,
      // PROJECT CLOSE @x closes what getDefaultTarget returns, which is the default project when
      // none was set.
      if (targetProject == null || targetProject.startsWith( "@") || targetProject.startsWith( "//@"))
         targetProject = context.getDefaultTarget();

      try {
         ProjectManager.removeProject( targetProject);
         reportOk( output);
      }
      catch (ProjectException e) {
         output.sendResponse( 408, "Project close failed: " + e.getMessage());
      }
      return false;
   }
}

/*
 * Runs PROJECT COPY: reads the old and new project names, checks each with Project.validateName,
 * then passes both with the session to ProjectManager.moveProjectFile and reports OK. A missing
 * name gives 400, an invalid name or a ProjectException gives 408 with a message, and every path
 * returns false.
 */
package unnamed;

import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

public final class ProjectCopyCommand extends ProjectCommand
{
    
    /**
     * Creates the PROJECT COPY command.
     */
    public ProjectCopyCommand()
    {
        super();
        this.description = "Copy a project to a new project";
        this.helpLines = 
            new String[]
           {
               "syntax: PROJECT COPY <project-name> <project-copy-name>",
               "Copy a project in the projects directory",
               "<project-name> is the name of the project to copy",
               "<project-copy-name> is the name of the copied project"
           };
    }

    @Override
    public final boolean execute(CommandContext ctx, StringTokenizer tokens, 
            					CommandSession  session)
    {
       String oldName = null;
       String newName = null; 
       if (tokens == null || !tokens.hasMoreTokens())
       {
           session.sendResponse(400, null);
           return false;
       }

       oldName = tokens.nextToken();
       if (tokens.hasMoreTokens() == false)
       {
           session.sendResponse(400, null);
           return false;
       }
       
       newName = tokens.nextToken();
       
       // validateName returns null for a rejected name; both are validated before either is
       // tested, so a bad old name is reported first.
       oldName = Project.validateName(oldName);
       newName = Project.validateName(newName);
       
       if (oldName == null)
       {
           session.sendResponse(408, 
        		   				"Invalid old project name");
           return false;
       }
       
       if (newName == null)
       {
           session.sendResponse(408, 
		   							"Invalid new project name");
           return false;
       }
       
       try
	   {
       		ProjectManager.moveProjectFile(
    		   oldName, newName, session);
       		this.reportOk(session);
	   } catch (ProjectException pe)
	   {
	      session.sendResponse(408, 
	    		  					"Copy failed: " + pe.getMessage());
	   }
	   
       return false;
           
    }
}

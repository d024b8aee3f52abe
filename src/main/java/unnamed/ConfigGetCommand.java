/*
 * Handles CONFIG GET by reading one parameter name, or "*", from the command tokens and reporting
 * values as 303 responses of the form key=value. The default target's project is looked up first,
 * and printParameter prefers a project-level value over the global configuration. With "*", each
 * registered parameter whose entry reports shouldApply is printed. With no token, the request is
 * reported as bad.
 */
package unnamed;

import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * a class that implements a command
 */
public final class ConfigGetCommand
    extends CommandBase
{
    public ConfigGetCommand()
    {
        this.accessControl = new AccessLevel(4);
        this.description = "Get the value of a configuration parameter";
        this.helpLines = new String[]
        {
            "Syntax:  CONFIG GET <config-parameter>",
             "Get a configuration parameter's value",
             " <config-parameter> is a configuration parameter",
             " name or a wildcard'*'",
        };
    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer parms, CommandSession responses)
    {
        String message = null;
        if(parms.hasMoreTokens())
        {
            // try to get a key
            String key = parms.nextToken();
            String mode = "";
            
            // fetch the project object explicitly
            String projectName = context.getDefaultTarget();
            Project project = null;
            // A lookup failure is ignored and leaves project null, so values then come only from
            // the global configuration.
            try {project = ProjectManager.getProject(projectName);} catch(ProjectException pe) {}
            
            // check for wildcard
            if(key.equals("*"))
            {
                // step through the entire configuration and print
                for(Iterator e = ConfigRegistry.getParameterNames(); e.hasNext(); )
                {
                    String keyName = (String) e.next();
                    // A ConfigException for one name is swallowed so the listing carries on with
                    // the remaining parameters.
                    try
                    {
                        ConfigParameter parm = ConfigRegistry.getParameterEntry(keyName);
                        if(parm.shouldApply())
                        {
                        	String value = ConfigProperties.getParameter(keyName);
                            printParameter(keyName, project, responses);
                        }
                    }
                    catch(ConfigException ce){}
                }
            }
            else
            {
                // just print this one key
                printParameter(key, project, responses);
            }
        }
        else
            reportBadRequest(responses);
        
        // return
        return false;
    }
    
    /**
     * Unknown keys get a single 408 response. Known keys get 303, with an empty value when nothing
     * is set: "foo=" rather than "foo=null".
     */
    private static void printParameter(String key, Project project, CommandSession responses)
    {
        String parameterValue = null;
        
        // check that it really exists
        if(!ConfigRegistry.hasParameter(key))
        {
            responses.sendResponse(408, "config parameter not found");
            return;
        }
        
        // check if in project
        if(project != null)
        {
            // The project's value wins only when the project defines the key; otherwise the global
            // ConfigProperties value is used.
            if(project.hasParameter(key))
                parameterValue = project.getParameter(key);
            else
                parameterValue = ConfigProperties.getParameter(key);
            if(parameterValue == null)
                parameterValue = "";
            responses.sendResponse(303, key + "=" + parameterValue);
        }
        else
        {
            parameterValue = ConfigProperties.getParameter(key);
            if(parameterValue == null)
                parameterValue = "";
            responses.sendResponse(303, key + "=" + parameterValue);
        }
    }
}

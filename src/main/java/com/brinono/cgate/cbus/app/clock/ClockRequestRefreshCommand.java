/*
 * Implements a console command that asks one or more clock applications to send a refresh request
 * on their network. execute parses a single application name and resolves it through
 * requireObject. It then walks every resolved object, calling requestRefresh on each clock
 * application and answering the session once per object.
 */
package com.brinono.cgate.cbus.app.clock;

import com.brinono.cgate.sys.expose.MethodException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.CBusObject2;
import unnamed.CommandArgumentException;
import unnamed.CommandBase;
import unnamed.CommandContext;
import unnamed.CommandSession;
import unnamed.ParsedArgs;

public class ClockRequestRefreshCommand extends CommandBase
{
    public ClockRequestRefreshCommand()
    {
        super();
        
        accessControl = new AccessLevel(3);
        
        description = "Send a REQUEST REFRESH command on a network";
        
        helpLines = new String[]
        {
            "syntax: CLOCK REQUEST_REFRESH app",
            "Sends a REQUEST_REFRESH command on the network."
        };
    }
    
    
    @Override
    public final boolean execute(CommandContext commandContext, StringTokenizer args, CommandSession session)
    {
        CBusObject2            object = null;      // found object
        ParsedArgs             objects = null;     // found objects
        String                 objectName = null;  // object name to look-up
        Enumeration            elements;
        
        // Any argument problem (a missing name, an unresolved object or extra tokens) ends the
        // command here, before anything is sent to the network.
        try
        {
            objectName = nextArg(args);
            objects = requireObject(objectName, session, "<application>", commandContext);
            requireNoMoreTokens(args, session);
        }
        catch (CommandArgumentException e)
        {
            return false;
        }
        
        elements = objects.elements();
        while (elements.hasMoreElements())
        {
            object = (CBusObject2) elements.nextElement();
            
            // Objects of any other type get response 402 with the looked-up name, and the loop
            // goes on, so one wrong match does not stop the remaining objects from being
            // refreshed.
            if (object instanceof CBusClockApplication)
            {
                CBusClockApplication  app = null;
                
                app = (CBusClockApplication) object;
                try
                {
                    // A MethodException from requestRefresh becomes response 408 carrying the
                    // exception text; success is acknowledged through reportOk instead.
                    app.requestRefresh(session.createCommandInfo());
                    reportOk(session);
                }
                catch (MethodException e)
                { session.sendResponse(408, objectName + " (" + e.getMessage() + ")"); }
            }
            else
            { session.sendResponse(402, objectName);
            }
        }
        return false;
    }
}

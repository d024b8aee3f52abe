/*
 * Implements a console command that passes a time to clock applications. execute resolves an
 * application name and optionally reads a time string and a numeric flag. It hands both to
 * setTime2 on every resolved clock application and reports each result to the session as it goes.
 */
package com.brinono.cgate.cbus.app.clock;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.CBusObject2;
import unnamed.CommandArgumentException;
import unnamed.CommandBase;
import unnamed.CommandContext;
import unnamed.CommandSession;
import unnamed.ParsedArgs;

public class ClockTimeCommand extends CommandBase
{
    public ClockTimeCommand()
    {
        super();
        
        accessControl = new AccessLevel(3);
        
        description = "Set or get the time for this network";
    }
    
    
    @Override
    public final boolean execute(CommandContext commandContext, StringTokenizer args, CommandSession session)
    {
        CBusObject2            object = null;      // found object
        ParsedArgs             objects = null;     // found objects
        String                 objectName = null;  // object name to look-up
        Enumeration            elements;
        
        String                 time = null;
        // Default used when no third token is given; it is passed unchanged to setTime2.
        int                    dsFlag = 255;
        
        try
        {
            objectName = nextArg(args);
            objects = requireObject(objectName, session, "<application>", commandContext);
            
            // The time and flag are read in order, so a flag can only follow a time; with just an
            // application name, time stays null and dsFlag stays 255.
            if (args.hasMoreTokens())
            { time = requireString(nextArg(args), session, "<time>"); }
            if (args.hasMoreTokens())
            { dsFlag = requireInt(nextArg(args), session, "<ds-flag>"); }
            
            requireNoMoreTokens(args, session);
        }
        catch (CommandArgumentException e)
        { return false; }
        
        elements = objects.elements();
        while (elements.hasMoreElements())
        {
            object = (CBusObject2) elements.nextElement();
            
            // Objects that are not clock applications receive 402 with the name, and the loop
            // continues with the next object.
            if (object instanceof CBusClockApplication)
            {
                CBusClockApplication  app = null;
                
                app = (CBusClockApplication) object;
                // MethodParameterException and NumberFormatException from setTime2 both map to
                // 405, and any other MethodException maps to 408; each response carries the object
                // name and the exception message.
                try
                {
                    // setTime2 returns the status text that is echoed in response 231.
                    String status = app.setTime2(time, dsFlag, session.createCommandInfo());
                    
                    session.sendResponse(231, "Time set to: " + status);
                }
                catch (MethodParameterException e)
                { session.sendResponse(405, objectName + " (" + e.getMessage() + ")"); }
                catch (MethodException e)
                { session.sendResponse(408, objectName + " (" + e.getMessage() + ")"); }
                catch (NumberFormatException e)
                { session.sendResponse(405, objectName + " (" + e.getMessage() + ")"); }
            }
            else
            { session.sendResponse(402, objectName);
            }
        }
        return false;
    }
}

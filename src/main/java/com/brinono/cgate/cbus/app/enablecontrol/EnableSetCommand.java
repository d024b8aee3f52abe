/*
 * Implements ENABLE SET, which sends a value to each resolved enable network variable. execute
 * reads an object id, a value and an optional FORCE word, then rebuilds the value and flag into a
 * parameter string. It invokes the EnableSet method on every resolved object and sends one
 * response per object.
 */
package com.brinono.cgate.cbus.app.enablecontrol;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodNotFoundException;
import com.brinono.cgate.sys.expose.MethodParameterException;
import com.brinono.cgate.sys.expose.MethodSecurityException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.CBusObject2;
import unnamed.CommandArgumentException;
import unnamed.CommandBase;
import unnamed.CommandContext;
import unnamed.CommandSession;
import unnamed.ParsedArgs;
import unnamed.UnravelCheckListener;
import unnamed.ValueHolder;

public class EnableSetCommand extends CommandBase
{
    public EnableSetCommand()
    {
        super();
        
        accessControl = new AccessLevel(3);
        
        description = "Set an enable variable to the given value";
        
        helpLines = new String[]
        {
            "syntax: ENABLE SET <object-id> <value> [FORCE]",
            "Set the value of the given enable network variable to the given value",
            "<object-id> must resolve to a CBus Enable Network Variable.",
            "<value> is a value from 0 through 255, or a level tag",
            "FORCE issues the message regardless of network state."
        };
    }
    
    
    @Override
    public final boolean execute(CommandContext commandContext, StringTokenizer args, CommandSession session)
    {
        CBusObject2            object = null;      // found object
        ParsedArgs             objects = null;     // found objects
        Enumeration            elements;
        
        String value = "";
        boolean force = false;
        
        // Argument errors end the command before any object is touched.
        try
        {
            objects = lookupObject(nextArg(args), session, "<object-id>",
                                   commandContext, true, null);
            
            // The value stays text here; numeric levels and level tags are resolved later by the
            // variable's own parser.
            value = requireString(nextArg(args), session, "<value>");
            // matchesOrFail compares the next token with "force", and its result becomes the force
            // flag.
            force = matchesOrFail(nextArg(args), session, "[force]", "force", true);
            
            requireNoMoreTokens(args, session);
        }
        catch (CommandArgumentException e) { return false; }
        
        elements = objects.elements();
        while (elements.hasMoreElements())
        {
            object = (CBusObject2) elements.nextElement();
            
            // Example: value "128" with FORCE gives "128 force", the order EnableSet parses in:
            // value first, then the force token.
            String params = "" + value;
            if (force) params += " force";

            // Exceptions map as in ENABLE REMOVE: MethodSecurityException to 420,
            // MethodNotFoundException to 402, MethodParameterException (a missing or bad value,
            // for example) to 405, and any other MethodException to 408.
            try
            {
                ValueHolder  response;
                
                response = object.invokeMethod("EnableSet",
                                               commandContext,
                                               params,
                                               new UnravelCheckListener(session));

                // For an enable variable, the result wraps sendEnableSet's return. A 408 therefore
                // also covers a variable that declined to send because it was not in state 3 and
                // FORCE was absent, or whose send failed.
                if (response.flagged) session.sendResponse(200, object.settings.getDisplayName());
                else session.sendResponse(408, object.settings.getDisplayName());
            }
            catch (MethodSecurityException e)
            { session.sendResponse(420, object.settings.getDisplayName() + " (" + e.getMessage() + ")"); }
            catch (MethodNotFoundException e)
            { session.sendResponse(402, object.settings.getDisplayName() + " (" + e.getMessage() + ")"); }
            catch (MethodParameterException e)
            { session.sendResponse(405, object.settings.getDisplayName() + " (" + e.getMessage() + ")"); }
            catch (MethodException e)
            { session.sendResponse(408, object.settings.getDisplayName() + " (" + e.getMessage() + ")"); }
        }
        return false;
    }
}

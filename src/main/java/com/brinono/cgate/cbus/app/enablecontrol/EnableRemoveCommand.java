/*
 * Implements ENABLE REMOVE, which deletes the saved value of each resolved object by invoking its
 * EnableRemove method by name. execute looks up one object id and rejects extra tokens. It then
 * answers once per object, based on the method's flagged result or the exception type raised.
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

public class EnableRemoveCommand extends CommandBase
{
    public EnableRemoveCommand()
    {
        super();
        
        accessControl = new AccessLevel(3);
        
        description = "Remove any reference to this network variable";
        
        helpLines = new String[]
        {
            "syntax: ENABLE REMOVE <object-id>",
            "Remove this enable network variable, and purge and on-disk saved value.",
            "<object-id> must resolve to a CBus Enable Network Variable."
        };
    }
    
    
    @Override
    public final boolean execute(CommandContext commandContext, StringTokenizer args, CommandSession session)
    {
        CBusObject2            object = null;      // found object
        ParsedArgs             objects = null;     // found objects
        Enumeration            elements;
        
        // Argument errors end the command before any object is touched.
        try
        {
            objects = lookupObject(nextArg(args), session, "<object-id>",
                                    commandContext, false, null);
            
            requireNoMoreTokens(args, session);
        }
        catch (CommandArgumentException e) { return false; }
        
        elements = objects.elements();
        while (elements.hasMoreElements())
        {
            object = (CBusObject2) elements.nextElement();
            
            // MethodSecurityException, MethodNotFoundException and MethodParameterException map to
            // 420, 402 and 405, and any other MethodException maps to 408; each response carries
            // the object's display name and the message.
            try
            {
                ValueHolder  response;
                
                // The tokenizer passed on has already been emptied by requireNoMoreTokens;
                // EnableRemove does not read its arguments.
                response = object.invokeMethod("EnableRemove",
                                               commandContext,
                                               args,
                                               new UnravelCheckListener(session));
                
                // A flagged result gives 200, otherwise 408; for an enable variable, the result
                // wraps removeSavedState's return, which is always true.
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

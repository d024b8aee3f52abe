/*
 * Handles the console verb that asks security applications for a zone's name. execute reads an
 * address and a zone number, then looks up the zone on each resolved security application. It asks
 * that zone for its name and reports per object. Every path returns false.
 */
package com.brinono.cgate.cbus.app.security;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.CommandSession;
import unnamed.CommandContext;
import unnamed.CommandArgumentException;
import unnamed.AccessLevel;
import unnamed.CBusObject2;
import unnamed.ParsedArgs;
import unnamed.CommandBase;

public class SecurityRequestZoneNameCommand extends CommandBase
{
    public SecurityRequestZoneNameCommand()
    {
        accessControl = new AccessLevel(3);
        description = "Request a zone name from the security device";
        helpLines = new String[]{"syntax: SECURITY REQUEST_ZONE_NAME <application> <zone>", "Request a zone name from the security device", "<application> must resolve to a valid Security application address.", "<zone> must resolve to a valid Security Zone address."};
    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer tokenizer, CommandSession session)
    {
        String address;
        ParsedArgs objects;
        int zoneNumber;
        try
        {
            address = nextArg(tokenizer);
            objects = requireObject(address, session, "<application>", context);
            // The zone must parse as an int. A non-numeric token ends the command before any
            // lookup is made.
            zoneNumber = requireInt(nextArg(tokenizer), session, "<zone>");
            // Exactly two arguments are accepted; further tokens fail here.
            requireNoMoreTokens(tokenizer, session);
        }
        catch (CommandArgumentException e)
        {
            return false;
        }
        // Each resolved object is handled on its own, so an invalid zone on one application does
        // not stop requests to the rest.
        Enumeration enumeration = objects.elements();
        while (enumeration.hasMoreElements())
        {
            CBusObject2 object = (CBusObject2)enumeration.nextElement();
            if ((object instanceof CBusSecurityApplication))
            {
                CBusSecurityApplication application = (CBusSecurityApplication)object;
                // The zone is looked up separately on each application, so the same number may
                // succeed on one and fail on another.
                SecurityZone zone = application.getOrCreateZone(zoneNumber);
                // A null zone gets 405 with "(Invalid Zone)". continue then skips both the request
                // and reportOk for that object.
                if (zone == null)
                {
                    session.sendResponse(405, address + " (Invalid Zone)");
                    continue;
                }
                try
                {
                    // The name request goes through the zone object rather than the application,
                    // with a new command info for each call.
                    zone.requestZoneName(session.createCommandInfo());
                    reportOk(session);
                }
                catch (MethodParameterException e)
                {
                    // Parameter errors get 405 and other method errors get 408, each tagged with
                    // the typed address.
                    session.sendResponse(405, address + " (" + e.getMessage() + ")");
                }
                catch (MethodException e)
                {
                    session.sendResponse(408, address + " (" + e.getMessage() + ")");
                }
                catch (NumberFormatException e)
                {
                    session.sendResponse(405, address + " (" + e.getMessage() + ")");
                }
            }
            else
            {
                // Non-security objects get 402 with the address and are skipped.
                session.sendResponse(402, address);
            }
        }
        return false;
    }
}

/*
 * Implements UNLOCK, which releases advisory locks for a caller at OPERATE_LEVEL or above. The
 * single argument is resolved by AddressResolver against the context's default target into one or
 * more objects. unlock is tried on each object with the command context, and one success or
 * failure line is sent per object.
 */
package unnamed;

import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;

import java.util.Enumeration;
import java.util.StringTokenizer;

public final class UnlockCommand2 extends CommandBase {
    public UnlockCommand2() {
        accessControl = new AccessLevel(AccessLevel.OPERATE_LEVEL);

        helpLines = new String[] {
                "Syntax:  UNLOCK <object>",
                "Releases an advisory lock on this object.",
        };
    }

    @Override
    public final boolean execute(final CommandContext context, final StringTokenizer line, final CommandSession session) {
        // Get the address from the command line, or die
        String address = nextArg(line);
        if (address == null) {
            session.sendResponse(400, null);
            return (false);
        }

        // Get the object(s) corresponding to the address, or die
        ParsedArgs objectList;
        try {
            // A malformed address replies 400; an address that does not exist or cannot be parsed
            // replies 401, naming the address and the reason.
            objectList = AddressResolver.resolve(context.getDefaultTarget(), address, false, null);
        }
        catch (AddressSyntaxException ex) {
            session.sendResponse(400, ex.getMessage());
            return (false);
        }
        catch (DoesNotExistException ex) {
            session.sendResponse(401, address + " (" + ex.getMessage() + ")");
            return (false);
        }
        catch (AddressParseException ex) {
            session.sendResponse(401, address + " (" + ex.getMessage() + ")");
            return (false);
        }

        // No objects, die.
        if (objectList.size() < 1) {
            // An address that resolves to no objects gives a 401 with no text.
            session.sendResponse(401, null);
            return (false);
        }

        // Unlock each object returned
        Enumeration enumeration = objectList.elements();
        while (enumeration.hasMoreElements()) {
            CBusObject2 nextObject = (CBusObject2) enumeration.nextElement();

            // A failed unlock does not stop the loop, so an address matching several objects can
            // report a mix of 226 and 426 lines.
            if (nextObject.unlock(context)) {
                // Success passes no object to sendResponseFor, while failure passes the object's
                // settings. Both texts use the display name, so they follow TagNode's tag name and
                // legacy addressing options.
                session.sendResponseFor(226, null, nextObject.settings
                        .getDisplayName() + ": Unlocked.");
            }
            else {
                session.sendResponseFor(
                        426,
                        nextObject.settings,
                        nextObject.settings.getDisplayName() + ": Unlock failed.");
            }
        }

        // Returns false however many unlocks succeeded.
        return (false);
    }
}

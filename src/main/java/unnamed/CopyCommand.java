/*
 * Implements a programming command that copies unit parameters from one address to another through
 * a temporary programming session. It reads three tokens (session name, source, destination) and
 * creates a temporary memory image on the context's default target. It loads that image from the
 * source, saves it to the destination, and reports progress through an UnravelCheckListener. The
 * temporary session is unregistered whether or not the copy succeeds.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPException;

import java.util.StringTokenizer;

public final class CopyCommand extends TokenCommand {

    public CopyCommand() {
        description = "Copy contents from one unit or db entry to another";

        helpLines = new String[] {
                "syntax: PP COPY <lock-name> <source-address> <destination-address>",
                "Copies the programming parameters from the source addressed unit or db entry",
                "to the desintation addressed unit or db entry",
                "<prog-name> is the name of a an open programming session",
                "<source-address> is the address that unit parameter info will be loaded from.",
                "<destination-address> is the address that unit parameter info will be loaded from.",
        };
    }

    @Override
    public final boolean execute(final CommandContext context, final StringTokenizer line, final CommandSession session) {

        UnitMemoryImage memoryImage = null;

        String name = null;

        String sourceAddress = null;

        String destinationAddress = null;

        // Must have at least a session name
        if (line == null) {
            session.sendResponse(400, null);
            return (false);
        }

        // Get the session name
        if (line.hasMoreTokens()) {
            name = line.nextToken();
        }
        else {
            session.sendResponse(400, null);
            return (false);
        }

        // Get the source address
        if (line.hasMoreTokens()) {
            sourceAddress = line.nextToken();
        }
        else {
            session.sendResponse(400, null);
            return (false);
        }

        // Get the destination address
        if (line.hasMoreTokens()) {
            destinationAddress = line.nextToken();
        }
        else {
            session.sendResponse(400, null);
            return (false);
        }

        // The name goes to createTemporary rather than to a lookup, so no PP session has to be
        // opened beforehand; a null result means the registry could not make one.
        memoryImage = SessionRegistry.createTemporary(name, context.getDefaultTarget());

        if (memoryImage == null) {
            session.sendResponse(408, "Could not create PP session");
            return (false);
        }

        // The same listener is handed to both load and save, so both stages report to this
        // session.
        UnravelCheckListener printer = new UnravelCheckListener(session);
        try {
            // Save runs only if load returned without a PPException, so a failed read never writes
            // to the destination; a failure in either step replies 408 with the exception text.
            memoryImage.load(context.getDefaultTarget(), sourceAddress, true, printer);
            memoryImage.save(context.getDefaultTarget(), destinationAddress, printer);
            reportOk(session);
        }
        catch (PPException ex) {
            session.sendResponse(408,
                    ex.getMessage());
            return (false);
        }
        finally {
            // Unregister the temporary session
            SessionRegistry.unregister(memoryImage.network);
        }
        // Returns false on success just as on every error path.
        return (false);
    }
}

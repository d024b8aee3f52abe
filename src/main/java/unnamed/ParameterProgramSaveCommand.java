/*
 * Runs PP SAVE. It looks up a programming session by name and saves it with the context's default
 * target, optionally to a given destination address.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPException;

import java.util.StringTokenizer;

public final class ParameterProgramSaveCommand extends TokenCommand
{
    public ParameterProgramSaveCommand() {
        this.description = "Save programming session parameters to unit or database.";
        this.helpLines = new String[] { "syntax: PP SAVE <prog-name> [<destination-address>] [ ALL ]", "save programming information to the destination-address", "<prog-name> is the programming session name", "<destination-address> is the optional address that", " unit parameter info will be saved to. If no address is given, then", " the source address is used", "if ALL is included, the save all parameters ", " immediately, otherwise only parameters that need to be written", " will be written out." };
    }
    
    @Override
    public final boolean execute(final CommandContext commandContext, final StringTokenizer stringTokenizer, final CommandSession commandSession) {
        if (stringTokenizer == null) {
            commandSession.sendResponse(400, null);
            return false;
        }
        String nextToken = null;
        String s = null;
        if (stringTokenizer.hasMoreTokens()) {
            nextToken = stringTokenizer.nextToken();
            if (stringTokenizer.hasMoreTokens()) {
                s = stringTokenizer.nextToken();
            }
            // A third token must be ALL, in any letter case, or the command fails with 400. With
            // only two tokens, a second token of ALL is read as the keyword rather than an
            // address, so the destination is cleared. Example: "p1 all" saves with no destination,
            // "p1 addr ALL" saves to addr, and "p1 addr x" gives 400.
            if (stringTokenizer.hasMoreTokens()) {
                if (!stringTokenizer.nextToken().equalsIgnoreCase("all")) {
                    commandSession.sendResponse(400, null);
                    return false;
                }
            }
            else if (s != null && s.equalsIgnoreCase("all")) {
                s = null;
            }
            final UnitMemoryImage unitMemoryImage;
            if ((unitMemoryImage = SessionRegistry.getSession(nextToken)) == null) {
                commandSession.sendResponse(408, "Programming session not found");
                return false;
            }
            final UnravelCheckListener sessionPrinter = new UnravelCheckListener(commandSession);
            try {
                // A null destination is passed on as it is; a PPException becomes 408 with its
                // message.
                unitMemoryImage.save(commandContext.getDefaultTarget(), s, sessionPrinter);
                reportOk(commandSession);
            }
            catch (PPException ex) {
                commandSession.sendResponse(408, ex.getMessage());
            }
            return false;
        }
        // Reached when no session name was given.
        commandSession.sendResponse(400, null);
        return false;
    }
}

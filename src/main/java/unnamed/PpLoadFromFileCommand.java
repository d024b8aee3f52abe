/*
 * Loads a unit specification file into an existing programming session. The first token names the
 * session, which is looked up in SessionRegistry, and the second is passed to the session's
 * setUnitSpec. Checks run in order, so an unknown session is reported before a missing filename is
 * noticed.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPException;

import java.util.StringTokenizer;

/**
 * <P> Command PP with parameter LOAD_FROM_FILE</p>
 *        Command takes a programming session name and a filename as parameters, and attempts to load unit
 *        parameters from a Unit Specification file of that name.<br> If the load is successful then a short OK
 *        response is sent to the client.<br>In the case of load errors, the PPException message is sent.
 */
public final class PpLoadFromFileCommand extends TokenCommand {
    public PpLoadFromFileCommand() {
        this.description = "Load parameters from a Unit Specification file into a programming session";
        this.helpLines = new String[]{
                "syntax: PP LOAD_FROM_FILE <prog-name> <unitspec-file>",
                "Load unit parameters from a Unit Specification file",
                "<prog-name> is the programming session name",
                "<unitspec-file> is the filename of the desired unit specification"
        };
    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer st, CommandSession writer) {
        // A missing tokenizer, session name or filename gets code 400; an unknown session or a
        // PPException gets 408.
        if (st == null) {
            writer.sendResponse(400, null);
            return false;
        }

        String sessionName = null;
        String unitSpecFileName = null;
        UnitMemoryImage umi = null;
        if (st.hasMoreTokens()) {
            sessionName = st.nextToken();
            umi = SessionRegistry.getSession(sessionName);
            if (umi == null) {
                writer.sendResponse(408, "Programming session not found");
                return false;
            }
            if (st.hasMoreTokens()) {
                // Only this one token is used and any extra tokens are ignored, so a filename
                // containing spaces is cut at the first space.
                unitSpecFileName = st.nextToken();
                //throws PPException on a unit spec error
                try {
                    umi.setUnitSpec(unitSpecFileName);
                } catch (PPException e) {
                    writer.sendResponse(408, e.getMessage());
                    return false;
                }
            } else {
                writer.sendResponse(400, null);
                return false;
            }

            // Reached only when setUnitSpec returned normally.
            reportOk(writer);

        } else {
            writer.sendResponse(400, null);
            return false;
        }
        return false;
    }
}

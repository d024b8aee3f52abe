/*
 * Runs PP NEW. It reads a session name, a unit type, a version and an optional catalog number,
 * then creates a new unit image in the named programming session.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPException;

import java.util.StringTokenizer;

public final class ParameterProgramNewCommand extends TokenCommand {

    public ParameterProgramNewCommand() {
        description = "Start a parameter programming session";
        helpLines = new String[]{
                "syntax: PP NEW <prog-name> <unit-type> <version> [<catalog-number>]",
                "create a new unit for programming, with the given type and version",
                "<unit-type> is the C-Bus unit type code (e.g. KEYM8)",
                "<version> is the unit firmware version",
                "<catalog-number> is the optional catalog number for the unit",
        };
    }

    /**
     * Tokens are positional: name, unit type, version, catalog number. A null tokenizer or fewer
     * than three tokens gives 400. Tokens after the fourth are ignored, and the catalog number
     * stays null when it is absent.
     */
    @Override
    public final boolean execute(CommandContext context, StringTokenizer st, CommandSession sess) {
        if (st == null) {
            sess.sendResponse(400, null);
            return false;
        }

        String progName = null;
        String versionStr = null;
        String unitTypeStr = null;
        String catalogNumber = null;

        if (st.hasMoreTokens()) {
            progName = st.nextToken();
        }
        else {
            sess.sendResponse(400, null);
            return false;
        }

        if (st.hasMoreTokens()) {
            unitTypeStr = st.nextToken();
        }
        else {
            sess.sendResponse(400, null);
            return false;
        }

        if (st.hasMoreTokens()) {
            versionStr = st.nextToken();
        }
        else {
            sess.sendResponse(400, null);
            return false;
        }

        if (st.hasMoreTokens()) {
            catalogNumber = st.nextToken();
        }

        UnitMemoryImage memImg;
        // An unknown session name gives 408 before create is tried. A PPException from create is
        // reported as 408 with its message. Every path returns false.
        if ((memImg = SessionRegistry.getSession(progName)) == null) {
            sess.sendResponse(408, "Programming session not found");
            return false;
        }

        try {
            memImg.create(unitTypeStr, versionStr, catalogNumber);
            reportOk(sess);
        }
        catch (PPException pe) {
            sess.sendResponse(408, pe.getMessage());
        }

        return false;
    }
}

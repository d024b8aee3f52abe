/*
 * Handles TERMINATERAMP by reading an object id and an optional "force" keyword, and rejecting any
 * further tokens. It then invokes the TerminateRamp method on each resolved object. Each object
 * gets its own response: 200 when the invocation result is flagged, 408 when it is not, and a 4xx
 * code when the invocation throws. The method always returns false.
 */
package unnamed;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodNotFoundException;
import com.brinono.cgate.sys.expose.MethodParameterException;
import com.brinono.cgate.sys.expose.MethodSecurityException;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Terminate Ramp &lt;object-id&gt; [force] command - Send a terminate ramp
 * message to the object.
 */
public class TerminateRampCommand extends CommandBase {
    /** Create the command */
    public TerminateRampCommand() {
        accessControl = new AccessLevel(3);
        helpLines = new String[] {
            "syntax: TERMINATERAMP <object-id>",
            "Sends a terminate ramp message to the object.",
            "<object-id> must resolve to a CBus Group."
        };
    }

    /** Execute the command */
    @Override
    public final boolean execute(CommandContext context, StringTokenizer tok, CommandSession session) {
        // Nothing ever sets shutoff, so every path returns false.
        boolean shutoff = false;
        
        // Determine addresses to use
        ParsedArgs objectList = null;
        boolean force = false;
        try {
            // The arguments are read in a fixed order: object id, then the optional force keyword,
            // then a check for leftover tokens. Any CommandArgumentException ends the command here
            // without this method sending a response.
            objectList = lookupObject(nextArg(tok), session, "<object-id>", context, isAllowed(), "auto");
            force = matchesOrFail(nextArg(tok), session, "[force]", "force", true);
            requireNoMoreTokens(tok, session);
        } catch (CommandArgumentException ex) {
            return shutoff;
        }

        // Process
        CBusObject2 cbusObject;
        Enumeration e = objectList.elements();
        while (e.hasMoreElements()) {
            cbusObject = (CBusObject2)e.nextElement();

            // With force given, each object receives a fresh tokenizer holding only "force".
            // Otherwise the original tokenizer is passed, and its arguments have already been
            // consumed.
            tok = force ? new StringTokenizer("force") : tok;
            try {
                ValueHolder result = cbusObject.invokeMethod("TerminateRamp", context, tok, new UnravelCheckListener(session));
                // A flagged result is reported as 200 with the display name. An unflagged result
                // is reported as 408.
                if (result.flagged) {
                	session.sendResponse(200, cbusObject.settings.getDisplayName());
                } else {
                	// Something went wrong
                    session.sendResponse(408, cbusObject.settings.getDisplayName());
                }
            } catch (MethodSecurityException ex) {
                // Security failures give 420, unknown methods 402, bad method parameters 405, and
                // any other MethodException 408.
                session.sendResponse(420, cbusObject.settings.getDisplayName() + " (" + ex.getMessage() + ")");
            } catch (MethodNotFoundException ex) {
                session.sendResponse(402, cbusObject.settings.getDisplayName() + " (" + ex.getMessage() + ")");
            } catch (MethodParameterException ex) {
                session.sendResponse(405, cbusObject.settings.getDisplayName() + " (" + ex.getMessage() + ")");
            } catch (MethodException ex) {
                session.sendResponse(408, cbusObject.settings.getDisplayName() + " (" + ex.getMessage() + ")");
            }
        }
        
        return shutoff;
    }

    /** Check if the command is allowed to operate */
    public boolean isAllowed() {
        // This value is passed to lookupObject on every execution. It is always true here, and
        // subclasses may override it because neither the class nor the method is final.
        return true;
    }
}

/*
 * Handles OFF. It parses an object id and an optional FORCE word, resolves the id to objects, and
 * calls each object's "Off" method, sending one numbered response per object. An argument error
 * returns before any object is touched.
 */
package unnamed;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodNotFoundException;
import com.brinono.cgate.sys.expose.MethodParameterException;
import com.brinono.cgate.sys.expose.MethodSecurityException;

import java.util.Enumeration;
import java.util.StringTokenizer;

public class OffCommand extends CommandBase {
   public OffCommand() {
      this.accessControl = new AccessLevel(3);
      this.helpLines = new String[]{"syntax: OFF <object-id> [FORCE]", "Sends an off message to the object.", "<object-id> must resolve to a CBus Group.", "FORCE issues the message regardless of network state."};
   }

   @Override
   public final boolean execute(CommandContext req, StringTokenizer tok, CommandSession cs) {
      ParsedArgs matches;
      boolean forced;

      try {
         String addresses = nextArg(tok);
         // Auto-selection follows isAutoSelect, so subclasses can change how the id is resolved.
         matches = lookupObject(addresses, cs, "<object-id>", req, this.isAutoSelect(), "auto");
         // forced becomes true only when the next token matches force; a missing token leaves it
         // false.
         forced = matchesOrFail(nextArg(tok), cs, "[force]", "force", true);
         // Extra tokens after FORCE abort the command.
         requireNoMoreTokens(tok, cs);
      } catch (CommandArgumentException ex) {
         return false;
      }

      Enumeration e = matches.elements();

      while(e.hasMoreElements()) {
         // Every match is cast to CBusObject2, so a resolved object of another type would throw
         // ClassCastException.
         CBusObject2 obj = (CBusObject2)e.nextElement();
         String parameters = "";
         if (forced) {
            parameters = parameters + "force";
         }

         ValueHolder value = null;

         try {
            // The argument string is either "force" or empty. A flagged result gives 200;
            // otherwise the reply is 408.
            value = obj.invokeMethod("Off", req, parameters, new UnravelCheckListener(cs));
            if (value.flagged) {
               cs.sendResponse(200, obj.settings.getDisplayName());
            } else {
               cs.sendResponse(408, obj.settings.getDisplayName());
            }
         } catch (MethodSecurityException ex) {
            // The specific catches come before MethodException, so security, not-found and
            // parameter failures map to 420, 402 and 405; any other MethodException gives 408.
            cs.sendResponse(420, obj.settings.getDisplayName() + " (" + ex.getMessage() + ")");
         } catch (MethodNotFoundException ex) {
            cs.sendResponse(402, obj.settings.getDisplayName() + " (" + ex.getMessage() + ")");
         } catch (MethodParameterException ex) {
            cs.sendResponse(405, obj.settings.getDisplayName() + " (" + ex.getMessage() + ")");
         } catch (MethodException ex) {
            cs.sendResponse(408, obj.settings.getDisplayName() + " (" + ex.getMessage() + ")");
         }
      }

      // Returns false on every path, including success.
      return false;
   }

   public boolean isAutoSelect() {
      return true;
   }
}

/*
 * Handles SEND. It reads a network address and a command word, resolves the address against the
 * context's default target, and for each resolved CBusNetwork sends the uppercased command once
 * and reports its first response. Missing arguments end in reportBadRequest; a failed or empty
 * resolution gives 401.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressParseException;

import java.util.Enumeration;
import java.util.StringTokenizer;

public final class SendCommand extends CommandBase {
   public SendCommand() {
      this.accessControl = new AccessLevel(5);
      this.helpLines = new String[]{"syntax: Send <network-id> <command>", "Sends the literal command <command> to the network."};
   }

   @Override
   public final boolean execute(CommandContext req, StringTokenizer tok, CommandSession cs) {
      String addresses = null;
      if ((addresses = nextArg(tok)) == null) {
         reportBadRequest(cs);
         return false;
      } else {
         String cmd = null;
         // Only the next token is taken as the command; any tokens after it are not checked.
         if ((cmd = nextArg(tok)) == null) {
            reportBadRequest(cs);
            return false;
         } else {
            ParsedArgs matches = null;

            try {
               matches = AddressResolver.resolve(req.getDefaultTarget(), addresses, false, null);
            } catch (AddressParseException ex) {
               cs.sendResponse(401, ex.getMessage());
               return false;
            }

            // A null result and an empty result both give 401 with no message.
            if (matches == null) {
               cs.sendResponse(401, (String)null);
               return false;
            } else if (matches.size() <= 0) {
               cs.sendResponse(401, (String)null);
               return false;
            } else {
               Enumeration e = matches.elements();

               while(true) {
                  CBusObject2 obj;
                  CBusNetwork net;
                  // Skips matches that are not CBusNetwork; the method returns false once the
                  // enumeration runs out, so non-network matches are passed over silently.
                  do {
                     if (!e.hasMoreElements()) {
                        return false;
                     }
                  } while(!((obj = (CBusObject2)e.nextElement()) instanceof CBusNetwork));

                  net = (CBusNetwork)obj;
                  // Marked as sent, with no resend retries and one expected response.
                  PendingCommand command = new PendingCommand(cs.createCommandInfo());
                  command.network = net;
                  command.command = cmd.toUpperCase();
                  command.sent = true;
                  command.maxSendRetries = 0;
                  command.expectedCount = 1;

                  try {
                     command.send();
                  } catch (CBusCommandException ex) {
                     // After a send error the 524 reply is followed by the 300 line below, because
                     // execution continues past the catch.
                     cs.sendResponseFor(524, net.settings, "Command send error");
                  }

                  // Reports the response at index 0, the one response the command expects.
                  cs.sendResponse(300, "Response=" + command.getResponseAt(0));
               }
            }
         }
      }
   }
}

/*
 * Handles DBVALIDATE. It takes a database address, collects the matching objects together with
 * their class descriptors, and runs a Castor Validator on each one. Each object gets a 233 "Valid"
 * line or a 445 line with the message and location of the failure.
 */
package unnamed;

import com.brinono.cgate.tag.TagAddressException;

import java.util.StringTokenizer;
import java.util.Vector;

import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.exolab.castor.xml.XMLClassDescriptor;

public final class ValidateTagCommand extends TagCommandBase {
   public ValidateTagCommand() {
      this.accessControl = new AccessLevel(3);
      this.helpLines = new String[]{"syntax: DBVALIDATE <dbaddress>", "Check the element given in <dbaddress> is a valid element."};
      CommandProcessor.registerCommand("dbvalidate", this);
   }

   @Override
   public final boolean execute(CommandContext req, StringTokenizer tok, CommandSession cs) {
      String address = null;
      // Only the first token is read; the rest are ignored.
      if ((address = nextArg(tok)) == null) {
         reportBadRequest(cs);
         return false;
      } else {
         TagModel model;
         // Unlike DBTAGLIST, the address is also passed to the database lookup.
         if ((model = TagDatabaseManager.findDatabase(req.getDefaultTarget(), address)) == null) {
            reportNoTagDatabase(cs);
            return false;
         } else {
            Vector allMatches = new Vector();
            Vector rootNames = new Vector();

            try {
               // The loop below reads both vectors by the same index, so it relies on
               // collectObjects filling them in step.
               model.collectObjects(address, allMatches, rootNames);
            } catch (TagAddressException ex) {
               cs.sendResponse(401, ex.toString());
               return false;
            }

            int numMatches;
            if ((numMatches = allMatches.size()) <= 0) {
               cs.sendResponse(401, "No match");
               return false;
            } else {
               Validator validator = new Validator();

               for(int x = 0; x < allMatches.size(); ++x) {
                  Object match = allMatches.get(x);
                  XMLClassDescriptor rootName;
                  // Each descriptor is cast from rootNames and supplies the XML name used in the
                  // replies.
                  if ((rootName = (XMLClassDescriptor)rootNames.get(x)) != null && match != null) {
                     try {
                        validator.validate(match);
                        cs.sendResponse(233, rootName.getXMLName() + ": Valid");
                     } catch (ValidationException ex) {
                        cs.sendResponse(445, rootName.getXMLName() + ": Invalid: " + ex.getMessage() + " at: " + ex.getLocation());
                     }
                  } else {
                     // A missing descriptor or a null match ends the whole loop with 401, after
                     // any earlier matches have already been reported.
                     cs.sendResponse(401, "Not available");
                     return false;
                  }
               }

               return false;
            }
         }
      }
   }
}

/*
 * Handles DBTAGLIST. It takes an optional substring pattern, finds the tag database for the
 * context's default target, and sends a 342 line "label/TagName=name" for each entry whose second
 * item is a TaggedCBusEntityType. The constructor registers the command under "dbtaglist".
 */
package unnamed;

import com.brinono.cgate.tag.model.TaggedCBusEntityType;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class TagListCommand extends TagCommandBase {
   public TagListCommand() {
      this.accessControl = new AccessLevel(4);
      this.helpLines = new String[]{"syntax: DBTAGLIST [<pattern>]", "List tag names and their associated objects.", " <pattern> is a substring to match the tagnames against"};
      // Registers again every time an instance is constructed.
      CommandProcessor.registerCommand("dbtaglist", this);
   }

   @Override
   public final boolean execute(CommandContext header, StringTokenizer tok, CommandSession cs) {
      String tagName = null;

      try {
         // tagName stays null when no pattern is given, and is passed to getTagEntries as it is.
         tagName = nextArg(tok);
         requireNoMoreTokens(tok, cs);
      } catch (CommandArgumentException ex) {
         return false;
      }

      TagModel model;
      // Looks up the database by default target only, passing null as the address.
      if ((model = TagDatabaseManager.findDatabase(header.getDefaultTarget(), null)) == null) {
         reportNoTagDatabase(cs);
         return false;
      } else {
         ArrayList result;
         // A null or empty list gives 401. Entries of other types are skipped without a reply, so
         // a list holding none of them produces no lines at all.
         if ((result = model.getTagEntries(tagName)) != null && result.size() > 0) {
            for(int i = 0; i < result.size(); ++i) {
               LabeledPair pair = (LabeledPair)result.get(i);
               Object second;
               if ((second = pair.second) instanceof TaggedCBusEntityType) {
                  TaggedCBusEntityType taggable = (TaggedCBusEntityType)second;
                  cs.sendResponse(342, pair.label + "/TagName=" + taggable.getTagName());
               }
            }
         } else {
            cs.sendResponse(401, "No objects found.");
         }

         // Returns false on every path.
         return false;
      }
   }
}

/*
 * Reads a control-group file from the config-path directory (default "config") and appends one
 * ControlGroup per entry to the public groups vector. A StreamTokenizer splits each entry into a
 * group name, an access-control file name, one further word that is checked but not kept, and then
 * the group's network words. Construction names the settings "cgroups" and registers the instance
 * with HandlerRegistry. Failures are logged, not thrown.
 */
package unnamed;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Vector;

/*
      Loads control groups. Each entry is a group name, an access-control
      file name and one further word, followed by the group's networks.
*/

final public class CGroupsLoader extends PropertyHolder
{
	/**
	 * loadGroups never clears this vector, so loading the same file twice gives duplicate groups.
	 */
	public Vector groups = new Vector();
	
	public CGroupsLoader() {
		settings.setName("cgroups");		
		HandlerRegistry.register("cgroups", this);
	};
	
    public final void loadGroups(final String file)
      {
        try {
          File cgFile = new File(ConfigProperties.getParameter("config-path", "config"), file);
          FileReader r = new FileReader(cgFile);
          StreamTokenizer st = new StreamTokenizer(r); st.resetSyntax();
          // Every byte above space counts as a word character, so numbers, dots and slashes come
          // through as plain words. Text after '#' is a comment, and line ends are returned as
          // tokens.
          st.whitespaceChars(0, 32); st.wordChars(33, 255);
          st.commentChar('#'); st.slashSlashComments(false); st.eolIsSignificant(true);

          int t = st.nextToken();
          while (true)
          {
            // skip line ends and other tokens between entries
            if (t != st.TT_WORD && t != st.TT_EOF) { t = st.nextToken(); continue; };
            if (t == st.TT_EOF) break;
            String groupName = st.sval;
            // A name without two following words logs error 934 and stops the whole load. Groups
            // read before it stay in the vector.
            if ((t = st.nextToken()) != st.TT_WORD) { reportSyntaxError (groupName); break; };
            String acf = st.sval;
            if ((t = st.nextToken()) != st.TT_WORD) { reportSyntaxError (groupName); break; };
            t = st.nextToken();
            Vector groupNetworks = new Vector();
            // The network list ends at the first non-word token, usually the line end. For
            // example, "hall hall.acf x 254 255" gives networks [254, 255].
            while (t == st.TT_WORD)
            {
            	groupNetworks.addElement(st.sval);
            	t = st.nextToken();
            }
            ControlGroup group = new ControlGroup(groupName, acf, groupNetworks);
            groups.addElement(group);
          }
          r.close();
        } catch (IOException ioe) {
          // Any IOException, when opening the file or while reading it, logs event 933. Groups
          // already added remain.
          Log.logEvent(1, 933, settings, "Can't open C-Groups file: " + file);
          return;
        };
      };
    private void reportSyntaxError(final String groupName)
    {
      Log.logEvent(1, 934, settings, "Syntax error in C-Group file: " + groupName);
    }
}

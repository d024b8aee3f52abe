/*
 * Implements ACCESS SAVE. It passes an optional file name from the command arguments to
 * AccessControl.save. It reports the outcome to the session: an OK on success, or a 408 response
 * carrying the failure message.
 */
package unnamed;

import com.brinono.cgate.access.AccessControlException;

import java.util.StringTokenizer;

/**
 * Needs access level 4.
 */
final public class AccessSaveCommand extends CommandBase
  {
    public AccessSaveCommand()
      {
        accessControl = new AccessLevel(4);
        description = "Save the current access control list " +
            "to an access control file.";
        // The second help line reuses description, so changing the description also changes the
        // help text.
        helpLines = new String[]
          {
            "Syntax:  ACCESS SAVE [<filename>]",
            description,
            " <filename> is the name of the file to save, relative to the directory",
            " given in the " + "config-path" + " variable.  If no filename is given, the access file",
            " given by the " + "access-control-file" + " parameter is used."
          };
        return;
      };
    @Override
    final public boolean execute (
            CommandContext 	context,
      final StringTokenizer st,
      final CommandSession session
    )
      {
        String fileName = null;
        // Only the first token is used. With no token, null is passed, which the help text
        // documents as falling back to the access-control-file parameter.
        if (st.hasMoreTokens()) fileName = st.nextToken();
        try
          {
            // Success replies OK and AccessControlException replies 408; other exceptions are not
            // caught here.
            AccessControl.save (fileName);
            reportOk(session);
          }
        catch (AccessControlException ace)
          {
            session.sendResponse (408, "Access save failed: " + ace.getMessage());
          };
        // Returns false whether the save succeeded or failed; the outcome reaches the client only
        // through the session response.
        return false;
      };
  };

package unnamed;

import com.brinono.cgate.access.AccessControlException;
import com.brinono.cgate.access.AccessNoMatchException;

import java.util.StringTokenizer;

/**
 *
 * Command Syntax:  LOGIN  [username password]
 * <br>Grants the requesting client an access level based on the supplied
 *   username and password. The name of the granted access level is returned
 *   as part of the response. 
 * <br>Without arguments the current access level is reported.
 */
public final class LoginCommand extends CommandBase
{
    public LoginCommand ()
    {
        this.accessControl = new AccessLevel(1);
        this.helpLines = new String[] {
            "Syntax:  LOGIN  [<username> <password>]",
            "Enter a valid username and password to be allocated the",
            "access level of the username you give.",
            "Leaving out the username and password gives a response indicating",
            "the current access level."
        };
    }
    
    /**
     * Unlike execute, this also takes the command socket, whose access level is changed when
     * the login succeeds.
     */
    public final boolean login (CommandContext iSource, StringTokenizer theArgs,
        CommandSession iSess, CommandSocket iSock)
    {
		// Get user and password
        String user, pass;
        // With no username, the current level of this context is reported with 210. A username
        // without a password is a bad request.
        if ((user = nextArg(theArgs)) == null)
        { iSess.sendResponse (210, AccessLevel.levelName(iSource.handle)); return(false); }
        if ((pass = nextArg(theArgs)) == null)
        { reportBadRequest(iSess); return(false); }

		// Check access control, 422 if no match, 408 for other errors
        int gotLevel = 0;
        try
        { gotLevel = AccessControl.checkAccess (user, pass, null); }
        catch (AccessNoMatchException ex)
        { iSess.sendResponse (422, null); return(false); }
        catch (AccessControlException ex)
        { iSess.sendResponse (408, ex.getMessage()); return(false); }

        // Assign level, keeping the count of sessions at level 7 or above right
        if ((iSock.accessControl.handle >= 7) != (gotLevel >= 7))
            CommandInterfaceServer.adjustActiveCount(gotLevel >= 7 ? 1 : -1);
        iSock.accessControl.handle = gotLevel;
        // The reply names the level just granted.
        iSess.sendResponse(211, AccessLevel.levelName(gotLevel));
        return(false);
    }

    /**
     * Logs fixed text so the username and password never reach the event log.
     */
    @Override
    public final void logCommand (TagNode iNode, String iCommand, CommandSession iSess)
    {
      Log.logEvent(9, 761, iNode, "Command: LOGIN [arguments hidden]");
    }

}

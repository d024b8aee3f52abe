/*
 * Handles NET STATE_INTERVAL: it parses one integer argument, passes it to
 * ProjectManager.setStateInterval and reports success, or replies 400 when the argument is missing
 * or not a number.
 */
package unnamed;

import java.util.StringTokenizer;

public final class NetStateIntervalCommand extends CommandBase
{
   public NetStateIntervalCommand()
   {
      accessControl = new AccessLevel( 4);
      description = "Set network status event interval";
      helpLines = new String[]
      {
         "syntax: NET STATE_INTERVAL <state-interval>",
         "Sets network state event interval in seconds.",
         " <state-interval> is the time in seconds between state events for all networks",
         "  A value of 0 disables state events",
      };
   }

   @Override
   public final boolean execute( final CommandContext context, final StringTokenizer arguments, final CommandSession output)
   {
      int interval = 0;
      // Only the first token is used; any further tokens are ignored.
      if (arguments.hasMoreTokens()) {
         try {
            interval = Integer.parseInt( arguments.nextToken());
         }
         catch (NumberFormatException e) {
            output.sendResponse( 400, "bad interval value");
            return false;
         }
      }
      else {
         output.sendResponse( 400, "missing interval value");
         return false;
      }
      ProjectManager.setStateInterval( interval);
      reportOk( output);
      // Every path returns false, whether or not the interval was set.
      return false;
   }
}

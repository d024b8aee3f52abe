/*
 * Turns a BROADCAST_EVENT request into one text line, which is written to the event log and then
 * broadcast on the event bus; the session is acknowledged afterwards.
 */
package unnamed;

import java.util.StringTokenizer;

/**
 * Command Syntax:  BROADCAST_EVENT <event-class> [<event-text>]
 * <br>Send a broadcast event to the event and status change ports.
 */
public final class BroadcastEventCommand extends CommandBase
{
    public BroadcastEventCommand ()
    {
        this.accessControl = new AccessLevel (3);
        this.helpLines = new String[] {
            "Syntax:  BROADCAST_EVENT SP event-class [event-text]",
            "Send a broadcast event to the event and status change ports.",
            " event-class is the class of this event.",
            " event-text (optional) is the text that will be sent as an event."
        };
    }

    @Override
    public final boolean execute (CommandContext iSource, StringTokenizer theArgs, CommandSession iSess)
    {
        String type = null, location = null, name = null;

        // The first token is the event class, and only the single token after it is used as the
        // event text.
        if (theArgs.hasMoreElements())
        { 
            type = theArgs.nextToken();
            location = nextArgOrEmpty (theArgs);
        }
        else
        { reportBadRequest (iSess); return(false); }

        // The log entry is tagged with the context's "name" setting, or with "cmd" when that
        // setting is absent.
        name = iSource.getSettingOrDefault("name", "cmd");
        
        // For example, the arguments "alarm door" give the cause "broadcast_event alarm door".
        String cause = "broadcast_event " + type +" "+ location;
        
        TagNode obj = new TagNode();
        obj.setName(name);
        
        Log.logEvent(3, 703, obj, cause);
      
        EventBus.broadcast (cause);
        reportOk (iSess);
        return(false);
    }
}

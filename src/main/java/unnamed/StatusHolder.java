package unnamed;

/**
 * StatusHolder keeps the owning context and simple status items
 */
public class StatusHolder
{
    /** Parent command context */
    public CommandContext2 owner = null;
    
    /** return true when done, false by default */
    public boolean isDone ()
    { return(false); }
    
    /** 
     * Return the CommandContext2 containing this 
     * @return CommandContext2 (if it exists) or null (if it doesn't)
     */
    public final CommandContext2 getOwner ()
    { return (this.owner); }
    
    /**
     * Message notification, does nothing unless overridden
     * @param iMessage the message text
     */
    public void onMessage (String iMessage)
    { }
    
    /** 
     * Index notification, does nothing
     *
     * @param iIndex the index 
     */
    public final void onIndex (int iIndex)
    { }
    
    /**
     * Plain public status fields, and nothing in this class sets them. onIndex is final and empty,
     * so subclasses cannot hook index notifications.
     */
    public boolean flagged = false;
    
    public int index;

    /** StatusHolder constructor, the owner is set at construction */    
    public StatusHolder (CommandContext2 iOwner)
    { this.owner = iOwner; }
    
}

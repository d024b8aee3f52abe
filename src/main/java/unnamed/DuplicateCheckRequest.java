package unnamed;

/**
 * DuplicateCheckRequest
 * <br>Sends a request to a unit address and matches the responses;
 *   more than one response indicates duplicate units at that address.
 */
public final class DuplicateCheckRequest extends PendingCommand
{
    public String sourceHex = null;
    public String targetHex = null;
    public String check = null;
    
    public DuplicateCheckRequest ()
    { super(null); }
    
    /**
     *  Setup the command for a unit address and index value
     * @param iTarget is the unit address
     * @param iIndex sets the index to accept on command response
     */
    public final void configure (int iTarget, int iIndex)
    {
        this.clearWaiting();
        // index takes the unit address, not iIndex. iIndex only feeds sourceHex and the check
        // string.
        this.index = iTarget;
        this.sourceHex = toHexByte (iIndex);
        this.targetHex = toHexByte(iTarget);

        // check is "82" followed by the source byte, and replies are matched against it.
        this.check = "82" + this.sourceHex;
        this.command = "\\46"+this.targetHex+"00"+"11"+this.sourceHex;
        this.sent = true;
        // Starts at 1; callers may raise it after configure.
        this.expectedCount = 1;
    }
            
    /**
     * Check whether a response belongs to this request
     *
     * @param theResponse the response text
     * @return true if the response matches this request
     */
    @Override
    public final boolean setCommandId (String theResponse)
    {
        // A reply of 14 or more characters matches when characters 2-3 equal the target byte and
        // characters 8-11 equal check, and it sets waiting. A shorter form matches when it starts
        // with check.
        if ((theResponse.length() >= 14) && (isSixCode(theResponse)) &&
            (theResponse.substring(2,4).equals(this.targetHex)) && 
            (theResponse.substring(8, 12).equals(this.check)))
        { this.waiting = true; return(true); }
        else if ((theResponse.length() >= 6)&&(theResponse.startsWith(this.check)))
            return(true);
        return(false);
    }
    
    /** 
     * Parse the value from the first response.
     * @return the parsed value, else -1
     */
    public final int notifyWaiters()
    {
        String theResponse = getResponseAt(0);
        if (theResponse == null)
            return (-1);
        // With waiting set, the value comes from characters 12-13. Otherwise it comes from
        // characters 4-5 of a reply starting with "82".
        if ((this.waiting) && (theResponse.length() >= 14))
            return(this.setSessionId(theResponse.substring(12, 14)));
        else if ((theResponse.length() >= 6) && 
                 (theResponse.startsWith("82")))
            return(this.setSessionId(theResponse.substring(4, 6)));
        return(-1);
    }
}

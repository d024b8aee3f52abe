package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

public class PendingCommand
{
	public PendingCommand (CommandContext2 ctx)
	{
		// Field initialisers run before this body, so capacity is always 12 here. Changing
		// capacity later does not resize the array. The context always goes into slot 0.
		parameters = new CommandContext2[capacity];
		parameters[0] = ctx;
		parameterCount = 1;
		
		responseCount = 0;
		expectedCount = 0;
		sent = false;
		timeoutOverride = 0;
		attemptLimit = 0;
	}
	
	/**
	 * Send the command now.
	 */
	public void send() throws CBusCommandException
	{
		transmit (0);
	}

	/**
	 * Transmit this command to the C-Bus network. Throws if the network
	 * cannot be found or has not responded.
	 */
	public void transmit(int retryCount) throws CBusCommandException
	{
		// Snapshot the command as it is sent. waitForResponses restores it before a resend, so any
		// later change to command is undone on retry.
		previousCommand = command;

		startTime = System.currentTimeMillis();
		
		// The network is resolved by name only once. After that the cached reference is reused on
		// every retransmit.
		if (network == null)
		{
			CBusObject2 obj = HandlerRegistry.findHandler (networkName);	
			if (obj == null || !(obj instanceof CBusNetwork)) 
				throw new CBusCommandException (0, "", 401, "");
			        
			network = (CBusNetwork) obj;
		}

		// A positive override wins. Zero or a negative value falls back to the network's response
		// timeout.
		timeout = (timeoutOverride > 0 ? timeoutOverride : network.responseDelayMs);

		// in case the caller provided an attempt limit, use it 

		if (attemptLimit>0)
		{
				// Limits are only ever lowered, never raised. With attemptLimit 2 and retryLimit
				// 3, retryLimit becomes 2.
				if (retryLimit>attemptLimit) retryLimit = attemptLimit;
				if (maxSendRetries>attemptLimit) maxSendRetries = attemptLimit;
		}
		else
		{
			// Without a caller limit, the network's retry count caps both limits.
			if (retryLimit>network.retries) retryLimit = network.retries; 
			if (maxSendRetries > network.retries) maxSendRetries = network.retries;
		} 
		
		// The finally block runs even if dispatchCommand throws, and the exception still
		// propagates afterwards.
		try
		{
			network.dispatchCommand (this);
		}
		finally
		{
			// handle a failure on the initial send
		    
			handleSendFailure (retryCount);
		}
		
		// If the network has failed to respond, report it
		
		if (notResponding && !responded)
			throw new CBusCommandException (820, "Network not responding", 401, "Network not responding");       
	}
	
	/**
	 * Handle a failure in sending
	 */
	public void handleSendFailure(int retryCount)
	{
		// check failure conditions (only on the initial send, and only if not aborted) 
		
		if (retryCount == 0 && !aborted)
		{
			// The command was sent, but there has been no complete
			// response from the unit: 
			
			if (sent && !complete)
			{
	   			    // Checks only run when retryCount is 0, so a resend made through transmit(1)
	   			    // never records a failure here.
	   			    network.recordFailure (index, "no response (CAL)");
			}
			
			// The network is not responding and there's been no CONFIRM
			
			else if (notResponding && !responded && !confirmRequired)
			{				
				// The retry network may be unset, in which case this failure is not recorded.
				if (retryNetwork!=null)
					retryNetwork.recordFailure (index, "confirm failed (CAL)");
			}
			
			else if (!sent && !notResponding) 
			{
					// Reached only when nothing was sent and the network is responding. The
					// network is told whether the send was deferred.
					network.onCommandSent (!deferred);
			}
		}
	}

	/**
	 * Convert a byte to two character hex string
	 */

	final public static String toHexByte (int i)
	{
		// Values above 0xFF, and negative values, give more than two digits and are clamped to
		// "FF". For example, 10 gives "0A" and 300 gives "FF".
		String a = Integer.toHexString (i);   
		if (a.length() < 2) a = "0" + a;
		if (a.length() > 2) a = "FF";
		return a.toUpperCase();
	}

	/**
	 * Convert an integer  to a hex string (1 byte = 2 chars) specified byte long
	 */

	final public static String toHexPadded (int i, int n)
	{
		// The result is padded to n*2 digits but never truncated. toHexPadded(10, 2) gives "000A".
		String a = Integer.toHexString (i);   
		
		while (a.length() < (n * 2))
		{
			a = "0" + a;
		}

		return a.toUpperCase();
	}

	/**
	 * Parse a one byte number out of a hex value
	 */

	final public static int parseHexByte (String hex)
	throws NumberFormatException
	{
		// Only the first two characters are parsed, so "1A3" gives 0x1A (26). An empty or non-hex
		// string throws NumberFormatException.
		if (hex.length() > 2) hex = hex.substring (0, 2);
		return Integer.parseInt (hex, 16);    
	}

	/** The same as parseHexByte. */
	final public static int parseHex (String hex) { return parseHexByte (hex); }
	final public static int decodeHexByte (String hex) { return parseHexByte (hex); }
	final public static int setSessionId (String hex) { return parseHexByte (hex); }

	/**
	 * Format an int into an n-byte hex string
	 */

	static public String toHexPrefix (int v, int numBytes)
	{
		// The width is clamped to 2..4 bytes. toHexPrefix(0x1234, 2) takes "3412" from "34120000".
		if (numBytes < 2) numBytes = 2;
		else if (numBytes > 4) numBytes = 4;

		String s = toHexWordLE (v);

		return s.substring (0, (numBytes * 2));
	}

	/**
	 * Format an int into a string of hex bytes from LSB to MSB
	 */

	static public String toHexWordLE (int v)
	{
		// Padded to eight digits, then the byte pairs are reversed. 0x12345678 gives "78563412".
		StringBuffer sb = new StringBuffer (Integer.toString (v, 16));
		while (sb.length() < 8)
			sb = sb.insert (0, "0");

		String s = sb.substring (6, 8) + sb.substring (4, 6) +
		sb.substring (2, 4) + sb.substring (0, 2);

		return s;
	}

	/**
	 * Examine the high order bit of a byte
	 */

	public static boolean hasHighBit(int inbyte) 
	{
		return (inbyte & 0x80) != 0;
	}

	/**
	 * Extract the low bits (3 or 5 bits) from a Cbus header byte
	 */

	public static int getAddressLow (int inbyte) 
	{
		boolean highBitSet = hasHighBit (inbyte);
		// With the high bit set the low 5 bits are kept, otherwise the low 3. 0xA5 gives 5, and
		// 0x2D gives 5.
		return inbyte & (highBitSet ? 0x1F : 0x07);
	}

	/**
	 * Extract the command code from a Cbus header byte
	 */

	public static int extractCode (int inbyte) 
	{
		boolean highBitSet = hasHighBit (inbyte);
		// With the high bit set the code is bits 5-6, otherwise bits 3-6. 0xA5 gives 1, and 0x2D
		// gives 5.
		return (highBitSet ? (inbyte >> 5) : (inbyte >> 3)) & (highBitSet ? 3 : 0x0F);
	}

	/**
	 * Build a Cbus header byte from a code and low bits
	 */

	public static int buildByte (boolean highBitSet, int code, int lowBits) 
	{
		// This is the inverse of extractCode and getAddressLow. buildByte(true, 1, 5) gives 0xA5.
		return (highBitSet ?
				0x80 | ((code & 3) << 5) | (lowBits & 0x1F) : ((code & 0xf) << 3) | (lowBits & 0x7));
	}
	
	/**
	 * Convert an MMI byte string to a char string. The maximum number of
	 * bytes in the source string to convert is specified.
	 */
	
	public static String decodeHexString (String str, int maxBytes)
	{
		String a = "";
		
		try
		{
			// str must hold at least 2*maxBytes characters. Each hex pair becomes one char, and
			// any non-hex pair makes the whole result null.
			for (int i = 0; i < maxBytes; ++i)
			{
				int    c = Integer.parseInt (str.substring (i * 2, (i * 2) + 2), 16);
			
				a += (char)c;
			}
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
		
		return a;
	}
	
	
	/**
	 * Extract characters from a string
	 */

	public static String decodeAsciiChars (int[] chars, int offset, int len)
	{
		// A range running past the end of the array gives null rather than a partial string.
		if (chars == null || offset + len > chars.length) return null;
		
		StringBuffer sb = new StringBuffer();
		for (int i = offset; i < offset + len; ++i)            
		{
			sb.append ((char)chars[i]);
		}
		
		String s = new String (sb);
		// Padding is trimmed, so an all-space field comes back as "".
		return s.trim();
	}

	/**
	 * Get the command's flagged status.
	 */
	
	public final boolean isFlagged ()
	{
		return flagged;
	}
	
	/**
	 * Test whether this pending command is related to a given pending command;  
	 * for example by coming from the same unit, or for the same group.
	 * Subclasses may override this method; by default nothing is related.
	 */

	public boolean isRelated (PendingCommand cmd)
	{
		return false;
	}
	
    /**
     * Check whether the unit has failed to respond
     */
	
	public final boolean isNotResponding ()
	{
		return notResponding;
	}

	/**
	 * Set whether this command is going into (or out of - when set to false) 
	 * a state of not responding
	 */
	
	public final void setNotResponding (boolean v)
	{
		notResponding = v;
	}

	/**
	 * Set the response flag
	 */
	
	public final void setResponded (boolean v)
	{
		responded = v;  
	}
	
	/**
	 * Test whether this pending command has been confirmed. 
	 */

    public final boolean hasResponded()
    {
    	return responded;
    }
	
    /**
     * Return the response packets as an array of strings 
     */
    
    public final String[] getOutputId()
    {
    	return responses;
    }
    
    /**
     * Return the response packets as an array of CBusPacket
     */
    
    public final CBusCommandPacket[] getResponsePackets()
    {
        return responsePackets;
    }
    
	/**
	 * Process a response packet, if it matches this pending command.
	 * The default behaviour here is to accept the packet and set the
	 * command complete if the number of expected outputs has been
	 * reached.
	 */

	public boolean offerResponse (CBusCommandPacket packet)
	{
		// Late or unsent responses still wake any waiting thread, but they are not recorded.
		if (!sent || complete)
		{
		    notifyWaiters();
			return false;
		}

        // While not responding and unconfirmed, packets are refused.
        if (!responded && notResponding) return false;
		if (packet.hexPayload == null) return false; 
		
		String s = packet.hexPayload;
		
        if (s.trim().length() == 0) return false;
        // Escaped, tilde-prefixed and "05" payloads are never taken as responses.
        if (s.startsWith ("\\") || s.startsWith ("~") || s.startsWith("05")) return false;
        
		// This is a reference comparison: the packet must come from the same network object this
		// command was sent on.
		if (packet.network != network) return false;
		if (!acceptsResponse (packet)) return false;
        if (responseCount >= 7) return false;

        // Accept this response                

	    responses[responseCount] = s;
       	responsePackets[responseCount] = packet;
	    responseCount++;
        
	    // If all events have been received, we're done
        
	    if (responseCount >= expectedCount ||
        	sendImmediately)
	    {
	    	complete = true;
	    	completionTime = System.currentTimeMillis();
	    	// Wakes waitForResponses early instead of letting it sleep out the timeout.
	    	notifyWaiters();
	    }
		    	
    return true;
	}

	/**
	 * See if we can accept a response. By default, we accept any command
	 */
	
	public boolean setCommandId (String commandId)
	{
		return true;
	}
	
	/**
	 * Do any final processing
	 */
	
	public void onComplete ()
	{
	}

	/**
	 * Clear the wait flag
	 */
	
	public void clearWaiting ()
	{
		waiting = false;
	}
	
    /**
     * Get the command string
     */

    final public String getSessionId()
    {
    	return command;
    }

	/**
	 * Check whether a response packet is acceptable for this command
	 */
	
	public boolean acceptsResponse (CBusCommandPacket packet)
	{
	    return setCommandId (packet.hexPayload);
	}

	/**
	 * Test whether the command has been retried
	 */

	final public boolean getCommandId()
	{
		return (retryCount > 0);
	}

	/**
	 * Set the command.
	 */

	public final void setCommand (String str)
	{
		command = str;
	}

	/**
	 * Test whether the command has been sent
	 */

	final public boolean toLogString()
	{
		return sent;
	}

	/**
	 * Set whether the command has been sent
	 */

	public final void setSent (boolean v)
	{
		sent = v;
	}

	/**
	 * Wait for responses to this command, for a given
	 * length of time. The command may then be retried.
	 */

	public final void waitForResponses()
	{		    
		// Each round sleeps up to timeout ms. notifyWaiters can end the sleep early.
		while (!complete && retryCount <= maxSendRetries) 
		{
			try
			{
				waitMillis (timeout);
		
				// see if we reached the retry limit: give up if we did      
		
				if (retryAttempts > retryLimit) break;           
		
				// have responses come in? then we're done      
		
				if (complete) break;   
				if (aborted) break;	
				    
	            // give up once the send retries are used up
	
	            if (retryCount >= maxSendRetries) return;
		
				// no complete response yet: resend the command
		            
				if (retryNetwork!=null && retryNetwork.reader!=null) 
				{
					// Removed from the reader before the resend, which registers it again.
					retryNetwork.reader.remove (this);
		        
					try
					{
			          	retryNetwork.commandStats.increment ("SendRetry");
			           	// Restores the command as last transmitted. retryCount is bumped before
			           	// transmit so getCommandId reports the retry.
			           	command = previousCommand; 
			           	++retryCount;    
			        
			           	transmit (1);
					}
					catch (CBusCommandException ex)
					{                            
	             		// A failed resend is only logged, and the loop keeps waiting.
	             		Log.logEvent (2, 827, retryNetwork.settings, "C-Bus Send Error: " + ex);    
		       		}
				}
				else break;
			}
			catch (InterruptedException ex)
			{                            
				// Interruption ends the wait without completing the command.
				break;
			}
		}
	}
	
	/**
	 * Set the expected packet count
	 */
		
	final public void setExpectedCount (int v)
	{
	    expectedCount = v;
	}


    /**
     * Wait until the command has been confirmed, or no activity has been
     * seen for the timeout, then do final processing.
     * USE WITH CAUTION: this method will block until then.
     */

    final public void awaitCompletion()
    {
        // lastTime starts equal to lastActivityTime, so the first check always loops.
        long lastTime = lastActivityTime;

        // Blocks until updateActivityTime has been called at least once. Then it waits until a
        // confirm arrives or no activity is seen for timeout ms.
        while (lastActivityTime == 0 || (!responded && lastTime - lastActivityTime < timeout))
        {
           try
           {
                // Polls at half the timeout, so the idle limit is overshot by at most timeout/2.
                // Interrupts are ignored.
                waitMillis (timeout / 2);
           }
           catch (InterruptedException ex)
           {
           }

           lastTime = System.currentTimeMillis();
        }
        
        // Runs whether the command was confirmed or simply went idle.
        onComplete();
    }

	/**
	 * Update the last activity time for this command
	 */

	final public void updateActivityTime()
	{
		lastActivityTime = System.currentTimeMillis();                            
	}

	/**
	 * Remember the current thread as the waiting thread
	 */
	
	final public void captureThread()
	{
		waitingThread = Thread.currentThread();                            
	}

	/**
	 * Set the aborted flag 
	 */
	
	public final void setAborted (boolean v)
	{
		aborted = v;    
	}
	
	/**
	 * Test the complete status
	 */
	
	public final boolean isComplete() 
	{
	    return complete;
	}

    /**
     * Set the network for this command
     */
    
    final public void setNetwork (CBusNetwork net)
    {
    	network = net;
    }
        
    /**
     * Set the retry network for this command
     */
    
    final public void setRetryNetwork (CBusNetwork net)
    {
        retryNetwork = net;
    }

	final public String getResponseAt (int i)
	{
	    if (i > responseCount) return null;
	    else return responses[i];
	}

	final public CBusCommandPacket getResponsePacketAt (int i)
	{
	    if (i > responseCount) return null;
	    else return responsePackets[i];
	}

	/**
	 * Return the expected packet count
	 */

	final public int getOutput()
	{
	    return expectedCount;
	}

	/**
	 * Return the number of response packets received
	 */

	final public int isDebugEnabled()
	{
	    return responseCount;
	}

	/**
	 * Set a timeout override for this command
	 */
	
	final public void setTimeoutOverride (int v)
	{
	    timeoutOverride = v;
	}

	/**
	 * Test whether the first byte of a packet has six in its low three bits
	 */
	
	public static boolean isSixCode (String pkt)
	{
	    if (pkt==null || pkt.length() < 2)
	        return false;

	    int code;
	    
	    try
	    {
        		code = parseHexByte (pkt.substring (0, 2));
	    }
	    catch (NumberFormatException ex)
	    {
	        return false;
	    }
	    
	    // "86" and "0E" both give true, since 0x86 & 7 and 0x0E & 7 are both 6.
	    if ((code & 0x7) == 0x6) return true;
	    else return false;
	}
	
	/**
	 * Set the expected char. The first character of a confirmation
	 * must match it for the confirmation to belong to this command.
	 */
	
	final public void setExpectedChar (char c)
	{
	    expectedChar = c;
	}
	
	/**
	 * Get the expected char
	 */
	
	final public char getExpectedChar()
	{
	    return expectedChar;
	}
	
	/**
	 * Process a confirmation: returns true if the confirmation was
	 * handled by this command, false otherwise
	 */
	
	public final boolean processConfirmation (char[] chars)
	{
	    // only relevant while the command is sent or not responding

	    if (!notResponding && !sent) return false;
	    
	    // already confirmed
	
	    if (responded) return false;	    
	    	    	    
	    // does the confirmation belong to this command?

	    if (expectedChar == chars[0])
	    {
	        // the command was confirmed

            if (chars[1] == '.' || (hashStrict && chars[1] == '#'))
            {
            		// The success and retry paths dereference retryNetwork, so it must be set
            		// before a matching confirmation arrives. chars needs at least two entries
            		// once chars[0] matches.
            		// Only a command sent with a callback is fed on here: dispatchCommand feeds on the one it waits for.
            		if (confirmRequired && callback != null)
		        retryNetwork.dispatchResponseToSender (this);
		    
            		retryNetwork.commandStats.increment ("SendConfirmed");
                // Set before onComplete, so onComplete sees the command as confirmed.
                responded = true;
                onComplete();
                if (!sent) notifyWaiters();
            }
    
	        // hash, percent or dollar means we should retry the command,
	        // if the retry limit allows
                
	        else if (chars[1] == '#' || chars[1] == '%' || chars[1]== '$')
	        {
	        		// Every '#', '%' or '$' costs one attempt. Past retryLimit the confirmation is
	        		// still reported as handled, with no resend.
	        		retryAttempts++;
	        		if (chars[1] == '#') hashCount++;
                        
	        		if (retryAttempts <= retryLimit)
	        		{
		           	retryNetwork.reader.remove (this);
                            
		           	try
		           	{
			          	char c = chars[1];
			          	Log.logEvent (2, 827, retryNetwork.settings, "C-Bus Send Error: (" + c + ")(retrying)");    
			          	retryNetwork.commandStats.increment ("SendRetry");
			          	// transmit(1) skips handleSendFailure for this resend.
			          	transmit (1);
		           	}
		           	catch (CBusCommandException ex)
		           	{                            
		           		Log.logEvent (2, 827, retryNetwork.settings, "C-Bus Send Error: " + ex);		        	 	
		           	}
	        		}
	        }
	        
	        else return false;
	        
	        // handled
	        
	        return true;
	    }
	    
	    return false;
	}
	
	/**
	 * Check whether we match a response character
	 */
	
	final public boolean matchesChar (char[] chars)
	{
	    // only relevant while the command is sent or not responding

	    if (!notResponding && !sent) return false;
	    
	    // already confirmed
	
	    if (responded) return false;	    
	    	    	    
	    // does the confirmation belong to this command?

	    if (expectedChar == chars[0]) return true;
	    
	    return false;
	}	
	
	/**
	 * Notify our waiting thread
	 */
	
	private synchronized void notifyWaiters()
	{
	    notifyAll();
	}

	/**
	 * Wait on this command for a given time
	 */
	
	private synchronized void waitMillis (int v)
	throws InterruptedException
	{
	    wait (v);
	}

	/**
	 * See if we've encountered too many hashes
	 */
	
	final public boolean hashLimitReached()
	{
	    // Compared against retryLimit as transmit may have lowered it.
	    return (hashCount >= retryLimit);
	}
	
	/**
	 * Check whether this command will obtain a confirm event too
	 */
	
	public boolean getConfirmRequired()
	{
		return confirmRequired;
	}
	
	/**
	 * Set whether we'll obtain a confirm from our network
	 */
	
	final public void setConfirmFromNetwork (CBusNetwork net)
	{
		// A null network leaves confirmRequired unchanged.
		if (net!=null) confirmRequired = net.speedWrite;
	}
	
	/**
	 * Returns true if we can retry, false otherwise
	 */
	
	final public boolean canRetry()
	{
	    // Each call consumes an attempt, even when it returns false.
	    retryAttempts++;
	    if (retryAttempts <= retryLimit) return true;
	    else
	        return false;
	}
	
	/**
	 * Change the unit address of the command string 
	 */
	
	final public boolean rewriteAddress (int addr)
	{
		String ids = toHexByte (addr);
		
		// At least seven characters are needed: a three-character prefix plus two hex bytes.
		if (command.length() < 7) return false;
		
		// rewrite a command starting with \05 

		if (command.startsWith ("\\05"))
		{
			// The escape becomes "\03" with code 09, and the old bytes at 3-5 move after the code.
			// Bytes 5-7 are dropped.
			command =	"\\03" + ids + "09" + command.substring (3, 5) + command.substring (7, command.length());
		}
		else
		{
		    // Non-hex characters at 5-7 throw NumberFormatException out of this method.
		    int cmdType = parseHexByte (command.substring (5, 7));
		    
		    String unchanged = command.substring (0, 3);
		    
		    // Each known code steps up by 9: 00→09, 09→12, 12→1B, 1B→24, 24→2D, 2D→36. Any other
		    // code returns false and leaves command unchanged. With prefix P, "P12" + "00" + "R"
		    // becomes P + ids + "09" + "12" + "R".
		    switch (cmdType)
		    {
	            case 0x00:
	    		{
				command =	unchanged + ids + "09" + command.substring (3, 5) + command.substring (7, command.length());
	    		}
	    		break;
	    		
	    	    case 0x09:
	    		{
				command =	unchanged + ids + "12" + command.substring (3, 5) + command.substring (7, command.length());
	    		}
	    		break;
	    		
		    case 0x12:
	    		{
				command =	unchanged + ids + "1B" + command.substring (3, 5) + command.substring (7, command.length());
	    		}
	    		break;

		    case 0x1B:
	    		{
		    command =	unchanged + ids + "24" + command.substring (3, 5) + command.substring (7, command.length());
		    	}
		    	break;
		    		
		    case 0x24:
		    {
		        command =	unchanged + ids + "2D" + command.substring (3, 5) + command.substring (7, command.length());
		    }
		    break;
		    
		    case 0x2D:
		    {
		        command =	unchanged + ids + "36" + command.substring (3, 5) + command.substring (7, command.length());
		    }
		    break;
		    
		    default:
		    {
		        return false;
		    }
		} 
		}
		    
		return true;
	}

    /**
     * Commands are never disabled
     */

    public static boolean isDisabled ()
    {
    		return false;
    }

    /**
     * Allow modification of the maximum number of retries
     */
    
    final public void setMaxSendRetries (int n)
    {
     		maxSendRetries = n;
    }
    
    /**
     * Get the closed status
     */
    
    final public boolean isClosed ()
    {
    		return closed;
    }

    /**
     * Get the locked status
     */
    
    final public boolean isLocked ()
    {
    		return locked;
    }

    /**
     * Return the nth parameter to the pending command
     */
    
    final public CommandContext2 getParameter (int n)
    {
    		
        // Bounds are checked against the array length, not parameterCount, so unused slots return
        // null.
        if (parameters != null && n >= 0 && n < parameters.length)
            return parameters[n];
        else            
            return null;
    }
    
    /**
     * Return the array of parameters to the pending command 
     */
    
    final public CommandContext2[] getParameters()
    {
    		return parameters;
    }
    
    /**
     * Get the number of parameter objects present
     */
    
    final public int getParameterCount()
    {
        return parameterCount;
    }
    
    /**
     * Hook for subclasses; does nothing by default
     */
    
    public void onTimeout ()
    {
    }
    
    /**
     * Return the boolean status of this command's first parameter.
     */
    
    final public boolean isFirstParameterOn()
    {
    		CommandContext2 arg = null;
    		
		if (parameters != null &&
			parameters.length > 0)
		{
			arg = parameters [0];
			if (arg!=null) 
				return arg.isDebugEnabled();
		}
		
		// False when there are no parameters or the first slot is null.
		return false;
    }

    /**
     * Test whether a packet starts with 86 or 06
     */
    
    public static boolean hasSixFlag(String pkt) 
    {
        return (pkt.startsWith ("86") || pkt.startsWith ("06"));
    }

    /**
     * Test whether a packet starts with 86 or 06 and has 32 at its fifth byte
     */

    public static boolean isSpecialFrame(String pkt)
    {
        // Needs at least ten characters once the prefix matches, otherwise substring throws. "86"
        // and "06" both pass isSixCode.
        return (hasSixFlag (pkt) &&
                pkt.substring (8, 10).equals("32"));
    }
    
    public int capacity = 12;  
    public boolean flagged = false;
    
    final public static String ESCAPE_46 = "\\46";
    final public static String ESCAPE_05 = "\\05";
    final public static String ESCAPE_03 = "\\03";    

    final public static char DOT_CHAR = '.';
    final public static char HASH_CHAR = '#';    
    final public static char DOLLAR_CHAR = '$';
    final public static char PERCENT_CHAR = '%';
    
	public PendingCommand parent;
		    
	public String command;
	public String previousCommand;
	public String networkName, label;
	public CBusNetwork retryNetwork;
	public CBusNetwork network;	
	
    public int expectedCount, sendCount;
    public boolean sent, complete = false;

	public int responseCount;
	/**
	 * At most seven responses fit in these arrays.
	 */
	public String[] responses = new String[7];
    public CBusCommandPacket[] responsePackets = new CBusCommandPacket[7];
	public long startTime, lastActivityTime, completionTime;
	public Thread waitingThread;
	
	/**
	 * Used only until transmit replaces it with the override or the network timeout.
	 */
	public int timeout = 3000; 
	public int timeoutOverride = 0;
	public char expectedChar = ' ';
	
	public boolean responded = false, notResponding = false, aborted = false;
	public boolean sendImmediately = false;
	public boolean confirmRequired = false;	
	public boolean deferred = false;
	/** Sent even while the network is not running (the PCI set-up). */
	public boolean forceSend = false;
	/** The sent text is looped back through the network after a confirmed send. */
	public boolean echoResponse = true;
	/** When set, dispatchCommand only queues the command and returns. */
	public Object callback = null;
	
	public int maxSendRetries = 3;
	private int attemptLimit = 0;
	public int retryCount = 0;
	/**
	 * Applies to both confirmation retries and canRetry. transmit may lower it.
	 */
	public int retryLimit = 3;
	public int retryAttempts = 0;
	private int hashCount = 0;	
	public boolean hashStrict = false;
	public boolean locked = false;
	public boolean closed = false;
	
	public CommandContext2[] parameters = null;
	
	    public int parameterCount = 0;

        // My index when saved in the database

        public int index = -1;

	public boolean waiting = false;

}

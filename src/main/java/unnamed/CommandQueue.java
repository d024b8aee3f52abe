/*
 * A first-in, first-out queue of PendingCommand objects, chained from head to tail through each
 * command's parent field and guarded by this object's monitor. enqueue appends a command and wakes
 * waiting threads, dequeue blocks until a command is present, and remove unlinks a given command
 * by identity. containsMatch, matchesAny and findMatch walk from head to tail, offering an
 * incoming packet or character response to each command and stopping at the first that accepts it.
 * nextRetry keeps its place in parked between calls, dropping long-finished commands and returning
 * timed-out ones.
 */
package unnamed;

public class CommandQueue
{
    /**
     * Next command dequeue returns; null when the queue is empty.
     */
    public PendingCommand head;
    /**
     * Last command, whose parent is null; kept null whenever head is null, which enqueue relies on
     * to detect an empty queue.
     */
    public PendingCommand tail;
    /**
     * Command where the next nextRetry call resumes its scan; null means start from head.
     */
    public PendingCommand parked;
    
    public synchronized final void enqueue(PendingCommand cmd, boolean shouldEnforceUniqueness)
    {
      // When uniqueness is asked for and the new command requires confirmation, a related queued
      // command that also requires confirmation makes the new one time out at once without being
      // queued.
      if (shouldEnforceUniqueness && cmd.getConfirmRequired())
      {
		// check for duplicates
    	PendingCommand pos = this.head;
		while (pos != null)
		{
		    if (pos.getConfirmRequired() && pos.isRelated(cmd))
		    {
                cmd.onTimeout();
		        return;
		    }
		    pos = pos.parent;
		}
		cmd.onTimeout();
      }

      if (this.tail == null)
      {
          this.head = cmd;
      } else
      {
      	// link in as new tail if we have existing queue
        this.tail.parent = cmd;
      }
      // The new tail must end the chain, otherwise a stale parent link would lead scans into
      // unrelated commands.
      cmd.parent = null;
      this.tail = cmd;
      // notify threads that something has been added to the queue
      // so they can process it
      this.notifyAll();
    }
    
    /**
     * Returns null if the thread is interrupted while waiting; otherwise returns and unlinks the
     * head.
     */
    public synchronized final PendingCommand dequeue()
    { 
      // wait for commands to become available and grab them
      try
      {
        // Re-checked after each wakeup because notifyAll wakes every waiter and another consumer
        // may take the command first.
        while (this.head == null)
        {
        	this.wait();
        }
      } catch (InterruptedException ie)
      {
        return null;
      }

      PendingCommand retval = this.head;
      this.head = this.head.parent;
      
      if (this.head == null)
      {
      	// head and tail were the same object, now everything
      	// is "empty", so clear tail too
        this.tail = null;
      }

      if (retval == null)
      {
          return null;
      }

      return retval;
    }

    /**
     * Unlinks the command matched by identity and clears its parent; a command not in the queue
     * leaves it unchanged.
     */
    public synchronized final void remove(PendingCommand cmd)
    { 
	  if (this.head == null)
	  {
		  // empty list
	      return;
	  }
	  
      if (this.head == cmd)
      {
	      this.head = cmd.parent;
	      cmd.parent = null;

	      if (this.tail == cmd)
	      {
	    	  // queue now empty
	          this.tail = null;
	      }

	      return;
      }

      // last trails pos by one step so its parent can be relinked past cmd; head was already ruled
      // out, so the first step never matches.
      PendingCommand last = this.head;
      PendingCommand pos = this.head;

      while (pos != null)
      {
        if (pos == cmd)
        {
          last.parent = pos.parent;
          // Removing the final command makes the trailing one the new tail.
          if (pos.parent == null)
          {
          	this.tail = last;
          }
          cmd.parent = null;
          return;
        }
        last = pos;
        pos = pos.parent;
      }
    }
    
    /**
     * head is tested before each dequeue, so dequeue never blocks here; the monitor is reentrant,
     * so the nested call does not deadlock.
     */
    public synchronized final void clear()
    {
        PendingCommand cmd = null;
        while (this.head != null && (cmd = this.dequeue()) != null);
    }
    
    /**
     * Only the first command whose offerResponse returns true sees the packet; later commands are
     * not offered it.
     */
    public synchronized final boolean containsMatch(CBusCommandPacket pkt)
    {
      PendingCommand pos = this.head;
      
      while (pos != null)
      {
        if (pos.offerResponse(pkt))
        {
	      return true;
        }
        
        pos = pos.parent;
      }
      return false;
    }
  
    public synchronized final boolean matchesAny(char[] resp)
    {
      PendingCommand pos = this.head;
      
      while (pos != null)
      {
        if (pos.processConfirmation(resp))
        {
	      return true;
        }

        pos = pos.parent;
      }

      return false;
    }
    
    public synchronized final PendingCommand findMatch(char[] resp)
    {
      PendingCommand pos = this.head;

      while (pos != null)
      {

        if (pos.matchesChar(resp))
        {
	      return pos;
        }
      
        pos = pos.parent;
      }
      
      return null;
    }
    
    /**
     * Builds one bracketed record per command, numbered from 1 in queue order, after the current
     * time in milliseconds.
     */
    public final String describe()
    {
        String retval = "now=";
        retval += Long.toString(System.currentTimeMillis()) + " ";
        
        PendingCommand pos = this.head;
        int count = 1;
          
        while (pos != null)
        {
            retval += "[";
            retval += Integer.toString(count) + ":";
            retval += "cmd->" + pos.command + ":";
            retval += "pktcode->" + pos.expectedChar + ":";
            retval += "waitcfm->" + (pos.notResponding ? "yes" : "no") + ":";
            retval += "gotcfm->" + (pos.responded ? "yes" : "no") + ":";
            retval += "fastwrite->" + (pos.getConfirmRequired() ? "yes" : "no") + ":";
            retval += "waitresp->" + (pos.sent ? "yes" : "no") + ":";
            retval += "gotresp->" + (pos.complete ? "yes" : "no") + ":";
            retval += "resplinecount->" + Integer.toString(pos.responseCount) + ":";
            retval += "reqtime->" + Long.toString(pos.startTime) + ":";
            retval += "senttime->" + Long.toString(pos.lastActivityTime) + ":";
            retval += "resptime->" + Long.toString(pos.completionTime);
            retval += "]";
            count++;
            pos = pos.parent;            
        }
        
        return retval;
    }
    
    /** Walks the queue from the parked position (or the head), dropping
        commands that completed long ago, and removes and returns the first
        command whose confirmation has timed out. */
    public synchronized final PendingCommand nextRetry()
    {
        // One timestamp is used for every comparison in this pass.
        long now = System.currentTimeMillis();
        
        PendingCommand cmd = this.head;
        PendingCommand next = null;
        boolean haveCurrent;
        
        // Resuming: haveCurrent false makes the loop load cmd from next, the parked command.
        if (this.parked != null)
        {
            next = this.parked;
            haveCurrent = false;
        } else
        {
            haveCurrent = true;
        }
        
        while (true)
        {
            if (!haveCurrent)
            {
                cmd = next;
                haveCurrent = true;
            }
            
            if (cmd == null)
            {
                this.parked = null;
                return null;
            }
            
            // A command times out when it has activity, waits for confirmation without receiving
            // one, and has been idle longer than timeout; for example timeout 2000, last activity
            // 10000 and now 12500 give 2500 > 2000.
            if (cmd.lastActivityTime > 0
    	        && ((now - cmd.lastActivityTime) > cmd.timeout)
    	        && cmd.notResponding
    	        && !cmd.responded)
            {
                // Read before remove, which clears cmd.parent.
                PendingCommand following = cmd.parent;
                this.remove(cmd);
                this.parked = following;
                return cmd;
            }
      
            // Finished commands are pruned after four timeouts; with timeout 2000 that is over
            // 8000 ms since last activity.
            if (cmd.lastActivityTime > 0
    	        && ((now - cmd.lastActivityTime) > (cmd.timeout * 4))
    	        && cmd.sent
    	        && cmd.complete)
            {
                next = cmd.parent;
                this.remove(cmd);
                haveCurrent = false;
                continue;
            }
    
            next = cmd.parent;
            haveCurrent = false;
        }
    }

}

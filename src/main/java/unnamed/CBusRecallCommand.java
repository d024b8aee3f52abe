/*
 * Recalls the levels of one group on a network. An address-set request is sent first. A fresh
 * instance of this class then sends the recall, and its reply is read back through getValues.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

public final class CBusRecallCommand extends NetworkRequest {
    public boolean enabled=false;
    // status requests

    public final void setEnabled(boolean enabled)
    {
      this.enabled=enabled;
    }
    public CBusRecallCommand()
    {
    }

    /**
     * Sets the address, then sends a recall request for the group, trying up
     * to three times before giving up.
     *
     * @param network number
     * @param app number
     * @param group number
     * @return status
     */
    public final int[] recallGroupLevels(int network, final int app, final int group) throws CBusCommandException {
    // Up to three attempts. A missing or negative reply to the address set throws at once and is
    // not retried. A recall with no reply waits one second and loops.
    for (int i = 3; i > 0; i--)
    {
    	LoggingCommand setAddress=new LoggingCommand();
      setAddress.logging=this.enabled;
      setAddress.network=this.network;
      setAddress.setupMulti(network,app,0x42,null,0);
      setAddress.send();

      if(!setAddress.responded)
    	  throw new CBusCommandException
    	  (827,"No response to address set"
    			  ,408,"Address set failed");

      if(setAddress.reportFlag)
    	  throw new CBusCommandException
    	  (827,"Negative Acknowledge response to address set"
    			,408,"Address set failed");

      // A new instance carries each attempt's recall and copies this object's network and logging
      // flag.
      CBusRecallCommand sds=new CBusRecallCommand();
      sds.network=this.network;
      sds.enabled=this.enabled;
      int block=0xFF;
      sds.configure(network,block,group);
      
      // Retries come only from the outer loop, so each attempt sends once, with a timeout override
      // of 4000.
      sds.maxSendRetries = 0;
  	  sds.timeoutOverride = 4000;
      sds.send();

      if(sds.responded)
      {
        return sds.getValues(app,group);
      }

      try
      {
        Thread.sleep(1000);
      }
      catch(InterruptedException ie)
      {
      }
    }
    // Reached only after three unanswered recalls; it tests this object's responded flag, not
    // those of the per-attempt instances.
    if(!responded)
    	throw new CBusCommandException
  	  (827,"No response to recall",408,"Recall failed");
    throw new CBusCommandException
  	  (827,"Abnormal completion of recall",
  			408,"Recall failed");
  }

  /**
   * Whatever application is given, 0 is passed to the superclass, so only the group selects the
   * values.
   */
  @Override
  public final int[] getValues(int application,int group)
  {
    if(enabled)
    {
      return super.getValues(0,group);
    }
    return super.getValues(0,group);
  }
}

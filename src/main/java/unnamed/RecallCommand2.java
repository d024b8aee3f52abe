package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.sys.AddressParseException;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * An object of this class is used to process a 'RECALL' command.
 */
public final class RecallCommand2 extends CommandBase
{
  
  /**
   * Create an object for running a 'RECALL' command.
   */
  public RecallCommand2 ()
  {
    accessControl = new AccessLevel ( 5);
  }
  

  /**
   * Execute a 'RECALL' command request from the client.
   * @param context the context for the command
   * @param st a
   * StringTokenizer
   *  object containing the arguments for the
   * 'RECALL' request.
   * @param sess a
   * CommandSession
   *  object representing the user session
   * @return false
   */
  @Override
  public final boolean execute ( CommandContext context, StringTokenizer st, CommandSession sess)
  {
    String scheme = nextArg ( st);
    if ( scheme == null)
    { // No scheme
    	reportBadRequest ( sess);
    	return ( false);
    }  
    
    String addrStr = nextArg ( st);
    if ( addrStr == null)
    {  // No address
    	reportBadRequest ( sess);
    	return ( false);
    }  

    int radix = 10;
    // A leading "$" marks hex, so "$1F" parses as 31.
    if ( addrStr.startsWith ( "$"))
    { // Convert hex strings to decimal
    	addrStr = addrStr.substring ( 1);
    	radix = 16;
    }  
    
    int startAddr;
    try
    { // Try and parse the address
    	startAddr = Integer.parseInt ( addrStr, radix);
    }  
    catch( NumberFormatException e)
    {
    	reportBadRequest ( sess);  // Bad address
    	return ( false);
    }  
    
    // With no third argument, exactly one byte is recalled.
    int numAddr = 1;
    addrStr = nextArg ( st);
    if ( addrStr != null)
    {
    	try
    	{
    		numAddr = Integer.parseInt ( addrStr);
    	}  
    	catch( NumberFormatException e)
    	{
    		reportBadRequest ( sess);  // Bad count
    		return ( false);
    	}  
    }  

    // The start must lie in 0 to 255, the count in 1 to 8, and the last byte at or below 0xff.
    // Start 250 with count 8 would end at 257 and gets 405.
    if ( (startAddr + numAddr - 1) > 0xff || startAddr < 0 ||
        numAddr >  0x08 || numAddr < 1)
    { // Invalid address
    	sess.sendResponse ( 405, (String) null);
    	return ( false);
    }  
    
    /* Whether we found a suitable object */
    Enumeration e;
    Object  found_object = null;

    /* Find the appropriate object */
    CBusObject2  obj;
    ParsedArgs  ol = null;
    
    /* Attempt to resolve the given address */
    try
    {
      // The first argument is the address to resolve, relative to the context's default target.
      ol = AddressResolver.resolve ( context.getDefaultTarget (), scheme,
					  false, null);
    }
    catch ( AddressParseException ape )
    {
      sess.sendResponse ( 401, ape.getMessage ());
      return false;
    }
  		
    if ( ol == null )
    {
      /* Couldn't find the address. */
      sess.sendResponse ( 401, (String) null);
      return false;
    }

    e = ol.elements ();
    // Objects that are not units are skipped without any response.
    while ( e.hasMoreElements ())
    {
      obj = (CBusObject2) e.nextElement ();
      if(obj instanceof CBusUnit)
      {
    	  CBusUnit u = (CBusUnit)obj;
    	  
          CBusCommandException  cbce;

          // We need to have an ID and an application
          AddressedPacket  ap = new AddressedPacket ();

          // Fill out the appropriate data
          ap.network = u.network;
          ap.configure ( u.address, startAddr, numAddr);
          try
          {
            // Attempt to read the number bytes specified
            ap.send ();
          }
          catch ( CBusCommandException e2 )
          {
            cbce = e2;
            cbce.report ();
            sess.sendResponseFor ( 401, u.settings, cbce.getMessage ());
            // A send failure is reported against that unit only, and the remaining units are still
            // tried.
            continue;
          }
          
          // Retrieve the value
          int [] value;
          // No values for this range gives 522 for this unit; the loop continues.
          if(( value = ap.getValues(startAddr, numAddr)) == null)
          {
        	  sess.sendResponseFor ( 522, u.settings, "Could not recall bytes");
        	  continue;
          }   
          // Format the reply
          //
          String reply = "300";        
          // If this object isn't the last one in the list, insert a '-'
          // instead of a ' '
          //
          reply += ( e.hasMoreElements () ? '-' : ' ');        
          // Now construct the remainder of the message
          reply += u.settings.getName () + ": recall=";
          // Each byte is shown in hex and decimal, e.g. 26 as "$1a(26),". The trailing comma is
          // cut before writing.
          for(int i = 0 ; i < numAddr ; i ++)
          {
        	  reply += "$" + Integer.toString(value[i], 16) + "(" + Integer.toString(value[i], 10) + "),";
          }
          sess.writeLine(reply.substring(0, reply.length()-1));
       }
    }// Get next object

  	// Returns false on success too; per-unit failures are reported only through responses.
  	return ( false);	
  }

  
    
}

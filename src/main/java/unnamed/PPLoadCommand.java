package unnamed;

import com.brinono.cgate.cbus.pp.PPException;

import java.util.StringTokenizer;

/*

Command: PP LOAD

Set a unit to load parameters from, or load all parameters.

	syntax: PP LOAD <prog-name> <source-address> [ ALL ]
	
	create a new unit for programming, with the given type and version
	<prog-name> is the C-Bus unit type code (e.g. KEYM8)
	<source-address> is the address that unit parameter info will be loaded from.
	if ALL is included, then read all parameters from the source
	 immediately, otherwise paramters will be read on demand.

*/

public final class PPLoadCommand extends TokenCommand
{
	public PPLoadCommand ()
	{
		this.description = "Set a unit to load parameters from, or load all parameters";

		this.helpLines = new String[]
		{
			"syntax: PP LOAD <prog-name> <source-address> [ ALL ]",
			"create a new unit for programming, with the given type and version",
			"<prog-name> is the C-Bus unit type code (e.g. KEYM8)",
			"<source-address> is the address that unit parameter info will be loaded from.",
	       "if ALL is included, then read all parameters from the source",
			" immediately, otherwise paramters will be read on demand."
		};
	}

	@Override
	public final boolean execute (CommandContext ctx, StringTokenizer args, CommandSession session)
	{
        // A null tokenizer is rejected with 400 before any parsing.
        if (args == null)
        {
            session.sendResponse (400, null);
            return false;
        }

		// parse the command line for program name, source address and the optional ALL
		
		String name = null, inputAddressString = null, inputIncludeAll = null;
		boolean fetchAll = false;

        // get the program name
  
        if (args.hasMoreTokens())
        {
  			name = args.nextToken();
        }
        else
        {
			session.sendResponse (400, null);
			return false;
        }

	    // get the input address (source address)
	  
        if (args.hasMoreTokens())
        {
  			inputAddressString = args.nextToken();
        }
        else
        {
			session.sendResponse (400, null);
			return false;
        }

	    // get the optional 'ALL' 
        
        if (args.hasMoreTokens())
        {
        	    inputIncludeAll = args.nextToken();
        	    // The optional third token must be "all" in any case. Anything else is rejected
        	    // rather than ignored. Tokens after it are not examined.
        	    if (!(fetchAll = inputIncludeAll.equalsIgnoreCase ("all")))
        	    {
                	session.sendResponse (400, null);
                	return false;
        	    }
        }

        // The programming session must already exist under this name. Load does not create one.
        UnitMemoryImage sess = SessionRegistry.getSession (name);
        if (sess == null)
        {
            session.sendResponse (408, "Programming session not found");
            return false;
        }

        // load the unit memory image
        
		try
		{	  		
		    	UnravelCheckListener printer = new UnravelCheckListener (session);
		    	sess.load (ctx.getDefaultTarget(), inputAddressString, fetchAll, printer);
			// OK is reported only if load returns without a PPException.
			reportOk (session);		      
		}
		catch (PPException ex)
		{
       	    // Load failures are reported as 408 with the exception message.
       	    session.sendResponse (408, ex.getMessage());
		}

        return false;
	}
}

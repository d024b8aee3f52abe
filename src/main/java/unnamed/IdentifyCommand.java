/*
 * Handles the identify command: it resolves a unit address to a set of C-Bus objects and, for each
 * one that is a CBusUnit, reads the requested property and writes one 300 line for it. The
 * property name is lowercased first, so matching ignores case. Units whose read fails, or whose
 * mode matches no branch, get a 521 reply instead.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;

import java.util.Enumeration;
import java.util.StringTokenizer;

public final class IdentifyCommand extends CommandBase
{


	/**
	 * Construct this object for handling the 'ID' command
	 */
	public IdentifyCommand()
	{
		accessControl = new AccessLevel(5);

		helpLines = new String[] 
		{
			"syntax: ID <unit-address> <identify-type>",
			"Run the identify commands on the given C-Bus Unit",
			"<unit-address> is a phyiscal C-Bus unit address",
			"<identify-type> is one of:",
			// ID commands.
			"   type        gives unit type string",
			"   man         gives manufacturer name",
			"   version     gives the unit version.",
			"   summary     gives summary information for the unit.",
		};
	}

	/**
	 * Execute the command.
	 */
	@Override
	public final boolean execute(CommandContext context, StringTokenizer toks, CommandSession session)
	{

		String addr;
		
		if((addr = nextArg(toks)) == null)
		{
			reportBadRequest(session);
			return false;
		}

		String m;
		
		// With no second argument the mode is "all", which none of the branches below match, so
		// each unit ends in the 521 reply.
		if((m = nextArg(toks)) == null)
			m = "all";
		
		m = m.toLowerCase();
		
		ParsedArgs l = null;
		
		// Resolve the unit address.
		
		try
		{
			l = AddressResolver.resolve(context.getDefaultTarget(), addr, false, null);
			
		}
		catch(AddressSyntaxException e)
		{
			session.sendResponse(400, e.getMessage());
			return false;
		}
		catch (DoesNotExistException e)
		{
			session.sendResponse(401, addr+" ("+e.getMessage()+")");
			return false;
		}
		catch (AddressParseException e)
		{
			session.sendResponse(401, addr+" ("+e.getMessage()+")");
			return false;
		}
		
		
		// An address that resolves without error but to no objects is reported as not found.
		if(l.size() < 1)
		{
			session.sendResponse(401, addr+ " (Object not found )");
			return false;
		}
		
		
		for(Enumeration i = l.elements(); i.hasMoreElements(); )
		{
			CBusObject2 n = (CBusObject2)i.nextElement();
				
			String v = null;
			
			String name = null;

			// Objects that are not CBusUnit instances are skipped without any reply.
			if(n instanceof CBusUnit)
			{
			
				CBusUnit u = (CBusUnit)n;
				
				if(m.equals("manufacturer") || m.equals("man") || m.equals("0"))
				{
					name = "manufacturer";
					
					try
					{
						v = u.readSerialNumber();
					}
					catch(Exception e)
					{
						v = null;
					}
				}
				else if(m.equals("type"))
				{
					
					name = "type";
					
					try
					{
						v = u.readType();
					}
					catch(Exception e)
					{
						v = null;
					}
				}
				else if(m.equals("version"))
				{
					name = "version";
					
					try
					{
						v = u.readVersion();
					}
					catch(Exception e)
					{
						v = null;
					}
				}
				else if(m.equals("summary"))
				{
					name = "summary";
					
					try
					{
						v = u.getStatusText();
					}
					catch(Exception e)
					{
						v = null;
					}
				}
				
				// Null here covers both an exception from the read and a mode that set nothing.
				if(v == null)
				{
					
					session.sendResponseFor(521, u.settings, "Identify failed.");
					continue;
				}
				
				final String pre = Integer.toString(u.address);
				
				// The code is followed by "-" while more objects remain and by a space for the
				// last, so unit 16 as the final element gives "300 p/<network>/16 type=<value>".
				session.writeLine("300" + (i.hasMoreElements() ? "-" : " ") + "p" + "/" + u.getNetworkName() + "/" + pre + " " + name+"=" + v);
			}
		}
		
		return false;
	}
}

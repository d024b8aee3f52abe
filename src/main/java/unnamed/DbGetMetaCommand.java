/*
 * Handles the DBGETMETA command: it trims trailing slashes from the database address, finds the
 * tag database holding it, looks up the elements at that address and replies with each one's OID,
 * parent OID and type, plus an application name for application elements. The database found is
 * kept in tagModel so getParentOid can resolve parents, so execute must set it before the helpers
 * run. Every reply line uses code 342 and is keyed by the trimmed request address.
 */
package unnamed;

import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.Application;
import com.brinono.cgate.tag.model.Channel;
import com.brinono.cgate.tag.model.Device;
import com.brinono.cgate.tag.model.Group;
import com.brinono.cgate.tag.model.Input;
import com.brinono.cgate.tag.model.Level;
import com.brinono.cgate.tag.model.NetVar;
import com.brinono.cgate.tag.model.Network;
import com.brinono.cgate.tag.model.OIDType;
import com.brinono.cgate.tag.model.Output;
import com.brinono.cgate.tag.model.Project;
import com.brinono.cgate.tag.model.TaggedCBusEntityType;
import com.brinono.cgate.tag.model.Unit;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public final class DbGetMetaCommand extends TagCommandBase
{

	/**
	 * Set on every execute call and read by getParentOid; while it is null no parent OID can be
	 * produced.
	 */
	public TagModel tagModel = null;


	/**
	 * Construct this object and register it as handling the 'DBGETMETA' command
	 */
	public DbGetMetaCommand()
	{
		accessControl = new AccessLevel(2);

		helpLines = new String[] 
		{
			"syntax: DBGETMETA <dbaddress>",
			"Return calculated meta data for the database element.",
		};


		CommandProcessor.registerCommand("dbgetmeta", this);
	}

	/**
	 * Execute the command.
	 */
	@Override
	public final boolean execute(CommandContext context, StringTokenizer toks, CommandSession session)
	{
		// Get the initial path.
		
		String begin;
		
		
		if((begin = nextArg(toks)) == null)
		{
			reportBadRequest(session);
			return false;
		}
		
		// Trim off trailing slashes
		begin = trimTrailingSlashes(begin);
		
		
		TagModel m = null;
		
		m = TagDatabaseManager.findDatabase(context.getDefaultTarget(), begin);
		
		// Stored before the null check, so a failed lookup also clears the model left by an
		// earlier call.
		tagModel = m;
		
		if(m == null)
		{
			reportNoTagDatabase(session);
			return false;
		}
		
		Vector elements = null;
		
		try
		{
			elements = m.findObjects(begin);
		}
		catch(TagAddressException e)
		{
			session.sendResponse(401, e.toString());
			return false;
		}		
		
		// Report the meta data of each element found for the address.
		
		for(Enumeration i = elements.elements(); i.hasMoreElements(); )
		{
			Object o = i.nextElement();
			
			String oid = null;
			String parentOid = null;
			String mtype = null;
			
			// Calculate OID, parent OID and type name.

			try
			{
				oid = getOid(o);
				parentOid = getParentOid(o);
				mtype = getTypeName(o);
			}
			catch(Exception e)
			{
				// A failed calculation is reported, but the three lines below are still sent, with
				// null for any value not reached; for example, if getParentOid throws, OID is real
				// while ParentOID and Type show null.
				session.sendResponse(444, "Calculation failed: "+e.getMessage());
			}

		
			// Produce output:

			session.sendResponse(342, begin+"/OID="+oid);
			session.sendResponse(342, begin+"/ParentOID="+parentOid);
			session.sendResponse(342, begin+"/Type="+mtype);
			
			if(o instanceof TaggedCBusEntityType)
			{

				final TaggedCBusEntityType tt = (TaggedCBusEntityType)o;
				
				// Only application elements get the extra ApplicationName line, and only when the
				// catalog knows their number.
				if(tt instanceof Application)
				{

					// Extra meta data for application types.
					String applicationName = null;
					
					if((applicationName = getApplicationName(o)) != null)
						session.sendResponse(342, begin+"/ApplicationName="+applicationName);
				}
			
			}
		}

		// The result is false on every path, including success.
		return false;
	}
	
	
	
	private static String getOid(Object o)
	{
		String result = null;
	
		if(o instanceof OIDType)
		{
			OIDType ot = (OIDType)o;
			result = ot.getOID();
		}
		
		return result;
	}
	
	/**
	 * Asks the current tagModel to resolve the element with a null second argument and takes the
	 * OID of the result if it is itself a tagged entity; any other element or result gives null.
	 */
	private String getParentOid(Object o)
	{
		String result = null;
		
		if(o instanceof TaggedCBusEntityType && tagModel != null)
		{
			final TaggedCBusEntityType tt = (TaggedCBusEntityType)o;
			
			Object parent = tagModel.resolveObject(tt, null);
			
			if(parent != null && parent instanceof TaggedCBusEntityType)
			{
				final TaggedCBusEntityType tp = (TaggedCBusEntityType)parent;

				result = tp.getOID();
			}
		}
		
		return result;
	}
	
	private static String getTypeName(Object o)
	{
		String result = null;
		
		if(o instanceof TaggedCBusEntityType)
		{
			final TaggedCBusEntityType tt = (TaggedCBusEntityType)o;
			
			// The first matching type wins, so the order of these checks decides the name for an
			// object that is an instance of more than one; an unlisted type yields null.
			if(tt instanceof Project)
				result = "Project";
			else if(tt instanceof Network)
				result = "Network";
			else if(tt instanceof Application)
				result = "Application";
			else if(tt instanceof Group)
				result = "Group";
			else if(tt instanceof NetVar)
				result = "NetworkVariable";
			else if(tt instanceof Level)
				result = "Level";
			else if(tt instanceof Unit)
				result = "Unit";
			else if(tt instanceof Device)
				result = "Device";
			else if(tt instanceof Input)
				result = "Input";
			else if(tt instanceof Output)
				result = "Output";
			else if(tt instanceof Channel)
				result = "Channel";
		}
			
		return result;
	}
	
	private static String getApplicationName(Object o)
	{
		String result = null;
		
		PluginInfo li = null;
		int num = 0;
		
		if(o instanceof TaggedCBusEntityType)
		{
			final TaggedCBusEntityType tt = (TaggedCBusEntityType)o;
			
			if(tt instanceof Application)
			{
				String addr = tt.getAddress();
				
				num = AddressResolver.parseNumber(addr);
				// A result of -1 means the address did not parse to a number, and no catalog
				// lookup is made.
				if(num != -1)
				{
					li = ApplicationCatalog.findByNumber(num); 
					if(li != null)
						result = li.name;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Removes every trailing slash, so "net/254//" becomes "net/254" and "///" becomes the empty
	 * string; null returns null.
	 */
	private static String trimTrailingSlashes(String s)
	{
		if(s != null)
		{
			String copy = new String(s);
			
			while(copy.endsWith("/"))
			{
				copy = copy.substring(0, copy.length()-1);
			}
			
			return copy;
		}
		
		return null;
	}
}

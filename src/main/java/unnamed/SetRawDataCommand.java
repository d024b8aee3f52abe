/*
 * Handles PP SET_RAW_DATA. It reads a programming session name, a start address and a hex string,
 * looks the session up in SessionRegistry, decodes the hex into byte values and writes them at the
 * start address. Missing tokens get a bare 400 reply. Lookup, address and data errors reply 408,
 * and write failures reply 461, 460 or 408 depending on the exception type.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPArrayIndexException;
import com.brinono.cgate.cbus.pp.PPBadParameterException;
import com.brinono.cgate.cbus.pp.PPException;

import java.util.StringTokenizer;

public final class SetRawDataCommand extends TokenCommand {

{
	description = "Set a block of raw programming data";
	helpLines = new String[]{"syntax: PP SET_RAW_DATA <prog-name> <start-address> <byte-pairs>",
							 "Set a  block of raw programming data",
						     "<prog-name> is the name of this programming session",
							 "<start-address> is the start address of the block to write",
							 "<byte-pairs> are the hex byte pairs to write at start address"
				};
}

	/**
	 * Process pp set_raw_data
	 */
	@Override
	public final boolean execute(CommandContext context, StringTokenizer args, CommandSession session)
	{
		if (args == null)
		{
			session.sendResponse(400, null);

			return FALSE_FLAG;
		}
		String progName = null;
		String addrTxt = null;
		String dataTxt = null;
		UnitMemoryImage session2 = null;
		int startAddr;
		
		// Get vars
		if (args.hasMoreTokens())
		{
			if ((progName=args.nextToken())!=null)
			{
				if (args.hasMoreTokens())
				{
					if ((addrTxt=args.nextToken())!=null)
					{
						if (args.hasMoreTokens())
						{
							dataTxt=args.nextToken();
						}
						else
						{
							session.sendResponse(400, null);
							return FALSE_FLAG;
						}
					}
					else
					{
						session.sendResponse(400, null);
						return FALSE_FLAG;
					}
				}
				else
				{
					session.sendResponse(400, null);
					return FALSE_FLAG;
				}
			}
			else
			{
				session.sendResponse(400, null);
				return FALSE_FLAG;
			}
		}
		else
		{
			session.sendResponse(400, null);
			return FALSE_FLAG;
		}
		
		// Check programming session
		if ((session2=SessionRegistry.getSession(progName))==null)
		{
			// The session is looked up before the address and data are checked, so an unknown name
			// is reported first even if the other arguments are also bad.
			session.sendResponse(408, "Programming session not found");
			return FALSE_FLAG;
		}
		
		// Check start address
		try
		{
			// Any exception from address parsing becomes the same 408 reply, whatever the cause.
			startAddr=NumberParser.parseNumber(addrTxt, 10, 0);
		}
		catch (Exception e)
		{
			session.sendResponse(408, "Invalid start address");
			return FALSE_FLAG;
		}

		// Check data
		int dataLen=dataTxt.length();
		int count;
		// An odd length is rejected before decoding; for example, "0A1" fails here.
		if ((dataLen%2)!=0)
		{
			session.sendResponse(408, "Bad byte pairs (length not even)");
			return FALSE_FLAG;
		}
		int[] data = new int[dataLen/2];
		for (count=0; count<dataLen/2; count++)
		{
			try
			{
				// Each pair of characters is read as one base-16 value. For example, "0AFF" gives
				// {10, 255}, while "0G" fails and sends "Bad byte string".
				data[count]=Integer.parseInt(dataTxt.substring(count*2, (count*2)+2),16);
			}
			catch (Exception e)
			{
				session.sendResponse(408, "Bad byte string (invalid value)");
				return FALSE_FLAG;
			}
		}
		
		// Write data
		try
		{
			// The OK reply is only sent if writeBytes returns without throwing. Each caught
			// exception type maps to its own reply code, with the exception message as the text.
			session2.writeBytes(startAddr, data);
		reportOk(session);
		}
		catch (PPArrayIndexException e)
		{
			session.sendResponse(461, e.getMessage());
			return FALSE_FLAG;
		}
		catch (PPBadParameterException e)
		{
			session.sendResponse(460, e.getMessage());
			return FALSE_FLAG;
		}
		catch (PPException e)
		{
			session.sendResponse(408, e.getMessage());
			return FALSE_FLAG;
		}
		// The result is false even after a successful write; the reply code tells the client the
		// outcome.
		return FALSE_FLAG;
	}
}

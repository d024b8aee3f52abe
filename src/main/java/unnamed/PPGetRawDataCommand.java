package unnamed;

import com.brinono.cgate.cbus.pp.PPArrayIndexException;
import com.brinono.cgate.cbus.pp.PPBadParameterException;
import com.brinono.cgate.cbus.pp.PPException;

import java.util.StringTokenizer;

/**
 * PPGetRawDataCommand implements the PP GET_RAW_DATA command.
 *
 */
public final class PPGetRawDataCommand extends TokenCommand {
	
	// Constructors
	public PPGetRawDataCommand() {
		description = "Get a block of raw programming data";
		helpLines = new String[] { "syntax: PP GET_RAW_DATA <prog-name> <start-address> <byte-count>",
			"Get a  block of raw programming data",
			"<prog-name> is the name of this programming session",
			"<start-address> is the start address of the block to read",
			"<byte-count> is the number of bytes to return.",
			};
	}

	// Member Methods
	
	@Override
	public final boolean execute(CommandContext accessControl, StringTokenizer args, CommandSession out) {
		// All three arguments are required. A missing one gives 400 before any session lookup.
		if (args == null) {
			// No args
			out.sendResponse(400, null);
			return false;
		}
		String arg = null;
		String progName = null;
		String startText = null;
		String countText = null;
		
		// Get the program name 
		if (args.hasMoreTokens())
			progName = args.nextToken();
		else {
			// No program name
			out.sendResponse(400, null);
			return false;
		}

		// Get the start address
		if (args.hasMoreTokens())
			startText = args.nextToken();
		else {
			// No start text
			out.sendResponse(400, null);
			return false;
		}

		// Get the byte count
		if (args.hasMoreTokens())
			countText = args.nextToken();
		else {
			// No text
			out.sendResponse(400, null);
			return false;
		}
		// Get the image
		UnitMemoryImage image = SessionRegistry.getSession(progName);
		if (image == null) {
			out.sendResponse(408, "Programming session not found");
			return false;
		}
		// Parse the start address
		int offset = 0;
		try {
			// Decimal only
			offset = NumberParser.parseNumber(startText, 10, 0);
		} catch (Exception exception) {
			out.sendResponse(408, "Invalid start address");
			return false;
		}
		int count = 0;
		// Parse the count
		try {
			// Decimal only
			count = NumberParser.parseNumber(countText, 10, 0);
		} catch (Exception exception) {
			out.sendResponse(408, "Invalid byte count");
			return false;
		}
		// Read the raw bytes
		try {
			// The more specific catches below must stay above PPException: an index error gives
			// 461, a bad parameter gives 460, and anything else gives 408.
			arg = image.readHexBytes(offset, count);
			// Return the data
			out.sendResponse(316, "RawData=" + arg);
		} catch (PPArrayIndexException exception) {
			out.sendResponse(461, exception.getMessage());
		} catch (PPBadParameterException exception) {
			out.sendResponse(460, exception.getMessage());
		} catch (PPException exception) {
			out.sendResponse(408, exception.getMessage());
		}
		return false;
	}

}

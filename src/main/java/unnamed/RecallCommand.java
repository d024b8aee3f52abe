/*
 * Sends memory recalls using the inherited AddressedPacket setup. configure builds the request for
 * the first page, the paged form replaces the command text before sending, and getReplyValues
 * takes values from the reply.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * A recall (read) of a unit's memory, set up and sent in one call.
 */
public class RecallCommand extends AddressedPacket
{
	/**
	 * Recall count bytes from an address in the unit's first memory page
	 */
	public final void request (int unit, int address, int count) throws CBusCommandException
	{
		configure (unit, address, count);
		send ();
	}

	/**
	 * Recall count bytes from an address in a later memory page: "\46 UU 00 1B PP AA CC"
	 */
	public final void request (int unit, int address, int count, int page) throws CBusCommandException
	{
		configure (unit, address, count);
		// The paged request overwrites the command that configure built and keeps only subnet from
		// it. Page, address and count each go through toHexByte.
		command = "\\46" + subnet + "001B" + toHexByte (page) + toHexByte (address) + toHexByte (count);
		send ();
	}

	/**
	 * The count values recalled from the requested address, or null
	 */
	public final int[] getReplyValues (int count)
	{
		// The start address of the reply is read back from characters 2 and 3 of prefix, parsed as
		// one hex byte.
		return getValues (parseHexByte (prefix.substring (2, 4)), count);
	}
}

/*
 * Sends store and run-flag commands to a network. A missing or negative acknowledgement becomes a
 * CBusCommandException with code 827 and response 408.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

public final class StoreCommand extends AddressProbe
{
	public final void storeValues(int group, int attribute, int[] values) throws CBusCommandException
	{
		StoreCommand c = new StoreCommand();
    	c.network = network;
    	c.setAddress(group, attribute, 2);
    	int count = values.length;
		String va = "";
		// Values are encoded in order with toHexByte and joined, and count tells how many values
		// the payload holds. An empty array sends an empty payload with a count of zero.
		for (int i=0; i < count; i++)
		{
			va += toHexByte(values[i]);
		}
    	buildCommand(group, 1, 0x42, va, count);
    	send();
    	if (!responded)
    	{
    		throw (new CBusCommandException(827, "No response to store", 408, "Store failed"));
    	}
    	if (negativeAck)
    	{
    		throw (new CBusCommandException(827, "Negative Acknowledge response to store", 408, "Store failed"));
    	}
    	return;
	}

	public final void setRunFlag(int attribute, boolean isSet) throws CBusCommandException
	{
		StoreCommand c = new StoreCommand();
    	c.network = network;
    	// The flag is sent as the text '01' when set and '00' when cleared.
    	c.buildCommand(attribute, 0xfc, 3, (isSet ? "01" : "00"), 1);
    	c.send();
    	if (!c.responded)
    	{
    		throw (new CBusCommandException(827, "No response to set/clear run flag", 408, "Store failed"));
    	}
    	if (c.negativeAck)
    	{
    		throw (new CBusCommandException(827, "Negative Acknowledge response to set/clear run flag", 408, "Store failed"));
    	}
    	return;
	}
}

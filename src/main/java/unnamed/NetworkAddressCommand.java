/*
 * Builds and sends one pending network command whose payload embeds the given number as a hex
 * byte. The waiting state, sent flag and expected response count are reset before each build.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

public final class NetworkAddressCommand extends PendingCommand
{
	public NetworkAddressCommand()
	{
		super(null);
	}

	public final void waitMillis(int ms)
	{
		clearWaiting();
		index = ms;
		command = "\\" + "46" + toHexByte(ms)+"00" + "08";
		sent = false;
		expectedCount = 0;
	}

	private void initNetwork(CBusNetwork network, int address)
	{
		this.network = network;
		waitMillis(address);
		try
		{
			send();
		}
		catch (CBusCommandException e)
		{
		}
	}
}

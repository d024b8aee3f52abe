package unnamed;

/**
*
* CommandPacket builds the packet for sending a command to a unit.
*
*/

public final class CommandPacket extends ResponseParser
{
	public final void configure(int device,int sync,int command) {
		clearWaiting();
		index=device;
		count=command;
		subnet=toHexByte(device);
		// The prefix starts with the hex of 0x80+command+1 (command 3 gives 0x84), followed by
		// sync.
		prefix=toHexByte(0x80+count+1)+toHexByte(sync);
		this.command="\\46"+toHexByte(device)+"002A"+toHexByte(sync)+toHexByte(count);
		sent=true;
		expectedCount=1;
	}
}

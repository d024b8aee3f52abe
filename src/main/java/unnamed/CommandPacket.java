package unnamed;

/**
*
* CommandPacket builds the packet for sending a command to a unit.
*
*/

public final class CommandPacket extends ResponseParser
{
	public final void configure(int device,int sync,int command) {
		reset();
		address=device;
		count=command;
		subnet=toHex(device);
		// The prefix starts with the hex of 0x80+command+1 (command 3 gives 0x84), followed by
		// sync.
		prefix=toHex(0x80+count+1)+toHex(sync);
		packet="\\46"+toHex(device)+"002A"+toHex(sync)+toHex(count);
		ready=true;
		state=1;
	}
}

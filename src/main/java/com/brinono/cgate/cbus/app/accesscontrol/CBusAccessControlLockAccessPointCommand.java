package com.brinono.cgate.cbus.app.accesscontrol;

import unnamed.CommandContext2;
import unnamed.PacketCommand;

/**
 * Class that represents an Access Control Lock Access Point command. 
 */
public class CBusAccessControlLockAccessPointCommand extends PacketCommand
{
	public CBusAccessControlLockAccessPointCommand(CommandContext2 context)
	{
		super(context);
	}


	/**
	 * Prepares the command for execution.
	 */
	public final void build(int applicationAddress, int zone, int point)
	{
		// set the SAL and send data here
		this.addressHex = toHexByte(applicationAddress);
		// Three data bytes, as in the close command, except buildByte takes 1 in place of 0.
		this.dataHex = toHexByte(buildByte(false, 1, 2)) + toHexByte(zone) + toHexByte(point);
		this.command = "\\05" + this.addressHex + "00" + this.dataHex;
		
		this.expectedCount = 0;		// no responses from a C-Bus Lock Access Point request
		this.dataLength = 3;
	}
}

package com.brinono.cgate.cbus.app.accesscontrol;

import unnamed.CommandContext2;
import unnamed.PacketCommand;

/**
 * Class that represents an Access Control Close Access Point command. 
 */
public class CBusAccessControlCloseAccessPointCommand extends PacketCommand
{
	public CBusAccessControlCloseAccessPointCommand(CommandContext2 context)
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
		// Three data bytes: the command byte from buildByte, then zone, then point. dataLength
		// below must match.
		this.dataHex = toHexByte(buildByte(false, 0, 2)) + toHexByte(zone) + toHexByte(point);
		this.command = "\\05" + this.addressHex + "00" + this.dataHex;
		
		this.expectedCount = 0;		// no responses from a C-Bus Close Access Point request
		this.dataLength = 3;
	}
}

/*
 * Fills in a PacketCommand's hex fields for an address range. The start address goes in the
 * address field, and "01" followed by the end address goes in the data field.
 */
package unnamed;

public final class ProgramAddressRange extends PacketCommand {

    public ProgramAddressRange(CommandContext2 context) {
        super(context);
    }

    /**
     * Build the command for the given start and end address
     */
	public final void setAddresses(int startAddr, int endAddr)
	{
		
		addressHex=toHexByte(startAddr);
		dataHex = "01" + toHexByte(endAddr);
		// The command text is "\05", then the address, then "00", then the data. No reply packets
		// are expected and the data length is two.
		command="\\05" + addressHex + "00" + dataHex;
		expectedCount=0;
        dataLength = 2;
    }

}

package unnamed;

/**
 * Implements serial port frame generation for binary encoded messages
 */
public final class EncodedFrame
extends AddressedPacket
{
    // configure the frame for serial input
	@Override
	public final void configure(int address, int opcode, int length)
	{
	    // initialise general data
		super.clearWaiting();
		this.index = address;
		// High byte of the opcode.
		String opcodeHex = toHexByte(opcode >>> 8);
        this.count = length;
		
		// make up the wire pdu - write packet address
		this.subnet = toHexByte(address);
		
		// write packet data
        String dataLengthHex = toHexByte(128 + count + 1);
		String opcodeLsbHex = toHexByte(opcode & 0xFF);
        this.prefix = dataLengthHex + opcodeLsbHex;
        
		String payload = this.subnet + "001B" + opcodeHex + toHexByte(opcode & 0xFF) + toHexByte(count);
		this.command = "\\46" + payload;
		
		// set the flags        
		this.sent = true;
		this.expectedCount = 1;
	}
	
	// mask the base to a byte before reading the values
	@Override
	public final int[] getValues(int base, int count)
	{
		// Keeps only the low 8 bits of base, so 0x1FF reads from 0xFF.
		return super.getValues(base & 0xFF, count);
	}
}

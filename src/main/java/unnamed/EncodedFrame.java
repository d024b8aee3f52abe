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
		super.clear();
		this.frameAddress = address;
		// High byte of the opcode.
		String opcodeHex = toHexByte(opcode >>> 8);
        this.dataLength = length;
		
		// make up the wire pdu - write packet address
		this.addressHex = toHexByte(address);
		
		// write packet data
        String dataLengthHex = toHexByte(128 + dataLength + 1);
		String opcodeLsbHex = toHexByte(opcode & 0xFF);
        this.dataHex = dataLengthHex + opcodeLsbHex;
        
		String payload = this.addressHex + "001B" + opcodeHex + toHexByte(opcode & 0xFF) + toHexByte(dataLength);
		this.encoded = "\\46" + payload;
		
		// set the flags        
		this.ready = true;
		this.count = 1;
	}
	
	// mask the base to a byte before reading the values
	@Override
	public final int[] getValues(int base, int count)
	{
		// Keeps only the low 8 bits of base, so 0x1FF reads from 0xFF.
		return super.getValues(base & 0xFF, count);
	}
}

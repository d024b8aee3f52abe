/*
 * Builds the command string for a packet to one group number from the address byte, "00" and four
 * data bytes.
 */
package unnamed;

public final class RampPacket2 extends PacketCommand {
	public RampPacket2(CommandContext2 ctx) {
		super(ctx);
	}

	public final void configure(int groupNo, int target, int level) {

		addressHex = toHexByte(groupNo);

		// the last byte is the checksum of the data bytes
		dataHex = new StringBuffer().append("03").append(toHexByte(target)).append(toHexByte(level)) .append(toHexByte((((target + level) & 0xFF ^ 0xFF) + 1) & 0xFF)).toString();

		// The checksum in dataHex makes target + level + checksum a multiple of 256; e.g. target 2
		// and level 16 give 238 (EE).
		command = new StringBuffer().append("\\05").append(addressHex).append("00").append(dataHex).toString();

		expectedCount = 0;
		dataLength = 4;
	}
}

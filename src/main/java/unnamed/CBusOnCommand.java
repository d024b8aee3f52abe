/*
 * Builds a packet command for one channel and level, writing both as hex bytes into a fixed
 * command string with no replies expected.
 */
package unnamed;

public final class CBusOnCommand extends PacketCommand   {

    public CBusOnCommand(CommandContext2 ctx) {
        super(ctx);
    }

    public final void setChannelLevel(int channel, int level) {

        addressHex = toHexByte(channel);

        dataHex = "09" + toHexByte(level);

        command =
            "\\05" + addressHex + "00" + dataHex;

        expectedCount = 0;
        dataLength = 2;
    }


}

/*
 * Builds a packet command with the same layout as CBusOnCommand but a different data prefix before
 * the level byte, and expects no replies.
 */
package unnamed;

public final class CBusRampCommand extends PacketCommand  {

    public CBusRampCommand(CommandContext2 ctx) {
        super(ctx);
    }

    public final void setChannelLevel(int channel, int level)
    {
        addressHex = toHexByte(channel);

        dataHex = "79" + toHexByte(level);

        command =
            "\\05" +
            addressHex +
            "00" + dataHex;

        expectedCount = 0;
        dataLength = 2;
    }

}

package unnamed;

public final class CBusRampCommand extends PacketCommand  {

    public CBusRampCommand(CommandContext2 ctx) {
        super(ctx);
    }

    public final void setChannelLevel(int channel, int level)
    {
        // The channel and the level are each written as one hex byte.
        channelCode = toHexByte(channel);

        commandCode = "79" + toHexByte(level);

        packetText =
            "\\05" +
            channelCode +
            "00" + commandCode;

        packetCount = 0;
        maxPackets = 2;
    }

}

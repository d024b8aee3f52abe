package unnamed;

public final class CBusOnCommand extends PacketCommand   {

    public CBusOnCommand(CommandContext2 ctx) {
        super(ctx);
    }

    public final void setChannelLevel(int channel, int level) {

        channelCode = toHexByte(channel);

        // Command code "09" comes before the level byte. The frame layout matches CBusRampCommand,
        // which uses "79".
        commandCode = "09" + toHexByte(level);

        packetText =
            "\\05" + channelCode + "00" + commandCode;

        packetCount = 0;
        maxPackets = 2;
    }


}

package unnamed;

/**
 * Packet for a C-Bus group ramp.
 * 
 */
public final class RampPacket extends PacketCommand {
    /**
     * Creates the packet for the given context
     */
    public RampPacket(CommandContext2 context) {
        super(context);
    }

    /**
     * Builds the packet for the given group, level, ramp time and wait time
     */
    public final void configure(int group, int level, int time, int waittime) {
        // Group, level and wait time are each one byte. The ramp-rate byte comes first in the
        // data.
        addressHex = toHexByte(group);
        dataHex = waitMillis(time) + toHexByte(level) + toHexByte(waittime);
        // dataLength 3 matches the three data bytes. No replies are expected.
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = 3;
    }

    /**
     * @param time to convert to a ramp rate
     * @return byte representation of the ramp rate in a C-Bus packet
     */
    private static String waitMillis(int time) {
        // Times below 4 give "02", and each higher band goes up by 0x08. 1020 or more gives "7A",
        // and a negative time gives "02". Example: 25 gives "22".
        if (time < 4)
            return "02";
        else if (time < 8)
            return "0A";
        else if (time < 12)
            return "12";
        else if (time < 20)
            return "1A";
        else if (time < 30)
            return "22";
        else if (time < 40)
            return "2A";
        else if (time < 60)
            return "32";
        else if (time < 90)
            return "3A";
        else if (time < 120)
            return "42";
        else if (time < 180)
            return "4A";
        else if (time < 300)
            return "52";
        else if (time < 420)
            return "5A";
        else if (time < 600)
            return "62";
        else if (time < 900)
            return "6A";
        else if (time < 1020)
            return "72";
        else
            return "7A";
    }
}

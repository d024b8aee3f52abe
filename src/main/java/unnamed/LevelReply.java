/*
 * Sends a level request for one byte-coded value and filters the replies, tracking the last
 * reported value and whether it changed.
 */
package unnamed;

public final class LevelReply extends PendingCommand {
    public String hexLevel;
    public boolean changed;
    public int lastValue;
    
    public LevelReply() {
        super(null);
        hexLevel = "";
        changed = false;
        lastValue = 0;
    }
    
    /**
     * Resets waiting and builds the request around the toHexByte text of n; seven replies are
     * expected.
     */
    public final void waitMillis(final int n) {
        this.clearWaiting();
        this.hexLevel = toHexByte(n);
        this.command = "\\05FF00FA" + this.hexLevel + "00";
        this.sent = true;
        this.expectedCount = 7;
    }
    
    public final boolean notifyWaiters() {
        return this.changed;
    }
    
    /**
     * Reads the header at the packet offset. Below 192 it is rejected; 192 to 223 means a two-char
     * header; 224 and up means a three-char header whose extra byte must be 00. In the long form
     * the packet's own offset is moved forward by 2, and the caller sees the moved offset.
     */
    @Override
    public final boolean acceptsResponse(final CBusCommandPacket cBusCommandPacket) {
        if (cBusCommandPacket == null) {
            return false;
        }
        final String hexPayload = cBusCommandPacket.hexPayload;
        if (hexPayload == null) {
            return false;
        }
        final int length = hexPayload.length();
        if (length < cBusCommandPacket.offset + 5) {
            return false;
        }
        int headerLength = 2;
        int header;
        try {
            header = this.setSessionId(hexPayload.substring(cBusCommandPacket.offset, cBusCommandPacket.offset + 2));
        }
        catch (NumberFormatException ex) {
            return false;
        }
        if (header < 192) {
            return false;
        }
        int dataLength;
        if (header < 224) {
            dataLength = header - 192;
        }
        else {
            dataLength = header - 224;
            headerLength = 3;
            cBusCommandPacket.offset += 2;
            if (!hexPayload.substring(cBusCommandPacket.offset, cBusCommandPacket.offset + 2).equals("00")) {
                return false;
            }
        }
        if (!hexPayload.substring(cBusCommandPacket.offset + 2, cBusCommandPacket.offset + 4).equals(this.hexLevel)) {
            return false;
        }
        final int value;
        if ((value = this.setSessionId(hexPayload.substring(cBusCommandPacket.offset + 4, cBusCommandPacket.offset + 6))) != this.lastValue) {
            this.changed = true;
        }
        // Example: a header decoding to 197 with a value of 10 gives 10 + (5 - 2) * 4 = 22; a
        // result above 255 sets sendImmediately.
        this.lastValue = value + (dataLength - headerLength) * 4;
        if (this.lastValue > 255) {
            this.sendImmediately = true;
        }
        return true;
    }
}

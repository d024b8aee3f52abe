/*
 * Parses a C-Bus command string into source, destination and route fields, and works out which
 * network the command ends up on. The constructor slices two-character fields from the string. For
 * a routed packet it walks the route hop by hop through each network's units and rebuilds
 * hexPayload without the route. routeTo does a similar walk for strings with a backslash prefix
 * and hands the packet to the last network's bridge. validateChecksum checks the trailing checksum
 * field of originalHex.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusChecksumException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;

/**
 * A C-Bus command packet, parsed for routing information.
 * 
 */

public final class CBusCommandPacket {
    public CBusCommandPacket(String message, CBusNetwork network, boolean confirmed, CommandContext2 [] groups) {
        this(message, network, groups);
        this.confirmed = confirmed;
    }
    
    /**
     * Field positions are 2..4 first address, 4..6 source and 6..8 route depth, with route entries
     * of two characters each from 8 onward. A string shorter than 14 characters, or one rejected
     * by PendingCommand.hasSixFlag, keeps source and destination at -1, routeDepth 0 and
     * hexPayload equal to the input.
     */
    public CBusCommandPacket(String message, CBusNetwork network, CommandContext2 [] groups) {
        this.groups=groups;
        this.network = network;
        this.hexPayload = message;
        this.originalHex = message;
        this.length = message.length();
        if (length < 14 || !PendingCommand.hasSixFlag(message)) {
            return;
        }
        source = PendingCommand.setSessionId(message.substring(4, 6));
        routeDepth = PendingCommand.setSessionId(message.substring(6, 8));
        offset = 8;
        if (routeDepth == 0 ) {
            destination = PendingCommand.setSessionId(message.substring(2, 4));
            offset = 8;
        } else {
            // A depth outside 1..6 returns with destination -1, hexPayload unchanged and network
            // already set to the argument.
            if ((routeDepth <= 0) || (routeDepth >= 7)) {
                return;
            }
            offset = 8;
            // The destination is the last route entry. For depth 2 the route spans 8..12 and the
            // destination comes from 10..12. The payload is then the first two characters,
            // destination, source, "00" and everything from 12 on.
            destination = PendingCommand.setSessionId(message.substring(6 + (routeDepth * 2),8 + (routeDepth * 2)));
            hexPayload = message.substring(0, 2) + 
                         PendingCommand.toHexByte(destination) +
                         PendingCommand.toHexByte(source) +
                         "00" +
                         message.substring(offset +(routeDepth * 2), length);
            routeHex = message.substring(8, 8 + (routeDepth * 2));
            CBusNetwork network2 = network;
            int targetIndex = 0;
            int address2 = PendingCommand.setSessionId(message.substring(2, 4));
            while (true) {
                if (targetIndex >= routeDepth) {
                    network = network2;
                    break;
                } else {
                    CBusUnit unit = network2.getUnit(address2);
                    // A network view moves the walk onto its far network and takes the next
                    // address from routeHex, so after routeDepth such hops the walk ends on the
                    // last far network.
                    if (unit instanceof CBusNetworkView) {
                        network2 = ((CBusNetworkView) unit).getFarNetwork();
                        address2 = PendingCommand.setSessionId(routeHex.substring(targetIndex * 2, 2 + (targetIndex * 2)));
                        targetIndex++;
                    } else if (unit instanceof ExposedMethodsHost) {
                        hexPayload = (routeDepth == 1) ?
                                     (originalHex) :
                                        ((originalHex.substring(0, 2) +
                                         originalHex.substring(4 + (routeDepth * 2), 6 + (routeDepth * 2)) +
                                         PendingCommand.toHexByte(source) +
                                         "01" +
                                         PendingCommand.toHexByte(destination) +
                                         originalHex.substring(offset + (routeDepth * 2), length)));
                        offset = 10;
                        targetIndex++;
                    } else {
                        hexPayload = originalHex;
                        offset = 8;
                        network = network2;
                        routeDepth = 0;
                        break;
                    }
                }
            }
        }
        this.network = network;
    }

    /**
     * The address is at 3..5, and the depth is the value at 5..7 divided by 9, so 18 gives 2.
     * processed is set before the depth check, so it stays true even when false is returned.
     */
    public final boolean routeTo(CBusNetwork network) {
        String message = this.originalHex;
        if (!message.startsWith("\\03")) {
            return false;
        }
        if (message.length() < 10) {
            return false;
        }
        processed = true;
        int parsedAddr = PendingCommand.setSessionId(message.substring(3, 5));
        int depth = PendingCommand.setSessionId(message.substring(5, 7)) / 9;
        if (depth < 1 || depth > 6) {
            return false;
        }
        // For depth 2 the payload is the slice 9..11, then "00", then everything from 11 on.
        hexPayload = message.substring(5 + (2 * depth), 7 + (2 * depth)) + "00" + message.substring(7 + (2 * depth), message.length());
        CBusNetwork network2 = network;
        int targetIndex = 0;
        int index = parsedAddr;
        while (true) {
            // The post-increment means each pass makes one lookup, so depth 1 routes after the
            // first lookup. A null network ends the walk with false.
            if (network2 == null || targetIndex++ >= depth) {
                break;
            }
            CBusUnit unit = network2.getUnit(index);
            if (unit != null && (unit instanceof CBusNetworkView)) {
                network2 = ((CBusNetworkView) unit).getFarNetwork();
            }
            if (targetIndex < depth) {
                index = PendingCommand.setSessionId(message.substring(5 + (2 * targetIndex)));
            } else if (targetIndex == depth) {
                this.message = hexPayload;
                network2.routeToBridge(this);
                return true;
            }
        }
        return false;
    }

    public final String getHexPayload() {
        return hexPayload;
    }

    public final String getOriginalHex() {
        return originalHex;
    }

    /**
     * Return true if this packet was flagged as confirmed.
     */
    public final boolean isConfirmed() {
        return confirmed;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final boolean isProcessed() {
        return processed;
    }

    public final void setProcessed(boolean processed) {
        this.processed = processed;
    }

    /**
     * Return the groups with which this packet is associated.
     */
    public final CommandContext2 [] getGroups() {
        return groups;
    }

    /**
     * Return the associated group or null if none exists.
     */
    private CommandContext2 getGroup(int index) {
        if (groups != null && index >= 0 && index < groups.length) {
            return groups[index];
        } else {
            return null;
        }
    }

    /**
     * Report an orphaned command reply.
     *
     * This usually indicates that multiple units exist on the network with the
     * same unit address. The reply may well come from one of them!
     */
    public final void reportOrphanReply() {
        // The unit number is read from 2..4 of hexPayload. Nothing is logged without a network,
        // and any exception ends the call silently.
        if (hexPayload.length() >= 4) {
            try {
                int i = PendingCommand.setSessionId(hexPayload.substring(2, 4));
                if (network != null) {
                    Log.logEvent(
                        5,
                        840,
                        network.settings,
                        "Orphaned command reply for unit " + Integer.toString(i) +
                        " (suggests unit address conflict)"
                    );
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * For a 12-character string count is 4, so validateChecksum sums the five fields at 0..10 and
     * compares the result with the field at 10..12. A failure is logged through network.
     */
    private boolean verifyChecksum() {
        String hexVal = this.originalHex;
        int count = (hexVal.length() - 4) / 2;
        try {
            validateChecksum(hexVal, count);
            return true;
        } catch (CBusChecksumException e) {
            network.logChecksumError(e.getMessage());
            return false;
        }
    }

    private static void validateChecksum(String hexVal, int count) throws CBusChecksumException {
        int receivedChecksum;
        if (hexVal == null) {
            throw new CBusChecksumException("null response");
        }
        int size = hexVal.length();
        if (size < count * 2 + 4) {
            throw new CBusChecksumException("response truncated");
        }
        try {
            receivedChecksum = PendingCommand.setSessionId(hexVal.substring(count * 2 + 2, count * 2 + 4));
            int checksum = 0;
            for (int i = 0; i < count + 1; i++) {
                checksum += PendingCommand.setSessionId(hexVal.substring(i * 2, (i * 2) + 2));
            }
            int checksum2 = checksum & 255;
            // The checksum is the two's complement of the sum's low byte. A sum of 500 keeps 244,
            // 244 ^ 255 is 11 and adding 1 gives 12, so sum plus checksum is 0 modulo 256.
            int i2 = ((checksum2 ^ 255) + 1) & 255;
            if (i2 != receivedChecksum) {
                throw new CBusChecksumException("expected " + Integer.toString(receivedChecksum) +
                    "\tcalculated: " + Integer.toString(i2));
            }
        } catch (NumberFormatException e) {
            throw new CBusChecksumException("response garbled");
        }
    }

    /* ****************************************************
     *  Data
     * ****************************************************
     */

    public boolean pending;

    /**
     * The unit to which this command was directed, or -1 if unknown
     */
    public int destination = -1;

    /**
     * The address from which this command was sent, or -1 if unknown
     */
    public int source = -1;

    /**
     * Kept as received, because the constructor's rebuilds, routeTo and verifyChecksum all slice
     * this string rather than hexPayload.
     */
    public String originalHex;

    /**
     * The command with any route removed.
     */
    public String hexPayload;

    /**
     * Holds the network where the route walk stopped, or the constructor argument for packets that
     * are unrouted or rejected.
     */
    public CBusNetwork network;

    public CBusNetwork replyNetwork;

    public boolean confirmed = false;

    /**
     * routeTo sets this to the stripped payload just before handing the packet to a bridge.
     */
    public String message;

    public boolean processed = false;

    /**
     * Set once the packet has been passed on to the bridges.
     */
    public boolean relayed = false;

    public CommandContext2 [] groups = null;

    /**
     * The parsed route.HEX
     */
    public String routeHex;

    /**
     * The depth of the route 0..6
     */
    public int routeDepth = 0;

    /**
     * If already parsed, the current parse offset
     */
    public int offset = 0;

    public int length;
}

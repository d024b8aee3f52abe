/*
 * Checks bus-level rules on single objects without a server. Each test builds a packet, reply,
 * queue or parser and compares its strings, numbers or flags with fixed values.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.core.CBusNetwork;
import org.junit.jupiter.api.Test;

/**
 * The bus rules the network jobs rest on: line checksum, the scan bitmap's block chain and its
 * reply prefix, routing through bridges, ramp-time coding, address and level parsing.
 */
class BusRulesTest
{
    @Test
    void checksumMakesTheBytesSumToZero() throws Exception
    {
        // Only verifyChecksum is used from this network object.
        CBusNetwork net = new CBusNetwork(null, "cni", "127.0.0.1:1", null, null);
        // Worked sum: 05+10+38+00+79+05+35 is 0x100, which is zero modulo 256. Raising the last
        // byte by one leaves 1.
        assertTrue(net.verifyChecksum("05103800790535", 5));
        assertFalse(net.verifyChecksum("05103800790536", 5));
    }

    @Test
    void scanBitmapBlocksChainByTheirLength()
    {
        LevelReply scan = new LevelReply();
        scan.waitMillis(255);
        assertEquals("\\05FF00FAFF00", scan.command);
        // D8: 24 bytes = level, first address and 22 data bytes of 4 addresses each.
        assertTrue(scan.acceptsResponse(new CBusCommandPacket("D8FF00" + "00".repeat(22) + "29", null, null)));
        // 0x58 is 88, the 22 data bytes times 4 addresses each, where the next block must begin.
        // The last bytes 29 and 25 make D8+FF+start+last sum to 0x200, which is zero modulo 256.
        assertEquals(0x58, scan.lastValue);
        assertFalse(scan.changed);
        // This block starts at 04 rather than 58, so it is accepted but marks the scan as changed.
        assertTrue(scan.acceptsResponse(new CBusCommandPacket("D8FF04" + "00".repeat(22) + "25", null, null)));
        assertTrue(scan.changed, "a block that does not start where the last ended");
        assertFalse(scan.acceptsResponse(new CBusCommandPacket("D83858" + "00".repeat(22) + "00", null, null)));
    }

    @Test
    void rampTimesAreCodedByBand()
    {
        RampPacket p = new RampPacket(null);
        p.configure(0x38, 5, 25, 128);
        // The trailing two bytes are group 5 and the level: 128 appears as 80, 0 as 00 and 255 as
        // FF, while the byte before them changes with the time asked for.
        assertEquals("\\05380022" + "0580", p.command);
        p.configure(0x38, 5, 3, 0);
        assertEquals("\\05380002" + "0500", p.command);
        p.configure(0x38, 5, 2000, 255);
        assertEquals("\\0538007A" + "05FF", p.command);
        // The table value for the code chosen for 25 is 20, so a requested time is not kept
        // exactly.
        assertEquals(20, CBusLightingApplication.rampDurations[0x22]);
    }

    @Test
    void rampLevelNeverPassesItsTarget()
    {
        RampLevel r = new RampLevel();
        r.rampTo(128, 2); // 1003 ms
        // Moving startTime 950 ms back makes getLevel compute a level near the end of the ramp,
        // where it must still be at most 128.
        r.startTime = System.currentTimeMillis() - 950;
        assertTrue(r.getLevel() <= 128, "level " + r.current);
    }

    @Test
    void queuedPacketDeclinesAnotherKindOfCommand()
    {
        CommandQueue queue = new CommandQueue();
        PacketCommand packet = new PacketCommand(null);
        packet.setup(1, 0x79, "");
        packet.confirmRequired = true;
        queue.enqueue(packet, true);
        CBusCommand other = new CBusCommand();
        other.confirmRequired = true;
        queue.enqueue(other, true);
        // The second command is appended rather than taken into the queued packet, so it becomes
        // the tail.
        assertSame(other, queue.tail);
    }

    @Test
    void scanReplyBehindAReplyPrefixIsReadPastIt()
    {
        LevelReply scan = new LevelReply();
        scan.waitMillis(255);
        // "86", unit, interface, no route: the bitmap starts at character 8.
        assertTrue(scan.acceptsResponse(new CBusCommandPacket("86050100D8FF00" + "00".repeat(22) + "00", null, null)));
        // The same 0x58 as from the bare bitmap shows that the prefix was skipped.
        assertEquals(0x58, scan.lastValue);
    }

    @Test
    void routingThroughABridgePutsItsAddressAndTheHopCountFirst()
    {
        RampPacket group = new RampPacket(null);
        group.command = "\\0538007903";
        // rewriteAddress returns true, and bridge 10 appears as 0A near the front of the command.
        assertTrue(group.rewriteAddress(10));
        assertEquals("\\030A09387903", group.command);
        RampPacket identify = new RampPacket(null);
        identify.command = "\\4614002101";
        identify.rewriteAddress(10);
        assertEquals("\\460A09142101", identify.command);
        identify.rewriteAddress(11); // a second bridge: 2 hops, the nearer bridge first
        // Bridge 11 appears as 0B, ahead of the 0A added before it.
        assertEquals("\\460B120A142101", identify.command);
    }

    @Test
    void numbersLevelsAndTimesParse()
    {
        // A $ prefix reads hex, so $0A is 10; 256 lies past the upper bound 255 and throws.
        assertEquals(10, AddressResolver.parseNumberInRange("$0A", 0, 255));
        assertThrows(NumberFormatException.class, () -> AddressResolver.parseNumberInRange("256", 0, 255));
        // 50% of 255 is 127.5, and the result 127 drops the fraction.
        assertEquals(127, AddressResolver.parseLevel("50%"));
        // 5m is five minutes, which is 300.
        assertEquals(300, AddressResolver.parseTime(new java.util.StringTokenizer("5m"), false));
        // An empty tokenizer gives 0 when the second argument is true.
        assertEquals(0, AddressResolver.parseTime(new java.util.StringTokenizer(""), true));
    }
}

/*
 * Tests NumericParam directly, without a server. parse fills value from text, toBytes and
 * fromBytes move value to and from memory bytes, toString formats it, and inRange checks it
 * against bounds given as text. The second constructor argument picks the byte order: false puts
 * the low byte first, and true puts the high byte first.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

/** Parameter programming's integer parameters: text parsing and the memory byte order. */
class NumericParamTest
{
    @Test
    void parsesPrefixesAndRoundTripsLittleEndianBytes() throws Exception
    {
        NumericParam p = new NumericParam(16, false);
        p.parse("0x1234", 10, null);
        assertArrayEquals(new byte[] {0x34, 0x12}, p.toBytes());
        assertEquals("0x1234", p.toString());

        NumericParam q = new NumericParam(16, false);
        q.fromBytes(new byte[] {0x34, 0x12});
        assertEquals(BigInteger.valueOf(0x1234), q.value);

        p.parse("$ff", 10, null);
        assertEquals(BigInteger.valueOf(255), p.value);
        // A null text takes the third argument as the value.
        p.parse(null, 10, BigInteger.TEN);
        assertEquals(BigInteger.TEN, p.value);
    }

    @Test
    void bigEndianBytesAreRightAlignedAndRangesInclusive() throws Exception
    {
        NumericParam p = new NumericParam(32, true);
        p.parse("0b101", 10, null);
        assertArrayEquals(new byte[] {0, 0, 0, 5}, p.toBytes());
        // 0x80000000 is 2^31, so with 32 bits it fills only the top byte.
        p.parse("0x80000000", 10, null);
        assertArrayEquals(new byte[] {(byte) 0x80, 0, 0, 0}, p.toBytes());
        // Both bounds are inclusive: the value equals the upper bound $80000000 and passes, while
        // 2147483647 is 2^31 − 1, one below the value, so that check fails.
        assertTrue(p.inRange("0", "$80000000"));
        assertFalse(p.inRange(null, "2147483647"));
    }
}

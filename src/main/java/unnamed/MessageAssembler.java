package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Message assembler.
 *  Assembles S2 records into a list of segments.  Each segment has a
 *  start address and the hex data of the records whose addresses follow
 *  on from it.  A record that does not continue an existing segment
 *  starts a new one at the head of the list.
 */
public final class MessageAssembler {

    /**
     * A run of contiguous data: address is where the run starts, length counts data bytes, and
     * buffer holds two hex characters per byte.
     */
    private static final class Segment {
        public int address = 0;
        public int length = 0;
        public StringBuffer buffer;
    };

    public int length = 0;
    public Vector entries;
    public MessageAssembler()
    {
        entries = new Vector();
    }

    private void dump() {
        for (Enumeration e = entries.elements(); e.hasMoreElements();) {
            Segment s = (Segment)e.nextElement();
            System.err.println("add="+Integer.toString(s.address,16)+
                               " len="+s.length);
        }
    }

    public final boolean addSegment(String segment) {
        // An empty line is accepted and changes nothing.
        if (segment.length() == 0)
            return true;
        // Lines not starting with "S" are rejected. S records other than S2 are accepted but
        // ignored.
        if (segment.startsWith("S"))  {
            if (segment.startsWith("S2")) {
                int count;
                if (segment.length() < 4 ||
                    (count=hexByteAt(segment, 2)) < 0)
                    return false;
                // The count byte covers three address bytes, the data and one checksum byte. For
                // example, a count of 0x14 (20) leaves 16 data bytes.
                int dataLen = count-3-1; // less the address and checksum bytes
                // Data starts after the "S2", count and six address characters. With 16 data
                // bytes, end = 10 + 32 = 42.
                int end = 10+(2*dataLen);
                // The two checksum characters after the data must also be present, so 16 data
                // bytes need at least 44 characters.
                if (segment.length() < end + 2)
                    return false;
                int add=hexRangeAt(segment, 4, 10);
                boolean found = false;
                for (Enumeration e = entries.elements(); e.hasMoreElements();) {
                    Segment s = (Segment)e.nextElement();
                    // Only the first segment ending exactly at this address is extended. Segments
                    // that come to meet each other are never joined. New segments go at the head,
                    // so the most recent one is tried first.
                    if (s.address+s.length == add) {
                        s.buffer.append(segment.substring(10, end));
                        s.length += dataLen;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Segment s = new Segment();
                    s.address = add;
                    s.buffer = new StringBuffer(segment.substring(10, end));
                    s.length = dataLen;
                    entries.insertElementAt(s, 0);
                }
                // Total data bytes across all segments.
                length += dataLen;
            }
        } else
            return false;
        return true;
    }

    public final int getLength() {
        return length;
    }

    /**
     * Cursor for rewind/hasNext/next. currentAddress and currentBuffer need hasNext() to be true,
     * or Vector.get throws.
     */
    private int index = 0;

    public final void rewind() {
        index = 0;
    }

    public final boolean hasNext() {
        return index < entries.size();
    }

    public final void next() {
        index++;
    }

    public final int currentAddress() {
        Segment s = (Segment)entries.get(index);
        return s.address;
    }

    public final StringBuffer currentBuffer() {
        Segment s = (Segment)entries.get(index);
        return s.buffer;
    }

    /** Parse the hex byte at the given offset, or -1 if there is none. */
    private static int hexByteAt(String s, int offset) {
        if (offset + 2 > s.length())
            return -1;
        try {
            return Integer.parseInt(s.substring(offset, offset + 2), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Parse the hex digits in the given range, or -1 if not valid. */
    private static int hexRangeAt(String s, int start, int end) {
        if (end > s.length())
            return -1;
        try {
            return Integer.parseInt(s.substring(start, end), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
};

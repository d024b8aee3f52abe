package unnamed;

import com.brinono.cgate.cbus.pp.patch.PatchException;

/**
 * Structured compacted patch record.
 *  Each patch line is accumulated into a compact byte stream with
 *  a start address.  Data is only merged when it continues the record's
 *  address range, and a block that would cover a protected address is
 *  not merged.
 */

public final class PatchRecord {

    /** Max segment bloc size (bytes before increment). */
    public static int patchWindow = 12;

	/** Buffer Start Address. */
	public int startAddress = -1;

    /** Buffer Bytes. */
    public int[] bytes = null;

	/** Block type. */
    public int type = -1;

    /** Table of protected locations in the range $00 to $FF. */
    public static int[] protectedAddresses = new int[]{
        0x20, 0x21, 0x70, 0x72, 0xF7, 0xFF
    };

    /* Protected location ranges. */
    /** Start of first protected range. */
    public static int rangeOneStart = 0x72;
    /** End of first protected range. */
    public static int rangeOneEnd   = 0xF1;
    /** Start of second protected range. */
    public static int rangeTwoStart = 0xF7;
    /** End of second protected range. */
    public static int rangeTwoEnd   = 0xFE;

    /** Initial block type, will not join anything. */
    public static final int TYPE_INITIAL  = 0;
    /** Middle block type, will join initial type. */
    public static final int TYPE_MIDDLE   = 1;
    /** Final block type, will join end initial types. */
    public static final int TYPE_FINAL    = 2; // included for completeness


    /** Reserved block type, will not join other reserved continuation blocks. */
    public static final int TYPE_RESERVED = 3;
    /** Non type */
    public static final int TYPE_NONE = -1;

	/** Get Bytes */
	public final int[] getBytes() {
        // Null until the first merge.
        return bytes;
	}

    /** Set Bytes */
    private void setBytes(int[] v) {
        bytes = v;
    }
	/** Get Start Address */
	public final int getStartAddress() {
        return startAddress;
	}
    /** Set Start Address */
    private void setStartAddress(int v) {
        startAddress = v;
    }
	/** Get Type */
	public final int getType() {
        return type;
	}
    /** Set Type */
    private void setType(int v) {
        type = v;
    }
    /** Convert buffer to a string for debug. */
    @Override
    public final String toString() {
        String s = "type: "+Integer.toString(type)+
                   " start add: $"+Integer.toString(startAddress, 16)+" bytes:";
        // Needs bytes to be set, so it is only valid after the first merge.
        for (int i=0; i<bytes.length; i++)
            s += " $"+Integer.toString(bytes[i], 16);
        return s;
    }

    /**
     * Merge as much data as possible into the record.
     *  Some locations are protected.  If the part of the data that would
     *  be merged covers a protected address nothing is merged.  The
     *  entire buffer will be returned.
     *
     * @param add The start address of the data.
     * @param data The data bytes.
     * @param t The block type: only data of the record's type is merged.
     * @return An array containing the remaining bytes, if any.
     */
    public final int[] merge(int add,
                       int[] data,
                       int t) {

        // These fields are static and mutable, so patchWindow and the protected tables are shared
        // by every record.
        int bytesAbsorbed = 0;
        // get a static references
        int dataLen = data.length;

        // refuse blocks that don't match the type
        if (type != TYPE_NONE && t != type)
            return data;

        // The check against TYPE_NONE lets the first merge accept any type; after that, only the
        // record's type merges.
        int start, end, space;
        space = 0;

        // see if an initial block(!len)
        if (bytes == null) {
            // add the maximum size of the block
            space = patchWindow;
            // The first block takes up to patchWindow bytes with no protected-address check. For
            // example, 20 bytes keep 12 and return 8.
            type = t;
            startAddress = add;
            // see if we have less than a defined block
            if (space > dataLen)
                return appendBytes(dataLen, data);
            return appendBytes(space, data);
        }

        // check for fit in the existing block
        // absorb as much as possible
        space = patchWindow - bytes.length;
        // see if our address is at the end
        if (add != startAddress+bytes.length)
            return data;
        // Only data starting exactly at the record's end can be appended.
        if (add != startAddress + bytes.length)
            return data;
        // get number of elements which will fit, or all we have
        int absorb = space > dataLen ? dataLen : space;
        // With start 0x1C, 4 bytes held and 4 offered, the range 0x20 to 0x23 covers 0x20, so
        // nothing is merged.
        start = add;
        end = add + absorb - 1;
        // see if a protected address is covered
        for (int i=0; i<protectedAddresses.length; i++) {
            // Only the single addresses are checked here. The ranges are used by isProtected.
            int a = protectedAddresses[i];
            if (a >= start && a <= end) {
                // Returning the original array means nothing was merged.
                return data;
            }
        }
        // absorb what fits and return the rest
        return appendBytes(absorb, data);
    }

    /**
     * Append bytes to the end of the list.
     *  The list is appended with values from the input list.
     *  If the input list has more than can be absorbed into the block the unabsorbed portion is removed
     *  and returned.
     * @param absorb Number of bytes to absorb into the existing block.
     * @return An array containing the un-absorbed bytes.
     */
    private int[] appendBytes(int absorb, int[] data) {
        // Builds a new array each time; the old buffer is never modified. Absorbing zero bytes
        // still returns an empty remainder. On a first merge, that leaves bytes non-null, so
        // isEmpty becomes false.
        int oldCount;
        if (bytes == null)
            oldCount = 0;
        else
            oldCount = bytes.length;
        // allocate a new array
        int[] d = new int [oldCount+absorb];
        // copy across the existing bytes
        for (int i=0; i<oldCount; i++)
            d[i] = bytes[i];
        // append what we can
        for (int i=0; i<absorb; i++)
            d[i+oldCount] = data[i];
        // replace the buffer
        bytes = d;

        // push back anything remaining, if anything remains
        if (data.length > absorb) {
            int extra = data.length-absorb;
            int[] e = new int[extra];
            // the clipped bytes are the rest
            for (int i=0; i<extra; i++)
                e[i] = data[i+absorb];
            return e;
        }

        // nothing left
        return new int[0];
    }

	/** Test if the range is empty. */
	public final boolean isEmpty() {
        if (bytes == null)
			return true;
		return false;
	}
    /** Test if in a protected area. */
    public final boolean isProtected() {
        // Only the start address is tested, against inclusive ranges 0x72 to 0xF1 and 0xF7 to
        // 0xFE.
        if (startAddress >= rangeOneStart && startAddress <= rangeOneEnd ||
            startAddress >= rangeTwoStart && startAddress <= rangeTwoEnd)
            return true;
        return false;
    }

    /**
     * Verify the data in the buffer.
     *  Compares the data array with the contents of the buffer.
     *  If they differ, throws a PatchException.
     * @param data The record returned by the target unit.
     */
    public final void verify(int[] data) throws PatchException {
        // Requires a merged buffer. The lengths must match exactly; the first differing byte is
        // reported by its address.
        if (data == null ||
            data.length != bytes.length)
            throw new PatchException("Patch Verify failed");
        // compare this block for values
        for (int j=0; j<bytes.length; j++) {
            if (data[j] != bytes[j]) {
                throw new PatchException("Patch Verify failed at location $"+
                                         Integer.toHexString(startAddress+j));
            }
        }
    }

};

/*
 * Loads one patch file and then writes it to a unit or verifies it there. parse must come first:
 * it checks each record line and feeds the record's bytes to PatchRecord.merge, which takes what
 * fits into the current record and returns the rest, so neighbouring data fills one record until
 * merge declines. write then walks the records in order, unlocks protected ones before storing,
 * and stops at the first failure with a PatchException. Earlier records stay written when that
 * happens.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.pp.patch.PatchException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * One patch file of a patch set. It is text of hex records, one a line,
 * <code>:LLAAAATTDD..CC</code>: LL the count of data bytes, AAAA the start address, TT the block
 * type (PatchRecord.TYPE_*), the data bytes, and CC the two's complement of the sum of all the
 * bytes before it. A record with no data ends the file; other lines are ignored. The data is
 * gathered into PatchRecords, which are written to a unit and verified.
 */
public final class PatchFile {

	private String name;
	/**
	 * Records are kept in parse order, and write passes each record's index, masked to a byte, to
	 * setupMulti.
	 */
	private Vector records = new Vector();

	public PatchFile(String name) {
		this.name = name;
	}

	/**
	 * Reads the records of the file.
	 *
	 * @exception PatchException A line is not a valid record.
	 */
	public void parse(InputStream in) throws PatchException {
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		PatchRecord current = null;
		try {
			String line;
			int lineNo = 0;
			while ((line = br.readLine()) != null) {
				lineNo++;
				line = line.trim();
				if (!line.startsWith(":"))
					continue;
				int[] b;
				try {
					// The shortest record is a colon and five bytes (LL, AAAA, TT, CC), which is
					// 11 characters, and the length must be odd so the hex after the colon is
					// whole bytes; ":0000000000" is the smallest that passes.
					if (line.length() < 11 || (line.length() % 2) == 0)
						throw new NumberFormatException();
					// b holds every byte after the colon, including the checksum. A pair that is
					// not hex fails in parseInt and ends in the same PatchException.
					b = new int[(line.length() - 1) / 2];
					for (int i = 0; i < b.length; i++)
						b[i] = Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
				} catch (NumberFormatException e) {
					throw new PatchException("Bad record in " + name + " line " + lineNo);
				}
				int sum = 0;
				for (int i = 0; i < b.length; i++)
					sum += b[i];
				// LL must equal the number of bytes between the header and the checksum, and all
				// bytes must sum to 0 mod 256. For ":01001000AA45", b has 6 bytes and LL is 1 = 6
				// - 5, and 01+00+10+00+AA+45 = 0x100, which passes.
				if (b[0] != b.length - 5 || (sum & 0xFF) != 0)
					throw new PatchException("Bad record in " + name + " line " + lineNo);
				// A record with no data ends parsing even if more lines follow. Nothing else needs
				// finishing, because records already holds every PatchRecord started.
				if (b[0] == 0)
					break;
				int[] data = new int[b[0]];
				System.arraycopy(b, 4, data, 0, data.length);
				// The address is big-endian: in ":01001000AA45" it is 0x0010, and the type byte is
				// 00.
				int address = (b[1] << 8) | b[2];
				// merge returns the data it did not take. The amount taken advances the address,
				// and any leftover drops current so the next pass starts a new PatchRecord; one
				// line can therefore span several records.
				while (data.length > 0) {
					if (current == null) {
						current = new PatchRecord();
						records.add(current);
					}
					int[] rest = current.merge(address, data, b[3]);
					address += data.length - rest.length;
					if (rest.length > 0)
						current = null;
					data = rest;
				}
			}
		} catch (IOException e) {
			// A read error becomes a PatchException that names the file.
			throw new PatchException("Unable to read " + name + ": " + e.getMessage());
		}
	}

	/**
	 * Writes the records to the unit, or reads them back and compares them.
	 *
	 * @param unit The unit to patch.
	 * @param pts The destination for progress messages.
	 * @param legacy Only tell pts what would be written or verified; send nothing.
	 * @param verify Verify instead of write.
	 * @exception PatchException A write or verify failed.
	 */
	public void write(CBusUnit unit, UnravelCheckListener pts, boolean legacy, boolean verify)
		throws PatchException {
		for (int i = 0; i < records.size(); i++) {
			PatchRecord r = (PatchRecord) records.elementAt(i);
			int[] bytes = r.getBytes();
			// In legacy mode each record's hex start address and its bytes are only reported to
			// pts, for both write and verify, and nothing reaches the unit.
			if (legacy) {
				pts.onMessage((verify ? "verifying $" : "writing to $") + Integer.toHexString(r.getStartAddress())
					+ ":" + bytesToString(bytes));
				continue;
			}
			if (verify) {
				// Verify reads back as many bytes as the record holds from its start address and
				// leaves the comparison to PatchRecord.verify. This path continues before the
				// unlock step, so no unlock request is sent when verifying.
				r.verify(unit.readMemory(r.getStartAddress(), bytes.length, true));
				continue;
			}
			// A protected record first gets an unlock request for its start address. A send error
			// or a missing response stops the whole patch before the store is tried.
			if (r.isProtected()) {
				DuplicateCheckRequest unlock = new DuplicateCheckRequest();
				unlock.network = unit.network;
				unlock.configure(unit.address, r.getStartAddress());
				try {
					unlock.send();
				} catch (CBusCommandException e) {
					throw new PatchException("Patch unlock failed: " + e.getMessage());
				}
				if (!unlock.responded)
					throw new PatchException("Patch unlock failed: no response");
			}
			CBusCommand store = new CBusCommand();
			store.network = unit.network;
			store.setupMulti(unit.address, r.getStartAddress(), i & 0xFF, bytes, bytes.length);
			try {
				store.send();
			} catch (CBusCommandException e) {
				throw new PatchException("Patch write failed: " + e.getMessage());
			}
			// The store must get a response, and a set reportFlag counts as a negative
			// acknowledgement. Either one stops the patch at this record.
			if (!store.responded)
				throw new PatchException("Patch write failed: no response");
			if (store.reportFlag)
				throw new PatchException("Patch write failed: Negative Acknowledge response");
		}
	}

	private static String bytesToString(int[] bytes) {
		String s = "";
		for (int i = 0; i < bytes.length; i++)
			s += (i > 0 ? ", " : "") + Integer.toHexString(bytes[i]);
		return s;
	}

	public String toString() {
		String s = name + ":";
		for (int i = 0; i < records.size(); i++)
			s += "\n" + records.elementAt(i).toString();
		return s;
	}
}

/*
 * Wraps an input stream and serves its bytes Base64-encoded or Base64-decoded, one block at a
 * time, with Base64Codec doing the block work. read() refills a small buffer whenever bufferPos is
 * negative: 3 input bytes become 4 output chars when encoding, and 4 significant chars become up
 * to 3 bytes when decoding. It then hands out buffered bytes until the buffer is spent. The array
 * read is built on read(), so both share the same buffer and line counter.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A class to encode and decode Base64 streams.
 */
public final class Base64InputStream extends FilterInputStream {

	//-----------------------------------------------------
	// Private state variables
	//-----------------------------------------------------
	private boolean encode;
	/**
	 * Next buffered byte to hand out; -1 means the buffer is empty and must be refilled before the
	 * next read.
	 */
	private int bufferPos;
	private byte[] buffer;
	private int bufferSize;
	private int bufferLength;
	private int lineLength;
	private boolean noLineBreaks;

	//-----------------------------------------------------
	// Construct a Base64 stream for decoding only
	//-----------------------------------------------------
	private Base64InputStream (InputStream in) {
		this (in, 0);
	}

	//-----------------------------------------------------
	// Construct a Base64 stream for encoding (option bit 1)
	// or decoding; option bit 8 disables the line breaks
	//-----------------------------------------------------
	public Base64InputStream (InputStream in, int options) {
		super (in);
		// The flag is true when bit 8 is clear, and a true value is what makes read() insert line
		// breaks; with options 1, as the file download uses, encoded output is broken every 76
		// chars.
		noLineBreaks = (options & 8) != 8;
		encode = (options & 1) == 1;
		bufferSize = encode ? 4:3;
		buffer = new byte[bufferSize];
		bufferPos = -1;
		lineLength = 0;
	}

	//-----------------------------------------------------
	// Read a single byte from the stream. Return -1 on EOS
	// returns the next character in the stream
	//-----------------------------------------------------
	@Override
	public final int read () throws IOException {
			// Do we need to get data?
		if (bufferPos < 0) {
			if (encode) {
				byte[] block = new byte[3];
				int c = 0;
				for (int i = 0; i < 3; i++) {
					try {
						int b = in.read ();
						if (b >= 0) {
							block[i] = (byte)b;
							c++;
						}
					}
						// Only a problem if we got no data at all.
					catch (IOException ioexc) { if (i == 0) throw ioexc; }
				}

				if (c <= 0) return (-1);
				Base64Codec.encodeBlock (block, 0, c, buffer, 0);
				bufferPos = 0;

					// output is always 4 bytes per block, for encoding
				bufferLength = 4;
			}
				// Decoding
			else {
				byte[] block = new byte[4];
				int i;
				for (i = 0; i < 4; i++) {
					int b;
						// Skip whitespace
					do {
						b = in.read ();
					} while ((b >= 0) &&
						(Base64Codec.decodeTable ()[b & 0x007f] <= -5));
					if (b < 0) break;
					block[i] = (byte)b;
				}   // end for: each needed input byte

				if (i == 4) {
					bufferLength = Base64Codec.decodeBlock (block, 0, buffer, 0);
					bufferPos = 0;
				}
					// Input stream is at the end if i == 0, otherwise it is improperly padded
				else if (i == 0) return (-1);
				else throw new IOException ("Improperly padded Base64 input.");
			}   // end else: decode
		}   // end if: get data

		if (bufferPos >= 0) {
				// Encoded output is broken into 76 char lines unless disabled
			if (bufferPos >= bufferLength) return (-1);
			// Example: 57 input bytes make 19 blocks of 4, so after 76 chars lineLength reaches 76
			// and the next call returns a newline before any further output.
			if (encode && noLineBreaks && lineLength >= 76) {
				lineLength = 0;
				return ('\n');
			}
			else {
				lineLength++;
				int b = buffer[bufferPos++];
				if (bufferPos >= bufferSize) bufferPos = -1;
				return (b & 0xFF);
			}
		}
		else throw new IOException ("Error in Base64 code reading stream.");
	}

	//-----------------------------------------------------
	// Read a couple of bytes from the stream.
	// returns the no of bytes read or -1 on EOS
	//-----------------------------------------------------
	@Override
	public final int read (byte[] buf, int off, int len) throws IOException {
		int i;
		// Stops early at end of stream and returns the count gathered; -1 comes back only when
		// nothing at all was read.
		for (i = 0; i < len; i++) {
			int b = read ();
			if (b >= 0) buf[off + i] = (byte)b;
			else if (i == 0) return (-1);
			else break;
		}
		return (i);
	}
}

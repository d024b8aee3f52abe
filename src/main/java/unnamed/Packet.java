/*
 * Decodes and re-encodes a packet written as a hex string whose first byte is a header holding an
 * extended flag, a type and a payload length in bytes. parse splits off the header byte and hands
 * the rest to parseHeader. parseHeader takes exactly length*2 hex characters as data and keeps
 * anything after them as the remainder for the next packet. toString and getLengthValue rebuild
 * the header from the current fields, so later field changes show up in the encoding.
 */
package unnamed;

/** Parse and manipulate packets of information
 */
public final class Packet
{
	//-------------------------------------------------------------------------
	//------------------------ instance variables -----------------------------

	public boolean extended = false;
	public int type = 0;
	public int length = 0;
	public String data = "";
	public String remainder = "";
	//-------------------------------------------------------------------------
	//------------------------ public interface -------------------------------

	/** Parse a string (in hexadecimal) into the packet structure
	 * @param source The string to parse
	 */
	public final boolean parse(String source)
	{
		int header;
		try
		{
			// The first two characters form the header byte; everything after them is the payload
			// plus any following packets.
			header = PendingCommand.parseHexByte(source.substring(0, 2));
		}
		catch(NumberFormatException ex)
		{
			return false;
		}
		return parseHeader(header, source.substring(2, source.length()), true);
	}

	/** Parse the packet header field, allowing no data after the packet
	 * @param header The header field to parse
	 * @param source The string to parse
	 */
	private boolean parseStrict(final int header, final String source)
	{
		return parseHeader(header, source, false);
	}

	/** Parse the packet header field and check the length
	 * @param header The header field to parse
	 * @param source The string to parse
	 * @param allowRemainder Whether data may follow the packet
	 */
	private boolean parseHeader(final int header, final String source, final boolean allowRemainder)
	{
		// parse the header field
		int packetLength;
		int packetType;
		boolean isExtended;
		// Bit 7 selects the layout. Extended headers put the type in bits 5-6 and the length in
		// bits 0-4 (up to 31); standard headers put the type in bits 3-6 and the length in bits
		// 0-2 (up to 7). Examples: 0x8A is extended with type 0 and length 10, and 0x1B is
		// standard with type 3 and length 3.
		if ((header & 0x80) != 0)
		{
			isExtended = true;
			packetType = (header >> 5) & 0x03;
			packetLength = header & 0x1F;
		}
		else
		{
			isExtended = false;
			packetType = (header >> 3) & 0x0F;
			packetLength = header & 0x07;
		}
		// check the length is ok
		if (packetLength * 2 > source.length())
		{
			// Lengths count bytes while source holds hex characters, hence the *2; for example,
			// length 3 needs at least 6 characters.
			return false;
		}
		if (!allowRemainder && packetLength * 2 < source.length())
		{
			// In strict mode, any characters after the payload cause rejection.
			return false;
		}
		// Fields are assigned only after both checks pass, so a failed parse leaves the previous
		// contents intact.
		extended = isExtended;
		type = packetType;
		length = packetLength;
		data = source.substring(0, packetLength*2);
		// Example: length 2 with source "AABBCC" gives data "AABB" and remainder "CC".
		remainder = source.substring(packetLength*2, source.length());
		return true;
	}
	
	/** Encode the packet as a string
	 * @return The encoded packet in the format used in wire system comands
	 */
	@Override
	public final String toString()
	{
		return encodeHeader() + data;
	}

	/** Encode the packet header as a hex string
	 * @return The encoded header byte
	 */
	private String encodeHeader()
	{
		String hex = null;
		int temp = 0;
		if (extended)
		{
			// Each field is masked to its bit width, so an extended length of 33 encodes as 1; for
			// in-range fields this reverses parseHeader.
			temp = 0x80 | ((type & 0x03) << 5) | (length & 0x1F);
		}
		else
		{
			temp = ((type & 0x0F) << 3) | (length & 0x07);
		}
		hex = PendingCommand.toHexPadded(temp, 1);
		return hex;
	}

	/** Get the packets extended state
	 * @return The extended state
	 */
	public final boolean isExtended() 
	{
		return extended;
	}

	/** Get the packets type
	 * @return The packet type
	 */
	public final int getType() 
	{
		return type;
	}

	/** Get the packets length
	 * @return The packet length
	 */
	private int getLength() 
	{
		return length;
	}

	/** Get the encoded header byte as a value
	 * @return The header byte value
	 */
	public final int getLengthValue() 
	{
		// This returns the whole header byte, not the length field; for example, extended, type 0
		// and length 10 give 0x8A.
		return PendingCommand.parseHexByte(encodeHeader());
	}

	/** Get the packets data
	 * @return The packet data
	 */
	public final String getData() 
	{
		return data;
	}

	/** Get the packets remaining data
	 * @return Any remaining data belonging to the next packet
	 */
	public final String getRemainder()
	{
		return remainder;
	}

	/** Get the packets data
	 * @param position Position of byte
	 * @return The packet data byte HEX encoded
	 */
	private String getDataHex(final int position)
	{
		// Each byte is two hex characters, so position 2 reads characters 4 and 5 of data.
		int offset = position * 2;
		return data.substring(offset, offset+2);
	}
	/** Get the packets data as a byte
	 * @param position Position of byte
	 * @return The packet data byte
	 */
	public final int getDataByte(final int position)
	{
		return PendingCommand.parseHexByte(getDataHex(position));
	}
}

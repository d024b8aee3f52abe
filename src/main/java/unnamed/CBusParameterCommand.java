/*
 * Reads one attribute of one unit and returns its data bytes or its text. setupRequest stores the
 * hex request and sets up the inherited pending-command state, and the inherited send carries out
 * the exchange. setCommandId is handed each incoming line and accepts either a plain reply with
 * the matching attribute or one behind a prefix that names the unit; it sets waiting for the
 * prefixed form. parseResponse then skips that prefix when waiting is set and returns only the
 * data bytes.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * Reads one identify attribute of a unit (type, version, status ...): the request is
 * "\46 UU 00 21 AA", the reply "8n AA" and n-1 data bytes, or the same behind an
 * 8-character prefix.
 */
public class CBusParameterCommand extends PendingCommand
{
	// the attribute and the unit as hex, and the unit a reply must come from
	public String typeCode, unitCode, android;

	public CBusParameterCommand ()
	{
		super (null);
	}

	/**
	 * Set up the request for an attribute of a unit
	 */
	public void setupRequest (int unit, int code)
	{
		clearWaiting ();
		index = unit;
		typeCode = toHexByte (code);
		unitCode = toHexByte (unit);
		android = unitCode;
		command = "\\46" + unitCode + "0021" + typeCode;
		sent = true;
		expectedCount = 1;
	}

	/**
	 * Read an attribute of a unit; null when no valid reply came
	 */
	public int[] sendBytesRequest (CBusNetwork net, int unit, int code)
	{
		network = net;
		setupRequest (unit, code);
		try
		{
			send ();
		}
		catch (CBusCommandException e)
		{
			return null;
		}
		if (!complete) return null;
		return parseResponse (getResponseAt (0));
	}

	/**
	 * Read an attribute of a unit as text
	 */
	public String sendStringRequest (CBusNetwork net, int unit, int code)
	{
		int[] v = sendBytesRequest (net, unit, code);
		return (v == null) ? null : decodeAsciiChars (v, 0, v.length);
	}

	/**
	 * The data bytes of a reply, after its length and attribute bytes
	 */
	public int[] parseResponse (String reply)
	{
		// waiting was set by setCommandId when the reply arrived behind the 8-character prefix, so
		// the length byte starts at position 8 instead of 0.
		int pos = waiting ? 8 : 0;
		try
		{
			// For the reply "83014142": 0x83 ^ 0x80 = 3, minus 1 for the attribute byte gives 2,
			// and the data "4142" from position 4 yields {0x41, 0x42}. A short or malformed reply
			// throws a runtime exception and gives null.
			return parseHexBytes (reply.substring (pos + 4), (parseHexByte (reply.substring (pos, pos + 2)) ^ 0x80) - 1);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	/**
	 * Parse n hex bytes from the start of a string
	 */
	public static int[] parseHexBytes (String hex, int n)
	{
		int[] v = new int[n];
		for (int i = 0; i < n; i++)
			v[i] = Integer.parseInt (hex.substring (i * 2, i * 2 + 2), 16);
		return v;
	}

	/**
	 * Accept the unit's reply to this attribute
	 */
	@Override
	public boolean setCommandId (String id)
	{
		if (id.length () < 4) return false;
		if (isSixCode (id) && id.substring (2, 4).equals (android) && id.length () >= 12 &&
			isValidPacket (id.substring (8)) && id.substring (10, 12).equals (typeCode))
		{
			waiting = true;
			return true;
		}
		return isValidPacket (id) && id.substring (2, 4).equals (typeCode);
	}

	/**
	 * A reply starts with its length byte 8n
	 */
	public boolean isValidPacket (String id)
	{
		return id.charAt (0) == '8';
	}
}

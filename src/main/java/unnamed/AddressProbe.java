/*
 * Builds write commands to a single unit, sends them, and classifies the replies. buildCommand and
 * probeAddress set the command string, the number of replies expected and, in buildCommand, the
 * acknowledge prefixes to match. send transmits through the inherited PendingCommand machinery.
 * setCommandId decides whether an incoming reply belongs to this command and whether it was a
 * negative acknowledge.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * A write to a unit, "\46 UU 00 A<n> ..", answered by its acknowledge "32 .." or its negative
 * acknowledge "3B .." (negativeAck), alone or behind an 8-character prefix.
 */
public class AddressProbe extends PendingCommand
{
	public boolean negativeAck = false;
	// the acknowledge and negative acknowledge a reply starts with
	private String ackPrefix = "32", nakPrefix = "3B";

	public AddressProbe ()
	{
		super (null);
	}

	/**
	 * Build the write of two code bytes a and b and count data bytes (hex) to a unit
	 */
	public final void buildCommand (int unit, int a, int b, String data, int count)
	{
		clearWaiting ();
		index = unit;
		// Replies are matched on the acknowledge code followed by the same two code bytes, so a
		// reply to a different code pair is not taken as this one's.
		ackPrefix = "32" + toHexByte (a) + toHexByte (b);
		nakPrefix = "3B" + toHexByte (a) + toHexByte (b);
		// The length byte is 0xA0 ORed with count + 2, the two code bytes plus the data; for count
		// 2 it is A4. count + 2 must fit in the low four bits, so count stays at or below 13.
		command = "\\46" + toHexByte (unit) + "00" + toHexByte (0xA0 | (count + 2)) + toHexByte (a) + toHexByte (b) + data;
		sent = true;
		expectedCount = 1;
	}

	/**
	 * Send the n-byte memory address that the next write goes to
	 */
	public final void setAddress (int unit, int address, int n) throws CBusCommandException
	{
		// Writes code bytes 0 and 4 with the first n bytes of the address, taken as the first n *
		// 2 characters of toHexWordLE's text; n = 2 sends four characters.
		buildCommand (unit, 0, 4, toHexWordLE (address).substring (0, n * 2), n);
		send ();
	}

	/**
	 * Send a command given in hex to a unit; true when the unit acknowledged it
	 */
	public final boolean probeAddress (CBusNetwork net, int unit, String hex)
	{
		network = net;
		clearWaiting ();
		// Cleared before sending so that a negative acknowledge from an earlier command cannot
		// make this probe fail.
		negativeAck = false;
		index = unit;
		command = "\\46" + toHexByte (unit) + "00" + hex;
		sent = true;
		expectedCount = 1;
		try
		{
			send ();
		}
		catch (CBusCommandException e)
		{
			return false;
		}
		// Succeeds only if PendingCommand marked the command complete and the reply was not
		// negative. The prefixes are not reset here, so matching uses whatever buildCommand last
		// set, or 32 and 3B on a fresh instance.
		return complete && !negativeAck;
	}

	/**
	 * Send a command given in hex to a unit, waiting for the given number of replies
	 */
	public static void sendHexCommand (CBusNetwork net, int unit, String hex, int replies)
	{
		AddressProbe p = new AddressProbe ();
		p.network = net;
		p.command = "\\46" + toHexByte (unit) + "00" + hex;
		// With zero replies expected, sent stays false; a CBusCommandException from send is caught
		// and not passed on.
		p.sent = (replies > 0);
		p.expectedCount = replies;
		try
		{
			p.send ();
		}
		catch (CBusCommandException e)
		{
		}
	}

	@Override
	public boolean setCommandId (String id)
	{
		// Replies of at least 14 characters that isSixCode accepts lose their first 8 characters,
		// so bare and prefixed replies are compared against the same prefixes.
		String s = (id.length () >= 14 && isSixCode (id)) ? id.substring (8) : id;
		if (s.startsWith (ackPrefix)) return true;
		if (s.startsWith (nakPrefix))
		{
			negativeAck = true;
			return true;
		}
		return false;
	}
}

package com.brinono.cgate.cbus.app.measurement;

import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;

import unnamed.AddressResolver;
import unnamed.ApplicationHandler;
import unnamed.ApplicationHandler2;
import unnamed.CommandContext2;
import unnamed.ParsedArgs;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

/**
 * A measurement device with up to 256 channels.
 */
public class MeasurementDevice extends ApplicationHandler {
	/**
	 * Slot i holds channel i. A channel is created on first data or on an address lookup with
	 * create, and the slot is null until then.
	 */
	public Channel[] channels = new Channel[CHANNEL_COUNT];

	/* Tag data */
	public StringParameter channelsTag;

	/* Member constants **********************************************************/

	/**
	 * Minimum valid channel.
	 */
	public static final int MIN_CHANNEL = 0;
	/**
	 * Maximum valid channel.
	 */
	public static final int MAX_CHANNEL = 255;
	/**
	 * Total number of channels.
	 */
	public static final int CHANNEL_COUNT = MAX_CHANNEL + 1;

	/* Constructor **********************************************************/

	/**
	 *
	 * @param address - shared measurement unit address.
	 * @param owner   - owning application.
	 */
	public MeasurementDevice(int address, ApplicationHandler2 owner) {
		super(address, owner);
		/* Create tags */
		channelsTag = new StringParameter("Channels", "List of channels on this measurement device",
			2, 8,
			new ParameterMethod() {
				@Override 
				public final void start() {
					channelsTag.value = getChannelList();
				}
			}, "");
		/* Add tags to parameter list */
		parameters.addParameter(channelsTag);

		settings.setNumericName(address, owner, false);
	}
	
	public static int getChannelCount() {
		return CHANNEL_COUNT;
	}
	
	/**
	 * Get a channel from this shared measurement unit.
	 * @param channelId - numeric channel id.
	 * @return Channel object pointer, or null in case of error.
	 */
	public final Channel getChannel(int channelId) {
		// Returns null both for an out-of-range id and for a channel not yet created.
		if (channelId < MIN_CHANNEL || channelId > MAX_CHANNEL) {
			return null;
		} else {
			return channels[channelId];
		}
	}

	/**
	 * Parses a hex number and checks that it lies within [min, max].
	 */
	private static int parseHex(String text, int min, int max) throws NumberFormatException {
		// Null or empty text is rejected, as are values outside [min, max]. Integer.parseInt
		// accepts a leading sign, so "-1" reaches the range check and fails there.
		if (text != null && text.length() >= 1) {
			int value;
			if ((value = Integer.parseInt(text, 16)) >= min && value <= max) {
				return value;
			}
			throw new NumberFormatException("value out of range");
		}
		throw new NumberFormatException("no num");
	}

	/**
	 * network is the record text starting at its opcode and needs at least 14 characters.
	 * Otherwise substring throws, and the caller drops the response.
	 */
	public final void handleChannelData(String network, int sourceUnit, 
		CommandContext2 commandContext) throws Exception {
		/* Get channel id and measurement data */
		Channel channel;
		// Every field is two hex characters checked against 0..255. All fields are parsed before
		// any channel is created, so a bad record leaves no new channel behind.
		int channelNumber = parseHex(network.substring(4, 6), MIN_CHANNEL, MAX_CHANNEL);
		int delta = parseHex(network.substring(6, 8), MIN_CHANNEL, MAX_CHANNEL);
		int unknown = parseHex(network.substring(8, 10), MIN_CHANNEL, MAX_CHANNEL);
		int coarse_maximum = parseHex(network.substring(10, 12), MIN_CHANNEL, MAX_CHANNEL);
		int coarse_minimum = parseHex(network.substring(12, 14), MIN_CHANNEL, MAX_CHANNEL);

		/* Find or allocate channel object. */			
		if ((channel = channels[channelNumber]) == null) {
			channel = new Channel(this, channelNumber);
			channels[channelNumber] = channel;
		}
		/* Note event and broadcast (via a helper method in the channel object). */
		channel.recordMeasurement(owner, delta, unknown, coarse_maximum, coarse_minimum, sourceUnit, commandContext);
	}

	/* Tag methods **********************************************************/

	/**
	 * @return comma separated numbers of all existing channels.
	 */
	public final String getChannelList() {
		String channelList = "";

		for (int i = 0; i < CHANNEL_COUNT; i++) {
			if (channels[i] != null) {
				channelList += Integer.toString(i) + ",";
			}
		}
		// Same trailing-comma rule as the device list: channels 0 and 9 give "0,9".
		if (channelList.length() > 1) {
			channelList = channelList.substring(0, channelList.length() - 1);
		}
		return channelList;
	}

	/* Helper methods */

	/**
	 * 
	 * @param address
	 * @param objects
	 * @param create
	 */
	public final void visitAddress(String address, ParsedArgs objects, boolean create) throws AddressParseException {
		/* Iterate over all measurement channels and attach all that exist to the outgoing object list. */
		if (address.equals("*")) {
			// Channels cannot be created by wildcard.
			if (create) {
				throw new AddressSyntaxException("Can not create wildcard channels");
			} else {
				for (int i = 0; i < CHANNEL_COUNT; ++i) {
					/* Add extant channels to the result collection. */
					if (channels[i] != null) {
						objects.add(channels[i]); }
				}
			}
		} else {
			Channel channel;
			/* Parse the channel address. */
			int channelAddress = 0;
			try {
				channelAddress = AddressResolver.parseNumberInRange(address, MIN_CHANNEL, MAX_CHANNEL);
			} catch(NumberFormatException e) {
				throw new AddressSyntaxException("channel value out of range");
			}
			/* See if a matching channel object exists. */
			channel = getChannel(channelAddress);
			/* If no such channel object exists but we want to create them, do so. */
			if (channel == null && create) {
				channel = new Channel(this, channelAddress);
				channels[channelAddress] = channel;
			}
			objects.add(channel);
		}
	}
}

/*
 * Connects a media-transport application on a network to the event bus in both directions.
 * handleResponse walks incoming SAL data packet by packet and maps each packet's type to an event
 * name. It reads the packet's fields through the base-class readers into a KeyValueBuilder, then
 * logs a description and broadcasts the name and values with the next command context. The action
 * methods go the other way: each builds one command, points it at this application's network,
 * encodes the application address, media link group and arguments, and sends it. The application
 * keeps no state of its own; getState defers to the network.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.SALParameterRangeException;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import unnamed.CommandContext2;
import unnamed.CommandCursor;
import unnamed.EventBus;
import unnamed.KeyValueBuilder;
import unnamed.Log;
import unnamed.Packet;

public class CBusMediaTransportApplication extends CBusBaseApplication {

	/* Constructor ********************************************************/

	public CBusMediaTransportApplication(CBusNetwork network, int address, String shortName, String longName) {
		super(network, address, shortName, longName);
	}

	/* Request methods **********************************************************/

	@Override
	public final int getState() {
		/* Base state on parent network */
		return network.getState();
	}

	/* Helper methods */

	private final void addGroup(KeyValueBuilder builder, String data) throws Exception
	{
		// Every decoded packet starts with the media link group, read with index argument 0, while
		// the operation readers below pass 1.
		builder.put("group", readByteInRange(data, "Media Link Group", 0));
	}

	/**
	 * Returns the operation as well, so forward and rewind can validate it after it is already in
	 * the builder; on rejection the builder is discarded along with the packet.
	 */
	private final int addOperation(KeyValueBuilder builder, String data) throws Exception {
		int operation = readByteInRange(data, "Operation", 1);
		builder.put("operation", operation);
		return operation;
	}

	private final void addCheckedOperation(KeyValueBuilder builder, String data) throws Exception {
		int operation = readByteInRange(data, "Operation", 1);

		// Only 0 and 255 pass; 1 or 128, for example, raise SALParameterRangeException, which
		// handleResponse logs before moving on to the next packet.
		if ((operation != 0) && (operation != 255))
		{
			throw new SALParameterRangeException("Operation has invalid value " + String.valueOf(operation));
		}

		builder.put("operation", operation);
	}

	private final void addTrackInfo(KeyValueBuilder builder, String data) throws Exception {
		addGroup(builder, data);

		// The three counters share index 1 and split it by the bit ranges 6–7, 3–5 and 0–2, so
		// none overlap.
		builder.put("wni", readBits(data, "wni", 1, 6, 7));
		builder.put("total", readBits(data, "total", 1, 3, 5));
		builder.put("sequence", readBits(data, "sequence", 1, 0, 2));

		// The text field is read with index 2 and limit 14, and is written to the builder wrapped
		// in double quotes.
		String textValue = readUtf8String(data, "text", 2, 14);
		builder.put("text", "\"" + textValue + "\"");
	}

	/**
	 * Decodes SAL responses for this application, packet by packet.
	 */
	@Override
	public final boolean handleResponse(String data, int sourceUnit, CommandContext2[] commands) {
		String remaining = data;
		CommandCursor commandCursor = new CommandCursor(commands);

		// Once fewer than 4 characters are left, decoding ends normally, so short trailing data is
		// ignored rather than reported.
		while (remaining.length() >= 4) {
			Packet packet;
			// A packet that cannot be parsed aborts the whole response; packets before it have
			// already been logged and broadcast.
			if (!(packet = new Packet()).parse(remaining)) {
				Log.logEvent(4, 824, settings, "bad SAL response: " + data);
				return false;
			}
			// Advanced before decoding, so the loop moves on after a parameter range error;
			// otherwise it would re-read the same packet forever.
			remaining = packet.remainder;
			// A fresh builder per packet keeps one packet's keys out of the next event.
			KeyValueBuilder builder = new KeyValueBuilder();
			try {
				String name = null;
				/* Extended opcodes. */
				if (packet.extended) {
					// Extended types 0, 1 and 2 share one layout and differ only in event name.
					switch (packet.type) {
						/* Track Name */
						case 0: { 
							name = "track_name";
							addTrackInfo(builder, packet.data);
							break;
						}
						/* Playlist Name */
						case 1: {
							name = "playlist_name";
							addTrackInfo(builder, packet.data);
							break;
						}
						/* Source Name */
						case 2: {
							name = "source_name";
							addTrackInfo(builder, packet.data);
							break;
						}
						// Any other extended type returns false and drops the remaining packets.
						default: {
							Log.logEvent(4, 824, settings, "unknown SAL command: " + data);
							return false;
						}
					}
				} else {
					// Standard types 0–12, 14 and 15 are decoded; any other value, 13 included,
					// reaches the default and returns false.
					switch (packet.type) {
						/* Stop */
						case 0: {
							name = "stop";
							addGroup(builder, packet.data);
							break;	
						}
						/* Pause */
						case 1: {
							name = "pause";
							addGroup(builder, packet.data);
							addCheckedOperation(builder, packet.data);
							break;
						}
						/* Select Source */
						case 2: {
							name = "select_source";
							addGroup(builder, packet.data);
							// Source is read from bit range 0–6 at index 1 rather than as a whole
							// byte.
							builder.put("source", readBits(packet.data, "Source", 1, 0, 6));
							break;
						}
						/* Select Playlist */
						case 3: {
							name = "select_playlist";
							addGroup(builder, packet.data);
							// Playlist is a word bounded by 0x7FFF, and track below is a double
							// word bounded by 0x7FFFFFFF, both read at index 1.
							builder.put("playlist", readWordInRange(packet.data, "Playlist", 1, 0x7FFF));
							break;
						}
						/* Select Track */
						case 4: {
							name = "select_track";
							addGroup(builder, packet.data);
							builder.put("track", readDWordInRange(packet.data, "Track", 1, 0x7FFFFFFF));
							break;
						}
						/* Shuffle */
						case 5: {
							name = "shuffle";
							addGroup(builder, packet.data);
							addCheckedOperation(builder, packet.data);
							break;
						}
						/* Repeat */
						case 6: {
							name = "repeat";
							addGroup(builder, packet.data);
							addOperation(builder, packet.data);
							break;
						}
						/* Next Source */
						case 7: {
							name = "next_source";
							addGroup(builder, packet.data);
							addOperation(builder, packet.data);
							break;
						}
						/* Next Playlist */
						case 8: {
							name = "next_playlist";
							addGroup(builder, packet.data);
							addOperation(builder, packet.data);
							break;
						}
						/* Next Track */
						case 9: {
							name = "next_track";
							addGroup(builder, packet.data);
							addOperation(builder, packet.data);
							break;
						}
						/* Forward */
						case 10: {
							name = "forward";
							addGroup(builder, packet.data);
							int operation = addOperation(builder, packet.data);

							// Forward accepts only the even values 0 to 12. Example: 6 passes,
							// while 3 or 14 throw after the operation was already put in the
							// builder, and the packet is skipped.
							if ((operation != 0)
								&& (operation != 2)
								&& (operation != 4)
								&& (operation != 6)
								&& (operation != 8)
								&& (operation != 10)
								&& (operation != 12))
							{
								throw new SALParameterRangeException("Operation has invalid value " + String.valueOf(operation));
							}

							break;
						}
						/* Rewind */
						case 11: {
							name = "rewind";
							addGroup(builder, packet.data);
							int operation = addOperation(builder, packet.data);

							// Rewind applies the same even-value rule as forward.
							if ((operation != 0)
								&& (operation != 2)
								&& (operation != 4)
								&& (operation != 6)
								&& (operation != 8)
								&& (operation != 10)
								&& (operation != 12))
							{
								throw new SALParameterRangeException("Operation has invalid value " + String.valueOf(operation));
							}

							break;
						}
						/* Source Power */
						case 12: {
							name = "source_power";
							addGroup(builder, packet.data);

							addOperation(builder, packet.data);
							break;
						}
						/* Status Request */
						case 14: {
							name = "status_request";
							addGroup(builder, packet.data);
							break;
						}
						/* Play */
						case 15: {
							name = "play";
							addGroup(builder, packet.data);
							break;
						}
						// Returning from inside the try skips logging and broadcasting for this
						// packet and for all packets that follow.
						default: {
							Log.logEvent(4, 824, settings, "unknown SAL command: " + data);
							return false;
						}
					}
				}
				/* Format the description string. */
				String description = name;
				// Example: name 'play' with empty builder text and source unit 5 gives 'play
				// sourceUnit=5' followed by the cursor's description; with non-empty text T it
				// gives 'play T sourceUnit=5'.
				String keyValueText = builder.text;
				if (keyValueText.length() > 0) { 
					keyValueText = " " + keyValueText; 
				}
				description += keyValueText;
				description += " sourceUnit=" + Integer.toString(sourceUnit) +
					commandCursor.describeCurrent();
				/* Write it to the log. */
				logInfo(description);
				/* Broadcast to any event listeners. */
				EventBus.broadcastEntry(true, this.getShortName(), name, settings, 
					builder.values, sourceUnit, commandCursor.next());
			} catch (NumberFormatException e) {
				// A malformed number stops decoding of the rest of the response.
				Log.logEvent(4, 824, settings, "bad SAL response: " + data);
				return false;
			} catch (SALParameterRangeException e) {
				// Range errors are the only failure that does not return false. The packet is
				// logged as a bad parameter and skipped, no event is broadcast, next() is not
				// reached so no command context is consumed, and decoding continues with the
				// remainder.
				Log.logEvent(4, 824, settings, "bad SAL parameter: " + data + " - " + e.getMessage());
			} catch (Exception e) {
				// Any other failure also returns false, with the exception message appended to the
				// log line.
				Log.logEvent(4, 824, settings, "bad SAL response: " + data + " - " + e.getMessage());
				return false;
			}
		}
		// True means every packet was either decoded or skipped for a range error.
		return true;
	}

	/* Action methods **********************************************************/

	/**
	 * Handle the stop action.
	 */
	public final void stop(int mediaLinkGroup, CommandContext2 commandContext) throws MethodException {
		// Every action method follows this pattern: a new command carries the caller's context, is
		// given this application's network, encodes this application's address, the media link
		// group and any extra arguments, and is sent. A CBusCommandException is reported first and
		// then rethrown as a MethodException with the same message.
		CBusMediaTransportStopCommand command = new CBusMediaTransportStopCommand(commandContext);
		command.network = network;
		command.encodeStop(address, mediaLinkGroup);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the play action.
	 */
	public final void play(int mediaLinkGroup, CommandContext2 commandContext) throws MethodException {
		CBusMediaTransportPlayCommand command = new CBusMediaTransportPlayCommand(commandContext);
		command.network = network;
		command.encodePlay(address, mediaLinkGroup);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the pause action.
	 */
	public final void pause(int mediaLinkGroup, int operation, CommandContext2 commandContext) throws MethodException {
		CBusMediaTransportPauseCommand command = new CBusMediaTransportPauseCommand(commandContext);
		command.network = network;
		command.encodePause(address, mediaLinkGroup, operation);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the select source action.
	 */
	public final void selectSource(int mediaLinkGroup, int source, CommandContext2 commandContext) throws MethodException {
		CBusMediaTransportSelectSourceCommand command = new CBusMediaTransportSelectSourceCommand(commandContext);
		command.network = network;
		command.encodeSelectSource(address, mediaLinkGroup, source);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the select playlist action.
	 */
	public final void selectPlaylist(int mediaLinkGroup, int playlist, CommandContext2 commandContext) throws MethodException {
		CBusMediaTransportSelectPlaylistCommand command = new CBusMediaTransportSelectPlaylistCommand(commandContext);
		command.network = network;
		command.encodeSelectPlaylist(address, mediaLinkGroup, playlist);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the select track action.
	 */
	public final void selectTrack(int mediaLinkGroup, int track, CommandContext2 commandContext) throws MethodException {
		CBusMediaTransportSelectTrackCommand command = new CBusMediaTransportSelectTrackCommand(commandContext);
		command.network = network;
		command.encodeSelectTrack(address, mediaLinkGroup, track);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the shuffle action.
	 */
	public final void shuffle(int mediaLinkGroup, int operation, CommandContext2 commandContext) throws MethodException {
		CBusMediaTransportShuffleCommand command = new CBusMediaTransportShuffleCommand(commandContext);
		command.network = network;
		command.encodeShuffle(address, mediaLinkGroup, operation);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the repeat action.
	 */
	public final void repeat(int mediaLinkGroup, int operation, CommandContext2 commandContext) throws MethodException {
		CBusMediaTransportRepeatCommand command = new CBusMediaTransportRepeatCommand(commandContext);
		command.network = network;
		command.encodeRepeat(address, mediaLinkGroup, operation);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the next source action.
	 */
	public final void nextSource(int mediaLinkGroup, int operation, CommandContext2 commandContext) throws MethodException {
		CBusMediaTransportNextSourceCommand command = new CBusMediaTransportNextSourceCommand(commandContext);
		command.network = network;
		command.encodeNextSource(address, mediaLinkGroup, operation);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the next playlist action.
	 */
	public final void nextPlaylist(int mediaLinkGroup, int operation, CommandContext2 commandContext) throws MethodException {
		CBusMediaTransportNextPlaylistCommand command = new CBusMediaTransportNextPlaylistCommand(commandContext);
		command.network = network;
		command.encodeNextPlaylist(address, mediaLinkGroup, operation);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the next track action.
	 */
	public final void nextTrack(int mediaLinkGroup, int operation, CommandContext2 commandContext) throws MethodException {
		CBusMediaTransportNextTrackCommand command = new CBusMediaTransportNextTrackCommand(commandContext);
		command.network = network;
		command.encodeNextTrack(address, mediaLinkGroup, operation);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the forward action.
	 */
	public final void fastForward(int mediaLinkGroup, int operation, CommandContext2 commandContext) throws MethodException {
		// The public name is fastForward, but the command and encoder are the forward ones,
		// matching the 'forward' event name used when decoding.
		CBusMediaTransportForwardCommand command = new CBusMediaTransportForwardCommand(commandContext);
		command.network = network;
		command.encodeForward(address, mediaLinkGroup, operation);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the rewind action.
	 */
	public final void rewind(int mediaLinkGroup, int operation, CommandContext2 commandContext) throws MethodException {
		CBusMediaTransportRewindCommand command = new CBusMediaTransportRewindCommand(commandContext);
		command.network = network;
		command.encodeRewind(address, mediaLinkGroup, operation);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the source power action.
	 */
	public final void sourcePower(int mediaLinkGroup, int operation, CommandContext2 commandContext) throws MethodException {
		CBusMediaTransportSourcePowerCommand command = new CBusMediaTransportSourcePowerCommand(commandContext);
		command.network = network;
		command.encodeSourcePower(address, mediaLinkGroup, operation);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the status request action.
	 */
	public final void requestStatus(int mediaLinkGroup, CommandContext2 commandContext) throws MethodException {
		// Status requests carry only the group, like stop and play.
		CBusMediaTransportStatusRequestCommand command = new CBusMediaTransportStatusRequestCommand(commandContext);
		command.network = network;
		command.encodeStatusRequest(address, mediaLinkGroup);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the set source name action.
	 */
	public final void setSourceName(int mediaLinkGroup, int wni, int total, int sequence, 
		String text, CommandContext2 commandContext) throws MethodException {
		CBusMediaTransportSourceNameCommand command = null;
		String sequenceText = null;
		// The text is hex-encoded as UTF-8 first; if that fails, a MethodParameterException is
		// thrown before any command exists, so nothing is sent.
		try { sequenceText = hexEncodeUtf8(text); } catch (Exception e) { throw new MethodParameterException(e.getMessage()); }
		command = new CBusMediaTransportSourceNameCommand(commandContext);
		command.network = network;
		// wni, total and sequence are passed through unchanged; they are the same three fields
		// that addTrackInfo decodes from incoming name packets.
		command.encodeSourceName(address, mediaLinkGroup, wni, total, sequence, sequenceText);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the set playlist name action.
	 */
	public final void setPlaylistName(int mediaLinkGroup, int wni, int total, int sequence, 
		String text, CommandContext2 commandContext) throws MethodException {
		CBusMediaTransportPlaylistNameCommand command = null;
		String sequenceText = null;
		// Uses the same encoding step and failure handling as setSourceName.
		try { sequenceText = hexEncodeUtf8(text); } catch (Exception e) { throw new MethodParameterException(e.getMessage()); }
		command = new CBusMediaTransportPlaylistNameCommand(commandContext);
		command.network = network;
		command.encodePlaylistName(address, mediaLinkGroup, wni, total, sequence, sequenceText);
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}

	/**
	 * Handle the set track name action.
	 */
	public final void setTrackName(int mediaLinkGroup, int wni, int total, int sequence, 
		String text, CommandContext2 commandContext) throws MethodException {
		CBusMediaTransportTrackNameCommand command = null;
		String sequenceText = null;
		// As with the other name setters, an encoding failure surfaces as a parameter error rather
		// than a send error.
		try { sequenceText = hexEncodeUtf8(text); } catch (Exception e) { throw new MethodParameterException(e.getMessage()); }
		command = new CBusMediaTransportTrackNameCommand(commandContext);
		command.network = network;
		command.encodeTrackName(address, mediaLinkGroup, wni, total, sequence, sequenceText);
		// Send failures surface as MethodException, unlike the MethodParameterException raised
		// above for text that cannot be encoded.
		try { command.send(); } catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}
}

/*
 * Models one C-Bus access control application as a table of zone objects indexed by zone number,
 * filled lazily as addresses are resolved or commands are issued. Address lookups (handleAddress,
 * handleAddressPair), native lookups (getZone, setAddress) and the action methods all share the
 * zones array and create zones on demand. Incoming SAL responses are decoded in handleResponse
 * into named events carrying zone and point, plus direction and requester for extended packets.
 * Each event is logged and broadcast, one per packet. Outgoing close and lock requests first make
 * sure the zone and point objects exist, then build and send a packet command.
 */
package com.brinono.cgate.cbus.app.accesscontrol;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.SALParameterRangeException;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.CanNotCreateException;
import com.brinono.cgate.sys.expose.MethodException;

import unnamed.ApplicationHandler;
import unnamed.AddressResolver;
import unnamed.CommandContext2;
import unnamed.CommandCursor;
import unnamed.EventBus;
import unnamed.KeyValueBuilder;
import unnamed.Log;
import unnamed.ParsedArgs;
import unnamed.Packet;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

public class CBusAccessControlApplication extends CBusBaseApplication
{
	
	/**
	 * getZone, setAddress and checkAccessPoint accept zone numbers from minZone to maxZone
	 * inclusive.
	 */
	public static int	minZone			= 0;
	public static int	maxZone			= 0xFE;
	/**
	 * With the range 0 to 0xFE this is 255; the zones array gets one extra slot, so indices 0
	 * through 255 exist.
	 */
	public static int	zoneCount		= (maxZone - minZone + 1);

	public static byte	pointMin;
	public static byte	pointMax;
	public static byte	pointDefault;

	public static byte	directionMin	= 0x00;
	public static byte	directionMax	= 0x02;

	public static int	zoneAddressLimit	= 0xFF;


	public static int getMaxZone()
	{
		return maxZone;
	}


	
	/**
	 * Indexed directly by zone number; a null slot means no object has been made for that zone
	 * yet.
	 */
	public AccessControlZone[]	zones	= new AccessControlZone[zoneCount+1];

	/**
	 * The value is recomputed from getGroupList on each start(), so it reflects zones added since
	 * the last read.
	 */
	public StringParameter		zonesList = new StringParameter("Zones", "List of zones in this application", 2, 8, new ParameterMethod()
	{
		@Override
		public final void start()
		{
			CBusAccessControlApplication.this.zonesList.value = CBusAccessControlApplication.this.getGroupList();
		}
	}, "");
	
	
	public CBusAccessControlApplication(CBusNetwork network, int id, String shortName, String description)
	{
		super(network, id, shortName, description);
	
		this.parameters.addParameter(zonesList);

		// sync up the application state - do this now 
		// that everything has been initialised ...
		setState(network.getState());
	}



	// *** Begin: Heirarchy Support methods
	
	@Override
	public final void handleAddress(String name, ParsedArgs result, boolean wildCard, String remainder) throws AddressParseException
	{
		// take care of wildcard zones now ...
		if (name.equals("*"))
		{
			// no creation for wildcarded addresses
			if (wildCard)
				throw new CanNotCreateException();
			
			// A plain wildcard returns the zones already created in slots 0 to 254 and creates
			// none.
			for(int i = 0; i < zoneAddressLimit; i++)
				if(zones[i] != null)
					result.add(zones[i]);
		}
		else
		{
			int zone = 0;
			
			try
			{
				// A NumberFormatException from the parse is reported as an address syntax error.
				zone = AddressResolver.parseNumberInRange(name, 0, zoneAddressLimit-1);
			}
			catch(NumberFormatException e)
			{
				throw new AddressSyntaxException("Invalid Access Control Zone address");
			}

			if(zones[zone] != null)
			{
				result.add(zones[zone]);
			}
			else
			{
				// A missing zone is created only when the caller allows creation; otherwise the
				// lookup fails rather than returning an empty result.
				if(wildCard)
				{
					AccessControlZone aczone = new AccessControlZone(zone, this);
					zones[zone] = aczone;
					result.add(aczone); 
				}
				else
					throw new AddressSyntaxException("Non-existent Access Control Zone address");
			}
		}
	}


	@Override
	public final void handleAddressPair(String name, String rest, ParsedArgs result, boolean wildCard) throws AddressParseException
	{
		// take care of wildcard zones now ...
		if (name.equals("*"))
		{
			// no creation for wildcarded addresses
			if (wildCard)
				throw new AddressSyntaxException("wildcard not available in address");
				
			for(int i = 0; i < zoneAddressLimit; i++)
				if(zones[i] != null)
					zones[i].resolveAddress(rest, result, wildCard);
		}
		else
		{
			int zone = 0;
			
			try
			{
				zone = AddressResolver.parseNumberInRange(name, 0, zoneAddressLimit-1);
			}
			catch(NumberFormatException e)
			{
				throw new AddressSyntaxException("Invalid Access Control Zone address");
			}

			AccessControlZone aczone = null;

			// Unlike handleAddress, a numbered zone is created here whenever it is missing,
			// regardless of wildCard, before the rest of the address is passed down to it.
			if((aczone = zones[zone]) == null)
			{
				aczone = new AccessControlZone(zone, this);
				zones[zone] = aczone;
			}

			aczone.resolveAddress(rest, result, wildCard);
			
			return;
		}
	}


	/**
	 * Sync involves no network exchange here: it only moves the state and always reports success.
	 */
	@Override
	public final boolean sync()
	{
		setState(3);
		return true;
	}


	
	@Override
	public final void close()
	{
		setState(4);
	}


	@Override
	public final void markFailed()
	{
		setState(2);
	}
	
	
	// *** Begin: Native Support methods


	@Override
	public final ApplicationHandler getItem(int zoneID)
	{
		// This generic lookup never creates a zone, so it returns null for an unused or
		// out-of-range number.
		return getZone(zoneID, false);
	}
	
	
	/**
	 * Returns null when the number is outside minZone..maxZone, or when the slot is empty and
	 * canCreate is false. With canCreate true, an empty in-range slot gets a new zone that is
	 * stored in the table.
	 */
	public final AccessControlZone getZone(int aczone, boolean canCreate)
	{
		AccessControlZone zone = null;
		
		// bounds checking
		if(aczone >= minZone  &&  aczone <= maxZone)
		{
			zone = zones[aczone];

			if (canCreate  &&   zone == null)
			{
				zone = new AccessControlZone(aczone, this);
				zones[aczone] = zone;
			}
		}
		
		if(zone != null)
			return zone;
		
		return null;
	}

	
	
	/**
	 * Returns true only when it created the zone; an occupied slot or an out-of-range number gives
	 * false and leaves the table unchanged. Being synchronized, two callers of this method cannot
	 * both see the slot empty and both create it.
	 */
	public synchronized final boolean setAddress(int aczone)
	{
		if(aczone >= minZone  &&  aczone <= maxZone)
		{
			if(zones[aczone] != null)
			{
				return false;
			}

			zones[aczone] = new AccessControlZone(aczone, this);
			
			return true;
		}
		
		return false;
	}


	@Override
	public final void onReset() 
	{
		Log.logEvent(3, 701, this.settings, "state=" + this.getStateName());

		// reset each existing zone
		for(int i = minZone; i <= maxZone; i++)
			if(zones[i] != null)
				zones[i].onReset();
	}


	//---- Aux Methods

	public final String getGroupList()
	{
		// Builds a comma-separated list of zone numbers that have objects. For example, zones 3
		// and 10 give "3,10," which is trimmed to "3,10"; no zones gives the empty string.
		String result = "";
			
		for(int i=0; i<maxZone; i++)
		{
			if (zones[i] != null)
			{
				String slot = Integer.toString(i) + ",";
				result += slot;
			}
		}
			
		if (result.length() > 1)
			return result.substring(0, result.length()-1);
		else
			return result;
	}

	
	/**
	 * Handles access control SAL responses received from the network.
	 * @param command - The hex-encoded command without network/serial layer headers
	 * @param sourceUnit - The source unit address
	 * @param commandContexts - The contexts of the commands related to this response.
	 */
	@Override
	public final boolean handleResponse(String command, int sourceUnit, CommandContext2[] commandContexts) 
	{
		String 	remainder = command;
		
		CommandCursor cursor = new CommandCursor(commandContexts);

		// Each pass consumes one packet from the front of the string; with fewer than four
		// characters left the loop ends, so trailing partial data is ignored.
		while (remainder.length()>=4)		// while there are remaining hex pairs to be parsed
		{
			Packet packet = new Packet();
			
			// Events already broadcast for earlier packets in the same response stay broadcast;
			// only the rest of the response is dropped.
			if (packet.parse(remainder) == false)
			{
				Log.logEvent(4, 824, settings , "bad SAL response: " + command);
				return false;	// no point continuing this parse, the buffer is corrupted
			}
			
			remainder=packet.remainder;

			KeyValueBuilder builder = new KeyValueBuilder();
			
			// A range error in the decoded fields only logs and moves on to the next packet,
			// whereas number format and other errors abort the whole response with false.
			try
			{
				String event = "";
				boolean persistEvent = false;

				// Standard packets carry zone and point, and only the close and lock events are
				// persisted; extended packets carry the access request fields.
				if(packet.extended == false)
				{
					switch(packet.type)
					{
					    case 0x00: //00000000
							persistEvent = true;
							event = "close_access_point";
							writeZoneAndPoint(builder, packet.data);
							break;
						case 0x01: //00000001
							persistEvent = true;
						     event = "lock_access_point";
						     writeZoneAndPoint(builder, packet.data);
							 break;
						case 0x02: //00000010
							 event = "access_point_left_open";
							 writeZoneAndPoint(builder, packet.data);
							 break;
						case 0x03: //00000011
							 event = "access_point_forced_open";
							 writeZoneAndPoint(builder, packet.data);
							 break;
						case 0x04: //00000100
							 event = "access_point_closed";
							 writeZoneAndPoint(builder, packet.data);
							 break;
						case 0x06: //00000110
							 event = "exit_request";
							 writeZoneAndPoint(builder, packet.data);
							 break;
						default:
							// An unknown type ends the whole response with false, so any later
							// packets are dropped too.
							Log.logEvent(4, 824, settings, "unknown SAL command: " + command);
							return false;
					}
				}
				else
				{
					switch(packet.type)
					{
						case 0x01: //00000001
							 event = "access_request_valid";
						     writeDirectionAndRequester(builder, packet.data);
						     break;
						case 0x02: //00000010
				     		 event = "access_request_invalid";
				     		 writeDirectionAndRequester(builder, packet.data);
				     		 break;
						default:
							Log.logEvent(4, 824, settings, "unknown SAL command: " + command);
							return false;
					}
				}
				
				// The separating space is added only when the builder produced text, so an empty
				// builder leaves no double space in the log line.
				String extraText = builder.text;
				
				if(extraText.length() > 0)
					extraText = " " + extraText;
				
				logInfo(event + extraText + " sourceUnit=" + Integer.toString(sourceUnit) + cursor.describeCurrent());										
			
				EventBus.broadcastEntry(persistEvent, getShortName(), event, this.settings, builder.values, sourceUnit, cursor.next());
			}
			catch(NumberFormatException e)
			{
				Log.logEvent(4, 824, settings, "bad SAL response: " + command);
				return false;
			}
			catch (SALParameterRangeException pre)
			{
				Log.logEvent(4, 824, settings, "bad SAL parameter: " + command + " - " + pre.getMessage());
			}
			catch(Exception e)
			{
				Log.logEvent(4, 824, settings, "bad SAL response: " + command + " - " + e.getMessage());
				return false;
			}
		}

		return true;
	}


	
	private void writeZoneAndPoint(KeyValueBuilder builder, String command) throws Exception 
	{
		// Zone and point are read from positions 0 and 1 of the packet data, each checked against
		// its own bounds.
		int zone = readBitsInRange(command, "Zone", 0, 0, 7, minZone, maxZone);
		int point = readBitsInRange(command, "Access Point", 1, 0, 7, AccessControlZone.minPoint, AccessControlZone.maxPoint);
		
		builder.put("zone", zone);
		builder.put("point", point);
	}
	

	
	private void writeDirectionAndRequester(KeyValueBuilder builder, String command) throws Exception 
	{
		writeZoneAndPoint(builder, command);

		int direction = readBitsInRange(command, "Direction", 2, 0, 7, directionMin, directionMax);

		// Skips the first six hex characters, the three bytes already read as zone, point and
		// direction, and keeps the rest as raw hex text.
		String requester = command.substring(6);

		builder.put("direction", direction);
		builder.put("requester", requester);
	}

	

	// we want to create both Zone and Point objects here if we need them ...
	private void checkAccessPoint(int zone, int point) throws MethodException
	{
		AccessControlZone aczone = null;
		AccessControlPoint acpoint = null;

		// Both numbers are range-checked before anything is created; the zone and point objects
		// are then created if absent, so an action leaves them in the table.
		if(zone < minZone  ||  zone > maxZone)
			throw new MethodException("bad zone number: " + Integer.toString(zone));
		
		if(point < AccessControlZone.minPoint  ||  point > AccessControlZone.pointAddressLimit)
			throw new MethodException("bad access point number:" + Integer.toString(point));

		if((aczone = getZone(zone, true)) == null)
			throw new MethodException("could not access object for zone:" + Integer.toString(zone));

		if((acpoint = aczone.getPoint(point, true)) == null)
			throw new MethodException("could not access object for point:" + Integer.toString(point));
	}
	


	// ********** C-Bus Action Methods


	public final void closeAccessPoint(int zone, int point, CommandContext2 cmdContext) throws MethodException
	{
		checkAccessPoint(zone, point);
		
		// The packet is addressed with this application's own address, and the command is given
		// the network before build and send.
		CBusAccessControlCloseAccessPointCommand command = new CBusAccessControlCloseAccessPointCommand(cmdContext);
		command.network = this.network;
		command.build(this.address, zone, point);

		try
		{
			command.send();
		}
		catch(CBusCommandException cce)
		{
			// The failure is reported first, then rethrown as MethodException so the caller sees a
			// single exception type.
			cce.report();
			throw new MethodException(cce.getMessage());
		}
	}
	

	/**
	 * Same flow as closeAccessPoint; only the command class that is built differs.
	 */
	public final void lockAccessPoint(int zone, int point, CommandContext2 cmdContext) throws MethodException
	{
		checkAccessPoint(zone, point);
		
		CBusAccessControlLockAccessPointCommand command = new CBusAccessControlLockAccessPointCommand(cmdContext);
		command.network = this.network;
		command.build(this.address, zone, point);

		try
		{
			command.send();
		}
		catch(CBusCommandException cce)
		{
			cce.report();
			throw new MethodException(cce.getMessage());
		}
	}

}

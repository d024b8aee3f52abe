/*
 * Models the air-conditioning application of a C-Bus network as a table of up to 256 AirconWard
 * objects, indexed by ward number and created on first use. Address strings, either "*" or a ward
 * number followed by a remainder, are resolved to those wards, creating missing ones, and the rest
 * of the path is handed to the ward. handleResponse splits an incoming SAL response into packets,
 * decodes each one into key/value pairs with the write* helpers, logs it and publishes it through
 * EventBus. The public command methods check the ward, zone list and mode, fill one command object
 * with the network and application address, and send it.
 */
package com.brinono.cgate.cbus.app.aircon;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.SALParameterRangeException;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.CanNotCreateException;
import com.brinono.cgate.sys.expose.MethodException;

import java.util.StringTokenizer;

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

/**
 * Wards are only ever added to the wards table by the methods here; none of them removes or
 * replaces an existing ward.
 */
public class CBusAirConditioningApplication extends CBusBaseApplication
{

	/**
	 * Static bounds used by the ward, level and plant checks. minLevel, maxLevel, minHvacStatus,
	 * minHumidityStatus, hvacName and humidityName are never assigned here, so they keep the Java
	 * defaults of 0 or null.
	 */
	public static int	minBitIndex			= 0;
	public static int	maxBitIndex			= 7;
	public static int	minLevelRaw	 		= 0x0000;
	public static int	maxLevelRaw			= 0xFFFF;
	public static int	minLevel;
	public static int	maxLevel;

	public static int	maxWardIndex		= 0xff;
	public static int	minWardIndex		= 0x00;
	/**
	 * wardCount is 256, one slot for each 8-bit ward number. It sizes wards and bounds every ward
	 * loop and address parse.
	 */
	public static int	wardCount 			= maxWardIndex + 1;

	public static int	maxHvacType			= 0xff;
	public static int	minHvacStatus;
	public static int	maxHvacStatus		= 0xff;

	public static int	maxHumidityType		= 0xff;
	public static int	minHumidityStatus;
	public static int	maxHumidityStatus	= 0xff;

	public static String	hvacName;
	public static String	humidityName;

	/**
	 * Slot i holds the ward with index i, or null until an address, a command or getWard(i, true)
	 * creates it.
	 */
	public AirconWard[] wards						= new AirconWard[wardCount];
	/**
	 * The value is rebuilt from getGroupList each time the parameter method's start runs, so it
	 * includes wards created since the last run.
	 */
	public StringParameter wardsList				= new StringParameter ( "Wards"	,"List of wards in this application",2,8, new ParameterMethod( ) { @Override public final void start ( ) { wardsList.value = getGroupList(); }},"");

	public CBusAirConditioningApplication ( CBusNetwork newNetwork, int newAddress, String newShortName, String newLongName ) { 
		super(newNetwork, newAddress, newShortName, newLongName); 
		parameters.addParameter( wardsList);
		 }

	
	@Override
	public final int getState(  ) { return network.getState(); }	

	// comma separated indexes of the wards that exist
	public final String getGroupList()
	{
		// Example: with wards 3 and 10 present the loop builds "3,10," and the trailing comma is
		// cut, giving "3,10". With no wards the empty string is returned unchanged.
		String s = "";
		for (int i = 0; i < wardCount; i++)
			if (wards[i] != null)
				s += Integer.toString( i ) + ",";
		if ( s.length() > 1 )
			return s.substring(0, s.length() - 1);
		else return s;
	}
	
	/**
	 * Returns the ward for an index in 0..255, creating and storing it when create is true. It
	 * returns null for an out-of-range index, or for a missing ward when create is false. A ward
	 * made here is not given the network state.
	 */
	public final AirconWard getWard (int wardIndex, boolean create)
	{
		AirconWard ward = null;
		
		if ((wardIndex >= minWardIndex) && (wardIndex <= maxWardIndex))
		{
			ward = wards[wardIndex];
			if ((create == true) && (ward == null)) { ward = new AirconWard (wardIndex, this); wards[wardIndex] = ward; }
		}
		
		if ( ward != null) return ward; else return null;
	}
	

	@Override
	public final void  handleAddress (  String address, final ParsedArgs	output,final boolean isSource, final String remainder ) throws AddressParseException
	{
		// A wildcard names only existing wards and never creates one. As a source it throws
		// CanNotCreateException; with no wards it adds nothing to output.
		if (address.equals("*"))
		{
			if (isSource) throw new CanNotCreateException(); else
				for (int i = 0; i < wardCount; i++)
					if (wards[i] != null) output.add (wards[i]); return;
		}
		else
		{
			int value;
			try {
				// A NumberFormatException from parsing becomes an AddressSyntaxException. The
				// parsed value is then used directly as an index into wards.
				value = AddressResolver.parseNumberInRange(address,0,wardCount - 1);					
			}
			catch (NumberFormatException e )
			{ throw new AddressSyntaxException("Invalid air-conditioning ward address"); }

			// Unlike the wildcard branch, a numeric address creates a missing ward and copies the
			// current network state into it before adding it to output.
			if (wards[value] != null) { output.add( wards[value]); }
			else {wards[value] = new AirconWard ( value, this);wards[value].setState(getState());output.add( wards[value]);}
			
		} 
	}

	
	@Override 
	public final void handleAddressPair ( String address, String remainder, ParsedArgs output, boolean isSource ) throws AddressParseException {
		// The wildcard forwards the remainder to every existing ward, and each ward adds its own
		// matches to output.
		if (address.equals("*"))
		{
			if (isSource) throw new AddressSyntaxException ("wildcard not available in address");
			else
				for (int i = 0; i < wardCount; i++)
					if (wards[i] != null)
						wards[i].resolveAddress(remainder, output);
			return;
		}
		int value;
		try { value = AddressResolver.parseNumberInRange(address,0,wardCount - 1);	}
		catch (NumberFormatException e ) {throw new AddressSyntaxException		("Invalid air-conditioning ward address");}
		
		AirconWard ward;
		// A missing ward is created and stored before the remainder is resolved, so naming a ward
		// in a pair address registers it.
		if ((ward = wards[value]) != null) { }
		else ward = wards[value] = new AirconWard ( value, this);
		
		ward.resolveAddress(remainder, output);
	}

	@Override
	public final void handleAddressCommand		( String address, String remainder, final StringTokenizer tk, final ParsedArgs output, final boolean isSource ) throws AddressParseException
	{
		// Uses the same wildcard and create-on-demand rules as handleAddressPair, but also passes
		// on the tokenizer and isSource, so each ward can consume further tokens of the command.
		if ( address.equals("*") )
		{
			if ( isSource ) throw new AddressSyntaxException("wildcard not availble in address");
			else
				for ( int i = 0; i < wardCount; i++ )
					if ( wards[ i ] != null )
						wards[ i ].resolveAddressPath ( remainder,tk, output, isSource);
			
			return;
		}

		int value;
		try { value = AddressResolver.parseNumberInRange(address,0,wardCount - 1);	}
		catch (NumberFormatException e ) {throw new AddressSyntaxException		("Invalid air-conditioning ward address");}

		AirconWard wardObject;
		if ( (wardObject = wards[value]) != null)
		{
		}
		else
			wardObject = wards[value] = new AirconWard ( value, this );
		
		wardObject.resolveAddressPath ( remainder,tk, output, isSource);
	}

	
	@Override
	public final boolean handleResponse ( String response, int srcId, CommandContext2[] contexts )
	{
		String remainder = response;
		// One cursor spans all the packets of the response. next() is called once for each packet
		// that is published.
		CommandCursor cc = new CommandCursor(contexts);
		// Each pass parses one packet off the front of remainder. The loop stops once fewer than 4
		// characters are left, and the method then returns true.
		while (remainder.length() >= 4)
		{
			Packet ph = new Packet();
			// A packet that fails to parse aborts the whole response with false. Packets already
			// published earlier in the same response stay published.
			if (ph.parse(remainder) == false)
			{
				Log.logEvent(4, 824, settings, "bad SAL response: " + response);
				return false;
			}

			// remainder is advanced before the packet is decoded, so a range error in this packet
			// still lets the loop move on to the next one.
			remainder = ph.remainder;
			String data = ph.data;
			boolean broadcast = false;
			KeyValueBuilder vs = new KeyValueBuilder();

			try
			{
				String command;
				// Extended packets are chosen by type: 0 for HVAC and 1 for humidity schedule
				// entries. All other packets are chosen by the value from getLengthValue.
				if (ph.extended == true)
				{
					switch (ph.type)
					{
						case 0:
							writeSchedule(vs, data, false);
							command = "hvac_schedule_entry";
							break;
	
						case 1:
							writeSchedule(vs, data, true);
							command = "humidity_schedule_entry";
							break;
	
						default:
						{
							Log.logEvent(4, 824, settings, "unknown SAL command: " + response);
							return false;
						}
					}
				}
				else
				{
					// Ward on, ward off, refresh, both zone mode sets and all six limit sets are
					// flagged as broadcast. Plant status, readings and plant levels are not.
					switch (ph.getLengthValue())
					{
						case 1:
							writeWard(vs, data);
							broadcast = true;
							command = "set_ward_off";
							break;
	
						case 121:
							writeWard(vs, data);
							broadcast = true;
							command = "set_ward_on";
							break;
	
						case 33:
							writeWard(vs, data);
							broadcast = true;
							command = "refresh";
							break;
	
						case 5:
							writeStatus(vs, data, false);
							command = "zone_hvac_plant_status";
							break;
	
						case 13:
							writeStatus(vs, data, true);
							command = "zone_humidity_plant_status";
							break;
	
						case 21:
							writeLevel(vs, data);
							command = "zone_temperature";
							break;
	
						// The HVAC and humidity variants share a decoder and differ only in the
						// humidity flag, which picks the ranges used to check mode and type.
						case 47:
							broadcast = true;
							writeTypeLevel(vs, data, false);
							command = "set_zone_hvac_mode";
							break;
	
						case 71:
							broadcast = true;
							writeTypeLevel(vs, data, true);
							command = "set_zone_humidity_mode";
							break;
	
						case 54:
							writeTypeLevelAux(vs, data, false);
							command = "set_plant_hvac_level";
							break;
	
						case 78:
							writeTypeLevelAux(vs, data, true);
							command = "set_plant_humidity_level";
							break;
	
						case 29:
							writeLevel(vs, data);
							command = "zone_humidity";
							break;
	
						// All six limit commands decode the same layout; only the command name and
						// the humidity flag differ.
						case 101:
							writeLimit(vs, data, false);
							broadcast = true;
							command = "set_hvac_setback_limit";
							break;
	
						case 85:
							writeLimit(vs, data, false);
							broadcast = true;
							command = "set_hvac_upper_guard_limit";
							break;
	
						case 93:
							writeLimit(vs, data, false);
							broadcast = true;
							command = "set_hvac_lower_guard_limit";
							break;
	
						case 125:
							writeLimit(vs, data, true);
							broadcast = true;
							command = "set_humidity_setback_limit";
							break;
	
						case 109:
							writeLimit(vs, data, true);
							broadcast = true;
							command = "set_humidity_upper_guard_limit";
							break;
	
						case 117:
							writeLimit(vs, data, true);
							broadcast = true;
							command = "set_humidity_lower_guard_limit";
							break;
	
						default:
						{
							Log.logEvent(4, 824, settings, "unknown SAL command: " + response);
							return false;
						}
					}
				}

				String params;
				// The leading space is added only when there are parameters, so a bare command
				// logs as "refresh sourceUnit=…" without a double space.
				if ((params = vs.text).length() > 0)
				{
					params = " " + params;
				}

				// The log line is written before the event is published. If broadcastEntry throws,
				// the general catch below returns false.
				logInfo(command + params + " sourceUnit=" + Integer.toString(srcId) + cc.describeCurrent());

				EventBus.broadcastEntry(broadcast, getShortName(), command, settings, vs.values, srcId, cc.next());
			}
			catch (NumberFormatException e)
			{
				Log.logEvent(4, 824, settings, "bad SAL response: " + response);
				return false;
			}
			catch (SALParameterRangeException e)
			{
				// A field out of range skips only this packet: it is logged, and the loop
				// continues with the next packet. Every other failure returns false.
				Log.logEvent(4, 824, settings, "bad SAL parameter: " + response + " - " + e.getMessage());
			}
			catch (Exception e)
			{
				Log.logEvent(4, 824, settings, "bad SAL response: " + response + " - " + e.getMessage());
				return false;
			}
		}

		return true;
	}

	// turns a zone bit mask into a comma separated list of zone indexes, "-1" when empty
	private static String setAddress(int mask)
	{
		String ad = "";
		// Only bits 0 to 6 are examined, so bit 7 never appears in the list. Example: mask 0x45
		// gives "0,2,6", while a mask of 0 or 0x80 gives "-1".
		for (int i = 0; i <= 6; i++)
		{
			if ( (mask & (int)Math.pow(2,i) ) != 0 )
			{
				if (ad != "") ad += ",";
				ad += Integer.toString(i);
			}
		}
		
		if (ad == "")
			ad = "-1";
	
		return ad;
	}
	

	private void writeWardAndZones(KeyValueBuilder builder, String response) throws SALParameterRangeException
	{
		// The ward is read from the first field and the zone mask from the second, bounded by
		// AirconWard.minZoneMask and maxZoneMask. The mask is stored in list form, so 5 becomes
		// zones "0,2".
		int ward = readBitsInRange(response, "Ward", 0, 0, 7, minWardIndex, maxWardIndex);
		int Zones = readBitsInRange(response, "Zones", 1, 0, 6, AirconWard.minZoneMask, AirconWard.maxZoneMask);
		builder.put("ward", ward);
		builder.put("zones", setAddress(Zones));
	}

	private static void writeMode(KeyValueBuilder builder, int bits, boolean humidity) throws SALParameterRangeException
	{
		
		// The low 3 bits hold the plant mode and bit 3 (value 8) the raw-level flag. Example: 0x0B
		// gives mode 3 and rawlevel 1, provided 3 lies in the humidity or temperature range picked
		// by the flag.
		int mode = bits & 7;
		int level = 0;
		if ( ((humidity == true) & ((mode < HumidityMeasurement.minPlantMode) | (mode > HumidityMeasurement.maxPlantMode)))
		  | ((humidity == false) & ((mode < TemperatureMeasurement.minPlantMode) | (mode > TemperatureMeasurement.maxPlantMode))) )
			throw new SALParameterRangeException("Mode out of range");

		else 
			level = ((bits & 8) == 8) ? 1 : 0;

		builder.put("mode", mode);
		builder.put("rawlevel", level);
	}

	private static void writeFlags(KeyValueBuilder builder, int flags) throws Exception
	{
		// Bits 4, 5 and 6 become 0/1 values, and bits 0 to 3 are left to writeMode. Example: 0x30
		// gives setbackenabled 1, guardenabled 1 and useauxlevel 0.
		int setbackenabled = ((flags & 0x10) == 0x10) ? 1 : 0;
		int guardenabled = ((flags & 0x20) == 0x20) ? 1 : 0;
		int useauxlevel = ((flags & 0x40) == 0x40) ? 1 : 0;
		
		builder.put("setbackenabled", setbackenabled);
		builder.put("guardenabled", guardenabled);
		builder.put("useauxlevel", useauxlevel);
	}
	
	private void writeWard(KeyValueBuilder builder, String response)
		throws Exception
	{
		// Ward on, ward off and refresh carry only the ward number, so no zones are written for
		// them.
		int ward = readBitsInRange(response, "Ward", 0, 0, 7, minWardIndex, maxWardIndex);
		builder.put("ward", ward);
	}

	private void writeSchedule(KeyValueBuilder builder, String response, boolean humidity)
		throws Exception
	{
		// Entry is bounded by AirconSchedule.periodMin..periodMax and format by
		// AirconPeriod.scheduleFormatMin..scheduleFormatMax. The mode byte is decoded twice: by
		// writeMode for mode and raw level, and by writeFlags for the enable bits.
		int entry = readBitsInRange(response, "Entry", 2, 0, 7, AirconSchedule.periodMin, AirconSchedule.periodMax);
		int format = readBitsInRange(response, "Format", 3, 0, 2, AirconPeriod.scheduleFormatMin, AirconPeriod.scheduleFormatMax);
		int flags = readByteInRange(response, "ModeByte", 4);
		int startTime = readWord(response, "StartTime", 5);
		int setLevel = readWord(response, "SetLevel", 7);
		
		writeWardAndZones(builder, response);
		builder.put("entry", entry);
		builder.put("format", format);
		writeMode(builder, flags, humidity);
		
		writeFlags(builder, flags);
		builder.put("starttime", startTime);
		builder.put("setlevel", setLevel);
	}

	private void writeStatus(KeyValueBuilder builder, String response, boolean humidity)
		throws Exception
	{
		// The humidity flag only swaps the upper bounds used for type and status. As initialized,
		// both sets of bounds are 0xff, so both branches accept the same values.
		int type = humidity == true ? readBitsInRange(response, "Type", 2, 0, 7, 0, maxHumidityType) : readBitsInRange(response, "Type", 2, 0, 7, 0, maxHvacType);
		int status = humidity == true ? readBitsInRange(response, "Status", 3, 0, 7, 0, maxHumidityStatus) : readBitsInRange(response, "Status", 3, 0, 7, 0, maxHvacStatus);
		int error = readByteInRange(response, "Error", 4);
		
		writeWardAndZones(builder, response);
		builder.put("type", type);
		builder.put("status", status);
		builder.put("error", error);
	}

	private void writeLevel(KeyValueBuilder builder, String response)
		throws Exception
	{
		// Level is read as a word and sensor status is limited to 0..3.
		int level = readWord(response, "Level", 2);
		int sensorStatus = readBitsInRange(response, "SensorStatus", 4, 0, 7, 0, 3);
		
		writeWardAndZones(builder, response);
		builder.put("level", level);
		builder.put("sensorstatus", sensorStatus);
	}

	private void writeTypeLevel(KeyValueBuilder builder, String response, boolean humidity)
		throws Exception
	{
		int flags = readByteInRange(response, "ModeByte", 2);
		int type = humidity == true ? readBitsInRange(response, "Type", 3, 0, 7, 0, maxHumidityType) : readBitsInRange(response, "Type", 3, 0, 7, 0, maxHvacType);
		// In the zone mode commands level is read as a word, while auxLevel is a single byte.
		int level = readWord(response, "Level", 4);
		int auxLevel = readByteInRange(response, "AuxLevel", 6);
		
		writeWardAndZones(builder, response);
		writeMode(builder, flags, humidity);
		writeFlags(builder, flags);
		builder.put("type", type);
		builder.put("level", level);
		builder.put("auxlevel", auxLevel);
	}

	private void writeTypeLevelAux(KeyValueBuilder builder, String response, boolean humidity)
		throws Exception
	{
		int flags = readByteInRange(response, "ModeByte", 2);
		int type = humidity == true ? readBitsInRange(response, "Type", 3, 0, 7, 0, maxHumidityType) : readBitsInRange(response, "Type", 3, 0, 7, 0, maxHvacType);
		// Here level is a single byte rather than the word read by writeTypeLevel, and auxLevel
		// follows directly after it.
		int level = readByteInRange(response, "Level", 4);
		int auxLevel = readByteInRange(response, "AuxLevel", 5);
		writeWardAndZones(builder, response);
		writeMode(builder, flags, humidity);
		writeFlags(builder, flags);
			
        builder.put("type", type);
		builder.put("level", level);
		builder.put("auxlevel", auxLevel);
	}

	private void writeLimit(KeyValueBuilder builder, String response, boolean humidity)
		throws Exception
	{
		// The limit is read as a word, followed by a mode byte. Only the mode and raw level are
		// decoded from that byte; the enable flags are not written.
		int limit = readWord(response, "Entry", 2);
		int flags = readByteInRange(response, "ModeByte", 4);
		writeWardAndZones(builder, response);		
		builder.put("limit", limit);
		writeMode(builder, flags, humidity);
	}

	private void checkWard(int ward) throws MethodException
	{
		// Besides checking the range, the call to getWard(ward, true) creates the ward. Sending
		// any command to a ward therefore also registers it in wards and in the ward list.
		if ( (ward < minWardIndex) | (ward > maxWardIndex) )
			throw new MethodException("bad ward number: " + Integer.toString(ward));

		AirconWard aw;
		if ( (aw = getWard(ward, true)) == null)
			throw new MethodException("could not access object for ward:" + Integer.toString(ward));
	}

	// turns a comma separated list of zone indexes into a zone bit mask
	private static int parseZoneList(String zoneList) throws MethodException
	{
		int n;
		int mask = 0;
		StringTokenizer tk = new StringTokenizer(zoneList, ",");
		String s = null;

		while (tk.hasMoreTokens())
		{
			// Example: "0,2" sets bits 0 and 2, giving mask 5. A repeated index such as "1,1" sets
			// bit 1 only once, an empty list yields 0, and "1, 2" fails because " 2" is not a
			// valid integer.
			try { n = Integer.parseInt((s = tk.nextToken())); }
			catch (NumberFormatException e) { throw new MethodException("Zone List token is not a valid integer: " + s); }
			// Indexes are checked against AirconWard.maxZoneAddress before shifting, so out-of-range
			// tokens never set a bit.
			if ( (n < 0 ) | (n > AirconWard.maxZoneAddress) )
				throw new MethodException("Zone index is out of range: " + s);
			mask |= (int)Math.pow(2,n);
		}
			
		return mask & 0xFF;
	}


	/**
	 * Every command method follows the same order: checkWard, build the command with the context,
	 * set its network, fill it with the application address and arguments, then send. A
	 * CBusCommandException is reported and rethrown as a MethodException.
	 */
	public final void refresh(int wardIndex, CommandContext2 cc) throws MethodException
	{
		checkWard(wardIndex);
		CBusAirconRefreshCommand cmd = new CBusAirconRefreshCommand (cc);
		cmd.network = network;
		cmd.refresh(address, wardIndex);
		
		try { cmd.send(); } catch (CBusCommandException e) {e.report(); throw new MethodException(e.getMessage()); }
	}


	public final void setZoneHvacMode(int wardIndex, String zoneList, int mode, boolean rawLevel, boolean setbackEnabled, boolean guardEnabled, boolean useAuxLevel, int auxType, int level, int auxLevel, CommandContext2 cc) throws MethodException
	{
		checkWard(wardIndex);
		int zoneMask = parseZoneList(zoneList);

		// Mode and auxType are checked against the temperature plant ranges before any command
		// object is built, so a rejected call sends nothing.
		if ( (mode < TemperatureMeasurement.minPlantMode) | (mode > TemperatureMeasurement.maxPlantMode) )
			throw new MethodException("HVAC Plant Mode is out of range: " + Integer.toString(mode));

		if ( (auxType < TemperatureMeasurement.minPlantType) | (auxType > TemperatureMeasurement.maxPlantType) )
			throw new MethodException("HVAC Plant Type is out of range: " + Integer.toString(auxType));

		CBusAirconSetZoneHvacModeCommand cmd = new CBusAirconSetZoneHvacModeCommand(cc);
		cmd.network = network;
		cmd.setZoneHvacMode(address, wardIndex, zoneMask, mode, rawLevel, setbackEnabled, guardEnabled, useAuxLevel, auxType, level, auxLevel);
	
		try { cmd.send(); } catch (CBusCommandException e) {e.report(); throw new MethodException(e.getMessage());}
	}


	public final void setZoneHumidityMode(int wardIndex, String zoneList, int mode, boolean rawLevel, boolean setbackEnabled, boolean guardEnabled, boolean useAuxLevel, int auxType, int level, int auxLevel, CommandContext2 cc) throws MethodException
	{
		checkWard(wardIndex);
		int zoneMask = parseZoneList(zoneList);

		// Runs the same checks as setZoneHvacMode, but against the humidity plant ranges.
		if ( (mode < HumidityMeasurement.minPlantMode) | (mode > HumidityMeasurement.maxPlantMode) )
			throw new MethodException("Humidity Plant Mode is out of range: " + Integer.toString(mode) );

		if ( (auxType < HumidityMeasurement.minPlantType) | (auxType > HumidityMeasurement.maxPlantType) )
			throw new MethodException("Humidity Plant Type is out of range: " + Integer.toString(auxType));

		CBusAirconSetZoneHumidityModeCommand cmd = new CBusAirconSetZoneHumidityModeCommand(cc);
		cmd.network = network;
		cmd.setZoneHumidityMode(address, wardIndex, zoneMask, mode, rawLevel, setbackEnabled, guardEnabled, useAuxLevel, auxType, level, auxLevel);
	
		try { cmd.send(); } 
		catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage()); }
	}


	/**
	 * Ward on and ward off take no zone list; only the ward index is sent.
	 */
	public final void setWardOn(int wardIndex, CommandContext2 cc) throws MethodException
	{
		checkWard(wardIndex);
		CBusAirconSetWardOnCommand cmd = new CBusAirconSetWardOnCommand(cc);

		cmd.network = network;
		cmd.setWardOn(address, wardIndex);
		
		try { cmd.send(); } 
		catch (CBusCommandException e) { e.report(); throw new MethodException (e.getMessage());}
	}


	public final void setWardOff(int wardIndex, CommandContext2 cc) throws MethodException
	{
		checkWard(wardIndex);
		CBusAirconSetWardOffCommand cmd = new CBusAirconSetWardOffCommand(cc);

		cmd.network = network;
		cmd.setWardOff(address, wardIndex);

		try { cmd.send(); } 
		catch (CBusCommandException e) { e.report(); throw new MethodException(e.getMessage());}
	}


	/**
	 * The limit setters check only the ward, the zone list and the mode. The level is passed to
	 * the command as given.
	 */
	public final void setHvacSetbackLimit(int wardIndex, String zoneList, int level, int mode, boolean rawLevel, CommandContext2 cc) throws MethodException
	{
		checkWard(wardIndex);
		int zoneMask = parseZoneList(zoneList);

		if ( (mode < TemperatureMeasurement.minPlantMode) | (mode > TemperatureMeasurement.maxPlantMode))
			throw new MethodException("HVAC Plant Mode is out of range: " + Integer.toString(mode));

		CBusAirconSetHvacSetbackLimitCommand cmd = new CBusAirconSetHvacSetbackLimitCommand(cc);
		cmd.network = network;
		cmd.setHvacSetbackLimit(address, wardIndex, zoneMask, level, mode, rawLevel);
	
		try { cmd.send(); } 
		catch (CBusCommandException e) {e.report(); throw new MethodException(e.getMessage());}
	}


	public final void setHvacUpperGuardLimit(int wardIndex, String zoneList, int level, int mode, boolean rawLevel, CommandContext2 cc) throws MethodException
	{
		checkWard(wardIndex);
		int zoneMask = parseZoneList(zoneList);

		if ( (mode < TemperatureMeasurement.minPlantMode) | (mode > TemperatureMeasurement.maxPlantMode))
			throw new MethodException("HVAC Plant Mode is out of range: " + Integer.toString(mode));

		CBusAirconSetHvacUpperGuardLimitCommand cmd = new CBusAirconSetHvacUpperGuardLimitCommand(cc);
		cmd.network = network;
		cmd.setHvacUpperGuardLimit(address, wardIndex, zoneMask, level, mode, rawLevel);
		
		try { cmd.send(); } 
		catch (CBusCommandException e) {e.report(); throw new MethodException(e.getMessage());}
	}


	public final void setHvacLowerGuardLimit(int wardIndex, String zoneList, int level, int mode, boolean rawLevel, CommandContext2 cc) throws MethodException
	{
		checkWard(wardIndex);
		int zoneMask = parseZoneList(zoneList);

		if ( (mode < TemperatureMeasurement.minPlantMode) | (mode > TemperatureMeasurement.maxPlantMode))
			throw new MethodException("HVAC Plant Mode is out of range: " + Integer.toString(mode));

		CBusAirconSetHvacLowerGuardLimitCommand cmd = new CBusAirconSetHvacLowerGuardLimitCommand(cc);
		cmd.network = network;
		cmd.setHvacLowerGuardLimit(address, wardIndex, zoneMask, level, mode, rawLevel);
		
		try { cmd.send(); }
		catch (CBusCommandException e) {e.report(); throw new MethodException(e.getMessage());}
	}


	/**
	 * The humidity limit setters mirror the HVAC ones, checking the mode against
	 * HumidityMeasurement instead of TemperatureMeasurement.
	 */
	public final void setHumiditySetbackLimit(int wardIndex, String zoneList, int level, int mode, boolean rawLevel, CommandContext2 cc) throws MethodException
	{
		checkWard(wardIndex);
		int zoneMask = parseZoneList(zoneList);

		if ( (mode < HumidityMeasurement.minPlantMode) | (mode > HumidityMeasurement.maxPlantMode))
			throw new MethodException("Humidity Plant Mode is out of range: " + Integer.toString(mode));

		CBusAirconSetHumiditySetbackLimitCommand cmd = new CBusAirconSetHumiditySetbackLimitCommand(cc);
		cmd.network = network;
		cmd.setHumiditySetbackLimit(address, wardIndex, zoneMask, level, mode, rawLevel);
		
		try { cmd.send(); } 
		catch (CBusCommandException e) {e.report(); throw new MethodException(e.getMessage());}
	}


	public final void setHumidityUpperGuardLimit(int wardIndex, String zoneList, int level, int mode, boolean rawLevel, CommandContext2 cc) throws MethodException
	{
		checkWard(wardIndex);
		int zoneMask = parseZoneList(zoneList);

		if ( (mode < HumidityMeasurement.minPlantMode) | (mode > HumidityMeasurement.maxPlantMode))
			throw new MethodException("Humidity Plant Mode is out of range: " + Integer.toString(mode));

		CBusAirconSetHumidityUpperGuardLimitCommand cmd = new CBusAirconSetHumidityUpperGuardLimitCommand(cc);
		cmd.network = network;
		cmd.setHumidityUpperGuardLimit(address, wardIndex, zoneMask, level, mode, rawLevel);
		
		try { cmd.send(); }
		catch (CBusCommandException e) {e.report(); throw new MethodException(e.getMessage());}
	}


	public final void setHumidityLowerGuardLimit(int wardIndex, String zoneList, int level, int mode, boolean rawLevel, CommandContext2 cc) throws MethodException
	{
		checkWard(wardIndex);
		int zoneMask = parseZoneList(zoneList);

		if ( (mode < HumidityMeasurement.minPlantMode) | (mode > HumidityMeasurement.maxPlantMode))
			throw new MethodException("Humidity Plant Mode is out of range: " + Integer.toString(mode));

		CBusAirconSetHumidityLowerGuardLimitCommand cmd = new CBusAirconSetHumidityLowerGuardLimitCommand(cc);
		cmd.network = network;
		cmd.setHumidityLowerGuardLimit(address, wardIndex, zoneMask, level, mode, rawLevel);
		
		try { cmd.send(); }
		catch (CBusCommandException e)
		{ e.report();
		throw new MethodException(e.getMessage());
		}
	}

}

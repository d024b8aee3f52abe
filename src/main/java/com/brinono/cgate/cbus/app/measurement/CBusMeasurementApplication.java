/*
 * Keeps the measurement devices of one network application in an array indexed by device address
 * 0–255, and serves them to address lookup, the Devices tag and incoming SAL data. handleAddress
 * and handleAddressPair turn text addresses ('*' or a number) into objects, creating devices when
 * asked. handleAddressPair hands the second part of the address to MeasurementDevice.visitAddress
 * to reach channels. handleResponse cuts incoming hex data into 14-character records and passes
 * each one to the device it names, creating that device first if needed.
 */
package com.brinono.cgate.cbus.app.measurement;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.TagDBDynamics;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;

import unnamed.AddressResolver;
import unnamed.ApplicationHandler;
import unnamed.CommandContext2;
import unnamed.CommandCursor;
import unnamed.Log;
import unnamed.ParsedArgs;
import unnamed.ParameterMethod;
import unnamed.PendingCommand;
import unnamed.StringParameter;

public class CBusMeasurementApplication extends CBusBaseApplication {
	/**
	 * Slot i holds the device with address i, or null; every lookup below indexes or scans this
	 * shared array.
	 */
	public MeasurementDevice[] devices = new MeasurementDevice[MAX_DEVICES];

	public int deviceCount;
	/**
	 * Within this class it rises only when setAddress creates a device.
	 */
	public int changeCount;

	/* Tag data */
	public StringParameter devicesTag;

	public static void setTagDBDynamics(TagDBDynamics tagDBDynamics) {
	}

	/* Member constants **********************************************************/

	public static final int MAX_ADDRESS = 255;
	public static final int MAX_DEVICES = 256;

	public static final int MIN_ADDRESS = 0;

	/* Static Member Variables **********************************************************/

	public static TagDBDynamics myTagDBDynamics;

	/* Constructor ********************************************************/

	public CBusMeasurementApplication(CBusNetwork network, int address, String shortName, String longName) {
		super(network, address, shortName, longName);

		/* Create tags */
		devicesTag = new StringParameter("Devices", "List of measurement devices in this application",
			2, 8,
			new ParameterMethod() {
				@Override public final void start() {
					// Recomputed from the array each time the callback runs, so devices created
					// later still appear.
					devicesTag.value = getDeviceList();
				}
			}, "");
		/* Add tags to parameter list */
		parameters.addParameter(devicesTag);
	}

	/**
	 * Finds or creates the device for a raw address. The address indexes the array before
	 * createDevice checks its range, so it must be 0–255. Example: the first setAddress(7) may
	 * log, creates device 7, adds one to changeCount and returns it; later calls just return it.
	 */
	public final ApplicationHandler setAddress(int address) {
		if (devices[address] == null) {
			if (network.reportNewObjects) {
				Log.logEvent(3, 830, settings, "new enable net variable: address=" + 
					Integer.toString(address) + " not defined for this application.");
			}
			createDevice(address);
			if (devices[address] != null) {
				incrementChangeCount();
			}
		}
		if (devices[address] != null) {
			return devices[address];
		} else {
			return null;
		}
	}

	/**
	 * Handle addresses of the form <deviceAddress>.
	 */
	@Override
	public final void handleAddress(String address, ParsedArgs objectList, boolean create, String lastName) throws AddressParseException {
		int deviceAddress = 0;
		ParsedArgs actionObjectList = null;
		MeasurementDevice targetDevice = null;

		// With create, every empty slot is filled and all 256 devices are returned; without it,
		// only existing devices are returned, possibly none.
		if (address.equals("*")) {
			if (create) {
				/* Create all possible measurement devices */
				for (deviceAddress = 0; deviceAddress < MAX_DEVICES; deviceAddress++) {
					createDevice(deviceAddress);
					if (devices[deviceAddress] != null) {
						objectList.add(devices[deviceAddress]);
					}
				}
			} else {
				/* Collect the objects in all created devices */
				for (deviceAddress = 0; deviceAddress < MAX_DEVICES; deviceAddress++) {
					if (devices[deviceAddress] != null) {
						objectList.add(devices[deviceAddress]);
					}
				}
			}
		} else {
			try {
				// Parser failures become AddressSyntaxException, so callers see an address error.
				deviceAddress = AddressResolver.parseNumberInRange(address, MIN_ADDRESS, MAX_ADDRESS);
			} catch(NumberFormatException e) {
				throw new AddressSyntaxException("Invalid temperature group address");
			}

			if (devices[deviceAddress] != null) {
				actionObjectList = objectList;
				targetDevice = devices[deviceAddress];
			} else {
				// An unknown address without create is not an error; nothing is added.
				if(!create) {
					return;
				}
				targetDevice = lastName != null ? new MeasurementDevice(deviceAddress, this) : new MeasurementDevice(deviceAddress, this);
				// Stored directly, without going through createDevice and without touching
				// changeCount.
				devices[deviceAddress] = targetDevice;
				actionObjectList = objectList;
			}
			actionObjectList.add(targetDevice);
		}
	}

	/**
	 * handleAddressPair for measurement devices.
	 * @param address - the first half of the address.
	 * @param lastName - the second half of the address.
	 * @param objectList - the list to append new objects to.
	 * @param create - whether missing objects are to be created.
	 */
	@Override
	public final void handleAddressPair(String address, String lastName, ParsedArgs objectList, boolean create) throws AddressParseException {
		int deviceAddress = 0;
		MeasurementDevice targetDevice = null;

		// Handles addresses of the form '*.*' or '*.name'
		if (address.equals("*")) {
			// Creating through a device wildcard is refused, even when the channel part is a
			// single number.
			if (create) {
				throw new AddressSyntaxException("wildcard not availble in address");
			}
			// Each existing device resolves the channel part itself, so '*.3' asks every device
			// for its channel 3.
			for (deviceAddress = 0; deviceAddress < MAX_DEVICES; deviceAddress++) {
				if (devices[deviceAddress] != null) {
					devices[deviceAddress].visitAddress(lastName, objectList, create);
				}
			}
		} else {
			try {
				deviceAddress = AddressResolver.parseNumberInRange(address, MIN_ADDRESS, MAX_ADDRESS);
			} catch(NumberFormatException e) {
				throw new AddressSyntaxException("Invalid temperature group address");
			}
			// Without create, a missing device ends the lookup and the channel part is never
			// parsed.
			if ((targetDevice = devices[deviceAddress]) == null) {
				if(!create) {
					return;
				}
				targetDevice = new MeasurementDevice(deviceAddress, this);
				devices[deviceAddress] = targetDevice;
			}
			targetDevice.visitAddress(lastName, objectList, create);
		}
	}

	@Override
	public final boolean sync() {
		setState(3);
		return true;
	}

	@Override
	public final void close() {
		setState(4);
	}

	/**
	 * Handle the stop action.
	 */
	@Override
	public final void markFailed() {
		setState(2);
	}

	/**
	 * Logs the current state.
	 */
	@Override
	public final void onReset() {
		Log.logEvent(3, 701, settings, "state=" + getStateName());
	}

	/* Tag methods **********************************************************/

	/**
	 * @return comma separated addresses of all existing devices.
	 */
	public final String getDeviceList() {
		// Example: devices 3 and 12 give '3,12,', which is trimmed to '3,12'; a single device 7
		// gives '7'; with no devices the result stays the empty string.
		String deviceList = "";

		for (int i = 0; i < MAX_DEVICES; i++) {
			if (devices[i] != null) {
				deviceList += Integer.toString(i) + ",";
			}
		}
		if (deviceList.length() > 1) {
			deviceList = deviceList.substring(0, deviceList.length() - 1);
		}
		return deviceList;
	}

	/* Event handlers **********************************************************/

	/**
	 * Decodes SAL responses; each measurement record is 14 hex characters long.
	 */
	@Override
	public final boolean handleResponse(String data, int sourceNetworkIndex, CommandContext2[] commands) {
		// Record layout: two hex characters of opcode, two of device address, then the channel and
		// four data bytes that handleChannelData reads at offsets 4–13 of the substring it
		// receives.
		int hexPointer = 0;
		int hexLength = data.length();
		CommandCursor commandCursor = new CommandCursor(commands);

		// Only whole records are decoded. Example: 30 characters give records at 0 and 14; the
		// pointer then reaches 28, which exceeds 16, and the last 2 characters are ignored.
		while (hexPointer <= (hexLength - 14)) {
			try {
				int opcode = PendingCommand.parseHexByte(data.substring(hexPointer, hexPointer + 2));
				int deviceAddress = parseHexInRange(data.substring(hexPointer + 2, hexPointer + 4), MIN_ADDRESS, MAX_ADDRESS);

				// Any opcode other than 0x0E ends the response with false, after earlier records
				// have already been delivered.
				if (opcode == 0xe)
				{
					/* Pass the measurement data to the device. */

					MeasurementDevice device;
					if ((device = devices[deviceAddress]) == null) {
						// Devices named by incoming data are created on the fly, without touching
						// changeCount.
						createDevice(deviceAddress);
						device = devices[deviceAddress];
					}
					// Each record takes the next command context from the cursor; the device reads
					// only the first 14 characters of the substring.
					device.handleChannelData(data.substring(hexPointer), sourceNetworkIndex, commandCursor.next());
					/* Increment hex pointer */
					hexPointer += 14;
				} else {
					Log.logEvent(4, 824, settings, "unknown SAL command: " + data);
					return false;
				}
			} catch (NumberFormatException e) {
				Log.logEvent(4, 824, settings, "bad SAL response: " + data);
				return false;
			} catch (Exception e) {
				Log.logEvent(4, 824, settings, "bad SAL response: " + data);
				return false;
			}
		}
		return true;
	}

	@Override
	public final int groupCount() {
		// Recounted on every call; the field keeps the last result.
		deviceCount = 0;
		for (int i = 0; i < MAX_DEVICES; i++) {
			if (devices[i] != null) deviceCount++;
		}
		return deviceCount;
	}

	@Override
	public final int getTimeout() {
		return 256;
	}

	private final void incrementChangeCount() {
		changeCount++;
	}

	/**
	 * Creates the device at the given address if it does not exist yet.
	 * @param deviceAddress
	 * @return true if a device was created.
	 */
	public final synchronized boolean createDevice(int deviceAddress) {
		// Returns false, changing nothing, for addresses outside 0–255 or for an occupied slot.
		if ((deviceAddress < 0) || (deviceAddress > MAX_ADDRESS)) {
			return false;
		}
		if (devices[deviceAddress] != null) {
			return false;
		}
		devices[deviceAddress] = new MeasurementDevice(deviceAddress, this);
		return true;
	}

	@Override
	public final ApplicationHandler getItem(int i) {
		// An out-of-range index gives null, the same as an empty slot.
		if ((i < 0) || (i >= MAX_DEVICES)) {
			return null;
		}
		return devices[i];
	}

	public final MeasurementDevice getMeasurementDevice(int deviceAddress) {
		if ((deviceAddress < 0) || (deviceAddress >= MAX_DEVICES)) {
			return null;
		}
		return devices[deviceAddress];
	}

}

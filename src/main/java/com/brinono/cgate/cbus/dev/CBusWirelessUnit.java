/*
 * Models a wireless C-Bus unit. It swaps some inherited parameters for diagnostic, identity and
 * operation-statistic parameters, and registers three exposed methods that refresh them from the
 * device. syncStatus fetches an eight-byte status block into unitStatusBytes, and the identity
 * parameters copy from that array when they recompute. loadDiagnostics fills the four diagnostic
 * strings, and recallOpStats reads twelve 32-bit little-endian counters from unit memory into
 * opStats, which formatOpStats renders for the OpStats parameter. The status bytes and counters
 * start at -1, so the parameters show -1 or "{}" until a sync succeeds.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.expose.MethodException;

import java.util.StringTokenizer;

import unnamed.CBusParameterCommand;
import unnamed.ParameterMethod;
import unnamed.IntegerParameter;
import unnamed.UnravelCheckListener;
import unnamed.StringParameter;
import unnamed.ValueHolder;
import unnamed.ExposedMethod;
import unnamed.NetworkAddressCommand;

public class CBusWirelessUnit extends CBusNGUnit {
	// status bytes
	
	public int[] unitStatusBytes = {-1, -1, -1, -1, -1, -1, -1, -1};
	
	public boolean burdenActive2;
	
	// diagnostic properties
	
	public StringParameter unitTemperature;
	
	public StringParameter unitSupplyVoltage;
	
	public StringParameter backgroundSignalPower;
	
	public StringParameter lastPacketReceivedPower;
	
	// identity parameter
	
	public IntegerParameter manufacturerCode;
	
	public IntegerParameter productClass;
	
	public IntegerParameter mediaType;
	
	public IntegerParameter processSelector;
	
	public IntegerParameter featureSet;
	
	/**
	 * Number of 32-bit counters, so recallOpStats reads OP_STAT_COUNT * 4 = 48 bytes; opStatNames
	 * must hold exactly this many names because formatOpStats indexes it from 0 to OP_STAT_COUNT -
	 * 1.
	 */
	public static final int OP_STAT_COUNT = 12;
	
	/**
	 * Counter values in opStatNames order. Each starts at -1, and formatOpStats checks only
	 * element 0 to decide whether a recall has filled them.
	 */
	public long[] opStats;
	
	public String[] opStatNames ;
	
	/**
	 * Handles for the three methods that both constructors register with the unit's method table;
	 * each one delegates to one of the public methods below.
	 */
	public ExposedMethod maiSync;
	
	public ExposedMethod resetOpStatsMethod;
	
	public ExposedMethod recallOpStatsMethod;
	
	public StringParameter opStatsProperty;
	
	public CBusWirelessUnit(CBusNetwork network, int address, String name, String typ, int slotCount, int groupCount, int changeCount) {
		super(network, address, name, typ, slotCount, groupCount, changeCount);
		
		// The inherited BurdenActive parameter is removed before this unit's own parameters are
		// added.
		parameters.removeParameter("BurdenActive");
		
		// diagnostics
		
		unitTemperature = new StringParameter("UnitTemperature", "The temperature of the unit",
			2, 8, null, "unknown");
		// The four diagnostic strings have no ParameterMethod, so they hold "unknown" until
		// loadDiagnostics assigns them.
		parameters.addParameter(unitTemperature);
		
		unitSupplyVoltage = new StringParameter("UnitSupplyVoltage",
			"The voltage of the processor power supply", 2,
			8, null, "unknown");
		parameters.addParameter(unitSupplyVoltage);
		
		backgroundSignalPower = new StringParameter("BackgroundSignalPower",
			"The voltage of the processor power supply", 2,
			8, null, "unknown");
		parameters.addParameter(backgroundSignalPower);
		
		lastPacketReceivedPower = new StringParameter("LastPacketReceivedPower",
			"The voltage of the processor power supply", 2,
			8, null, "unknown");
		parameters.addParameter(lastPacketReceivedPower);
		
		// identity
		
		manufacturerCode = new IntegerParameter("ManufacturerCode",
			"The light level from this sensor (lux)", 2,
			8, new ParameterMethod() {
				@Override
				public void start() {
					// Copies status byte 0, which stays -1 until syncStatus has stored a full
					// reply.
					manufacturerCode.value = unitStatusBytes[0];
				}
			}, 0, 0, Integer.MAX_VALUE);
		parameters.addParameter(manufacturerCode);
		
		productClass = new IntegerParameter("ProductClass",
			"The light level from this sensor (lux)", 2,
			8, new ParameterMethod() {
				@Override
				public void start() {
					productClass.value = unitStatusBytes[1];
				}
			}, 0, 0, Integer.MAX_VALUE);
		parameters.addParameter(productClass);
		
		mediaType = new IntegerParameter("MediaType",
			"The light level from this sensor (lux)", 2,
			8, new ParameterMethod() {
				@Override
				public void start() {
					mediaType.value = unitStatusBytes[2];
				}
			}, 0, 0, Integer.MAX_VALUE);
		parameters.addParameter(mediaType);
		
		processSelector = new IntegerParameter("ProcessSelector",
			"The light level from this sensor (lux)", 2,
			8, new ParameterMethod() {
				@Override
				public void start() {
					// The identity parameters skip status bytes 3 to 5; processSelector and
					// featureSet take bytes 6 and 7.
					processSelector.value = unitStatusBytes[6];
				}
			}, 0, 0, Integer.MAX_VALUE);
		parameters.addParameter(processSelector);
		
		featureSet = new IntegerParameter("FeatureSet",
			"The light level from this sensor (lux)", 2,
			8, new ParameterMethod() {
				@Override
				public void start() {
					featureSet.value = unitStatusBytes[7];
				}
			}, 0, 0, Integer.MAX_VALUE);
		parameters.addParameter(featureSet);
		
		opStats = new long[OP_STAT_COUNT];
		// Entry i labels opStats[i], which is read from bytes 4*i to 4*i+3 of unit memory, so the
		// order here must match that memory layout.
		opStatNames = new String[] {"PacketsReceived", "PacketsReceivedWithError", "PacketsNAKd",
				"PacketsNCAd", "CollisionsDetected", "TransmitAttempts", "TransmitCancellations",
				"CollisionsDetectedinTAP", "CollisionsNotifiedDetected", "TransmissionsDropped",
				"SuccessfulTransmissions", "TransmissionsNAKd"};
		// Marks every counter as unread; formatOpStats returns "{}" while opStats[0] is negative.
		for (int i = 0; i < OP_STAT_COUNT; i++)
			opStats[i] = -1L;
		
		// expose methods
		
		maiSync = new ExposedMethod("MAISync", "Synchronise MAI parameter",
			3, new ParameterMethod() {
				@Override
				public ValueHolder invoke(StringTokenizer args, UnravelCheckListener ra)
					throws MethodException {
					// Callers of MAISync receive true only when a full eight-byte status reply
					// arrived and was stored.
					return new ValueHolder(syncStatus());
				}
			});
		methods.register(maiSync);
		
		resetOpStatsMethod = new ExposedMethod("ResetOpStats",
			"Reset Gateway Operation Statistics", 3,
			new ParameterMethod() {
				@Override
				public ValueHolder invoke(StringTokenizer args, UnravelCheckListener ra)
					throws MethodException {
					// Wraps the boolean from resetOpStats, so a send failure reaches the caller as
					// false rather than as an exception.
					return new ValueHolder(resetOpStats());
				}
			});
		methods.register(resetOpStatsMethod);
		
		recallOpStatsMethod = new ExposedMethod("RecallOpStats",
			"Reset Gateway Operation Statistics", 3, new ParameterMethod() {
				@Override
				public ValueHolder invoke(StringTokenizer args, UnravelCheckListener ra)
					throws MethodException {
					// recallOpStats already builds its own ValueHolder, holding true on success or
					// a failure message string, so it is returned without wrapping.
					return recallOpStats();
				}
			});
		methods.register(recallOpStatsMethod);
		
		opStatsProperty = new StringParameter("OpStats",
			"Wireless gateway operational statistucs", 2,
			8, new ParameterMethod() {
				@Override
				public void start() {
					// Rebuilt from the cached counters each time, so it reflects only the last
					// successful RecallOpStats.
					opStatsProperty.value = formatOpStats();
				}
			}, "{}");
		parameters.addParameter(opStatsProperty);
		
		// These clock and network-voltage removals run after the new parameters are added and are
		// not repeated in the other constructor.
		parameters.removeParameter("ClockGenActive");
		parameters.removeParameter("NetVoltage");
		parameters.removeParameter("GeneratingClock");
		parameters.removeParameter("ClockGenActive");
	}
	
	/**
	 * Builds the same diagnostic, identity and statistic parameters and the same exposed methods
	 * as the other constructor, on top of the two-argument superclass constructor.
	 */
	public CBusWirelessUnit(int cbusAddress, CBusNetwork network) {
		super(cbusAddress, network);
		
		parameters.removeParameter("BurdenActive");
		
		// diagnostics
		
		unitTemperature = new StringParameter("UnitTemperature", "The temperature of the unit",
			2, 8, null, "unknown");
		parameters.addParameter(unitTemperature);
		
		unitSupplyVoltage = new StringParameter("UnitSupplyVoltage",
			"The voltage of the processor power supply", 2,
			8, null, "unknown");
		parameters.addParameter(unitSupplyVoltage);
		
		backgroundSignalPower = new StringParameter("BackgroundSignalPower",
			"The voltage of the processor power supply", 2,
			8, null, "unknown");
		parameters.addParameter(backgroundSignalPower);
		
		lastPacketReceivedPower = new StringParameter("LastPacketReceivedPower",
			"The voltage of the processor power supply", 2,
			8, null, "unknown");
		parameters.addParameter(lastPacketReceivedPower);
		
		// identity
		
		manufacturerCode = new IntegerParameter("ManufacturerCode",
			"The light level from this sensor (lux)", 2,
			8, new ParameterMethod() {
				@Override
				public void start() {
					manufacturerCode.value = unitStatusBytes[0];
				}
			}, 0, 0, Integer.MAX_VALUE);
		parameters.addParameter(manufacturerCode);
		
		productClass = new IntegerParameter("ProductClass",
			"The light level from this sensor (lux)", 2,
			8, new ParameterMethod() {
				@Override
				public void start() {
					productClass.value = unitStatusBytes[1];
				}
			}, 0, 0, Integer.MAX_VALUE);
		parameters.addParameter(productClass);
		
		mediaType = new IntegerParameter("MediaType",
			"The light level from this sensor (lux)", 2,
			8, new ParameterMethod() {
				@Override
				public void start() {
					mediaType.value = unitStatusBytes[2];
				}
			}, 0, 0, Integer.MAX_VALUE);
		parameters.addParameter(mediaType);
		
		processSelector = new IntegerParameter("ProcessSelector",
			"The light level from this sensor (lux)", 2,
			8, new ParameterMethod() {
				@Override
				public void start() {
					processSelector.value = unitStatusBytes[6];
				}
			}, 0, 0, Integer.MAX_VALUE);
		parameters.addParameter(processSelector);
		
		featureSet = new IntegerParameter("FeatureSet",
			"The light level from this sensor (lux)", 2,
			8, new ParameterMethod() {
				@Override
				public void start() {
					featureSet.value = unitStatusBytes[7];
				}
			}, 0, 0, Integer.MAX_VALUE);
		parameters.addParameter(featureSet);
		
		opStats = new long[OP_STAT_COUNT];
		opStatNames = new String[] {"PacketsReceived", "PacketsReceivedWithError", "PacketsNAKd",
				"PacketsNCAd", "CollisionsDetected", "TransmitAttempts", "TransmitCancellations",
				"CollisionsDetectedinTAP", "CollisionsNotifiedDetected", "TransmissionsDropped",
				"SuccessfulTransmissions", "TransmissionsNAKd"};
		for (int i = 0; i < OP_STAT_COUNT; i++)
			opStats[i] = -1L;
		
		// expose methods
		
		maiSync = new ExposedMethod("MAISync", "Synchronise MAI parameter",
			3, new ParameterMethod() {
				@Override
				public ValueHolder invoke(StringTokenizer args, UnravelCheckListener ra)
					throws MethodException {
					return new ValueHolder(syncStatus());
				}
			});
		methods.register(maiSync);
		
		resetOpStatsMethod = new ExposedMethod("ResetOpStats",
			"Reset Gateway Operation Statistics", 3,
			new ParameterMethod() {
				@Override
				public ValueHolder invoke(StringTokenizer args, UnravelCheckListener ra)
					throws MethodException {
					return new ValueHolder(resetOpStats());
				}
			});
		methods.register(resetOpStatsMethod);
		
		recallOpStatsMethod = new ExposedMethod("RecallOpStats",
			"Reset Gateway Operation Statistics", 3, new ParameterMethod() {
				@Override
				public ValueHolder invoke(StringTokenizer args, UnravelCheckListener ra)
					throws MethodException {
					return recallOpStats();
				}
			});
		methods.register(recallOpStatsMethod);
		
		opStatsProperty = new StringParameter("OpStats",
			"Wireless gateway operational statistucs", 2,
			8, new ParameterMethod() {
				@Override
				public void start() {
					opStatsProperty.value = formatOpStats();
				}
			}, "{}");
		parameters.addParameter(opStatsProperty);
		
	}
	
	@Override
	public boolean verifyConfig() {
		// Uses &= rather than && so each read is still attempted after an earlier one fails; the
		// result is true only when all three succeed.
		boolean ok = true;
		ok &= readPartName();
		ok &= readProjectName();
		ok &= syncStatus();
		return ok;
	}
	
	@Override
	public final boolean readStatus() {
		boolean ok = true;
		ok &= syncUnit();
		return ok;
	}
	
	@Override
	public boolean supportsParameterSync() {
		// Calling this runs loadDiagnostics, which sends four device requests and refreshes the
		// diagnostic strings; the answer is true only if all four replied.
		return loadDiagnostics();
	}
	
	@Override
	public boolean quickSync() {
		boolean ok = true;
		ok &= super.quickSync();
		return ok;
	}
	
	public final boolean syncStatus() {
		CBusParameterCommand cm = new CBusParameterCommand();
		// Requests status block 254 from the unit. A reply that is null or not exactly eight
		// values counts as failure and leaves unitStatusBytes unchanged.
		int[] sbytes = cm.sendBytesRequest(network, address, 254);
		if ((sbytes != null) && (sbytes.length == 8)) {
			boolean fc = false;
			// fc records whether any byte differed, so recordChange runs at most once per sync.
			// For example, the initial all -1 array compared with a reply whose first byte is 5
			// counts as a change.
			for (int i = 0; i < 8; i++) {
				fc |= (unitStatusBytes[i] != sbytes[i]);
				unitStatusBytes[i] = sbytes[i];
			}
			if (fc)
				recordChange();
			return true;
		}
		return false;
	}
	
	public final boolean loadDiagnostics() {
		// Counts failed requests among the four diagnostics.
		int bc = 0;
		String v;
		// temp
		CBusParameterCommand cm = new CBusParameterCommand();
		// Each diagnostic is read with a fresh command object. A null reply resets that string to
		// "unknown" instead of keeping a stale value, and the remaining requests are still sent.
		v = cm.sendStringRequest(network, address, 80);
		if (v == null) {
			bc++;
			unitTemperature.value = "unknown";
		} else
			unitTemperature.value = v;
		// voltage
		cm = new CBusParameterCommand();
		v = cm.sendStringRequest(network, address, 81);
		if (v == null) {
			bc++;
			unitSupplyVoltage.value = "unknown";
		} else
			unitSupplyVoltage.value = v;
		
		cm = new CBusParameterCommand();
		v = cm.sendStringRequest(network, address, 82);
		if (v == null) {
			bc++;
			backgroundSignalPower.value = "unknown";
		} else
			backgroundSignalPower.value = v;
		
		cm = new CBusParameterCommand();
		v = cm.sendStringRequest(network, address, 83);
		if (v == null) {
			bc++;
			lastPacketReceivedPower.value = "unknown";
		} else
			lastPacketReceivedPower.value = v;
		
		// For example, one null reply gives bc = 1 and a result of false, although the other three
		// strings were still updated.
		return (bc == 0);
	}
	
	/**
	 * Resets the operation statistics in the unit.
	 * 
	 * @return true for success, false on failure.
	 */
	public final boolean resetOpStats() {
		// Sends a NetworkAddressCommand on this unit's network, set up with the unit address
		// through waitMillis; a CBusCommandException from send becomes false. The cached opStats
		// are not cleared, so OpStats keeps showing the old counts until RecallOpStats runs again.
		NetworkAddressCommand cm = new NetworkAddressCommand();
		cm.network = network;
		cm.waitMillis(address);
		try {
			cm.send();
			return true;
		} catch (CBusCommandException ce) {
			return false;
		}
	}
	
	public final ValueHolder recallOpStats() {
		// Reads 48 bytes from unit memory offset 0, four per counter. A null or short reply leaves
		// opStats untouched and returns a failure message.
		int[] bytes = readMemory(0, OP_STAT_COUNT * 4, false);
		if ((bytes != null) && (bytes.length == OP_STAT_COUNT * 4)) {
			for (int i = 0; i < OP_STAT_COUNT; i++) {
				int idx = i * 4;
				// Assembles each counter little-endian. For example, bytes 0x10, 0x27, 0, 0 give
				// 16 + 39*256 = 10000. The long casts keep a top byte of 0x80 or more from making
				// the sum negative, as an int shift by 24 would.
				opStats[i] = bytes[idx] + (((long) bytes[idx + 1]) << 8)
					+ (((long) bytes[idx + 2]) << 16) + (((long) bytes[idx + 3]) << 24);
			}
			return new ValueHolder(true);
		}
		return new ValueHolder("Op stats recall failed");
	}
	
	public final String formatOpStats() {
		// Only the first counter is checked, and a negative value there means no recall has
		// succeeded yet.
		if (opStats[0] < 0) {
			return "{}";
		}
		// Produces text such as {PacketsReceived=10; PacketsReceivedWithError=0}, with all twelve
		// entries separated by a semicolon and a space.
		String sp = "{" + opStatNames[0] + "=" + Long.toString(opStats[0]);
		for (int i = 1; i < OP_STAT_COUNT; i++) {
			sp += "; " + opStatNames[i] + "=" + Long.toString(opStats[i]);
		}
		sp += "}";
		return sp;
	}
	
}

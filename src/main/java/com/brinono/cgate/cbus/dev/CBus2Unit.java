/*
 * Models a C-Bus unit whose state is filled from diagnostic, summary and voltage reads and
 * published as named parameters. readDiagnostics decodes the twelve-byte extended summary into
 * applications, area, mode, serial halves, raw voltage and flags, while readSummary fills
 * summaryFlags. The parameter callbacks turn these fields into text or booleans when they run.
 * syncUnit brackets readDiagnostics and verifyConfig between resetChangeState and commitChanges,
 * and the setters call recordChange only when a value differs, so a sync records only real
 * changes. The serial is shared between readDiagnostics, setSerial and getAddressLabel through
 * serialHigh, serialLow and serialUpdated.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.BooleanParameter;
import unnamed.CBusParameterCommand;
import unnamed.IntegerParameter;
import unnamed.Log;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

public class CBus2Unit extends CBusBaseUnit
{

  /**
   * Voltage in device units: readDiagnostics copies byte 9 of the summary here, readVoltage stores
   * parsed volts times 6.375, and connect turns it back into volts text.
   */
  public int rawVoltage = 0;

  /**
   * C-Bus network voltage at this unit, as text in Volts.
   */
  public StringParameter netVoltage = new StringParameter("NetVoltage", "The voltage of the C-Bus network at this unit",
    3, 8, new ParameterMethod() {
      @Override
      public void start() {
        // Recomputes the text from rawVoltage each time the callback runs, so the parameter
        // follows the latest read.
        netVoltage.value = voltageTextOf(CBus2Unit.this);
      }
    }, "");

  public String label;

  public boolean labelFlag;

  /**
   * Upper part of the serial: two bytes times 16 plus the high nibble of the next byte, so at most
   * 20 bits. Zero here together with zero in serialLow means no serial has been read yet.
   */
  public long serialHigh = 0;

  /**
   * Lower 12 bits of the serial: the low nibble of the shared byte times 256 plus the last byte.
   */
  public long serialLow = 0;

  /**
   * Most recent serial number, expressed as a string.
   */
  public StringParameter serialProperty;

  /**
   * set to true if serial number is updated.
   */
  public boolean serialUpdated = false;

  /**
   * Most recent serial number, expressed as a string.
   */
  public StringParameter serialNumberProperty;

  /**
   * Flag indicating whether learn mode is active for this unit
   */
  public BooleanParameter learnActive;

  /**
   * Value set from bytes 3 and 4 of the extended diagnostic summary.
   */
  public long mode = 0;

  /**
   * Current value of the C-Bus status/configuration flags.
   */
  public int flags = 0;

  /**
   * Current value of the unit summary flags.
   */
  public int summaryFlags = 0;

  public int option;

  public boolean optionFlag;

  /**
   * Unit summary flags as a parameter.
   */
  public IntegerParameter summaryFlagsProperty;

  /**
   * Temporary property indicating that the unit is generating a clock.
   */
  public BooleanParameter generatingClock;

  /**
   * Temporary property indicating that the unit Clock Generation is Active.
   */
  public BooleanParameter clockGenActive;

  /**
   * Temporary property indicating that the unit has an active Network Burden.
   */
  public BooleanParameter burdenActive;

  /**
   * Both constructors register the same parameters on this unit's list, so a new parameter must be
   * added in both to appear on every unit.
   */
  public CBus2Unit(final CBusNetwork n, final int networkId, final String name, final String type,
    final int a, final int b, final int c)
  {
    super(n, networkId, name, type, a, b, c);
    parameters.addParameter(netVoltage);
    serialProperty = new StringParameter("Serial", "The serial number of this unit", 3,
      8, new ParameterMethod() {
        @Override
        public void start() {
          // Both serial parameters show serialHigh and serialLow as "high.low" text.
          serialProperty.value = serialLabelOf(CBus2Unit.this);
        }
      }, "");
    parameters.addParameter(serialProperty);
    serialNumberProperty = new StringParameter("SerialNumber",
      "The serial number of this unit", 3, 8, new ParameterMethod() {
      @Override
      public void start() {
        serialNumberProperty.value = serialLabelOf(CBus2Unit.this);
      }
    }, "");
    parameters.addParameter(serialNumberProperty);
    // Has no callback; readDiagnostics sets its value from bit 0x80 of flags.
    learnActive = new BooleanParameter("LearnActive", "Flag indicating that learn mode is active for this unit.",
      2, 8, null, false);
    parameters.addParameter(learnActive);
    summaryFlagsProperty = new IntegerParameter("SummaryFlags", "Unit summary flags", 2,
      8, new ParameterMethod() {
        @Override
        public void start() {
          summaryFlagsProperty.value = summaryFlags;
        }
      }, 0,
      0, Integer.MAX_VALUE);
    parameters.addParameter(summaryFlagsProperty);
    generatingClock = new BooleanParameter("GeneratingClock", "Flag indicating that the unit is generating a C-Bus clock.",
      2, 8, new ParameterMethod() {
        @Override
        public void start() {
          // Bit 0 of summaryFlags; supportsGroups tests the same bit.
          generatingClock.value = (summaryFlags & 1) > 0;
        }
      }, false);
    parameters.addParameter(generatingClock);
    clockGenActive = new BooleanParameter("ClockGenActive", "Flag indicating that the unit Clock Generation is Active.",
      2, 8, new ParameterMethod() {
        @Override
        public void start() {
          clockGenActive.value = (summaryFlags & 2) > 0;
        }
      }, false);
    parameters.addParameter(clockGenActive);
    burdenActive = new BooleanParameter("BurdenActive", "Flag indicating that the unit has an active network burden.",
      2, 8, new ParameterMethod() {
        @Override
        public void start() {
          // Bit 0x80 of summaryFlags; supportsSlots tests the same bit.
          burdenActive.value = (summaryFlags & 0x80) > 0;
        }
      }, false);
    parameters.addParameter(burdenActive);
  }

  /**
   * Builds a unit from an index and network; it gets the same parameter set as the other
   * constructor.
   */
  public CBus2Unit(final int idx, final CBusNetwork net) {
    super(idx, net);
    parameters.addParameter(netVoltage);
    serialProperty = new StringParameter("Serial", "The serial number of this unit", 3,
      8, new ParameterMethod() {
        @Override
        public void start() {
          serialProperty.value = serialLabelOf(CBus2Unit.this);
        }
      }, "");
    parameters.addParameter(serialProperty);
    serialNumberProperty = new StringParameter("SerialNumber",
      "The serial number of this unit", 3, 8, new ParameterMethod() {
      @Override
      public void start() {
        serialNumberProperty.value = serialLabelOf(CBus2Unit.this);
      }
    }, "");
    parameters.addParameter(serialNumberProperty);
    learnActive = new BooleanParameter("LearnActive", "Flag indicating that learn mode is active for this unit.",
      2, 8, null, false);
    parameters.addParameter(learnActive);
    summaryFlagsProperty = new IntegerParameter("SummaryFlags", "Unit summary flags", 2,
      8, new ParameterMethod() {
        @Override
        public void start() {
          summaryFlagsProperty.value = summaryFlags;
        }
      }, 0,
      0, Integer.MAX_VALUE);
    parameters.addParameter(summaryFlagsProperty);
    generatingClock = new BooleanParameter("GeneratingClock", "Flag indicating that the unit is generating a C-Bus clock.",
      2, 8, new ParameterMethod() {
        @Override
        public void start() {
          generatingClock.value = (summaryFlags & 1) > 0;
        }
      }, false);
    parameters.addParameter(generatingClock);
    clockGenActive = new BooleanParameter("ClockGenActive", "Flag indicating that the unit Clock Generation is Active.",
      2, 8, new ParameterMethod() {
        @Override
        public void start() {
          clockGenActive.value = (summaryFlags & 2) > 0;
        }
      }, false);
    parameters.addParameter(clockGenActive);
    burdenActive = new BooleanParameter("BurdenActive", "Flag indicating that the unit has an active network burden.",
      2, 8, new ParameterMethod() {
        @Override
        public void start() {
          burdenActive.value = (summaryFlags & 0x80) > 0;
        }
      }, false);
    parameters.addParameter(burdenActive);
  }

  /**
   * resetChangeState before the reads and commitChanges after them group every change the setters
   * record during this sync. The unit ends in state 3 when all steps succeed and in state 4
   * otherwise.
   */
  @Override
  public final boolean syncUnit() {
    boolean ok = true;

    /* Every synchronise operation acquires the unit serial number */

    resetChangeState();
    ok &= readDiagnostics();
    /* use of "&=" guarantees execution of function */
    if (deleted)
      return newUnitCreated; /* unit was replaced and not accepted */

    // Reached only when readDiagnostics did not mark the unit deleted; a serial change that
    // checkIdentity rejects returns early and skips commitChanges and setState.
    ok &= verifyConfig();

    commitChanges();

    if (ok)
      setState(3);
    else
      setState(4);

    return ok;
  }

  @Override
  public boolean verifyConfig() {
    // Reads part name, project name and patch version; all three run even after a failure, and
    // false is returned if any failed.
    boolean ok = true;
    ok &= readPartName();
    ok &= readProjectName();
    ok &= readPatchVersion();
    return ok;
  }

  @Override
  public boolean readStatus() {
    boolean ok = true;
    // Summary first, then diagnostics; both run whatever the first returns.
    ok &= readSummary();
    ok &= readDiagnostics();
    return ok;
  }

  @Override
  public boolean quickSync() {
    boolean ok = true;
    // Only the part name is read here.
    ok &= readPartName();
    return ok;
  }
  /**
   * Returns the serial number text if it was updated or could be read, else null.
   */
  @Override
  final public String getAddressLabel() {
    // A serial stored by setSerial is returned once without any network read; clearing the flag
    // makes the next call read the diagnostics again.
    if (serialUpdated) {
      serialUpdated = false;
      return getExtraInfo();
    }
    else if (readDiagnostics())
      return getExtraInfo();

    // Null only when no pending serial exists and the diagnostic read fails.
    return null;
  }

  /**
   * Reads the network voltage from the unit as text in the form "NN.xN".
   */
  public boolean readVoltage() {
    CBusParameterCommand cmd = new CBusParameterCommand();
    String s;
    // Request 7 returns the voltage text; a null reply or one not exactly five characters long
    // returns false and leaves rawVoltage unchanged.
    s = cmd.sendStringRequest(network, address, 7);
    if (s == null)
      return false;
    if (s.length() != 5)
      return false;

    // Uses the first two characters as whole volts and the fifth as tenths: "27.x5" gives 27 + 0.5
    // = 27.5, and 27.5 * 6.375 = 175.3125 truncates to 175. Non-digits in those places throw
    // NumberFormatException.
    double voltsValue = Integer.parseInt(s.substring(0, 2)) +
      (double) Integer.parseInt(s.substring(4, 5)) / 10;

    rawVoltage = new Double(voltsValue * 6.375).intValue();
    return true;
  }

  /**
   * Reads the extended diagnostic summary. Changes of applications and
   * serial number are noted locally.
   */
  public final boolean readDiagnostics() {

    // Block 4 must hold exactly twelve values: 0-1 applications, 2 area, 3-4 mode, 5-8 serial, 9
    // raw voltage, 10 flags, 11 error flags.
    int[] m = readDeviceInfo(4);
    if (m == null) {
      Log.logEvent(8, 0x311, settings, "Bad extendo-diagnostic summary (null) for unit: " + Integer.toString(address));
      return false;
    }
    if (m.length != 12) {
      Log.logEvent(8, 0x311, settings, "Bad extendo-diagnostic summary (" + m.toString() + ") for unit: " + Integer.toString(address));
      return false;
    }
    int i;
    long u, v;
    // A changed application number is created on the network, recorded as a change and flagged in
    // applicationsChanged before it is stored.
    for (i = 0; i < 2; ++i)
      if (applications[i] != m[i]) {
        network.createApplication(m[i]);
        recordChange();
        applicationsChanged = true;
        applications[i] = m[i];
      }

    setArea(m[2]);
    // setAddress stores this 16-bit value in mode; bytes 1 and 2 give 258.
    setAddress(m[3] * 256 + m[4]);

    // Bytes 1, 2, 0x34, 5 give u = 258 * 16 + 3 = 4131 and v = 4 * 256 + 5 = 1029, shown as
    // "4131.1029".
    u = (m[5] * 256 + m[6]) * 16 + ((m[7] & 0xf0) / 16);
    v = (m[7] & 0xf) * 256 + m[8];

    // An all-zero serial means none is known yet, so the read value is taken without an identity
    // check.
    if (serialLow == 0 && serialHigh == 0) {
      /* First time around. Fill in values! */
      setSerialHigh(u);
      setSerialLow(v);
    }
    else if (serialHigh == u && serialLow == v) {
      /* serial number unchanged */
      setSerialHigh(u);
      setSerialLow(v);
    }
    else {
      /* serial number changed: check whether the unit may be replaced */
      if (!checkIdentity()) {
        // A rejected replacement marks this unit deleted, which makes syncUnit stop before
        // verifyConfig.
        deleted = true;
        return false;
      }
      /* Update to the unit serial number set */
      setSerialHigh(u);
      setSerialLow(v);
      Log.logEvent(5, 0x347, settings, "Unit replaced: new serial=" + isConnected());
    }

    // These three fields are assigned directly, so no change is recorded for them.
    rawVoltage = m[9];
    flags = m[10];
    errorFlags = m[11];
    learnActive.value = (flags & 0x80) != 0;

    return true;
  }

  /**
   * Read the unit summary flags.
   */
  public boolean readSummary()
  {
    CBusParameterCommand cmd = new CBusParameterCommand();
    // Byte request 16 returns the summary; only the first value is kept, and an empty reply
    // returns false.
    int[] v = cmd.sendBytesRequest(network, address, 16);
    if (v == null)
      return false;
    if (v.length < 1)
      return false;

    summaryFlags = v[0];
    return true;
  }

  /**
   * Stores newMode in mode, calling recordChange and returning true only when it differs; an equal
   * value returns false and records nothing.
   */
  public final boolean setAddress(final int newMode)
  {
    if (mode != newMode) {
      recordChange();
      mode = newMode;
      return true;
    }
    return false;
  }

  /**
   * Same change-only rule, which lets readDiagnostics pass an unchanged serial without recording a
   * change.
   */
  public final boolean setSerialHigh(long serialHigh)
  {
    if (this.serialHigh != serialHigh) {
      recordChange();
      this.serialHigh = serialHigh;
      return true;
    }
    return false;
  }

  public final boolean setSerialLow(long serialLow)
  {
    if (this.serialLow != serialLow) {
      recordChange();
      this.serialLow = serialLow;
      return true;
    }
    return false;
  }

  private String connect()
  {
    // For rawVoltage 175: 175 * 0.15904 = 27.832, plus 0.55 gives 28.382, times ten truncates to
    // 283, returned as "28.3".
    double value = rawVoltage * 0.15904 + 0.5;
    value += 0.05; /* rounds to the nearest tenth */
    int v = new Double(value * 10).intValue();
    return Integer.toString(v / 10) + "." + Integer.toString(v % 10);
  }

  @Override
  public final String getModelName() {
    // Returns the voltage text from connect.
    return connect();
  }

  @Override
  public final String getExtraInfo()
  {
    return Long.toString(serialHigh) + "." + Long.toString(serialLow);
  }

  private String isConnected() {
    return Long.toString(serialHigh) + "." + Long.toString(serialLow);
  }

  @Override
  public final boolean supportsSlots()
  {
    if ((summaryFlags & 0x80) > 0)
      return true;
    return false;
  }

  @Override
  public final boolean supportsGroups()
  {
    if ((summaryFlags & 1) > 0)
      return true;
    return false;
  }

  /**
   * Decodes a serial from four bytes with the same packing as readDiagnostics but assigns the
   * fields directly, so no change is recorded; serialUpdated lets getAddressLabel return it once.
   * Null or fewer than four bytes are ignored.
   */
  public final void setSerial(final int[] bytes) {
    if (bytes == null || bytes.length < 4)
      return;
    serialHigh = (bytes[0] * 256 + bytes[1]) * 16 + ((bytes[2] & 0xf0) / 16);
    serialLow = (bytes[2] & 0xf) * 256 + bytes[3];
    serialUpdated = true;
  }

  /**
   * These static accessors give the parameter callbacks access to the private connect and
   * isConnected.
   */
  public static String voltageTextOf(CBus2Unit unit)
  {
    return unit.connect();
  }

  public static String serialLabelOf(CBus2Unit unit)
  {
    return unit.isConnected();
  }
}

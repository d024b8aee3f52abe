/*
 * Extends a dimmer unit with DSI status: a status index per terminal plus two unit-wide values,
 * dsiStatus and picStatus, published as text parameters and refreshed by the DSISync method.
 * fetchStatus chooses how the status is read; here it uses the identify query in readIdentity,
 * while getDsiStatus offers two parameter reads for subclasses that override fetchStatus.
 * Terminals must be allocated by setTerminalCount before either read, since both cast and write
 * terminals up to terminalCount.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

import java.util.Arrays;
import java.util.StringTokenizer;

import unnamed.CommandPacket;
import unnamed.ExposedMethod;
import unnamed.Log;
import unnamed.ParameterMethod;
import unnamed.UnravelCheckListener;
import unnamed.StringParameter;
import unnamed.ValueHolder;

public class CBusDSIDimmer extends CBusDinProDimmerUnit
{

  /**
   * DSI unit status; an index into statusNames when in range.
   */

  public int dsiStatus = -1;

  /**
   * STATUS_OK and STATUS_IDLE share 0; STATUS_OK to STATUS_LAST bound the valid indexes into
   * statusNames.
   */
  public static final int STATUS_UNKNOWN = -1;

  public static final int STATUS_OK = 0;

  public static final int STATUS_IDLE = 0;

  public static final int STATUS_COMM_ERROR = 1;

  public static final int STATUS_NO_RESPONSE = 2;

  public static final int STATUS_LAST = 2;

  public String[] statusNames = { "OK", "CommError", "NoResponse", };

  /**
   * Controller status value; -1 until a read succeeds, shown as hex text.
   */
  public int picStatus = -1;

  public StringParameter dsiStatusProperty =
      new StringParameter("DSIUnitStatus", "DSI Status for this Unit",
        2, 8,
        new ParameterMethod() {
          @Override
          public void start()
          {
            // Text comes from dsiStatus as last read; the callback sends nothing to the unit.
            dsiStatusProperty.value = statusTextOf(CBusDSIDimmer.this);
          }
        },
        "Unknown");

  public StringParameter dimmerVersionProperty =
      new StringParameter("DimmerControllerVersion",
        "Dimmer Controller Firmware Version", 2,
        8,
        new ParameterMethod() {
          @Override
          public void start()
          {
            dimmerVersionProperty.value = picStatusTextOf(CBusDSIDimmer.this);
          }
        },
        "Unknown");

  /**
   * DSI synchronise action.
   */
  public ExposedMethod dsiSyncAction =
      new ExposedMethod("DSISync",
        "Synchronise DSI Status immediately",
        4,
        new ParameterMethod() {
          @Override
          public ValueHolder invoke(final StringTokenizer st, final UnravelCheckListener out)
          {
            // Runs fetchStatus at once and returns its success flag.
            return new ValueHolder(fetchStatus());
          }
        });

  public CBusDSIDimmer(final CBusNetwork n, final int networkId, final String name, final String type,
      final int a, final int b, final int c)
  {
    super(n, networkId, name, type, a, b, c);

    parameters.addParameter(dsiStatusProperty);
    parameters.addParameter(dimmerVersionProperty);

    // Both constructors register DSISync, so either way of creating the unit exposes it.
    methods.register(dsiSyncAction);
  }

  public CBusDSIDimmer(final int idx, final CBusNetwork net, final int channel,
    final String binName)
  {
    super(idx, net, channel, binName);

    parameters.addParameter(dsiStatusProperty);
    parameters.addParameter(dimmerVersionProperty);

    methods.register(dsiSyncAction);
  }

  /**
   * Allocates DSI terminals for a terminal count from 1 to 16.
   */

  @Override
  public final synchronized void setTerminalCount(final int n)
  {
    // A count outside 1 to 16 changes nothing. Terminals already made are kept.
    if (n > 0 && n < 17) {
      // allocate the sub-terminals
      terminals = Arrays.copyOf(terminals, 16, DSITerminal[].class);
      // The array is always sized to 16 and only the first n slots are filled; a count of 4 then 6
      // keeps terminals 0 to 3 and adds 4 and 5.
      terminalCount = n;
      for (int i = 0; i < terminalCount; ++i)
        if (terminals[i] == null)
          terminals[i] = new DSITerminal(this, i);
    }
  }

  @Override
  public final boolean supportsParameterSync() {
    // Parameter sync is only a status fetch, through whichever fetchStatus the class uses.
    boolean ok = true;
    ok &= fetchStatus();
    return ok;
  }

  /**
   * Reads terminal status and PIC status by GETSTATUS parameter reads.
   */

  public final boolean getDsiStatus()
  {
    CommandPacket m = new CommandPacket();
    m.network = network;
    // Asks for 8 values at 110; the reply length must then equal terminalCount, or the read fails
    // before any terminal changes.
    m.configure(address, 110, 8);
    try {
      m.send();
    } catch (CBusCommandException e) {
      Log.logEvent(8, 0x30d, network.settings,
          "DSI getstatus failed: " + e.getMessage());
      return false;
    }

    int[] stat = m.getValues(110, 8);
    if (stat == null) {
      Log.logEvent(8, 0x30d, network.settings,
          "Terminal count does not match for unit:" + Integer.toString(address));
      return false;
    }

    if (stat.length != terminalCount) {
      Log.logEvent(8, 0x30d, network.settings,
          "Terminal count does not match for unit:" + Integer.toString(address));
      return false;
    }

    for (int i = 0; i < terminalCount; ++i) {
      DSITerminal terminal = (DSITerminal)terminals[i];
      // Keeps the two low bits; 0x06 gives index 2.
      terminal.statusIndex = stat[i] & 0x3; // bits 0 and 1
    }

    m = new CommandPacket();
    m.network = network;
    // A second read of two values at 128 gives dsiStatus then picStatus; if it fails, the terminal
    // statuses set above stay updated.
    m.configure(address, 128, 2);
    try {
      m.send();
    } catch (CBusCommandException e) {
      Log.logEvent(8, 0x30d, network.settings,
          "DSI getstatus failed (PIC status): " + e.getMessage());
      return false;
    }

    stat = m.getValues(128, 2);
    if (stat == null || stat.length != 2) {
      Log.logEvent(8, 0x30d, network.settings,
          "DSI getstatus failed (PIC status)");
      return false;
    }

    dsiStatus = stat[0];
    picStatus = stat[1];

    return true;
  }

  /**
   * This will query the unit for identity and state
   */

  public final boolean readIdentity() {
    // Block 17 must hold ten values: one status for each of up to eight terminals, then dsiStatus
    // and picStatus.
    int[] stat = readDeviceInfo(17);
    if (stat == null) {
      Log.logEvent(8, 0x30d, network.settings,
          "DSI identify failed.");
      return false;
    }

    if (stat.length != 10) {
      Log.logEvent(8, 0x30d, network.settings,
          "Incorrect DSI Status length for unit:" + Integer.toString(address));
      return false;
    }

    for (int i = 0; i < terminalCount; ++i) {
      // Only the first eight terminals get a status; terminals 8 to 15 keep their old value.
      if (i < 8) {
        DSITerminal terminal = (DSITerminal)terminals[i];
        terminal.statusIndex = stat[i] & 0x3; // bits 0 and 1
      }
    }

    dsiStatus = stat[8];
    picStatus = stat[9];

    return true;
  }

  /**
   * Refreshes the DSI status; by default through the identify query.
   */

  public boolean fetchStatus() {
    return readIdentity();
  }

  private String getStatusText2() {
    // Values outside 0 to 2, including the initial -1, give "Unknown".
    return (dsiStatus < STATUS_OK || dsiStatus > STATUS_LAST)
        ? "Unknown"
        : statusNames[dsiStatus];
  }

  static public String statusTextOf(CBusDSIDimmer obj)
  {
    return obj.getStatusText2();
  }

  private String getPicStatusText() {
    // Hex without a prefix; 26 gives "1a".
    String result = (picStatus < 0)
      ? "Unknown"
      : Integer.toString(picStatus, 16);

    return result;
  }

  static public String picStatusTextOf(CBusDSIDimmer obj)
  {
    return obj.getPicStatusText();
  }

}

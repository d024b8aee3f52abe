package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * Represents C-Touch control units in the C-Bus product line.
 *
 */
public class CBusCTouch2Unit extends CBusCTouchUnit
{
  /**
   * C-Touch 2 control unit.
   */
  public CBusCTouch2Unit(final CBusNetwork n, final int networkId, final String name, final String type,
                     final int a, final int b, final int c)
  {
    super(n, networkId, name, type, a, b, c);
  }

  /**
   * Reads 16 bytes of text from the unit's memory, unless this unit is the
   * network's own unit.
   */
  @Override
  public final boolean readTouchSettings()
  {
    // The network's own local unit is skipped and reports false.
    if (network.getPciAddress() == address)
      return false;

    // Sixteen bytes at a fixed memory address become the label. A failed read leaves labelText
    // unchanged.
    int[] v = readMemory(1049100, 16);
    if (v == null)
      return false;
    labelText = bytesToString(v);

    return true;
  }
}

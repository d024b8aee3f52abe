/*
 * A touch screen unit that adds a settings read to the OEM unit's sync finish. In this base class
 * the settings read always succeeds, so a subclass overrides it to read its label.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * A touch screen control unit. Its memory is read as the OEM units read theirs; subclasses read
 * the unit's label from it when the unit is synchronised.
 */
public class CBusCTouchUnit extends CBusOEMUnit
{
  /** The label read from the unit, empty until read. */
  public String labelText = "";

  public CBusCTouchUnit(final CBusNetwork n, final int networkId, final String name, final String type,
                     final int a, final int b, final int c)
  {
    super(n, networkId, name, type, a, b, c);
  }

  /**
   * Reads the unit's settings; this base class has none to read.
   *
   * @return true if the settings were read
   */
  public boolean readTouchSettings()
  {
    return true;
  }

  @Override
  public boolean finishSync()
  {
    // The non-short-circuit & runs readTouchSettings even when super.finishSync fails. The result
    // is true only if both succeed.
    return super.finishSync() & readTouchSettings();
  }
}

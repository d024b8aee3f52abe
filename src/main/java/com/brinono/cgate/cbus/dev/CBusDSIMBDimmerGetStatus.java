/*
 * Restrike-timing DSI dimmer that refreshes its status with the getDsiStatus parameter reads.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

public class CBusDSIMBDimmerGetStatus extends CBusDSIMBDimmer
{

  public CBusDSIMBDimmerGetStatus(final CBusNetwork n, final int networkId, final String name, final String type,
      final int a, final int b, final int c)
  {
    super(n, networkId, name, type, a, b, c);
  }

  public CBusDSIMBDimmerGetStatus(final int idx, final CBusNetwork net, final int channel,
    final String binName)
  {
    super(idx, net, channel, binName);
  }

  /**
   * Replaces the identify-based fetchStatus, so DSISync and parameter sync use the two parameter
   * reads.
   */
  @Override public final boolean fetchStatus() {
    return getDsiStatus();
  }

}

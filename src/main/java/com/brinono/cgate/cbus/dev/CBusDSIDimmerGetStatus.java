/*
 * DSI dimmer whose status refresh uses the getDsiStatus parameter reads instead of the identify
 * query.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

public class CBusDSIDimmerGetStatus extends CBusDSIDimmer
{

  public CBusDSIDimmerGetStatus(final CBusNetwork n, final int networkId, final String name, final String type,
      final int a, final int b, final int c)
  {
    super(n, networkId, name, type, a, b, c);
  }

  public CBusDSIDimmerGetStatus(final int idx, final CBusNetwork net, final int channel,
    final String binName)
  {
    super(idx, net, channel, binName);
  }

  /**
   * Uses GETSTATUS parameter reads instead of the identify query.
   */

  @Override public final boolean fetchStatus() {
    // DSISync and parameter sync both go through fetchStatus, so they use these reads too.
    return getDsiStatus();
  }

}

/*
 * DSI dimmer that adds a restrike timing flag read from summaryFlags.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.BooleanParameter;
import unnamed.ParameterMethod;

public class CBusDSIMBDimmer extends CBusDSIDimmer
{

  public BooleanParameter restrikeTimingActive = new BooleanParameter("RestrikeTimingActive", "Flag indicating that the unit has active restrike timing.",
      2, 8,
        new ParameterMethod() {
          @Override
          public void start()
          {
            // Bit 0x40 of summaryFlags; 0xC0 gives true.
            restrikeTimingActive.value = (summaryFlags & 0x40) > 0;
          }
        }, false);

  public CBusDSIMBDimmer(final CBusNetwork n, final int networkId, final String name, final String type,
      final int a, final int b, final int c)
  {
    super(n, networkId, name, type, a, b, c);

    parameters.addParameter(restrikeTimingActive);
    // Only this constructor removes the LearnActive and LocalToggleActive parameters; the index
    // constructor keeps them.
    parameters.removeParameter("LearnActive");
    parameters.removeParameter("LocalToggleActive");
  }

  public CBusDSIMBDimmer(final int idx, final CBusNetwork net, final int channel,
    final String binName)
  {
    super(idx, net, channel, binName);

    parameters.addParameter(restrikeTimingActive);
  }

}

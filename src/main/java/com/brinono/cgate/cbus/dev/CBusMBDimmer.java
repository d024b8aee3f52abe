/*
 * Extends the DIN dimmer model with a published RestrikeTimingActive flag, whose value is taken
 * from bit 0x40 of summaryFlags when its start method runs. Both constructors add the flag to the
 * parameter list. The saved-data constructor also removes LearnActive and LocalToggleActive by
 * name, while the discovered-unit constructor leaves them in place.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.ParameterMethod;
import unnamed.BooleanParameter;

public class CBusMBDimmer extends CBusDinProDimmerUnit {
   public BooleanParameter restrikeTiming = new BooleanParameter(
         "RestrikeTimingActive",
         "Flag indicating that the unit has active restrike timing.",
         2, 8,
         new ParameterMethod() {
            @Override
            public final void start()
            {
               // Reads the enclosing unit's current summaryFlags; e.g. 0x41 masks to 0x40 and
               // gives true, while 0x3F masks to 0 and gives false.
               restrikeTiming.value = (summaryFlags & 0x40) > 0;
            }
         }, false );

   /* constructor(s)
    ------------------------------------------------------------------------------------------------------------ */
   /**
    * create C-Bus unit from saved data
    */
   public CBusMBDimmer( CBusNetwork network, int address, String name,
                        String comment, int typeCode, int panelID, int panelSlot )
   {
      super( network, address, name, comment, typeCode, panelID, panelSlot );

      // add status parameters to list
      //------------------------------------------------------------------------------------------------------
      parameters.addParameter( restrikeTiming );

      // remove "incompatible properties" from top level object
      //------------------------------------------------------------------------------------------------------
      parameters.removeParameter( "LearnActive" );
      parameters.removeParameter( "LocalToggleActive" );

   }

   public CBusMBDimmer( int address, CBusNetwork network, int cbusType,
                        String name )
   {
      // On this path the flag is added but no parameters are removed.
      super( address, network, cbusType, name );

      // add status parameters to list
      //------------------------------------------------------------------------------------------------------
      parameters.addParameter( restrikeTiming );
   }
}

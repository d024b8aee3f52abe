/*
 * Extends the DIN relay model with the same RestrikeTimingActive flag as the matching dimmer
 * class, computed from bit 0x40 of summaryFlags each time its start method runs. The saved-data
 * constructor adds the flag and drops LearnActive and LocalToggleActive by name. The
 * discovered-unit constructor only adds the flag, so a discovered relay keeps both of those
 * parameters.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.ParameterMethod;
import unnamed.BooleanParameter;

/**
 * class to model properties for DIN MB C-Bus Relay unit 
 */
public class CBusMBRelay extends CBusDinProRelayUnit {
   /* variables (published properties)
   ------------------------------------------------------------------------------------------------------------ */
   public BooleanParameter restrikeTiming =
         new BooleanParameter(
               "RestrikeTimingActive",
               "Flag indicating that the unit has active restrike timing.",
               2, 8,
               new ParameterMethod() {
                  @Override
                  public final void start()
                  {
                     // The anonymous method reads summaryFlags through the enclosing instance, so
                     // the flag follows the value it holds when start is called, not the value at
                     // construction; e.g. 0xC0 masks to 0x40 and gives true.
                     restrikeTiming.value = (summaryFlags & 0x40) > 0;
                  }
               }, false );

   /* constructors
   ------------------------------------------------------------------------------------------------------------ */
   /**
    * create C-Bus unit from saved data
    */
   public CBusMBRelay( CBusNetwork network, int address, String name,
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

   /**
    * create C-Bus unit discovered on C-Bus network
    *
    * @param address unit address
    * @param network network the unit is on
    */
   public CBusMBRelay( int address, CBusNetwork network, int cbusType,
                       String name )
   {
      // No parameters are removed here, unlike the saved-data constructor.
      super( address, network, cbusType, name );

      // add status parameters to list
      //------------------------------------------------------------------------------------------------------
      parameters.addParameter( restrikeTiming );
   }
}

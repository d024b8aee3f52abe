/*
 * Input unit variant whose refreshGroups reads one group address per group from parameter location
 * 0x50, through readParameters, and applies each one with setGroup.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

public class CBusNeoInputUnit extends CBus2InputUnit {
   /* constructors
   ------------------------------------------------------------------------------------------------------------ */
   public CBusNeoInputUnit( CBusNetwork network, int address, String name, String comment, int guns, int panelID,
         int panelSlot )
   {
      super( network, address, name, comment, guns, panelID, panelSlot );
   }

   public CBusNeoInputUnit( int address, CBusNetwork network )
   {
      super( address, network );
   }

   /* overidden refresh groups
    ------------------------------------------------------------------------------------------------------------ */
   /**
    * load Group addresses from Key slots
    *
    * @return boolean pass, network interaction operation was successful
    */
   @Override
   public final boolean refreshGroups()
   {
      // A failed read returns false before any group changes. Otherwise groups 0 to groupCount-1
      // take parameters[0] onwards; e.g. four groups take four bytes.
      int[] parameters;

      // read addresses from unit
      //------------------------------------------------------------------------------------------------------
      if ((parameters = readParameters( 0x50, groupCount )) == null)
         return false;

      //  group address
      //------------------------------------------------------------------------------------------------------
      for (int i = 0; i < groupCount; i++)
         setGroup( i, parameters[i] );

      return true;
   }
}

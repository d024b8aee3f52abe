/*
 * A light sensor that reads one value from parameter 14 on each validity check. getValue returns
 * the last good reading.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * A light level (PE cell) sensor: an input sensor unit whose reading is the one value at
 * parameter 14, read as the temperature sensors read theirs.
 */
public class CBusPECellUnit extends CBusInputSensorUnit {
   public int lightLevel = 0;

   public CBusPECellUnit( CBusNetwork network, int address, String name, String comment, int groupCount, int panelID, int panelSlot )
   {
      super( network, address, name, comment, groupCount, panelID, panelSlot );
   }

   /**
    * Reads the light level; with no reply the previous one is kept.
    */
   @Override
   public boolean isSensorValid( )
   {
      // This asks for one value, starting at parameter 14.
      int[] v = readParameters( 14, 1 );
      // A null or empty reply marks the sensor invalid and leaves lightLevel as it was.
      if (v == null || v.length < 1)
         return false;
      lightLevel = v[0];
      return true;
   }

   /**
    * @return the last light level read
    */
   public final int getValue( )
   {
      return lightLevel;
   }
}

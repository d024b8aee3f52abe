/*
 * A temperature sensor that reads two values from parameter 14 on each validity check: whole
 * degrees, then 256ths. It keeps the last good pair for getRawTemperature.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * The older temperature sensor: an input sensor unit whose reading is two values at parameter 14,
 * whole degrees and a fraction in 256ths, as CBusTemperatureSensorPro reads them.
 */
public class CBusTemperatureSensor extends CBusInputSensorUnit {
   public int temperatureWhole = 0;
   public int temperatureFraction = 0;

   public CBusTemperatureSensor( CBusNetwork network, int address, String name, String comment, int groupCount, int panelID, int panelSlot )
   {
      super( network, address, name, comment, groupCount, panelID, panelSlot );
   }

   /**
    * Reads the temperature; with no reply the previous one is kept.
    */
   @Override
   public boolean isSensorValid( )
   {
      int[] v = readParameters( 14, 2 );
      // Both values must arrive; a short reply leaves the old pair and marks the sensor invalid.
      if (v == null || v.length < 2)
         return false;
      temperatureWhole = v[0];
      temperatureFraction = v[1];
      return true;
   }

   /**
    * @return the temperature in 256ths of a degree
    */
   public final int getRawTemperature( )
   {
      // For example, whole 21 and fraction 128 give 21*256+128 = 5504, which is 21.5 degrees.
      return temperatureWhole * 256 + temperatureFraction;
   }
}

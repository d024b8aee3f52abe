/*
 * Models an input unit whose configuration check runs the same reads as its parent, plus an
 * isSensorValid hook placed between the group loads and the patch version read. verifyConfig is
 * final, so a subclass changes the check only by overriding isSensorValid.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

public class CBusInputSensorUnit extends CBusInputUnit {
   /* constructor(s)  	
	------------------------------------------------------------------------------------------------------------ */
   public CBusInputSensorUnit( CBusNetwork network, int address, String name, String comment, int groupCount, int panelID, int panelSlot )
   {
      super( network, address, name, comment, groupCount, panelID, panelSlot );
   }

   public CBusInputSensorUnit( int address, CBusNetwork network )
   {
      super( address, network );
   }

   /* overridden methods 
	------------------------------------------------------------------------------------------------------------ */
   @Override
   public final boolean verifyConfig()
   {
      boolean passed = true;

      passed &= readApplications( );
      passed &= readPartName( );
      passed &= readProjectName( );
      passed &= readArea( );

      passed &= loadGroupsFlag( );
      passed &= loadGroupAddresses( );

      // Runs after both group loads, so an override sees the group data already loaded. Its result
      // joins the others with &=, so a false fails the check without stopping the patch version
      // read.
      passed &= isSensorValid( );

      passed &= readPatchVersion( );

      return passed;
   }

   /* public methods 
   ------------------------------------------------------------------------------------------------------------ */
   /*
    * can be overwritten by sub units
    */
   public boolean isSensorValid( )
   {
      // This default accepts every unit; an override returns false to make verifyConfig fail.
      return true;
   }
}

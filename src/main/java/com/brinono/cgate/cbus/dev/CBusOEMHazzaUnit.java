/*
 * Unit variant that reads its firmware version through a DbTagCommand request for eight bytes at
 * 0xFD, instead of through its parent's memory read. The bytes are turned into text up to the
 * first zero byte and stored in firmwareVersion, which the inherited FirmwareVersion setting
 * copies when it starts.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.ExposedMethodsHost;
import unnamed.DbTagCommand;

public class CBusOEMHazzaUnit extends CBusOEMUnit implements ExposedMethodsHost {
   /* constructors
    ------------------------------------------------------------------------------------------------------------ */
   public CBusOEMHazzaUnit( CBusNetwork network, int address, String name, String friendlyName,
         int cbusId, int panel, int group )

   {
      super( network, address, name, friendlyName, cbusId, panel, group );
   }

   public CBusOEMHazzaUnit( int address, CBusNetwork network )
   {
      super( address, network );
   }

   /* protected methods (overridden) 
   ------------------------------------------------------------------------------------------------------------ */
   /**
    * loads device information that is stored differently to that of other unit types
    *
    * @return boolean pass, the firmware version was read
    */
   @Override
   public final boolean loadFirmwareVersion()
   {
      DbTagCommand command;
      int[] parameters;

      // request the firmware version
      //------------------------------------------------------------------------------------------------------
      command = new DbTagCommand( );
      command.network = network;
      try
      {
         // A failed request returns false and leaves firmwareVersion as it was.
         command.request( address, 0xFD, 8 );
      } catch (CBusCommandException e)
      {
         return false;
      }

      // read firmware version from unit
      //------------------------------------------------------------------------------------------------------
      if 
			( 
					( parameters = command.getValues( 0xFD, 8 ) ) == null || 
					parameters.length != 8 
			)
         return false;

      // The reply must hold exactly eight values; e.g. bytes 0x31, 0x2E, 0x30, 0, and so on give
      // "1.0".
      this.firmwareVersion = bytesToString( parameters );
      return true;
   }
}

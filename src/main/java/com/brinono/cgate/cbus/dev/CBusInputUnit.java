/*
 * Models a C-Bus input unit whose verifyConfig reads, in turn, its applications, names, area,
 * group addresses, group levels and patch version. loadGroupsFlag reads groupCount address bytes
 * from parameter location 0x50 and assigns them to the groups. loadGroupAddresses then sends a
 * command for groupCount values starting at 1. It pushes each value to the matching slot level
 * and, when one is attached, to the lighting group. A unit discovered on the network starts with
 * four groups.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.CommandPacket;

public class CBusInputUnit extends CBusIOUnit {
   /* constructor(s) 
	------------------------------------------------------------------------------------------------------------ */
   /**
    * create C-Bus unit from saved data
    */
   public CBusInputUnit( CBusNetwork network, int address, String name, String comment, int typeCode,
         int panelID, int panelSlot )
   {
      super( network, address, name, comment, typeCode, panelID, panelSlot );
   }

   /**
    * create C-Bus unit discovered on C-Bus network
    *
    * @param address unit address
    * @param network network the unit is on
    */
   public CBusInputUnit( int address, CBusNetwork network )
   {
      //--------------------------------------------------------------------------------------------
      super( address, network );

      //  Set defaults for groups
      //--------------------------------------------------------------------------------------------
      groupCount = 4;

   }

   /* protected methods 
	------------------------------------------------------------------------------------------------------------ */
   /**
    * read configuration from unit
    *
    * @return boolean pass, all reads were successful
    */
   @Override
   public boolean verifyConfig()
   {
      // Each step is combined with &=, which does not short-circuit. Every read is therefore
      // attempted even after an earlier one fails, and the result is true only if all of them
      // succeed.
      boolean passed = true;

      passed &= readApplications( );
      passed &= readPartName( );
      passed &= readProjectName( );
      passed &= readArea( );
      passed &= loadGroupsFlag( );
      passed &= loadGroupAddresses( );
      passed &= readPatchVersion( );

      return passed;
   }

   /* overridden methods 
	------------------------------------------------------------------------------------------------------------ */
   /**
    * read/set the addresses of groups for use by this unit
    */
   @Override
   public boolean loadGroupsFlag()
   {
      // Reads groupCount bytes from location 0x50, one per group; e.g. with four groups,
      // parameters[0..3] become the addresses of groups 0 to 3. A failed read returns false before
      // any address changes.
      int[] parameters;

      // read parameters
      //------------------------------------------------------------------------------------------------------
      if ((parameters = readParameters( 0x50, groupCount )) == null)
         return false;

      //  set group address 
      //-----------------------------------------------------------------------------------------------------
      for (int i = 0; i < groupCount; i++)
         setGroupAddress( i, parameters[i] );

      return true;
   }

   /**
    * read the current values of the groups used by this unit
    */
   @Override
   public boolean loadGroupAddresses()
   {
      CommandPacket command;
      int[] parameters;

      // configure loader
      //------------------------------------------------------------------------------------------------------
      command = new CommandPacket( );
      command.network = network;
      // Asks for groupCount values starting at index 1; the same index and count are passed to
      // getValues below to pull the reply out.
      command.configure( address, 1, groupCount );

      // send 
      //------------------------------------------------------------------------------------------------------
      try
      {
         command.send( );
      } catch (CBusCommandException e)
      {
         e.report( );
         // A failed send is reported and the unit is put in state 4 before returning false; a
         // missing reply returns false without changing the state.
         setState( 4 );
         return false;
      }

      // process response
      //------------------------------------------------------------------------------------------------------
      if ((parameters = command.getValues( 1, groupCount )) == null)
         return false;

      //  set group values
      //-------------------------------------------------------------------------------------------------------
      for (int i = 0; i < groupCount; i++)
      {
         // slots and lightingGroups are indexed by group number and must hold at least groupCount
         // entries. A null lightingGroups entry means only the slot level is set.
         slots[i].setLevel(parameters[i]);
         if (lightingGroups[i] != null)
            lightingGroups[i].setRawLevel( parameters[i] );
      }

      return true;
   }
}

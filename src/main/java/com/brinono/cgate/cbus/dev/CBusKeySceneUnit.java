/*
 * Models an input unit whose keys carry scene entries instead of group addresses. loadGroupsFlag
 * is replaced by loadScenes, which reads a byte count for each key and reads that key's entry
 * bytes in chunks of up to eight. It then parses the entries into scene numbers and registers each
 * one as a group of the lighting application found for applications[0]. The groups found are kept
 * once each in scenes, which describe turns into a comma-separated list of slot numbers;
 * loadGroupAddresses does nothing for this unit.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.core.CBusNetwork;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.ApplicationHandler2;
import unnamed.NamedItem;
import unnamed.Group2;

/**
 * Input unit whose keys are configured with scenes instead of Group addresses.
 */
public class CBusKeySceneUnit extends CBusInputUnit {
   /* variables
    ------------------------------------------------------------------------------------------------------------ */
   public Vector scenes = new Vector( );

   /* constructors
    ------------------------------------------------------------------------------------------------------------ */
   /**
    * create Key Scene Unit from saved data
    */
   public CBusKeySceneUnit( CBusNetwork network, int address, String name, String comment, int guns, int panelID, int panelSlot )
   {
      super( network, address, name, comment, guns, panelID, panelSlot );
   }

   /**
    * create C-Bus unit discovered on C-Bus network
    *
    * @param address unit address
    * @param network network the unit is on
    */
   public CBusKeySceneUnit( int address, CBusNetwork network )
   {
      super( address, network );
   }

   /* public methods 
	------------------------------------------------------------------------------------------------------------ */
   /*
    * loads user configured scenes instead of Group addresses
    */
   @Override
   public final boolean loadGroupsFlag()
   {
      return loadScenes( );
   }

   /*
    * reads the scene entries of each key and registers their groups with the lighting application
    */
   private boolean loadScenes()
   {
      int token, scene;

      // Looked up, or created when absent, for the first entry of applications, so that array must
      // hold at least one entry. Groups are registered below only when this turns out to be a
      // CBusLightingApplication.
      ApplicationHandler2 unit = network.getOrCreateApplication( applications[0], true );

      // read parameters 
      //------------------------------------------------------------------------------------------------------

      int[] info = readParameters( 0xAB, 4 );
      // info[i] is the number of entry bytes key i holds, for keys 0 to 3, read from location
      // 0xAB.
      if ( info == null )
         return false;

      // data in blocks of 18 max at a time
      //------------------------------------------------------------------------------------------------------
      for (int i = 0; i < 4; i++)
      {
         int qtyBytes = info[i];
         int blockSize;

         int addr;
         int index = 0;
         int values[] = new int[18];

         // A key with a count of zero, a negative count or a count above 18 is skipped without
         // failing the load; 18 bytes is the room each key has.
         if ( qtyBytes > 0 && qtyBytes <= 18 )
         {
            // Each key's entries start 0x12 (18) bytes after the previous key's; e.g. key 0 starts
            // at 0xAF and key 2 at 0xAF + 0x24 = 0xD3.
            addr = 0xAF + ( i * 0x12 );
            while (qtyBytes > 0)
            {
               // Captured before addr advances, so each read uses the start of its own chunk.
               int blockAddr = addr;
               int[] block;

               // Entries are read eight bytes at a time, with the remainder last. E.g. 18 bytes
               // give reads of 8 at addr, 8 at addr+8 and 2 at addr+16, while exactly 16 gives two
               // reads of 8 and no empty third read.
               if ( qtyBytes < 8 )
               {
                  blockSize = qtyBytes;
                  qtyBytes = 0;
               }
               else
               {
                  blockSize = 8;
                  qtyBytes -= 8;
                  addr += 8;
               }
               if ( (block = readParameters( blockAddr, blockSize )) == null )
                  return false;

               // load data
               //------------------------------------------------------------------------------------------------------
               for (int k = 0; k < blockSize; k++)
                  values[index++] = block[k];
            }

            // The count is reloaded because the read loop above used it up.
            qtyBytes = info[i];
            // Stopping one byte short of the count means every token has at least one following
            // byte to read as its scene number.
            for (int k = 0; k < qtyBytes - 1;)
            {
               token = values[k];
               k++;

               // Tokens 0x01, 0x09 and 0x79 take one following byte, the scene, making two-byte
               // entries. The other listed tokens take the scene plus one further byte that is
               // skipped, making three-byte entries. E.g. values {0x01, 42, 0x12, 47, 0} with a
               // count of 5 yield scenes 42 and 47 and end with k = 5.
               switch (token)
               {
                  case 0x01:
                     // 00 00 00 01
                     //------------------------------------------------------------------------------------------------------
                  case 0x09:
                     // 00 00 10 01
                     //------------------------------------------------------------------------------------------------------
                  case 0x79:
                     // 01 11 10 01
                     //------------------------------------------------------------------------------------------------------
                     scene = values[k++];
                     break;

                  case 0x12:
                     // 00 01 00 10
                     //------------------------------------------------------------------------------------------------------
                  case 0x1A:
                     // 00 01 10 10
                     //------------------------------------------------------------------------------------------------------
                  case 0x62:
                     // 01 10 00 10
                     //------------------------------------------------------------------------------------------------------
                  case 0x6A:
                     // 01 10 10 10
                     //------------------------------------------------------------------------------------------------------
                  case 0x72:
                     // 01 11 00 10
                     //------------------------------------------------------------------------------------------------------
                  case 0x7A:
                     // 01 11 10 10
                     //------------------------------------------------------------------------------------------------------
                  case 0x2A:
                     // 00 10 10 10
                     //------------------------------------------------------------------------------------------------------
                  case 0x32:
                     // 00 11 00 10
                     //------------------------------------------------------------------------------------------------------
                  case 0x3A:
                     // 00 11 10 10
                     //------------------------------------------------------------------------------------------------------
                  case 0x42:
                     // 01 00 00 10
                     //------------------------------------------------------------------------------------------------------
                  case 0x4A:
                     // 01 00 10 10
                     //------------------------------------------------------------------------------------------------------
                  case 0x52:
                     // 01 01 00 10
                     //------------------------------------------------------------------------------------------------------
                  case 0x5A:
                     // 01 01 10 10
                     //------------------------------------------------------------------------------------------------------
                  case 0x0A:
                     // 00 00 10 10
                     //------------------------------------------------------------------------------------------------------
                  case 0x02:
                     // 00 00 00 10
                     //------------------------------------------------------------------------------------------------------
                     scene = values[k];
                     k += 2;
                     break;

                  // Any token not listed fails the whole load, while groups registered from
                  // earlier entries stay in scenes.
                  default:
                     // unknown scene entry
                     //----------------------------------------------------------------------------
                     return false;
               }

               // For any other kind of application the entry is parsed but no group is registered.
               if ( unit instanceof CBusLightingApplication )
               {
                  Group2 group;

                  // find scene from scene address on key slot
                  //------------------------------------------------------------------------------------------------------
                  CBusLightingApplication application = (CBusLightingApplication) unit;

                  // if not found in list --> create
                  //------------------------------------------------------------------------------------------------------
                  if ( application.getStatus( scene ) == null )
                     application.createGroup( scene );

                  // make it known that group is part of this unit 
                  //------------------------------------------------------------------------------------------------------
                  if ( (group = application.getStatus( scene )) != null )
                  {
                     // onUnitAdded runs for every entry on every load, even when the scene is
                     // already in scenes; only the local list is kept free of duplicates.
                     group.onUnitAdded( this );

                     // add to local scene list if not already present 
                     //---------------------------------------------------------------------------------------------------
                     if ( scenes.contains( group ) == false )
                     {
                        // recordChange runs only when a new group joins scenes. Nothing here
                        // removes groups, so scenes only grows across repeated loads.
                        recordChange( );
                        scenes.addElement( group );
                     }
                  }
               } // if leading to a C-Bus Lighting Scene
            }  // for entries
         }
      }  // for keys

      // Reaching here means every key with a count from 1 to 18 was read and parsed without an
      // unknown token.
      return true;
   }

   /*
    * does nothing
    */
   @Override
   public final boolean loadGroupAddresses()
   {
      // not implemented for Scenes
      return true;
   }

   /*
    * returns a comma separated list of scenes that this device can control rather than the default of Group Addresses
    */
   @Override
   public final String describe()
   {
      // list scenes e.g 42,47,48,49 separated by commas
      //---------------------------------------------------------------------------------------------------
      String t = "";
      // Lists the groups in the order they were added to scenes, printing each group's slot; e.g.
      // slots 42 and 47 build "42," then "42,47," before the trailing comma is cut.
      for (Enumeration e = scenes.elements( ); e.hasMoreElements( );)
      {
         NamedItem item = (Group2) e.nextElement( );
         t += Integer.toString( item.slot ) + ",";
      }

      // An empty scenes list returns the empty string unchanged. Any non-empty result ends with a
      // comma and so is at least two characters long.
      if ( t.length( ) > 1 )
         return t.substring( 0, t.length( ) - 1 );
      else
         return t;
   }
}

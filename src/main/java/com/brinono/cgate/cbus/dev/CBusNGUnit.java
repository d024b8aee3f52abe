/*
 * Models a C-Bus unit whose memory is read in blocks of at most 12 bytes, each block going out as
 * either an encoded frame or a plain command packet. readParameters is the entry point for reads
 * and keeps a per-unit cache of MemoryRequest entries keyed by address. It answers from the cache
 * while the network is syncing, and otherwise reads fresh through readMemory and refreshes the
 * cache. quickSync rereads only the six-byte part name, and readSummary succeeds without reading
 * anything.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.EncodedFrame;
import unnamed.PropertyList;
import unnamed.MemoryRequest;
import unnamed.CommandPacket;

// C-Bus unit that reads its memory in blocks of up to 12 bytes
public class CBusNGUnit extends CBus2Unit {
   /* variables
	------------------------------------------------------------------------------------------------------------ */
   public boolean nextGenFlag;

   /* constructors
	------------------------------------------------------------------------------------------------------------ */
   /**
    * create C-Bus unit from saved data
    */
   public CBusNGUnit( CBusNetwork network, int address, String name, String comment, int guns, int panelID,
         int panelSlot )
   {
      super( network, address, name, comment, guns, panelID, panelSlot );

   }

   /**
    * create C-Bus unit discovered on C-Bus network
    *
    * @param address unit address
    */
   public CBusNGUnit( int address, CBusNetwork network )
   {
      super( address, network );
   }

   /* public methods
	------------------------------------------------------------------------------------------------------------ */

   /**
    * @return boolean pass, network interacting operations performed successfully
    */
   @Override
   public boolean quickSync()
   {
      // Only the part name is read, so the result is just whether that one read succeeded.
      boolean passed = true;

      passed &= readPartName( );

      return passed;
   }

   /* overridden methods
	------------------------------------------------------------------------------------------------------------ */
   /**
    * summary information is not read for these devices
    */
   @Override
   public final boolean readSummary()
   {
      return true;
   }

   /**
    * read name from unit EEPROM (max 6 bytes)
    */
   @Override
   public final boolean readPartName()
   {
      // Reads six bytes at location 0x29 through readParameters, so during a sync a cached copy
      // can answer instead of the unit.
      String name;
      int[] parameters;

      // read and set name
      //------------------------------------------------------------------------------------------------------
      if ((parameters = readParameters( 0x29, 6 )) == null)
         return false;

      // process response
      //------------------------------------------------------------------------------------------------------
      if (!(name = decodeName( parameters )).equals( shortName ))
      {
         // The change is recorded only when the decoded name differs from shortName; a null
         // shortName always counts as a change.
         recordChange( );
         shortName = name;
      }

      return true;
   }

   /**
    * read chunk of data from memory
    *
    * @param fromAddr  start address in memory
    * @param noOfBytes number of bytes
    *
    * @return reference to array containing data read
    */
   @Override
   public final int[] readMemory( int fromAddr, int noOfBytes, boolean hexFlag )
   {
      int[] parameters;
      // Sized to the whole request up front, with blocks copied in at index. Any failed block
      // returns null, so a partly filled buffer is never returned.
      int[] buffer = new int[noOfBytes];
      int addr = fromAddr;
      int index = 0;

      // read consecutive blocks (unit size)
      //------------------------------------------------------------------------------------------------------
      for (int bytesLeftToRead = noOfBytes; bytesLeftToRead > 0; )
      {
         // Blocks are at most 12 bytes, with the remainder last; e.g. 30 bytes from 0x40 are read
         // as 12 at 0x40, 12 at 0x4C and 6 at 0x58.
         int blockSize = bytesLeftToRead;

         // only read upto unit blocks size
         //---------------------------------------------------------------------------------------------------
         if (bytesLeftToRead > 12)
            blockSize = 12;

            // hexFlag selects an EncodedFrame, otherwise a CommandPacket is used. Both are
            // configured with the unit address, block address and block size, and their reply must
            // be complete and exactly blockSize values long.
            if ( hexFlag )
            {
               Object command;
               command = new EncodedFrame( );
               ((EncodedFrame) command).network = network;
               ((EncodedFrame) command).configure( address, addr, blockSize );
               try
               {
                  ((EncodedFrame) command).send( );
               } catch (CBusCommandException e)
               {
                  // A send failure ends the whole read with null and is not reported here.
                  return null;
               }

               // check response complete
               //------------------------------------------------------------------------------------------------
               if (((EncodedFrame) command).complete == false)
                  return null;

               // get requested block of data
               //------------------------------------------------------------------------------------------------
               if 
					( 
							( parameters = ((EncodedFrame) command).getValues( addr, blockSize ) ) == null || 
							parameters.length != blockSize 
					)
                  return null;
            }
            else
            {
               Object command;
               command = new CommandPacket( );
               ((CommandPacket) command).network = network;
               ((CommandPacket) command).configure( address, addr, blockSize );
               try
               {
                  ((CommandPacket) command).send( );
               } catch (CBusCommandException e)
               {
                  return null;
               }

               // check response complete
               //------------------------------------------------------------------------------------------------
               if (((CommandPacket) command).complete == false)
                  return null;

               // get requested block of data
               //------------------------------------------------------------------------------------------------
               if
					( 
							( parameters = ((CommandPacket) command).getValues( addr, blockSize ) ) == null || 
							parameters.length != blockSize 
					)
                  return null;
            }


         // load data for this chunk
         //---------------------------------------------------------------------------------------------------
         for (int i = 0; i < blockSize; i++)
            buffer[index + i] = parameters[i];

         // adjust pointer and remaining | to go
         //---------------------------------------------------------------------------------------------------
         addr += blockSize;
         // addr and index advance together, so the next block reads the following memory into the
         // following buffer positions.
         index += blockSize;
         bytesLeftToRead -= blockSize;
      }

      // A request for zero bytes skips the loop and returns an empty array without touching the
      // network.
      return buffer;
   }

   /**
    * read parameter data from appropriate memory location
    *
    * @param mParam address in memory
    * @param qtyParam   number of bytes to read
    *
    * @return reference to array containing parameters, or null if failed
    */
   @Override
   public final int[] readParameters( int mParam, int qtyParam )
   {
      // The cache is created on first use and then kept for the unit's lifetime.
      int[] mC;

      // initialise response cache if necessary
      //------------------------------------------------------------------------------------------------------
      if (responseCache == null)
         responseCache = new PropertyList( );

      // check for cached item (during load process)
      //------------------------------------------------------------------------------------------------------
      if (network.syncRequested)
      {
         // During a sync the cache is looked up by the constant 1 and the address alone, so a
         // cached entry is returned even if it was read with a different count. A miss is read
         // through readParameterBlock and stored.
         MemoryRequest m;

         // check for cached item and return this value
         //---------------------------------------------------------------------------------------------------
         if (( m = responseCache.find( 1, mParam )) != null)
            return m.data;

         // read data |store in cache
         //---------------------------------------------------------------------------------------------------
         if ((mC = readParameterBlock( mParam, qtyParam )) != null)
            responseCache.addOrReplace( new MemoryRequest( 1, mParam, mC ) );

      }
      else
      {
         // read from unit and store in cache
         //---------------------------------------------------------------------------------------------------
         if ((mC = readMemory( mParam, qtyParam, true )) != null)
            responseCache.addOrReplace( new MemoryRequest( 1, mParam, mC ) );

      }

      // Outside a sync the unit is always read again through the hex path and the cache entry for
      // the address is replaced. A failed read returns null and leaves any older entry in place.
      return mC;
   }
}

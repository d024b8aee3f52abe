/*
 * Base model for units whose memory is read by first writing a start address with a store command,
 * then fetching bytes with DbTagCommand requests. readMemory splits a request into chunks of
 * blockSize bytes and sets the address either once or before every chunk, as verifyEachBlock
 * selects. It holds lock2 so that concurrent reads on one unit do not interleave their address and
 * fetch steps. finishSync loads the firmware version, which subclasses supply, and the
 * FirmwareVersion setting publishes it.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.ParameterMethod;
import unnamed.ExposedMethodsHost;
import unnamed.DbTagCommand;
import unnamed.StringParameter;
import unnamed.StoreCommand;

public class CBusOEMUnit extends CBus2Unit implements ExposedMethodsHost {
   /**
    * Stays "{unknown}" until a subclass's loadFirmwareVersion succeeds.
    */
   public String firmwareVersion = "{unknown}";

   /* Block management
    ------------------------------------------------------------------------------------------------------------ */
   public int blockSize = 12;
   public boolean verifyEachBlock = true;        // set the address once before reading instead of before each block
   /**
    * Taken by readMemory here and by subclass operations that must not run alongside a memory
    * read.
    */
   public Object lock2 = new Object();

   /* Variables (settings file ) */
   public StringParameter firmwareVersionSetting = new StringParameter(
         "FirmwareVersion",
         "Firmware version string",
         2, 8,
         new ParameterMethod() {
            @Override
            public final void start()
            {
               // Copies the field when the parameter starts, so it shows whatever version had been
               // loaded by then.
               firmwareVersionSetting.value = firmwareVersion;
            }
         }, ""
   );

   /* constructors 
	------------------------------------------------------------------------------------------------------------ */
   public CBusOEMUnit( CBusNetwork network, int address, String name, String friendlyName, int cbusId, int panel,
         int group )
   {
      super( network, address, name, friendlyName, cbusId, panel, group );

      // add to settings file parameters
      //------------------------------------------------------------------------------------------------------
      parameters.addParameter( firmwareVersionSetting );
   }

   public CBusOEMUnit( int address, CBusNetwork network )
   {
      super( address, network );

      // add to settings file parameters
      //------------------------------------------------------------------------------------------------------
      parameters.addParameter( firmwareVersionSetting );
   }

   /* protected methods (overriden) 
	------------------------------------------------------------------------------------------------------------ */
   public boolean loadFirmwareVersion()
   {

      // This base version reads nothing and reports failure, so finishSync fails unless a subclass
      // overrides it.
      return false;
   }

   /**
    * runs post sync processes
    *
    * @return boolean pass, network interaction was successful
    */
   @Override
   public boolean finishSync()
   {
      boolean passed = true;

      passed &= loadFirmwareVersion( );

      return passed;
   }

   /* public methods
    ------------------------------------------------------------------------------------------------------------ */
   public static String bytesToString( int[] byteData )
   {
      // read zero terminated string
      //------------------------------------------------------------------------------------------------------
      int i, c;
      String t;

      c = 1;
      t = "";
      // Stops at the first zero byte or at the end of the array, turning each value into one char;
      // e.g. {0x41, 0x42, 0, 0x43} gives "AB", and an empty array gives "".
      for (i = 0; i < byteData.length && c != 0; i++)
         if ( (c=byteData[i]) != 0 )
			   t += (char) c;

      return t;
   }

   public final boolean writeByte( int memAddr, int data )
   {
      try
      {
         StoreCommand command;
         command = new StoreCommand( );
         command.network = network;
         // A CBusCommandException from setAddress is turned into false; readMemory calls this with
         // data 3 before fetching.
         command.setAddress( address, memAddr, data );
      } catch (CBusCommandException e)
      {
         return false;
      }
      return true;
   }

   public final int[] readMemoryChunk( int noOfBytes )
   {
      DbTagCommand command;
      int[] parameters;

      // read bytes from unit
      //------------------------------------------------------------------------------------------------------
      command = new DbTagCommand( );
      command.network = network;
      try
      {
         // The request carries no memory address, so the bytes come from wherever the last
         // writeByte call set the position. The reply must hold exactly noOfBytes values.
         command.configure( address, 1, noOfBytes );
         command.send( );
      } catch (CBusCommandException e)
      {
         return null;
      }

      // count response
      //------------------------------------------------------------------------------------------------------
      if 
			( 
					( parameters = command.getValues( 1, noOfBytes ) ) == null || 
					parameters.length != noOfBytes 
			)
         return null;

      return parameters;
   }

   /**
    * read chunk of data from memory
    *
    * @param fromAddr  start address in memory
    * @param noOfBytes number of bytes
    *
    * @return reference to array containing data read, or null if failed
    */
   public final int[] readMemory( int fromAddr, int noOfBytes )
   {
      synchronized (lock2)
      {
         // With verifyEachBlock set, a request for zero bytes still sends the address write, then
         // returns an empty array.
         int[] data = new int[noOfBytes];

         // set address for read operation
         //---------------------------------------------------------------------------------------------------
         if (verifyEachBlock && writeByte( fromAddr, 3 ) == false)
            return null;

         // read consecutive blocks (unit size)
         //---------------------------------------------------------------------------------------------------
         int offset = 0;
         int addr = fromAddr;
         int[] parameters;

         // Chunks are at most blockSize bytes, with the remainder last. E.g. 30 bytes with the
         // default 12 are fetched as 12, 12 and 6; with verifyEachBlock false, the address is
         // written before each chunk at fromAddr, fromAddr+12 and fromAddr+24.
         for (int bytesLeftToRead = noOfBytes; bytesLeftToRead > 0; )
         {
            int blockSize;

            // only read upto unit blocks size
            //------------------------------------------------------------------------------------------------
            if (bytesLeftToRead <= this.blockSize)
               blockSize = bytesLeftToRead;
            else
               blockSize = this.blockSize;

            // set address before each block
            //------------------------------------------------------------------------------------------------
            if (verifyEachBlock == false && writeByte( addr, 3 ) == false)
               return null;

            // Any failed chunk returns null, discarding what was already read.
            if ( (parameters = readMemoryChunk( blockSize )) == null)
               return null;

            // load data for this chunk
            //------------------------------------------------------------------------------------------------
            for (int i = 0; i < blockSize; i++)
               data[offset + i] = parameters[i];

            // adjust pointer and remaining | to go
            //-----------------------------------------------------------------------------------------------
            addr += blockSize;
            offset += blockSize;
            bytesLeftToRead -= blockSize;
         }

		   // ensure data matches requested size
		   //---------------------------------------------------------------------------------------------------
         if (data.length != noOfBytes)
            return null;

         return data;
      }

   }
}

/*
 * Models a unit that also acts as the network's PCI connection and can receive a block store of a
 * record file into its flash memory. connect marks the PCI as found and writes three PCI
 * parameters, choosing mode 7 or 5 from the pci.local-sal project setting; disconnect and reset
 * both reapply those settings and then sync the unit. The exposed BlockStore method hands its
 * arguments to storeFile, which parses the file, runs a fixed probe sequence, then writes each
 * record as zero-padded 128-byte pages. storeFile holds lock2, which readMemory in CBusOEMUnit
 * also takes, so a block store and a memory read on one unit never interleave.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import unnamed.Log;
import unnamed.ParameterMethod;
import unnamed.ExposedMethodsHost;
import unnamed.StatusHolder;
import unnamed.UnravelCheckListener;
import unnamed.ValueHolder;
import unnamed.NetworkConnection;
import unnamed.ExposedMethod;
import unnamed.AddressProbe;
import unnamed.MessageAssembler;

public class CBusOEMDazzaUnit extends CBusOEMUnit implements NetworkConnection, ExposedMethodsHost {
   /* variables
    ------------------------------------------------------------------------------------------------------------ */
   public boolean localPci = false;
   /**
    * When set, storeFile sends one extra probe before the erase steps and fails if it is not
    * answered.
    */
   public boolean needsDownloadPage = false;

   /* variables (exposed methods)
    ------------------------------------------------------------------------------------------------------------ */
   public ExposedMethod blockStoreMethod = new ExposedMethod(
         "BlockStore",
         "Perform a block store to this device.  Give the filename to store in an argument.",
         5,
         new ParameterMethod() {
            @Override
            public final ValueHolder invoke( StringTokenizer tr, UnravelCheckListener traceback ) throws MethodException
            {
               // All remaining tokens of the call are passed on as the filename. The boolean
               // result is wrapped for the caller, and failures reach the caller as
               // MethodException.
               return new ValueHolder( storeFile( tr, traceback ) );
            }
         }
   );

   /* constructors 
    ------------------------------------------------------------------------------------------------------------ */
   public CBusOEMDazzaUnit( CBusNetwork network, int address, String name, String friendlyName, int cbusId,
         int panel, int group )
   {
      super( network, address, name, friendlyName, cbusId, panel, group );

      // add exposed methods
      //------------------------------------------------------------------------------------------------------
      methods.register( blockStoreMethod );
   }

   /* protected methods (overridden) 
	------------------------------------------------------------------------------------------------------------ */
   /**
    * @return boolean, true if the PCI is local
    */
   public final boolean isConnected()
   {
      // Reflects the last connect call and stays false until connect has run.
      return localPci;
   }

   /**
    * @return boolean pass, the verification process was successful
    */
   @Override
   public final boolean verifyConfig()
   {
      boolean passed = true;

      // Only the names and patch version are checked; no applications or group data are read.
      passed &= readPartName( );
      passed &= readProjectName( );
      passed &= readPatchVersion( );

      return passed;
   }

   /**
    * loads device information that is stored differently to that of other unit types
    *
    * @return boolean pass, the firmware version was read
    */
   @Override
   public boolean loadFirmwareVersion()
   {
      // Fails without reading while the network's PCI address is negative.
      int[] parameters;
      //------------------------------------------------------------------------------------------------------
      if (network.getPciAddress( ) < 0)
         return false;

      // read firmware version from unit
      //------------------------------------------------------------------------------------------------------
      if ((parameters = readMemory( 0x1010, 0x10 )) == null)
         return false;

      // Sixteen bytes from 0x1010 are read through the inherited two-argument readMemory, then cut
      // at the first zero byte.
      firmwareVersion = bytesToString( parameters );
      return true;
   }

   /**
    * apply the PCI settings to the unit
    */
   public final void connect() throws CBusNetworkException
   {
      // flag PCI as found
      //------------------------------------------------------------------------------------------------------
      network.pciAddressFound = true;

      // PCI is local unless the project setting says otherwise
      //------------------------------------------------------------------------------------------------------
      localPci = network.getProjectSetting( "pci.local-sal", "yes" ).equalsIgnoreCase( "yes" );

      // PCI mode
      //------------------------------------------------------------------------------------------------------
      int mode = 5;
      // The setting defaults to "yes" and is compared ignoring case, so the mode is 7 unless the
      // project sets pci.local-sal to another value, which gives 5.
      if (localPci)
         mode = 7;

      // set PCI mode for unit to work
      //------------------------------------------------------------------------------------------------------
      setPciParam( 0x30, 0x11 );
      // The three parameters are written in the same order on every connect, with the mode chosen
      // above as the second.
      setPciParam( 0x42, mode );
      setPciParam( 0x21, 0xFF );

   }

   /**
    * re-apply the PCI settings and sync the unit
    */
   public final void disconnect()
   {
      try
      {
         // A failed connect is ignored so that syncUnit below always runs.
         connect( );
      } catch (CBusNetworkException e)
      {
      }

      syncUnit( );
   }

   /**
    * handle a change of the PCI parameters
    */
   public final void reset()
   {
      // The state is changed and the event logged before the settings are reapplied, so both
      // happen even if connect fails.
      setState( 2 );

      Log.logEvent( 3, 853, settings,
            "PCI parameter change detected" );

      // re-apply the PCI settings
      //------------------------------------------------------------------------------------------------------
      try
      {
         // Same sequence as disconnect: reapply the PCI settings, ignore a failure, then sync.
         connect( );
      } catch (CBusNetworkException e)
      {
      }

      syncUnit( );
   }

   /* exposed methods
	------------------------------------------------------------------------------------------------------------ */
   /**
    * store the records of the given file in the device memory
    */
   public final boolean storeFile( StringTokenizer tr, StatusHolder traceback ) throws MethodException
   {
      int loopCount, byteCount, blockStart, skipByteCount, bufferSize, offset;
      FileReader fr;
      LineNumberReader in;
      String line, filename, addr;
      StringBuffer buffer;

      // check filename has been supplied
      //------------------------------------------------------------------------------------------------------
      if (tr.hasMoreTokens() == false)
         throw new MethodParameterException( "No filename given" );

      // account for filenames with spaces
      //------------------------------------------------------------------------------------------------------
      for (filename = tr.nextToken(); tr.hasMoreTokens();)
         filename += " " + tr.nextToken( );

      // open file
      //------------------------------------------------------------------------------------------------------
      try
      {
         // A file that cannot be opened fails the call before any command is sent to the unit.
         fr = new FileReader( filename );
         in = new LineNumberReader( fr );
      } catch (IOException e)
      {
         throw new MethodException( "Unable to read file: " + filename );
      }

      // read records from file, build data object
      //------------------------------------------------------------------------------------------------------
      MessageAssembler data = new MessageAssembler( );

      try
      {
      while (true)
         try
         {
            // Each line is one record for the assembler. An empty file leaves the assembler with
            // no bytes and fails the byte check below.
            if ((line = in.readLine( )) == null)
               break;

            // A line the assembler rejects stops the whole store and the message names its line
            // number; nothing has been sent to the unit yet.
            if (data.addSegment( line ) == false)
               throw new MethodException( "Bad record in line " + in.getLineNumber( ) + " of file: " + filename );

         } catch (IOException e)
         {
            // A read error partway through the file also ends the store before anything is sent.
            throw new MethodException( "Error while reading file: " + filename );
         }
      } finally
      {
         try
         {
            // The reader is closed whether parsing finished or threw, and a failure to close is
            // ignored.
            in.close( );
         } catch (IOException e)
         {
         }
      }

      // check there are bytes stored
      //------------------------------------------------------------------------------------------------------
      if ((byteCount = data.length) < 1)
         throw new MethodException( "No bytes to store" );

      // rewind 
      //------------------------------------------------------------------------------------------------------
      data.rewind( );

      // enter BLOCK STORE mode
      //------------------------------------------------------------------------------------------------------
      synchronized (lock2)
      {
         // The setup commands run in a fixed order, the optional download page first, and each one
         // must be answered. An unanswered command stops the store with its own message and no
         // restart command is sent. The same probe is later passed to restartApplication.
         AddressProbe probe = new AddressProbe( );

         // enter download page
         //---------------------------------------------------------------------------------------------------
         if
				( 
						needsDownloadPage
						&&
						probe.probeAddress( network, address, "8A000006" ) == false 
				)
            throw new MethodException( "Failed setting download page" );

         // erase C-Bus database area
         //---------------------------------------------------------------------------------------------------
         if (probe.probeAddress( network, address, "82030006" ) == false)
            throw new MethodException( "Failed erasing C-Bus database area" );

         // stop C-Touch
         //---------------------------------------------------------------------------------------------------
         if (probe.probeAddress( network, address, "87000006" ) == false)
            throw new MethodException("Unable to stop C-Touch application");

         // erase flash memory
         //---------------------------------------------------------------------------------------------------
         if ( probe.probeAddress( network, address, "8005000A00090003" ) == false )
            throw new MethodException( "Unable to erase CTouch flash memory" );

         // store data in blocks limited to 128 byte page size
         //---------------------------------------------------------------------------------------------------
         for (loopCount = 0; data.hasNext(); data.next( ))
         {
            // get address and data of record
            //------------------------------------------------------------------------------------------------
            offset = data.currentAddress( );
            // offset is the record's start address and buffer holds its data as a hex string of
            // two characters per byte.
            buffer = data.currentBuffer( );

            // data cant be written to before 64k
            //------------------------------------------------------------------------------------------------
            if (offset < 0x00010000)
               throw new MethodException( "Attempting to write to monitor area" );

            // get data offset -- block at which data starts
            //------------------------------------------------------------------------------------------------
            if ((offset % 128) > 0)
            {
               // skip beginning of page
               //---------------------------------------------------------------------------------------------
               skipByteCount = offset % 128;
               // An unaligned record is moved back to the start of its 128-byte page and zero
               // bytes are put in front for the gap; e.g. offset 0x10005 gives blockStart 0x10000
               // and five leading zero bytes.
               blockStart = (offset / 128) * 128;

               // pad with 0x00
               //---------------------------------------------------------------------------------------------
               while (skipByteCount > 0)
               {
                  // insert 2 characters to account for each missing byte from buffer
                  //------------------------------------------------------------------------------------------
                  buffer.insert( 0, "00" );

                  // byteCount grows with each padding byte, so the progress totals include
                  // padding.
                  skipByteCount--;
                  byteCount++;
               }
            }
            else
            {
               // note start
               //---------------------------------------------------------------------------------------------
               blockStart = offset;
               // Both branches leave skipByteCount at zero before the tail padding is worked out.
               skipByteCount = 0;
            }

            // skip empty records
            //------------------------------------------------------------------------------------------------
            if (buffer.length( ) / 2 == 0)
               continue;

            // if block size less than 128 bytes then append 0x00
            //------------------------------------------------------------------------------------------------
            if ((bufferSize = buffer.length( ) / 2) % 128 != 0)
               skipByteCount = 128 - (bufferSize % 128);

            // Pads the record with zero bytes to a whole number of pages; e.g. 5 leading pad bytes
            // plus 20 data bytes make 25, so 103 more are appended for 128 in all.
            while (skipByteCount > 0)
            {
               buffer.append( "00" );

               skipByteCount--;
               byteCount++;
            }

            // get buffer ready for send
            //------------------------------------------------------------------------------------------------
            bufferSize = buffer.length( ) / 2;

            // set address
            //------------------------------------------------------------------------------------------------
            addr = AddressProbe.toHexWordLE( blockStart );

            // send address directly 
            //------------------------------------------------------------------------------------------------
            AddressProbe command;
            // A fresh command per record sets the write address. It carries the first six
            // characters of the string toHexWordLE gives for blockStart, sent with a count of 3.
            command = new AddressProbe( );
            command.network = network;
            command.buildCommand( address, 0x0000, 0x04, addr.substring( 0, 6 ), 3 );

            try
            {
               command.send( );
            } catch (CBusCommandException e)
            {
               e.report( );
               throw new MethodException( "Address set failed" );
            }

            // A missing reply and a negative acknowledge both abort the store here, without
            // sending the restart command.
            if (command.complete == false)
               throw new MethodException(
                     // reason
                     //-----------------------------------------------------------------------------------------
                     "No response. Address set failed" );
            else if (command.negativeAck)
               throw new MethodException(
                     // reason
                     //-----------------------------------------------------------------------------------------
                     "Negative Acknowledge response. Address set failed" );

            // write out block data 
            //------------------------------------------------------------------------------------------------
            for (offset = 0; offset < bufferSize;)
            {
               // MMI write data
               //---------------------------------------------------------------------------------------------
               int valueCount = 12;

               // if this block of data spans two different pages then account by shortening the data
               // segment
               //---------------------------------------------------------------------------------------------
               if ((((offset / 128) * 128) + 128) - offset < 12)
                  valueCount = (((offset / 128) * 128) + 128) - offset;

               // send data
               //---------------------------------------------------------------------------------------------
               command = new AddressProbe( );
               command.network = network;
               // Data commands are built with maxSendRetries set to 0, unlike the address command
               // above.
               command.maxSendRetries = 0;
               // Each write carries 12 bytes, shortened so it never crosses a 128-byte page
               // boundary. E.g. for a 128-byte buffer, ten writes of 12 start at 0 through 108 and
               // the last, at 120, carries 8. The bytes are cut from the hex buffer at twice the
               // offset.
               command.buildCommand( address, 0x01, 0x02,
                     buffer.substring( offset * 2, (offset + valueCount) * 2 ), valueCount );

               try
               {
                  command.send( );
               } catch (CBusCommandException e)
               {
                  e.report( );
                  // Every failure during the data writes sends the restart command before
                  // throwing; failures in the setup or address steps do not.
                  restartApplication( probe );
                  throw new MethodException( "Store failed -- command failed" );
               }

               if (command.complete != true)
               {
                  restartApplication( probe );
                  throw new MethodException( "Store failed -- no response" );

               }
               else if (command.negativeAck)
               {
                  restartApplication( probe );
                  throw new MethodException( "Store failed -- negative acknowledge response" );
               }

               // loopCount counts data bytes sent across all records, padding included, and a
               // progress message goes out each time it lands on a multiple of 128.
               offset += valueCount;
               loopCount += valueCount;

               // report output
               //---------------------------------------------------------------------------------------------
               if ((loopCount % 128) == 0)
                  traceback.onMessage( "stored " + Integer.toString( loopCount ) + "/"
                        + Integer.toString( byteCount ) );
            }
         }

         // restart application
         //---------------------------------------------------------------------------------------------------
         restartApplication( probe );
      }

      // Reached only after every record was written and the restart command sent.
      return true;
   }

   /* public methods
    ------------------------------------------------------------------------------------------------------------ */
   public final void restartApplication( AddressProbe probe )
   {
      // restart application
      //------------------------------------------------------------------------------------------------------
      AddressProbe.sendHexCommand( network, address, "87020006", 0 );
   }
}

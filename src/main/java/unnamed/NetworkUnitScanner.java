package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.MMIIncompleteException;
import com.brinono.cgate.cbus.net.CBusBridgeNetwork;

/** Runs network MMIs to read per-unit flags, and clears flagged unit errors. */
public final class NetworkUnitScanner
{
   /**
    * Shared by every sweep; all commands built here are bound to this network.
    */
   public CBusNetwork network = null;
   /**
    * maxRetries and sweepCount are not read by the methods shown; the sweep count comes from the
    * method parameter.
    */
   public int maxRetries, sweepCount, fallbackDelayMs = 1000, failureCeiling = 10;

   /** Reads the bridge MMI settings from the network */
   public NetworkUnitScanner( CBusNetwork network)
   {
      this.network = network;
      // A missing or non-integer setting falls back to these defaults. Any integer parses,
      // including zero or negative values.
      try {
         fallbackDelayMs = Integer.parseInt( network.getProjectSetting( "network.bridge.mmi-fallback-delay", "1000"));
      }
      catch (NumberFormatException e) {
         fallbackDelayMs = 1000;
      }
      try {
         failureCeiling = Integer.parseInt( network.getProjectSetting( "network.bridge.mmi-failure-ceiling", "10"));
      }
      catch (NumberFormatException e) {
         failureCeiling = 10;
      }
   }

   /** Runs the given number of MMI sweeps and merges their results */
   public final MmiResults runMMI( final int maxRetries, final UnravelCheckListener logger, final boolean resetFlags)
      throws CBusNetworkException
   {
      return runMMIWithOptions( maxRetries, logger, resetFlags, false);
   }

   /** Inner implementation with option to disable send retries */
   public final MmiResults runMMIWithOptions( final int maxRetries, UnravelCheckListener logger, final boolean resetFlags, boolean disableBridgeRetries)
      throws CBusNetworkException
   {
      if (logger == null) {
         logger = new UnravelCheckListener( (CommandSession) null);
      }

      // reset units if required
      if (resetFlags) {
         logStatusAndFlush( logger, "clearing unit error flags", true);
         resetUnits( logger);
         // Gives the units half a second after the resets before the first sweep. An interrupt
         // only shortens the wait.
         try {
            Thread.sleep( 500);
         }
         catch (InterruptedException e) {
         }
      }

      // Sized to the network unit capacity so each sweep result can be merged into it.
      final MmiResults results = new MmiResults( CBusNetwork.getUnitCapacity());

      // run required number of sweeps
      int i = 0;
      int totalFailures = 0;
      int consecutiveFailures = 0;
      MmiResults thisResult;
      while (i < maxRetries) {
         if (logger != null && logger.isCancelled()) {
            logStatus( logger, "aborted" );
            return null;
         }
         try {
            // On a bridged network, send retries are dropped from the third sweep (i == 2) onward.
            // disableBridgeRetries drops them for every sweep.
            thisResult = readMMIResponse( disableBridgeRetries || (network instanceof CBusBridgeNetwork && i > 1));
         }
         catch (MMIIncompleteException mie) {
            // Incomplete MMIs are retried only on a bridged network and only after one sweep has
            // succeeded. Otherwise they are rethrown as a plain CBusNetworkException with the same
            // message.
            if (i > 0 && network instanceof CBusBridgeNetwork) {
               // incomplete MMI on a bridged network, wait and then retry the same sweep
               totalFailures++;
               consecutiveFailures++;
               // Each completed sweep raises the total allowance by one. For example, with a
               // ceiling of 10 and 3 sweeps done, the 14th total failure aborts. The 11th failure
               // in a row aborts regardless.
               if (totalFailures > failureCeiling + i || consecutiveFailures > failureCeiling)
                   throw new CBusNetworkException("Too many MMI failures, aborting.");
               logStatusAndFlush( logger, "MMI failed - delaying for bridge recovery", true );
               delay(fallbackDelayMs);
               // i is not advanced, so the same sweep is run again.
               continue;
            }
            throw new CBusNetworkException( mie.getMessage() );
         }
         logger.log( "completed MMI " + Integer.toString(i + 1) + " of " + Integer.toString(maxRetries) + ".");
	     logger.flush();
         // Only a successful sweep resets the consecutive failure count.
         results.merge( thisResult );
         consecutiveFailures = 0;
         i++;
      }

      return results;
   }

   /** Delay helper for bridge recovery */
   private static void delay(int ms) {
       try {
           Thread.sleep(ms);
       } catch (InterruptedException ignore) {
       }
   }

   /** Scan for units with flags set and reset or repair them */
   private void resetUnits( UnravelCheckListener logger)
      throws CBusNetworkException
   {
      // A first failure is retried once after the fallback delay, but only on a bridged network. A
      // second failure propagates.
      MmiResults thisResult;
      try {
          thisResult = readMMIResponse( false);
      }
      catch (CBusNetworkException e) {
         if ( ! (network instanceof CBusBridgeNetwork))
             throw new CBusNetworkException( e.getMessage());
         if (logger != null && logger.isCancelled()) {
             logStatus( logger, "aborted" );
             return;
         }
          logStatusAndFlush( logger, "MMI failed - delaying for bridge recovery", true);
          delay(fallbackDelayMs);
          if (logger != null && logger.isCancelled()) {
              logStatus( logger, "aborted" );
              return;
          }
          thisResult = readMMIResponse( false);
      }
      if (logger != null && logger.isCancelled()) {
         logStatus( logger, "aborted" );
         return;
      }
      for (int unitAddress = 0; unitAddress < thisResult.size; unitAddress++) {
         if (logger != null && logger.isCancelled()) {
            logStatus( logger, "aborted" );
            return;
         }
         // applyMMIFlags sets a unit's value whenever it sets its flag, so every flagged unit has
         // also been reset here.
         if (thisResult.getValue( unitAddress)) {
            // issue a reset if error is set
            final NetworkAddressCommand resetCommand = new NetworkAddressCommand();
            resetCommand.network = network;
            resetCommand.waitMillis( unitAddress);
            try {
               resetCommand.send();
            }
            catch (CBusCommandException e) {
               logStatus( logger, "reset failed for unit " + Integer.toString( unitAddress) + " (" + e.getMessage() + ")");
            }
         }

         if (thisResult.getFlag( unitAddress)) {
            // try to unlock; failing that, recall the value, store it again and reset the unit
            boolean unlocked = false;
            // Tries the three codes 0x80, 0x81 and 0x82. A failed send is logged and the next code
            // is tried.
            for (int pcn = 0; pcn < 3; pcn++) {
               if (logger != null && logger.isCancelled()) {
                  logStatus( logger, "aborted" );
                  return;
               }
               final DuplicateCheckRequest unlockCommand = new DuplicateCheckRequest();
               unlockCommand.configure( unitAddress, 0x80 + pcn);
               unlockCommand.network = network;
               unlockCommand.expectedCount = 2;
               unlockCommand.aborted = true;
               unlockCommand.timeoutOverride = 2000;
               try {
                  unlockCommand.send();
               }
               catch (CBusCommandException e) {
                  logStatus( logger, "unlock command failed on unit " + Integer.toString( unitAddress) );
               }
               // The unit counts as unlocked only when it gives more than one response.
               if (unlockCommand.responseCount > 1) {
                  unlocked = true;
                  break;
               }
            }
            if ( ! unlocked) {
               // recall the value from the unit
               final AddressedPacket recallCommand = new AddressedPacket();
               recallCommand.network = network;
               recallCommand.configure( unitAddress, 0x3e, 1);
               try {
                  recallCommand.send();
               }
               catch (CBusCommandException e) {
                  logStatus( logger, "recall failed on unit " + Integer.toString( unitAddress) );
                  // continue skips this unit's store and reset and moves to the next unit address.
                  continue;
               }
               // get first response packet and set its value as target for a store command
               final int[] values = recallCommand.waitMillis( 0);
               if (values == null || values.length != 1) {
                  logStatus( logger, "recall failed on unit " + Integer.toString( unitAddress) );
                  continue;
               }
               final CBusCommand storeCommand = new CBusCommand();
               storeCommand.network = network;
               // Stores the low 7 bits of the recalled value. For example, 0xC5 is stored as 0x45.
               storeCommand.setupCommand( unitAddress, 0x3e, 0x56, values[0] & 0x7f);
               try {
                  storeCommand.send();
               }
               catch (CBusCommandException e) {
                  logStatus( logger, "store failed on unit " + Integer.toString( unitAddress) );
                  continue;
               }
               // report on response to store command
               if ( ! storeCommand.complete) {
                  logStatus( logger, "no response to store on unit " + Integer.toString( unitAddress) );
                  continue;
               }
               if (storeCommand.reportFlag) {
                  logStatus( logger, "Negative Acknowledge response to store on unit " + Integer.toString( unitAddress) );
                  continue;
               }
               // Reached only when the store completed without a negative acknowledge.
               final NetworkAddressCommand resetCommand = new NetworkAddressCommand();
               resetCommand.network = network;
               resetCommand.waitMillis( unitAddress);
               try {
                  resetCommand.send();
               }
               catch (CBusCommandException e) {
                  logStatus( logger, "reset failed for unit " + Integer.toString( unitAddress) + " (" + e.getMessage() + ")");
               }
            }
         }
      }
   }

   /** Run one MMI, gather results, and return as MmiResults object, or throw an exception. */
   private synchronized MmiResults readMMIResponse(boolean noRetries)
           throws CBusNetworkException
   {
      final LevelReply nullCommand = new LevelReply();
      nullCommand.network = network;
      if (noRetries)
         nullCommand.maxSendRetries = 0;
      // Send failures are thrown as CBusNetworkException, not MMIIncompleteException, so
      // runMMIWithOptions does not retry them.
      nullCommand.waitMillis( 255);
      try {
         nullCommand.send();
      }
      catch (CBusCommandException e) {
         throw new CBusNetworkException( "MMI Send failed: " + e.getMessage());
      }

      // validate response
      if (nullCommand.changed)
         throw new MMIIncompleteException( "Unexpected block offset");
      // A valid MMI response must have at least three lines.
      if (nullCommand.responseCount < 3)
         throw new MMIIncompleteException( "Not enough lines of MMI response");

      // allocate results for all units
      final MmiResults results = new MmiResults( CBusNetwork.getUnitCapacity());

      // apply values and flags from MMI packets
      for (int i = 0; i < nullCommand.responseCount; i++) {
         // decode a packet
         parseMMILine( nullCommand.getResponsePacketAt( i), results);
      }
      return results;
   }

   /** Decodes one MMI response line and applies its unit flags to the results. */
   private void parseMMILine( final CBusCommandPacket packet, MmiResults mmi_results)
           throws CBusNetworkException
   {
      if (packet == null)
         throw new CBusNetworkException("empty MMI response line");
      String hex = packet.hexPayload;
      if (hex == null)
         throw new CBusNetworkException("empty MMI response line");

      // A line needs at least 10 hex digits before any prefix is stripped.
      if (hex.length() < 10)
        throw new CBusNetworkException("truncated MMI response line");

      // strip the leading prefix when present
      if (PendingCommand.hasSixFlag( hex))
         hex = hex.substring( 8, hex.length());

      // expected content: <count> <app> <start> <data...>, with one extra leading byte in the E/F format
      int pos, count, app, start;
      try {
         char firstchar = hex.charAt( 0);
         if (firstchar == 'C' || firstchar == 'D') {
            pos = 0;
            // For example, a leading "C5" gives count 0xC5 ^ 0xC0 = 5. A leading "E3" gives 3.
            count = PendingCommand.decodeHexByte( hex.substring( 0, 2)) ^ 0xc0;
         }
         else if (firstchar == 'E' || firstchar == 'F') {
            count = PendingCommand.decodeHexByte( hex.substring( 0, 2)) ^ 0xe0;
            pos = 2;
         }
         else {
            throw new CBusNetworkException( "Bad format in MMI response");
         }
         // This guarantees that charAt(j + 1) in the data loop below stays inside the string.
         if (hex.length() < pos + 6 || hex.length() < 2 * count + 2)
            throw new CBusNetworkException( "truncated MMI response line");
         app = PendingCommand.decodeHexByte( hex.substring( pos + 2, pos + 4));
         start = PendingCommand.decodeHexByte( hex.substring( pos + 4, pos + 6));
      }
      catch (NumberFormatException e) {
        throw new CBusNetworkException( "non-hex character in MMI response");
      }
      // The checksum is checked only after the header decodes, so format errors are reported
      // first.
      if ( ! network.verifyChecksum( packet.originalHex, (packet.originalHex.length() - 4) / 2))
         throw new CBusNetworkException( "MMI response checksum failed");

      // start from the given address
      int i = start;

      // each data byte holds the flags of four units:
      // its low hex digit covers the first two units, its high digit the next two
      for (int j = 6 + pos; j < 2 * count + 2; j += 2) {
         if (app != 0xff)
            throw new CBusNetworkException( "MMI response for wrong application");

         applyMMIFlags( hex.charAt( j + 1), i, mmi_results);
         applyMMIFlags( hex.charAt( j), i + 2, mmi_results);
         i += 4;
      }
   }

   /** Applies the flags in one hex digit of MMI data to two units. */
   private final void applyMMIFlags( char b, int i, MmiResults mmi_results)
   {
      // The low two bits describe unit i and the next two bits describe unit i + 1. Either bit
      // sets the value; both bits set the flag. For example, '7' gives unit i value and flag, and
      // unit i + 1 value only.
      int state = decodeNibble( b);
      // Units outside 0..size-1 are ignored, so a start address near the capacity limit cannot
      // overflow the results.
      if (i >= 0 && i < mmi_results.size) {
         mmi_results.setValue( i, (state & 0x03) != 0);
         mmi_results.setFlag( i, (state & 0x03) == 0x03);
      }
      if (i + 1 >= 0 && i + 1 < mmi_results.size) {
         mmi_results.setValue( i + 1, (state & 0x0c) != 0);
         mmi_results.setFlag( i + 1, (state & 0x0c) == 0x0c);
      }
   }

   /** return the numeric value of a hex digit */
   private static int decodeNibble( char b)
   {
      // Expects '0'-'9' or 'A'-'F'. For example, 'B' gives 11.
      int value = b;
      if (b > '@') {
         value += 10;
         value -= 'A';
      }
      else {
         value -= '0';
      }
      return value;
   }

   /** log a status message */
   private void logStatus( final UnravelCheckListener logger, final String message)
   {
      logStatusAndFlush( logger, message, false);
   }

   /** log a status message, optionally calling flush-output */
   private static void logStatusAndFlush( final UnravelCheckListener logger, final String message, boolean doFlush)
   {
      if (logger != null) {
         logger.log( message);
         if (doFlush)
            logger.flush();
      }
   }
}

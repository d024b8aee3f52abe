/*
 * Finds CNI devices on a network by sending two UDP broadcast queries in turn and turning the
 * replies into response lines on a CommandSession. scanNetwork sends the first query, keeps only
 * 124-byte replies and, unless quickScan is set, probes each one with a TCP connect. It then sends
 * the second query and decodes type, port and status from 30-byte replies. broadcastAndReceive
 * does the socket work for both rounds and returns every datagram that arrived within its timeout.
 * Both rounds add to one count, and a 130 response is sent when that count stays zero.
 */
package unnamed;

import com.brinono.cgate.cbus.port.CNIScannerException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

public final class CNIScanner
{
   /** Run both UDP discovery broadcasts and report each CNI found. */
   public final void scanNetwork( String networkAddress, CommandSession output, boolean quickScan)
      throws Exception
   {
      // Counts reported devices across both rounds; replies dropped by the length, header or type
      // checks don't add to it.
      int found = 0;
      {
      	DatagramPacket responsePacket;
      	// Blocks for about 3 seconds while replies are collected; a full scan then adds up to 3
      	// more seconds per reply in probeAvailability.
      	Vector responses = broadcastAndReceive( networkAddress, new byte[]{0,0,0,(byte)248}, 30718, 3000);
      	Enumeration responseList = responses.elements();
      	while (responseList.hasMoreElements()) {
      	   responsePacket = (DatagramPacket)responseList.nextElement();
            // discover packet from CNI
            if (responsePacket.getLength() == 124) {
               final String ipAddressString;
               final int portNumber;
               {
                  final InetAddress address = responsePacket.getAddress();
                  ipAddressString = address.getHostAddress();
                  final byte[] buffer = responsePacket.getData();
                  // The port is little-endian in bytes 24 and 25: bytes 0x10 and 0x27 give 16 +
                  // 256 * 39 = 10000.
                  portNumber = (buffer[24] & 0xff) + ( 256 * (buffer[25] & 0xff));
               }

               String status = "unknown";
               if ( ! quickScan)
                  status = probeAvailability(responsePacket, portNumber);

               output.sendResponse( 129, 
               "ip-address=" + ipAddressString 
               + " status=" + status
               + " port=" + Integer.toString( portNumber)
               + " type=CNI"
               );
               found++;
            }
         }
      }

      // issue emulated UDP broadcast, and wait for up to 2 seconds for any responses

      byte[] freeCNIBroadcast = new byte[] 
      {
         (byte) 0xcb, (byte) 0x80, 
         0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
         0x01, 0x01, 0x01, 0x0b, 0x01, 0x1d,
         (byte) 0x80,
         0x01, 0x02, 0x47, 
         (byte) 0xff
      };

		Vector responses = broadcastAndReceive( networkAddress, freeCNIBroadcast, 20050, 2000);
      Enumeration responseList = responses.elements();
      DatagramPacket responsePacket;
      while (responseList.hasMoreElements()) {

         responsePacket = (DatagramPacket)responseList.nextElement();

         // getLength is the real datagram size, while getData below returns the whole 200-byte
         // receive buffer.
         if (responsePacket.getLength() != 30)
            continue;
         final InetAddress address = responsePacket.getAddress();
         final String ipAddressString = address.getHostAddress();

         final byte[] bytes = responsePacket.getData();
         // Java bytes are signed, so the constants are cast: (byte) 203 is -53, which matches a
         // received 0xcb.
         if (   bytes[0] != (byte) 203
            || bytes[1] != (byte) 129
            || bytes[10] != (byte)  0
            || bytes[15] != (byte)  0
            || bytes[21] != (byte)  0
            || bytes[26] != (byte)  0
            ) {
         	continue;
         }

         final String typeString;
         switch (bytes[12] & 0xff) {
            case 1:
               typeString = "CNI2";
               break;
            // This continue moves on to the next datagram of the while loop, so these units print
            // no line and don't raise found.
            case 2:
         		// type 2 units are not reported
					continue;
            case 3:
               typeString = "WISER";
               break;
            default:
               typeString = "unknown";
         }

         // Unlike the first round, the port here is big-endian: bytes 0x27 and 0x10 give 39 * 256
         // + 16 = 10000.
         final int portNumber = (bytes[17] & 0xff) * 256 + (bytes[18] & 0xff);

         final String statusString;
         switch (bytes[23] & 0xff) {
            case 0:
               statusString = "available";
               break;
            case 1:
               statusString = "active";
               break;
            default:
               statusString = "unknown";
         }

         output.sendResponse( 129, 
         "ip-address=" + ipAddressString 
         + " status=" + statusString 
         + " port=" + Integer.toString( portNumber)
         + " type=" + typeString
         );
         found++;
      }
      if (0 == found && output != null)
         output.sendResponse( 130, "no CNIs found");
   }

   /** Broadcast command to port specified */
   private static Vector broadcastAndReceive( String networkAddress, byte[] buffer, int port, long timeoutMillis)
      throws CNIScannerException
   {
      Vector theResponses = new Vector();
      // define targets and sockets to handle network I/O
      if ( networkAddress == null || networkAddress.length() < 1)
         networkAddress = "255.255.255.255";
   	DatagramSocket sendingSocket = null;
      InetAddress sendAddress = null;
		try {
			sendAddress = InetAddress.getByName( networkAddress);
		} catch (UnknownHostException e) {
			throw new CNIScannerException( "Can not send to network: " + e.getMessage());
		}
		try {
			// The socket is bound to the same local port it sends to, so replies sent back to that
			// port arrive on it; if the bind fails, for example because the port is in use, the
			// scan ends with a CNIScannerException.
			sendingSocket = new DatagramSocket( port);
		} catch (SocketException e) {
			throw new CNIScannerException( "Can not send to network: " + e.getMessage());
		}

      // issue broadcast, then collect responses until the timeout
      final DatagramPacket broadcastPacket = new DatagramPacket( buffer, buffer.length, sendAddress, port);
      try {
         // If the send fails, the socket is closed before the exception leaves the method.
         sendingSocket.send( broadcastPacket);
      }
      catch (Exception e) {
         try {
            sendingSocket.close();
            throw new CNIScannerException("Can not send to network");
         }
         catch (Exception e2) {
            throw new CNIScannerException("Can not send to network");
         }
      }
  
		// poll in slices of 1/20th of the timeout until the timeout elapses
      long startTime = System.currentTimeMillis();
      long now = System.currentTimeMillis();
		try {
   		// Each receive waits at most a twentieth of the timeout, so 3000 ms gives 150 ms slices
   		// and the elapsed time is checked even when nothing arrives.
   		sendingSocket.setSoTimeout( (int) (timeoutMillis / 20));
   	} catch (SocketException e) {
   		throw new CNIScannerException( "Can not send to network: " + e.getMessage());
		}
     	// Collection ends within about one slice after timeoutMillis, even while replies keep
     	// arriving.
     	while ((now - startTime) < timeoutMillis) {
			// A new buffer is needed for each receive because every packet is kept in the list;
			// datagrams longer than 200 bytes are cut to 200.
			byte[] bytes = new byte[200];
			DatagramPacket back = new DatagramPacket( bytes, bytes.length);
			try {
    			sendingSocket.receive( back);
    	      theResponses.add( back);
			}
			catch (SocketTimeoutException e) {
				// ignore UDP timeout then fall through and rewait
				now = System.currentTimeMillis();
			}
			catch (IOException e2) {
				try {
   				sendingSocket.close();
				}
				catch (Exception eb) {
				}
				throw new CNIScannerException( "Can not receive from network: " + e2.getMessage());
			}
			now = System.currentTimeMillis();
      }
		sendingSocket.close();
      return theResponses;
   }

   /**
    * Reports available only when a TCP connection to the reported port opens within 3 seconds; a
    * timeout, refusal or any other error gives unknown.
    */
   private static String probeAvailability( final DatagramPacket packet, final int portNumber) 
   {
      String status;      
      final InetAddress address = packet.getAddress();

      // if we can establish a TCP connection with CNI port then it is available
      // connect with a 3 second timeout
      Socket targetSocket;
      try {
         targetSocket = new Socket();
         targetSocket.connect( new InetSocketAddress( address, portNumber), 3000);
         status = "available";
         targetSocket.close();
      }
      catch (SocketTimeoutException e) {
         status = "unknown";
      }
      catch (Exception e) {
         status = "unknown";
      }

      return status;
   }
}

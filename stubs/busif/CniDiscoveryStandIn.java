/*
 * Stand-in for the discovery side of a TCP bus interface (the device is not rebuilt here): it starts
 * a BusInterfaceStandIn and answers the two discovery rounds that PORT CNISCAN sends (as read out
 * of unnamed.CNIScanner), naming that stand-in's TCP port:
 *   - UDP 30718, the query "00 00 00 F8": a 124-byte reply, the port little-endian at bytes 24-25;
 *   - UDP 20050, the 19-byte query starting "CB 80": a 30-byte reply starting "CB 81", type 1 (a
 *     second-generation interface) at byte 12, the port big-endian at bytes 17-18, status 0
 *     (available) at byte 23.
 * The scanner sends from the port it sends to, so on one host it only hears itself: run this in a
 * network namespace of its own (e.g. `ip netns exec <ns> java busif.CniDiscoveryStandIn --units 1=PCI`)
 * and scan the namespace's address. It prints the TCP port, then serves until stopped.
 */
package busif;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class CniDiscoveryStandIn {

    /** Answers the discovery query of one round on its UDP port, for ever. */
    static void answer(int udpPort, int tcpPort) throws Exception {
        try (DatagramSocket socket = new DatagramSocket(udpPort)) {
            while (true) {
                DatagramPacket query = new DatagramPacket(new byte[200], 200);
                socket.receive(query);
                byte[] q = query.getData(), reply;
                if (udpPort == 30718 && query.getLength() == 4 && (q[3] & 0xff) == 0xF8) {
                    reply = new byte[124];
                    reply[24] = (byte) tcpPort;
                    reply[25] = (byte) (tcpPort >> 8);
                } else if (udpPort == 20050 && query.getLength() == 19 && (q[0] & 0xff) == 0xCB && (q[1] & 0xff) == 0x80) {
                    reply = new byte[30];
                    reply[0] = (byte) 0xCB;
                    reply[1] = (byte) 0x81;
                    reply[12] = 1;
                    reply[17] = (byte) (tcpPort >> 8);
                    reply[18] = (byte) tcpPort;
                } else {
                    continue;
                }
                socket.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String units = args.length > 1 && args[0].equals("--units") ? args[1] : "1=PCI";
        int port = new BusInterfaceStandIn(units, null, new File("unitspec/cbusunits.xml")).start(0);
        new Thread(() -> {
            try {
                answer(20050, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        System.out.println("listening on port " + port);
        answer(30718, port);
    }
}

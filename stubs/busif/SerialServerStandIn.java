/*
 * Stand-in for the networked serial server an "etherlite" network reaches (a box whose serial
 * ports are carried over one TCP connection), which is not rebuilt here. It listens on 127.0.0.1
 * and speaks the server's side of the 8-byte packets unnamed.SocketDeviceDriver and HostSerialPort
 * send (command, port, arguments; its class comment lists the replies):
 *   - 0 on connecting: the number of serial ports (one per bus-interface stand-in given), no
 *     parallel ports;
 *   - 15 reset, 1 enable, 2 disable, 11/24 parameters, 12 flow control, 8 modem lines: status 0;
 *   - 9 status: answered at once only when asked so (top bit of byte 2), lines CTS, DSR, DCD on;
 *   - 3 with a block of data: "taken" (3), then the data goes down the port's line;
 *   - 17 flush: drained (17);
 *   - 4 asks for received data: what the line has sent since, as 4 with its length, when there is
 *     some (a disable ends an outstanding ask with no data);
 *   - 6, 7 purges, 10 break, 0x15 keepalive: no answer.
 * Each serial port leads to a BusInterfaceStandIn, served as a serial line while the port is enabled;
 * what it answers takes its time on a 9600 baud line before it is passed on.
 * The driver connects to SocketDeviceDriver.serverPort (771), which a test in the same process sets
 * to this stand-in's port; by hand (771 needs root): java busif.SerialServerStandIn 771 --units 1=PCI,16
 */
package busif;

import java.io.*;
import java.net.*;

public class SerialServerStandIn {
    private final BusInterfaceStandIn[] lines;
    private final PipedOutputStream[] toLine;
    private final ByteArrayOutputStream[] fromLine;
    private final boolean[] asked;
    private ServerSocket server;
    private OutputStream out;

    /** One serial port for each stand-in given, in order (port 0 first). */
    public SerialServerStandIn(BusInterfaceStandIn... lines) {
        this.lines = lines;
        toLine = new PipedOutputStream[lines.length];
        fromLine = new ByteArrayOutputStream[lines.length];
        asked = new boolean[lines.length];
    }

    /** Listens on 127.0.0.1:port (0 = a free port) and returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    s.setTcpNoDelay(true);
                    serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
                } catch (IOException e) {
                    // connection ended; wait for the next
                }
            }
        }, "serial-server-stand-in");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(DataInputStream in, OutputStream o) throws IOException {
        synchronized (this) {
            out = o;
        }
        byte[] p = new byte[8];
        for (;;) {
            in.readFully(p);
            int code = p[0] & 0xFF, port = p[1] & 0xFF;
            if (code == 0) {
                reply(0, 0, lines.length, 0);
                continue;
            }
            if (port >= lines.length) continue;
            switch (code) {
            case 1:
                open(port);
                reply(code, port, 0, 0);
                break;
            case 2:
                if (toLine[port] != null) toLine[port].close();
                toLine[port] = null;
                synchronized (this) {
                    if (asked[port]) reply(4, port, 0, 0); // the outstanding ask ends with no data
                    asked[port] = false;
                }
                reply(code, port, 0, 0);
                break;
            // These requests are only acknowledged here and their arguments (line settings, flow
            // control, modem lines) are ignored, unlike a real serial server, which applies them
            // to its port.
            case 15: case 11: case 24: case 12: case 8:
                reply(code, port, 0, 0);
                break;
            case 9:
                if ((p[2] & 0x80) != 0) reply(9, port, 0, 0x07);
                break;
            case 3:
                byte[] data = new byte[(p[2] & 0xFF) | (p[3] & 0xFF) << 8];
                in.readFully(data);
                reply(3, port, 0, 0);
                if (toLine[port] != null) {
                    toLine[port].write(data);
                    toLine[port].flush();
                }
                break;
            case 17:
                reply(17, port, 0, 0);
                break;
            case 4:
                synchronized (this) {
                    asked[port] = true;
                    deliver(port);
                }
                break;
            default:
                break;
            }
        }
    }

    /** Starts serving the port's line: what the gateway sends goes to the stand-in, what it answers is kept for the next 4. */
    private void open(int port) throws IOException {
        if (toLine[port] != null) return;
        toLine[port] = new PipedOutputStream();
        PipedInputStream lineIn = new PipedInputStream(toLine[port], 4096);
        synchronized (this) {
            fromLine[port] = new ByteArrayOutputStream();
        }
        lines[port].start(lineIn, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                try {
                    Thread.sleep(1 + len * 1042 / 1000); // the answer's time on a 9600 baud line
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                synchronized (SerialServerStandIn.this) {
                    fromLine[port].write(b, off, len);
                    deliver(port);
                }
            }
        });
    }

    /** Sends what the line has sent, if the gateway has asked for it. */
    private synchronized void deliver(int port) throws IOException {
        if (!asked[port] || fromLine[port] == null || fromLine[port].size() == 0) return;
        byte[] data = fromLine[port].toByteArray();
        fromLine[port].reset();
        asked[port] = false;
        out.write(new byte[] { 4, (byte) port, (byte) data.length, (byte) (data.length >> 8), 0, 0, 0, 0 });
        out.write(data);
        out.flush();
    }

    private synchronized void reply(int code, int port, int b2, int b3) throws IOException {
        out.write(new byte[] { (byte) code, (byte) port, (byte) b2, (byte) b3, 0, 0, 0, 0 });
        out.flush();
    }

    /** java busif.SerialServerStandIn <port|0> [--units 1=PCI,16]: one serial port, leading to a bus-interface stand-in. */
    public static void main(String[] args) throws Exception {
        BusInterfaceStandIn line = new BusInterfaceStandIn(args.length > 2 ? args[2] : "1=PCI", null, new File("unitspec/cbusunits.xml"));
        line.log = System.out;
        System.out.println("listening on 127.0.0.1:" + new SerialServerStandIn(line).start(Integer.parseInt(args[0])));
        Thread.currentThread().join();
    }
}

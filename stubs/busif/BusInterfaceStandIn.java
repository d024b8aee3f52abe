/*
 * Stand-in for the bus interface device (the network interface a "cni" network reaches over TCP),
 * which is not rebuilt here. It listens on 127.0.0.1 and answers what the gateway's code sends
 * (the wire protocol as read out of CBusNetwork, MessageSender, CBusReceiver, LevelReply,
 * ProductCodeConfig, CBusParameterCommand, DeviceIdentity, AddressedPacket, CBusCommand):
 *   - an optional password line (--password), checked before anything else;
 *   - the unit-presence scan and the per-application group scan "\05FF00FA<app>00": three bitmap
 *     lines with two bits per address/group (01 present or on, 10 off), with checksums;
 *   - local reads "@1A<param><n>" (e.g. @1A2001, the interface address, answered "8220<addr>");
 *   - point-to-point commands "\46<unit>00..." to its units: identify "21<attr>" (0 maker, 1 type,
 *     2 version, 4 diagnostic summary, 10 summary, 5/6/0B/0D/0F one byte per output of the unit
 *     type), parameter reads "1A<p><n>" and "11<p>" (one byte), memory reads "2A<p><n>",
 *     parameter writes "A<n><p><key><data>" (answered "32<p><key>"; writing the address parameter
 *     20 moves the unit there); replies as "86<unit><if>00..."
 *     with a checksum;
 *   - lighting SAL "\05<app>00..." (79 on, 01 off, 09 terminate ramp, xx2 ramp): levels are kept
 *     per application and group and reported by the group scan;
 *   - confirmation mode: a line ending in g..z is answered "<c>." and a line sent without its
 *     header gets the last header.
 *   - commands routed through a bridge unit ("\46" or "\03" with a route) run on the network the
 *     bridge leads to (another stand-in, joined by connect(bridge, far)), replies naming the route;
 *   - on a serial line: the baud test "******" gets its stars back; with a dial-up login
 *     (--modem user,password) the line starts at a modem (AT, ATD, the service's login, +++, ATH).
 * It never echoes a command. A line on standard input ("on 56 5", "off 56 5", "ramp 56 5 128 4", "sal 208 7A8003")
 * puts a bus event on the line; "on 56 7 via 10" sends it from the network behind bridge unit 10.
 * Unit types come from the unit catalog (unitspec/cbusunits.xml).
 *   java busif.BusInterfaceStandIn <port|0> --units 1=PCI,16,32 [--password pw] [--catalog file]
 *        [--serial /tmp/x2 [--modem user,password]]   (the far end of a pseudo-terminal pair, not TCP)
 *        [--bridge 10:5=BRIDGE2N,20]   (unit 10, a BRIDGE2F, leads to a network of units 5 and 20)
 * The first unit listed is the interface itself; a unit without "=TYPE" is of type UNIT (a type
 * the catalog lists with a "*" takes any ending, e.g. BRIDGE2F: a bridge leading away from here).
 */
package busif;

import java.io.*;
import java.net.*;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BusInterfaceStandIn {
    /** One unit on the simulated bus. */
    static final class Unit {
        int address, outputs;
        String type, version;
        final int[] params = new int[256], memory = new int[256];
        /** For a bridge unit: the network on its far side. */
        BusInterfaceStandIn far;
    }

    /** The maker every unit names (identify attribute 0). */
    static final String MAKER = "STANDIN";
    private final Unit[] units = new Unit[256];
    private final int[][] levels = new int[256][];
    private final int interfaceAddress;
    private final String password;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket server;
    private Closeable client;
    private OutputStream out;
    private String lastHeader = "";
    /** Where received ("< ") and sent ("> ") lines are logged; null for none (main logs to stdout). */
    public PrintStream log;
    /**
     * "user,password" of a dial-up line: the link then starts at a modem in command mode (AT -> OK,
     * ATD... -> CONNECT and the service's login prompt, CG<user>,<password> -> CONNECTED or
     * REJECTED, +++ -> command mode, ATH -> hang up); null for a direct link.
     */
    public String modemLogin;
    private volatile boolean offHook;

    /** unitList like "1=PCI,16,32=RELAY"; catalog the unit catalog file; password null for none. */
    public BusInterfaceStandIn(String unitList, String password, File catalog) throws Exception {
        this.password = password;
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(catalog).getDocumentElement();
        int first = -1;
        for (String item : unitList.split(",")) {
            String[] p = item.trim().split("=");
            Unit u = new Unit();
            u.address = Integer.parseInt(p[0]);
            describe(u, root, p.length > 1 ? p[1] : "UNIT");
            u.params[0x20] = u.address;
            u.params[0x21] = 0x38;
            u.params[0x22] = 0xFF;
            u.params[0x43] = 0xFF;
            int[] name = packName(u.type);
            System.arraycopy(name, 0, u.params, 0x2A, 6);
            System.arraycopy(packName(""), 0, u.params, 0x23, 6);
            units[u.address] = u;
            if (first < 0) first = u.address;
        }
        interfaceAddress = first;
    }

    /** Takes type, version and output count from the catalog entry whose unit type or catalog number is name. */
    private static void describe(Unit u, Element root, String name) {
        NodeList list = root.getElementsByTagName("Unit");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            String type = text(e, "UnitType");
            boolean wild = type.endsWith("*") && name.toUpperCase().startsWith(type.substring(0, type.length() - 1));
            if (wild || type.equalsIgnoreCase(name) || text(e, "CatalogNumber").equalsIgnoreCase(name)) {
                u.type = wild ? name.toUpperCase() : type.replace("*", "");
                u.version = text(e, "MaxVersion");
                u.outputs = Integer.parseInt(text(e, "OutputCount"));
                return;
            }
        }
        throw new IllegalArgumentException("unit type not in the catalog: " + name);
    }

    private static String text(Element e, String tag) {
        return e.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    /** Eight characters packed into six bytes, 6 bits each (space 30, else char - 33), as CBusUnit.decodeName reads them. */
    static int[] packName(String s) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            char c = i < s.length() ? Character.toUpperCase(s.charAt(i)) : ' ';
            v = (v << 6) | (c == ' ' ? 30 : (c - 33) & 0x3F);
        }
        int[] b = new int[6];
        for (int i = 5; i >= 0; i--, v >>= 8) b[i] = (int) (v & 0xFF);
        return b;
    }

    /** Listens on 127.0.0.1:port (0 = a free port) and returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    synchronized (this) {
                        client = s;
                    }
                    serve(s.getInputStream(), s.getOutputStream());
                } catch (IOException e) {
                    // connection ended; wait for the next
                }
            }
        }, "bus-interface-stand-in");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    /** Serves a link given as streams (e.g. the far end of a serial line) on a thread of its own. */
    public void start(InputStream in, OutputStream out) {
        Thread t = new Thread(() -> {
            try {
                serve(in, out);
            } catch (IOException e) {
                // the line ended
            }
        }, "bus-interface-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** Makes unit bridge (a bridge unit listed here) lead to the network far. */
    public void connect(int bridge, BusInterfaceStandIn far) {
        units[bridge].far = far;
    }

    /** Whether a dial-up line is connected (dialled and not hung up). */
    public boolean offHook() {
        return offHook;
    }

    /** Stops listening and drops the connection (the gateway sees the link end). */
    public void stop() throws IOException {
        if (server != null) server.close();
        if (client != null) client.close();
    }

    /** The lines received so far, as they came (without line ends). */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    /** Sets a parameter of a unit (as a unit changed on the bus would hold it). */
    public synchronized void param(int unit, int param, int value) {
        units[unit].params[param] = value;
    }

    /** The level held for a group of an application, -1 when never set. */
    public synchronized int level(int application, int group) {
        return levels[application] == null ? -1 : levels[application][group];
    }

    private void serve(InputStream in, OutputStream o) throws IOException {
        synchronized (this) {
            if (client == null) client = in;
            out = o;
            lastHeader = "";
        }
        boolean passed = password == null && modemLogin == null, online = modemLogin == null;
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1; ) {
            if (c != '\r' && c != '\n') {
                line.append((char) c);
                if (online && modemLogin != null && line.toString().equals("+++")) {
                    received.add("+++");
                    if (log != null) log.println("< +++");
                    line.setLength(0);
                    online = false; // the modem's escape: back to its command mode
                    send("\r\nOK"); // a modem's result codes come framed by CR LF
                }
                continue;
            }
            String l = line.toString();
            line.setLength(0);
            if (l.isEmpty()) continue;
            received.add(l);
            if (log != null) log.println("< " + l);
            if (!online) {
                online = modem(l.toUpperCase());
                passed &= !online; // a new call logs in again
                continue;
            }
            if (!passed) {
                passed = l.equals(modemLogin != null ? "CG" + modemLogin : password);
                if (modemLogin != null) send(passed ? "CONNECTED TO C-Bus" : "REJECTED");
                if (!passed && modemLogin == null) return;
                continue;
            }
            if (l.matches("\\*+")) send(l); // the serial baud test: the stars come back
            else handle(l);
        }
    }

    /** A line to the modem in command mode; true when it goes online (a call connected). */
    private boolean modem(String l) throws IOException {
        if (!l.startsWith("AT")) return false;
        if (l.startsWith("ATD")) {
            offHook = true;
            send("\r\nCONNECT 9600");
            try {
                Thread.sleep(300); // the service answers after the carrier
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            send("Enter user and password followed by the hash key");
            return true;
        }
        if (l.startsWith("ATH")) offHook = false;
        send("\r\nOK");
        return false;
    }

    private synchronized void send(String line) throws IOException {
        if (log != null) log.println("> " + line);
        if (out != null) {
            try {
                out.write((line + "\r\n").getBytes("US-ASCII"));
                out.flush();
            } catch (IOException e) {
                out = null; // the link is gone; a new one brings its own
            }
        }
    }

    /** The checksum byte that makes all bytes of the line sum to 0 mod 256. */
    public static String checksum(String hex) {
        int sum = 0;
        for (int i = 0; i + 1 < hex.length(); i += 2) sum += Integer.parseInt(hex.substring(i, i + 2), 16);
        return hex2((0x100 - (sum & 0xFF)) & 0xFF);
    }

    private static String hex2(int v) {
        return String.format("%02X", v & 0xFF);
    }

    private static int byteAt(String hex, int i) {
        return Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }

    synchronized void handle(String l) throws IOException {
        char c = l.charAt(l.length() - 1);
        boolean confirm = c >= 'g' && c <= 'z';
        String text = confirm ? l.substring(0, l.length() - 1) : l;
        if (!text.matches("[\\\\@]?[0-9A-Fa-f]*")) return;
        if (text.startsWith("\\")) {
            if (text.length() >= 7) lastHeader = text.substring(0, Math.min(text.length(), 7 + 2 * (byteAt(text.substring(5), 0) / 9)));
        } else if (confirm && !text.startsWith("@")) {
            text = lastHeader + text;
        }
        List<String> replies = new ArrayList<String>();
        if (text.startsWith("@")) {
            unitCommands(units[interfaceAddress], text.substring(1).toUpperCase(), "", replies);
        } else if (!text.startsWith("\\")) {
            unitCommands(units[interfaceAddress], text.toUpperCase(), "", replies);
        } else if (text.length() >= 7) {
            String hex = text.substring(1).toUpperCase();
            int kind = byteAt(hex, 0), target = byteAt(hex, 1);
            if ((kind == 0x46 || kind == 0x03) && byteAt(hex, 2) >= 9) {
                route(hex, byteAt(hex, 2) / 9, replies);
            } else if (kind == 0x46 && units[target] != null) {
                unitCommands(units[target], hex.substring(6), "86" + hex2(target) + hex2(interfaceAddress) + "00", replies);
            } else if (kind == 0x05 && target == 0xFF && hex.startsWith("FA", 6) && hex.length() >= 10) {
                scan(byteAt(hex, 4), "", replies);
            } else if (kind == 0x05) {
                applySal(target, hex.substring(6));
            }
        }
        if (confirm) send(c + "."); // the command's effect is applied first, its replies follow
        for (String r : replies) send(r);
    }

    /**
     * A command routed through bridges ("\46" or "\03", the first bridge, 9 x hops, the further
     * bridges, the unit or application, the rest): run on the network at the route's end; a reply
     * names the route ("86", first bridge, interface, hops, the further bridges and the unit that
     * answers) before its bytes, one checksum over all.
     */
    private void route(String hex, int hops, List<String> replies) {
        if (hex.length() < 2 * (3 + hops)) return;
        BusInterfaceStandIn net = this;
        int at = byteAt(hex, 1);
        for (int k = 0; k < hops; k++) {
            if (net.units[at] == null || net.units[at].far == null) return;
            net = net.units[at].far;
            at = byteAt(hex, 3 + k);
        }
        String rest = hex.substring(2 * (3 + hops)), prefix = "86" + hex.substring(2, 4) + hex2(interfaceAddress)
                + hex2(hops) + hex.substring(6, 4 + 2 * hops) + hex2(byteAt(hex, 0) == 0x46 ? at : net.interfaceAddress);
        if (byteAt(hex, 0) == 0x46)
            net.unitCommands(net.units[at], rest, prefix, replies);
        else if (at == 0xFF && rest.startsWith("FA") && rest.length() >= 4)
            net.scan(byteAt(rest, 1), prefix, replies);
        else
            net.applySal(at, rest);
    }

    /** Runs the commands of a point-to-point or local line against a unit and sends the replies as one line after prefix. */
    private void unitCommands(Unit u, String hex, String prefix, List<String> replies) {
        if (u == null) return;
        StringBuilder reply = new StringBuilder();
        for (int i = 0; 2 * i + 2 <= hex.length(); ) {
            int op = byteAt(hex, i);
            if (op == 0x21 && 2 * i + 4 <= hex.length()) {
                int attr = byteAt(hex, i + 1);
                reply.append(bytes(attr, identify(u, attr)));
                i += 2;
            } else if (op == 0x11 && 2 * i + 4 <= hex.length()) { // one parameter, e.g. the memory-unlock check
                int p = byteAt(hex, i + 1);
                reply.append(bytes(p, new int[] { u.params[p] }));
                i += 2;
            } else if ((op == 0x1A || op == 0x2A) && 2 * i + 6 <= hex.length()) {
                int p = byteAt(hex, i + 1), n = byteAt(hex, i + 2);
                reply.append(bytes(p, Arrays.copyOfRange(op == 0x1A ? u.params : u.memory, p, Math.min(256, p + n))));
                i += 3;
            } else if ((op & 0xE0) == 0xA0 && 2 * (i + 1 + (op & 0x1F)) <= hex.length() && (op & 0x1F) >= 2) {
                int p = byteAt(hex, i + 1), n = op & 0x1F;
                for (int k = 2; k < n && p + k - 2 < 256; k++) u.params[p + k - 2] = byteAt(hex, i + 1 + k);
                reply.append("32").append(hex2(p)).append(hex2(byteAt(hex, i + 2)));
                i += 1 + n;
            } else {
                break;
            }
        }
        if (u.params[0x20] != u.address) { // its address parameter was written: the unit moves there
            if (units[u.address] == u) units[u.address] = null;
            units[u.address = u.params[0x20]] = u;
        }
        if (reply.length() == 0) return;
        String line = prefix + reply;
        replies.add(line + checksum(line));
    }

    /** "8n" + attribute + data, n = data length + 1. */
    private static String bytes(int code, int[] data) {
        StringBuilder b = new StringBuilder(hex2(0x80 + data.length + 1) + hex2(code));
        for (int d : data) b.append(hex2(d));
        return b.toString();
    }

    /** Identify attributes: 0 maker, 1 type, 2 version (8 characters each), 4 the 12-byte summary, the per-output reads; others empty. */
    private int[] identify(Unit u, int attr) {
        if (attr <= 2) {
            String s = String.format("%-8s", attr == 0 ? MAKER : attr == 1 ? u.type : u.version);
            int[] v = new int[8];
            for (int i = 0; i < 8; i++) v[i] = s.charAt(i);
            return v;
        }
        if (attr == 4) // applications, area, address, serial (4), voltage 24 V * 6.375, flags, error flags
            return new int[] { u.params[0x21], u.params[0x22], u.params[0x43], 0, u.address, 0, 1, 0, u.address, 153, 0, 0 };
        if (attr == 5 || attr == 6 || attr == 0x0B || attr == 0x0D || attr == 0x0F) // per output: level, load, flags, minimum, current
            return new int[u.outputs];
        if (attr == 0x10) // summary: flags, two auxiliary values, mains
            return new int[4];
        return new int[0];
    }

    /** Lighting SAL to an application: each command's argument count is the low 3 bits of its code. */
    private void applySal(int app, String sal) {
        if (levels[app] == null) Arrays.fill(levels[app] = new int[256], -1);
        for (int i = 0; 2 * i + 2 <= sal.length(); ) {
            int op = byteAt(sal, i), n = op & 7;
            if (n == 0 || 2 * (i + 1 + n) > sal.length()) return;
            int group = byteAt(sal, i + 1);
            if (op == 0x79) levels[app][group] = 255;
            else if (op == 0x01) levels[app][group] = 0;
            else if (n == 2) levels[app][group] = byteAt(sal, i + 2);
            i += 1 + n;
        }
    }

    /** Answers a scan after prefix: app 0xFF = the units present, else the application's groups (01 on, 10 off). */
    private void scan(int app, String prefix, List<String> replies) {
        int[] status = new int[256];
        for (int a = 0; a < 256; a++) {
            if (app == 0xFF) status[a] = units[a] != null ? 1 : 0;
            else if (levels[app] != null && levels[app][a] >= 0) status[a] = levels[app][a] > 0 ? 1 : 2;
        }
        int[] sizes = { 22, 22, 20 };
        for (int line = 0, first = 0; line < sizes.length; first += 4 * sizes[line++]) {
            StringBuilder b = new StringBuilder(prefix + hex2(0xC0 + sizes[line] + 2) + hex2(app) + hex2(first));
            for (int k = 0; k < sizes[line]; k++) {
                int a = first + 4 * k;
                b.append(hex2(status[a] | status[a + 1] << 2 | status[a + 2] << 4 | status[a + 3] << 6));
            }
            replies.add(b + checksum(b.toString()));
        }
    }

    /** Ramp codes by time band, as the lighting application decodes them. */
    static int rampCode(int seconds) {
        int[] limits = { 4, 8, 12, 20, 30, 40, 60, 90, 120, 180, 300, 420, 600, 900, 1020 };
        int band = 0;
        while (band < limits.length && seconds >= limits[band]) band++;
        return 0x02 + 8 * band;
    }

    /**
     * Puts a bus event on the line: "on APP GROUP", "off APP GROUP", "ramp APP GROUP LEVEL SECONDS",
     * "sal APP HEX" (any SAL); "... via BRIDGE" sends it from the network behind that bridge unit,
     * routed ("05", bridge, app, "01", the unit behind the bridge, the SAL).
     */
    public void event(String command) throws IOException {
        String[] w = command.trim().split("\\s+");
        int via = w.length > 2 && w[w.length - 2].equalsIgnoreCase("via") ? Integer.parseInt(w[w.length - 1]) : -1;
        BusInterfaceStandIn net = via < 0 ? this : units[via].far;
        boolean raw = w[0].equalsIgnoreCase("sal");
        int app = Integer.parseInt(w[1]), group = raw ? 0 : Integer.parseInt(w[2]);
        String sal;
        if (raw) sal = w[2].toUpperCase();
        else if (w[0].equalsIgnoreCase("on")) sal = "79" + hex2(group);
        else if (w[0].equalsIgnoreCase("off")) sal = "01" + hex2(group);
        else sal = hex2(rampCode(Integer.parseInt(w[4]))) + hex2(group) + hex2(Integer.parseInt(w[3]));
        int source = net.interfaceAddress;
        for (int a = 255; a >= 0; a--) if (net.units[a] != null && a != net.interfaceAddress) source = a;
        synchronized (this) {
            if (!raw) net.applySal(app, sal);
            String line = "05" + (via < 0 ? hex2(source) + hex2(app) + "00" : hex2(via) + hex2(app) + "01" + hex2(source)) + sal;
            send(line + checksum(line));
        }
    }

    public static void main(String[] args) throws Exception {
        String unitList = "1=PCI", password = null, catalog = "unitspec/cbusunits.xml", serial = null, modem = null, bridge = null;
        for (int i = 1; i + 1 < args.length; i += 2) {
            if (args[i].equals("--units")) unitList = args[i + 1];
            else if (args[i].equals("--password")) password = args[i + 1];
            else if (args[i].equals("--catalog")) catalog = args[i + 1];
            else if (args[i].equals("--serial")) serial = args[i + 1];
            else if (args[i].equals("--modem")) modem = args[i + 1];
            else if (args[i].equals("--bridge")) bridge = args[i + 1];
        }
        BusInterfaceStandIn standIn = new BusInterfaceStandIn(unitList, password, new File(catalog));
        standIn.log = System.out;
        standIn.modemLogin = modem;
        if (bridge != null) { // "10:5=BRIDGE2N,20": bridge unit 10 leads to a network of units 5 and 20
            String[] b = bridge.split(":");
            standIn.connect(Integer.parseInt(b[0]), new BusInterfaceStandIn(b[1], null, new File(catalog)));
        }
        if (serial != null) {
            standIn.start(new FileInputStream(serial), new FileOutputStream(serial));
            System.out.println("serving the serial line " + serial);
        } else {
            System.out.println("listening on 127.0.0.1:" + standIn.start(Integer.parseInt(args[0])));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String l; (l = in.readLine()) != null; ) {
            try {
                if (!l.trim().isEmpty()) standIn.event(l);
            } catch (RuntimeException e) {
                System.out.println("? on|off APP GROUP, ramp APP GROUP LEVEL SECONDS, sal APP HEX, each [via BRIDGE]");
            }
        }
        Thread.currentThread().join(); // standard input closed: serve until stopped
    }
}

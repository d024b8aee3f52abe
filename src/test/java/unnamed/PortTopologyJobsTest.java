package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import busif.BusInterfaceStandIn;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The PORT and TOPOLOGY jobs typed at a client: serial ports through the javax.comm replacement
 * (a socat pseudo-terminal named in lib/javax.comm.properties), probes and topology against the
 * bus-interface stand-in, whose bridge unit 10 leads to a network of units 5 and 20.
 */
class PortTopologyJobsTest
{
    static final File CATALOG = new File("unitspec/cbusunits.xml");
    static TestServer server;
    static TestServer.Client c;
    static Process socat;
    static Path tty, far;
    static BusInterfaceStandIn bus, behind;
    static String cni;

    @BeforeAll
    static void start() throws Exception
    {
        server = new TestServer();
        tty = server.dir.resolve("ttyA");
        far = server.dir.resolve("ttyB");
        Files.createDirectories(server.dir.resolve("lib"));
        Files.writeString(server.dir.resolve("lib/javax.comm.properties"), "serpath0 = " + tty + "\n");
        try {
            socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + tty, "pty,raw,echo=0,link=" + far).start();
            // Waits at most 50 × 100 ms = 5 s for socat to create the far link.
            for (int i = 0; i < 50 && !Files.exists(far); i++)
                Thread.sleep(100);
        } catch (java.io.IOException noSocat) {
            // the probe test is skipped
        }
        server.start();
        c = server.client();
        bus = new BusInterfaceStandIn("1=PCI,16,10=BRIDGE2F", null, CATALOG);
        behind = new BusInterfaceStandIn("5=BRIDGE2N,20", null, CATALOG);
        bus.connect(10, behind);
        cni = "127.0.0.1:" + bus.start(0);
    }

    @AfterAll
    static void stop() throws Exception
    {
        c.close();
        server.close();
        bus.stop();
        // socat is null when it could not be started.
        if (socat != null)
            socat.destroy();
    }

    /** The reply lines with the continuation mark dropped ("125-x" and "125 x" both read "125 x"). */
    static List<String> lines(String command) throws Exception
    {
        // Every line must have a three-character code and a separator at index 3; a line shorter
        // than four characters throws StringIndexOutOfBoundsException.
        return c.send(command).stream().map(l -> l.substring(0, 3) + " " + l.substring(4)).collect(Collectors.toList());
    }

    @Test
    void portListAndRefresh() throws Exception
    {
        assumeTrue(Files.exists(far), "socat is not installed");
        // The port is listed under the same path that was written to javax.comm.properties.
        assertTrue(lines("PORT LIST").contains("125 port=" + tty + " status=available"));
        assertEquals("200 OK.", c.ask("PORT REFRESH"));
        assertTrue(lines("PORT LIST").contains("125 port=" + tty + " status=available"));
    }

    @Test
    void portProbeFindsTheInterfaceOnASerialLine() throws Exception
    {
        assumeTrue(Files.exists(far), "socat is not installed");
        BusInterfaceStandIn line = new BusInterfaceStandIn("1=PCI", null, CATALOG);
        line.start(new FileInputStream(far.toFile()), new FileOutputStream(far.toFile()));
        // The probe takes the first six characters back as the echo of "@2104"; the rest is the serial.
        assertTrue(c.ask("PORT PROBE serial " + tty).startsWith("230 Probe succeeded"));
        assertTrue(line.received().contains("@2104"), line.received().toString());
        // A path that is not a known port fails with 408 instead of a probe reply.
        assertEquals("408 Operation failed: Port not found: /nowhere", c.ask("PORT PROBE serial /nowhere"));
    }

    /**
     * The scanner sends from the port it sends to, so on one host it hears only itself: the
     * discovery stand-in answers from a network namespace of its own (needs root and iproute2).
     */
    @Test
    void cniScanFindsTheInterfaceInItsNetworkNamespace() throws Exception
    {
        // Made unique by the test JVM's pid; the veth end ns + "a" stays on the host, and ns + "b"
        // is moved into the namespace.
        String ns = "cgscan" + ProcessHandle.current().pid();
        List<String[]> setup = List.of(new String[] { "ip", "netns", "add", ns },
                new String[] { "ip", "link", "add", ns + "a", "type", "veth", "peer", "name", ns + "b", "netns", ns },
                new String[] { "ip", "addr", "add", "10.231.0.1/30", "dev", ns + "a" }, new String[] { "ip", "link", "set", ns + "a", "up" },
                new String[] { "ip", "-n", ns, "addr", "add", "10.231.0.2/30", "dev", ns + "b" },
                new String[] { "ip", "-n", ns, "link", "set", ns + "b", "up" }, new String[] { "ip", "-n", ns, "link", "set", "lo", "up" });
        Process standIn = null;
        try {
            // Any failing step skips the test, and finally still deletes the namespace.
            for (String[] command : setup)
                assumeTrue(run(command) == 0, "no network namespace: " + String.join(" ", command));
            standIn = new ProcessBuilder("ip", "netns", "exec", ns, Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), "busif.CniDiscoveryStandIn", "--units", "1=PCI").redirectErrorStream(true).start();
            // Error output is merged into the same stream, so the first line read must be the port
            // line, and readLine blocks until it is printed.
            String port = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine().replace("listening on port ", "");
            // The one address is reported twice: as CNI with status unknown, then as CNI2 with
            // status available.
            assertEquals(List.of("129-ip-address=10.231.0.2 status=unknown port=" + port + " type=CNI",
                    "129 ip-address=10.231.0.2 status=available port=" + port + " type=CNI2"), c.send("PORT CNISCAN 10.231.0.2 FAST"));
        } finally {
            if (standIn != null)
                standIn.destroy();
            run("ip", "netns", "del", ns);
        }
    }

    /** Runs a command; its exit code, or -1 where it cannot be started. */
    static int run(String... command) throws InterruptedException
    {
        try {
            // inheritIO sends the ip command's output to the test console; a program that cannot
            // be started gives -1, which fails the assumption above.
            return new ProcessBuilder(command).inheritIO().start().waitFor();
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    @Test
    void ipListLeavesOutLoopback() throws Exception
    {
        List<String> ips = lines("PORT IPLIST");
        assertTrue(!ips.isEmpty(), "a reply");
        for (String l : ips)
            assertTrue(l.matches("127 address=\\S+ interface=.*") && !l.contains("=127.0.0.1 ") || l.equals("128 no interfaces found"), l);
    }

    @Test
    void topologyExploreFollowsTheBridge() throws Exception
    {
        bus.param(10, 0x30, 1); // both halves of the bridge pass every application
        bus.param(10, 0x31, 0xFF);
        behind.param(5, 0x30, 1);
        behind.param(5, 0x31, 0xFF);
        // "bad" is a second, malformed interface spec; the reply must still report both good
        // networks, along with a 470 for NET1.
        List<String> r = lines("TOPOLOGY EXPLORE cni@" + cni + " bad");
        // NET2 is named after NET0 and bridge unit 10; containsAll ignores both order and extra
        // lines.
        assertTrue(r.containsAll(List.of("323 Network Found NET0 " + cni, "324 Bridges Found NET0 1",
                "323 Network Found NET2 " + cni + "/NET0-u10", "324 Bridges Found NET2 0",
                "326 Application Connect Found " + cni + " BOTH " + cni + "/NET0-u10 ALL",
                "470 Bad interface specification for NET1 bad")), r.toString());
    }
}

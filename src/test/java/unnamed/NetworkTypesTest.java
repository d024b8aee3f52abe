/*
 * Opens networks of the socket, serial, modem, bridge and etherlite types and checks the lines a
 * BusInterfaceStandIn receives on the far side. start builds one TestServer, one client and
 * project P for the whole class, so each test uses its own network number (1 to 5, and 9). The
 * serial and modem tests run over socat pseudo-terminal pairs made before the server starts, and
 * they are skipped by assumption when socat is missing. The etherlite test drives a
 * CBusEtherliteNetwork in this process.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import busif.BusInterfaceStandIn;
import busif.SerialServerStandIn;
import com.brinono.cgate.cbus.net.CBusEtherliteNetwork;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each network type beside cni, opened from a client against a stand-in on this machine; serial
 * and modem lines are pseudo-terminal pairs made by socat, named to the port library in
 * lib/javax.comm.properties.
 */
class NetworkTypesTest
{
    /**
     * Unit catalog used by every BusInterfaceStandIn here, resolved against the working directory
     * of the test JVM.
     */
    static final File CATALOG = new File("unitspec/cbusunits.xml");
    /**
     * Shared by all tests; every command goes through c, after start has created and selected
     * project P.
     */
    static TestServer server;
    static TestServer.Client c;
    /**
     * One socat process per pseudo-terminal pair, destroyed in stop; the list stays empty when
     * socat cannot be started.
     */
    static final List<Process> ptys = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception
    {
        server = new TestServer();
        Files.createDirectories(server.dir.resolve("lib"));
        // Written before the server starts, naming the server-side "a" end of pair 0 as serpath0
        // and of pair 1 as serpath1; it is written even when socat turns out to be absent.
        Files.writeString(server.dir.resolve("lib/javax.comm.properties"), "serpath0 = " + pty(0, "a") + "\nserpath1 = " + pty(1, "a") + "\n");
        try {
            for (int i = 0; i < 2; i++)
                ptys.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + pty(i, "a"), "pty,raw,echo=0,link=" + pty(i, "b")).start());
            // socat makes its links asynchronously, so this waits at most 50 × 100 ms = 5 s for
            // both "b" ends; if they never appear the loop just ends and onLine skips the tests
            // that need them.
            for (int i = 0; i < 50 && !(Files.exists(pty(0, "b")) && Files.exists(pty(1, "b"))); i++)
                Thread.sleep(100);
        } catch (java.io.IOException noSocat) {
            // the serial and modem tests are skipped
        }
        server.start();
        c = server.client();
        // Project P is created and selected once for the class; every NET CREATE below is made in
        // it.
        c.ask("PROJECT NEW P");
        c.ask("PROJECT USE P");
    }

    @AfterAll
    static void stop() throws Exception
    {
        // The client closes before the server, and the socat processes are destroyed last.
        c.close();
        server.close();
        ptys.forEach(Process::destroy);
    }

    /** End e ("a" the server's, "b" the stand-in's) of pseudo-terminal pair i. */
    static Path pty(int i, String e)
    {
        return server.dir.resolve("tty" + i + e);
    }

    static BusInterfaceStandIn onLine(int i, String modemLogin) throws Exception
    {
        assumeTrue(Files.exists(pty(i, "b")), "socat is not installed");
        BusInterfaceStandIn bus = new BusInterfaceStandIn("1=PCI,16", null, CATALOG);
        bus.modemLogin = modemLogin;
        // The same pseudo-terminal file is opened twice, once for input and once for output.
        bus.start(new FileInputStream(pty(i, "b").toFile()), new FileOutputStream(pty(i, "b").toFile()));
        return bus;
    }

    @Test
    void socketNetworkOpens() throws Exception
    {
        BusInterfaceStandIn bus = new BusInterfaceStandIn("1=PCI", null, CATALOG);
        // bus.start(0) returns the port it bound, which becomes the socket address of network 1.
        assertEquals("200 OK.", c.ask("NET CREATE 1 socket 127.0.0.1:" + bus.start(0)));
        assertEquals("200 OK: 1", c.ask("NET OPEN 1"));
        assertEquals(List.of("||", "@1A2001"), bus.received().subList(0, 2), "no password line on a plain socket");
        assertEquals("200 OK: 1", c.ask("NET CLOSE 1"));
        bus.stop();
    }

    @Test
    void serialNetworkOpensOnAPseudoTerminal() throws Exception
    {
        BusInterfaceStandIn bus = onLine(0, null);
        assertEquals("200 OK.", c.ask("NET CREATE 2 serial " + pty(0, "a")));
        assertEquals("200 OK: 2", c.ask("NET OPEN 2"));
        assertEquals(List.of("~~~~~~~~~", "******", "||", "@1A2001"), bus.received().subList(0, 4), "the baud test at 9600, then the interface");
        assertEquals("200 OK: 2", c.ask("NET CLOSE 2"));
    }

    @Test
    void modemDialsLogsInAndHangsUp() throws Exception
    {
        BusInterfaceStandIn bus = onLine(1, "222,2345");
        assertEquals("200 OK.", c.ask("NET CREATE 3 modem " + pty(1, "a") + " number=5551234 username=222 password=2345"));
        assertEquals("200 OK: 3", c.ask("NET OPEN 3"));
        // Order matters: the dial follows the AT check, and the login comes before the first
        // interface line.
        assertEquals(List.of("AT", "ATDT5551234", "CG222,2345", "||"), bus.received().subList(0, 4));
        assertTrue(bus.offHook());
        assertEquals("200 OK: 3", c.ask("NET CLOSE 3"));
        // ATH0 is looked for anywhere in the list, not at a fixed index, and the whole list is the
        // failure message.
        assertTrue(bus.received().contains("ATH0"), bus.received().toString());
        assertFalse(bus.offHook(), "hung up");
    }

    @Test
    void bridgeNetworkReachesTheUnitsBehindABridge() throws Exception
    {
        BusInterfaceStandIn bus = new BusInterfaceStandIn("1=PCI,10=BRIDGE2F", null, CATALOG);
        BusInterfaceStandIn far = new BusInterfaceStandIn("5=BRIDGE2N,20", null, CATALOG);
        bus.connect(10, far);
        // The bridge network needs a carrying cni network, network 4; the reply to this CREATE is
        // not checked.
        c.ask("NET CREATE 4 cni 127.0.0.1:" + bus.start(0));
        assertEquals("200 OK: 4", c.ask("NET OPEN 4"));
        // "4/10" names the carrying network and the bridge unit on it.
        assertEquals("200 OK.", c.ask("NET CREATE 5 bridge 4/10"));
        assertEquals("200 OK: 5", c.ask("NET OPEN 5"));
        assertTrue(c.send("NET SYNC 5").contains("120-Net Sync: Units at: 5, 20"));
        c.ask("ON //P/5/56/3");
        assertEquals(255, far.level(56, 3));
        assertTrue(bus.received().get(bus.received().size() - 1).matches("(\\\\030A0938)?7903[g-z]"), bus.received().toString());
        bus.event("on 56 7 via 10"); // a bus event on the network behind the bridge
        String level = null;
        // The event reaches the server asynchronously, so this polls GET up to 50 times at 100 ms
        // and stops as soon as the level is reported.
        for (int i = 0; i < 50 && !"300 //P/5/56/7: level=255".equals(level); i++) {
            Thread.sleep(100);
            level = c.ask("GET //P/5/56/7 level");
        }
        assertEquals("300 //P/5/56/7: level=255", level);
        assertTrue(c.ask("GET //P/4/56/7 level").startsWith("401 "), "not on the bridge's own network");
        c.ask("NET CLOSE 4");
        bus.stop();
    }

    /** The serial server's TCP port is the driver's static field, so this network runs in the test's own process. */
    @Test
    void etherliteClosesAndOpensAgainThroughTheSerialServer() throws Exception
    {
        BusInterfaceStandIn bus = new BusInterfaceStandIn("3=PCI,16", null, CATALOG);
        SerialServerStandIn box = new SerialServerStandIn(new BusInterfaceStandIn("1=PCI", null, CATALOG), bus);
        // The static port is set before the network object opens, and it stays set for the rest of
        // the test JVM.
        SocketDeviceDriver.serverPort = box.start(0);
        CBusEtherliteNetwork net = new CBusEtherliteNetwork(null, "etherlite", "127.0.0.1:1", "9", null);
        for (int round = 0; round < 2; round++) { // a close gives the port back, so it opens again
            net.openNetwork(null);
            // Open and close change the interface state asynchronously, so each waits up to 100 ×
            // 100 ms = 10 s for "running" or "closed".
            for (int i = 0; i < 100 && !net.getInterfaceState().equals("running"); i++)
                Thread.sleep(100);
            assertEquals("running", net.getInterfaceState());
            net.closeNetwork(null);
            for (int i = 0; i < 100 && !net.getInterfaceState().equals("closed"); i++)
                Thread.sleep(100);
        }
        // Checked after both rounds, and only at the head of the list.
        assertEquals(List.of("||", "@1A2001"), bus.received().subList(0, 2));
        box.stop();
        // This second client must select project P itself before creating network 9;
        // try-with-resources closes it.
        try (TestServer.Client d = server.client()) { // an address without ":port" fails the open, it does not hang it
            d.ask("PROJECT USE P");
            assertEquals("200 OK.", d.ask("NET CREATE 9 etherlite 127.0.0.1"));
            assertEquals("408 Operation failed: 9: Open failed: no such port", d.ask("NET OPEN 9"));
        }
    }
}

package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import busif.BusInterfaceStandIn;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The network and group jobs, typed at a client, against the bus-interface stand-in (interface at 1, units 16 and 32). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NetworkJobsTest
{
    static BusInterfaceStandIn bus;
    static TestServer server;
    static TestServer.Client c;

    @BeforeAll
    static void start() throws Exception
    {
        bus = new BusInterfaceStandIn("1=PCI,16,32", null, new File("unitspec/cbusunits.xml"));
        int port = bus.start(0);
        server = new TestServer().start();
        c = server.client();
        assertEquals("200 OK.", c.ask("PROJECT NEW P"));
        assertEquals("200 OK.", c.ask("PROJECT USE P"));
        assertEquals("200 OK.", c.ask("NET CREATE 254 cni 127.0.0.1:" + port));
    }

    @AfterAll
    static void stop() throws Exception
    {
        c.close();
        server.close();
        bus.stop();
    }

    @Test
    @Order(1)
    void opensScansAndSyncs() throws Exception
    {
        assertEquals("200 OK: 254", c.ask("NET OPEN 254"));
        assertEquals(List.of("||", "@1A2001"), bus.received().subList(0, 2), "no password line, then the interface address");
        List<String> sync = c.send("NET SYNC 254");
        assertTrue(sync.contains("120-Net Sync: Units at: 1, 16, 32"), sync.toString());
        assertTrue(sync.contains("120-Net Sync: address=16 type=UNIT version=9.9.99 serial={none} catalog=UNIT"), sync.toString());
        assertEquals("200 OK.", sync.get(sync.size() - 1));
        assertTrue(c.ask("NET LIST").endsWith("InterfaceState=running"));
    }

    @Test
    @Order(2)
    void groupCommandsReachTheBusAndSetTheLevel() throws Exception
    {
        c.ask("ON //P/254/56/5");
        assertEquals(255, bus.level(56, 5));
        assertEquals("300 //P/254/56/5: level=255", c.ask("GET //P/254/56/5 level"));
        c.ask("RAMP //P/254/56/5 128 0");
        assertEquals(128, bus.level(56, 5));
        assertEquals("300 //P/254/56/5: level=128", c.ask("GET //P/254/56/5 level"));
        assertEquals("200 OK: //P/254/56/5", c.ask("TERMINATERAMP //P/254/56/5"));
        assertTrue(bus.received().get(bus.received().size() - 1).matches("(\\\\053800)?0905[g-z]"));
        assertEquals("200 OK: //P/254/56/5", c.ask("OFF //P/254/56/5"));
        assertEquals(0, bus.level(56, 5));
        assertEquals("300 //P/254/56/5: level=0", c.ask("GET //P/254/56/5 level"));
    }

    @Test
    @Order(3)
    void busEventChangesTheLevel() throws Exception
    {
        try (Socket s = new Socket("127.0.0.1", server.loadChangePort)) {
            s.setSoTimeout(10000);
            BufferedReader loads = new BufferedReader(new InputStreamReader(s.getInputStream()));
            Thread.sleep(500);
            bus.event("ramp 56 5 100 0");
            assertEquals("lighting ramp //P/254/56/5 100 0 #sourceunit=16 OID=", loads.readLine());
        }
        assertEquals("300 //P/254/56/5: level=100", c.ask("GET //P/254/56/5 level"));
    }

    @Test
    @Order(4)
    void opensWithAPassword() throws Exception
    {
        BusInterfaceStandIn locked = new BusInterfaceStandIn("2=PCI", "secret", new File("unitspec/cbusunits.xml"));
        assertEquals("200 OK.", c.ask("NET CREATE 200 cni 127.0.0.1:" + locked.start(0) + " password=secret"));
        assertEquals("200 OK: 200", c.ask("NET OPEN 200"));
        assertEquals(List.of("secret", "||", "@1A2001"), locked.received().subList(0, 3));
        assertEquals("200 OK: 200", c.ask("NET CLOSE 200"));
        locked.stop();
    }

    @Test
    @Order(5)
    void droppedLinkIsNoticed() throws Exception
    {
        bus.stop();
        String net = "InterfaceState=running";
        for (int i = 0; i < 50 && net.endsWith("InterfaceState=running"); i++) {
            Thread.sleep(100);
            net = c.send("NET LIST").stream().filter(l -> l.contains("network=254")).findFirst().orElse("");
        }
        assertTrue(net.matches(".*InterfaceState=(closing|closed)"), net);
    }
}

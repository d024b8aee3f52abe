/*
 * Drives one server's network and group jobs against project P, with network 254 on a bus holding
 * an interface at 1, a unit at 16 and a relay at 32. JUnit runs the tests by their @Order number,
 * not their place in the file, so order 5 (NEW) runs before order 10, and each test relies on
 * state the earlier ones left. That state covers the network being open and synced, the level of
 * 56/5, network 200 from order 4 (renamed in 18), the recall write switch turned off in 13, and
 * the database created in 19. Order 99 stops the bus, so it must stay last.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import busif.BusInterfaceStandIn;
import java.io.BufferedReader;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The network and group jobs, typed at a client, against the bus-interface stand-in (interface at 1, units 16 and a relay at 32). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NetworkJobsTest
{
    static BusInterfaceStandIn bus;
    static TestServer server;
    static TestServer.Client c;
    static int port;

    @BeforeAll
    static void start() throws Exception
    {
        bus = new BusInterfaceStandIn("1=PCI,16,32=RELAY", null, new File("unitspec/cbusunits.xml"));
        port = bus.start(0);
        server = new TestServer().start();
        c = server.client();
        // Each setup line must succeed, because every test below addresses network 254 in project
        // P.
        assertEquals("200 OK.", c.ask("PROJECT NEW P"));
        assertEquals("200 OK.", c.ask("PROJECT USE P"));
        assertEquals("200 OK.", c.ask("NET CREATE 254 cni 127.0.0.1:" + port));
        assertEquals("200 OK: //P/254", c.ask("SET 254 AutoSync no")); // no background sync: the jobs below want the network alone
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
        // Opening with no password sends the empty line first and the interface address after it.
        assertEquals(List.of("||", "@1A2001"), bus.received().subList(0, 2), "no password line, then the interface address");
        List<String> sync = c.send("NET SYNC 254");
        // Sync progress comes as 120- lines, and the last line is the final reply.
        assertTrue(sync.contains("120-Net Sync: Units at: 1, 16, 32"), sync.toString());
        assertTrue(sync.contains("120-Net Sync: address=16 type=UNIT version=9.9.99 serial=STANDIN catalog=UNIT"), sync.toString());
        assertEquals("200 OK.", sync.get(sync.size() - 1));
        assertTrue(c.ask("NET LIST").endsWith("InterfaceState=running"));
    }

    @Test
    @Order(2)
    void groupCommandsReachTheBusAndSetTheLevel() throws Exception
    {
        // The replies are not checked; the bus levels and the GET answers carry the assertions.
        c.ask("ON //P/254/56/5");
        assertEquals(255, bus.level(56, 5));
        assertEquals("300 //P/254/56/5: level=255", c.ask("GET //P/254/56/5 level"));
        c.ask("RAMP //P/254/56/5 128 0");
        assertEquals(128, bus.level(56, 5));
        assertEquals("300 //P/254/56/5: level=128", c.ask("GET //P/254/56/5 level"));
        assertEquals("200 OK: //P/254/56/5", c.ask("TERMINATERAMP //P/254/56/5"));
        // Only the shape of the last frame is checked: an optional leading part, then the fixed
        // digits, then one character in g-z that may vary.
        assertTrue(bus.received().get(bus.received().size() - 1).matches("(\\\\053800)?0905[g-z]"));
        assertEquals("200 OK: //P/254/56/5", c.ask("OFF //P/254/56/5"));
        assertEquals(0, bus.level(56, 5));
        assertEquals("300 //P/254/56/5: level=0", c.ask("GET //P/254/56/5 level"));
    }

    @Test
    @Order(3)
    void busEventChangesTheLevel() throws Exception
    {
        try (Socket s = EventPortsTest.listen(server.loadChangePort)) {
            BufferedReader loads = EventPortsTest.reader(s);
            // The extra 500 ms, on top of listen's wait, lets the listener settle before the event
            // is injected.
            Thread.sleep(500);
            bus.event("ramp 56 5 100 0");
            // readLine, not awaitLine, so the event must be the very first line on the port.
            assertEquals("lighting ramp //P/254/56/5 100 0 #sourceunit=16 OID=", loads.readLine());
        }
        assertEquals("300 //P/254/56/5: level=100", c.ask("GET //P/254/56/5 level"));
    }

    @Test
    @Order(4)
    void opensWithAPassword() throws Exception
    {
        // A second bus at address 2 that asks for a password; its spec and the NET CREATE option
        // give the same word.
        BusInterfaceStandIn locked = new BusInterfaceStandIn("2=PCI", "secret", new File("unitspec/cbusunits.xml"));
        assertEquals("200 OK.", c.ask("NET CREATE 200 cni 127.0.0.1:" + locked.start(0) + " password=secret"));
        assertEquals("200 OK: 200", c.ask("NET OPEN 200"));
        // On a locked interface the password goes out before the empty line and the address.
        assertEquals(List.of("secret", "||", "@1A2001"), locked.received().subList(0, 3));
        assertEquals("200 OK: 200", c.ask("NET CLOSE 200"));
        // The network is closed before its bus stops, so the dropped link is never reported for
        // network 200.
        locked.stop();
    }

    @Test
    @Order(10)
    void listsPingsChecksAndFindsNoNewUnits() throws Exception
    {
        assertTrue(c.send("NET LIST_ALL").contains("131-network=254 project=P State=ok InterfaceState=running"));
        assertEquals(List.of("302-Units=1, 16, 32", "200 OK."), c.send("NET PINGU 254"));
        assertTrue(c.send("NET CHECK_UNRAVEL 254 1").contains("120-CheckUnravel: Units at: 1, 16, 32"));
        // After the sync in order 1, SYNCNEW finds nothing and answers 408.
        assertEquals("408 Operation failed: No new units found", c.ask("NET SYNCNEW 254"));
        assertEquals("200 OK.", c.ask("NET LEARN 254/56"));
    }

    @Test
    @Order(11)
    void stateIntervalAndGetStateReportOnTheEventPort() throws Exception
    {
        try (Socket s = EventPortsTest.listen(server.eventPort)) {
            BufferedReader events = EventPortsTest.reader(s);
            // An interval of 1 makes periodic 704 state lines; setting it back to 0 stops them
            // before the later tests read the port.
            assertEquals("200 OK.", c.ask("NET STATE_INTERVAL 1"));
            assertTrue(awaitLine(events, " 704 //P/254 ").endsWith("state=ok interfaceState=running"));
            assertEquals("200 OK.", c.ask("NET STATE_INTERVAL 0"));
            assertEquals("200 OK.", c.ask("GETSTATE 254"));
            assertTrue(awaitLine(events, " 701 //P/254/p/32 ").endsWith("state=ok"));
            // Raising the group's EventLevel to 7 is what makes the bus ramp below produce a 730
            // line.
            assertEquals("200 OK: //P/254/56/5", c.ask("SET //P/254/56/5 EventLevel 7"));
            bus.event("ramp 56 5 50 4");
            assertTrue(awaitLine(events, " 730 //P/254/56/5 ").endsWith("new level=50 sourceunit=16 ramptime=4"));
        }
    }

    @Test
    @Order(12)
    void treeReportsAndStatus() throws Exception
    {
        // The relay line lists its address in decimal and hex and its applications the same way.
        assertTrue(c.send("TREE 254").contains("320-//P/254/p/32 ($20) type=RELAY app=56($38),255($ff) state=3 groups=0,0,0,0,0,0,0,0,0,0,0,0"));
        assertTrue(c.send("REPORT 254").contains("320-  Unit count=3"));
        assertTrue(c.send("TREEXML 254").contains("347-  <Type>RELAY</Type>"));
        assertEquals("300 //P/254/p/16: state=ok", c.ask("GETSTATUS //P/254/p/16"));
    }

    @Test
    @Order(5)
    void newMakesAPhantomOrAPlainGroupAndRefusesBadArguments() throws Exception
    {
        // A numeric second argument makes a phantom group with that level; with no argument a
        // plain group is made, which TREE then lists.
        assertEquals("200 OK: //P/254/56/60", c.ask("NEW //P/254/56/60 120"));
        assertEquals("300 //P/254/56/60: level=120", c.ask("GET //P/254/56/60 level"));
        assertEquals("200 OK: //P/254/56/61", c.ask("NEW //P/254/56/61"));
        assertTrue(c.send("TREE 254").stream().anyMatch(l -> l.startsWith("320-  //P/254/56/61 ")));
        // A non-numeric level and unknown unit arguments both give 401, each with its reason in
        // parentheses.
        assertEquals("401 Bad object or device ID: //P/254/56/62 (Bad initial level for phantom)", c.ask("NEW //P/254/56/62 x"));
        assertEquals("401 Bad object or device ID: //P/254/p/50 (Bad arguments)", c.ask("NEW //P/254/p/50 nonsense"));
        assertTrue(c.ask("NEW").startsWith("400 "));
    }

    @Test
    @Order(13)
    void unitIdentifyRecallStoreAndSend() throws Exception
    {
        assertEquals("300 p/254/32 type=RELAY", c.ask("ID //P/254/p/32 type"));
        assertEquals("300 p/254/32 version=9.9.99", c.ask("ID //P/254/p/32 version"));
        assertEquals("300 p/254/32 manufacturer=STANDIN", c.ask("ID //P/254/p/32 man").trim());
        // Recall lists each value as hex after $ with the decimal in parentheses.
        assertEquals("300 32: recall=$20(32),$38(56)", c.ask("RECALL //P/254/p/32 $20 2"));
        assertEquals("200 OK: //P/254/p/32", c.ask("STORE //P/254/p/32 $50 5"));
        assertEquals("300 32: recall=$5(5)", c.ask("RECALL //P/254/p/32 $50"));
        assertEquals("200 OK: //P/254/p/32", c.ask("STORE //P/254/p/32 $50 $5 10")); // "$" marks only the value it is on
        assertEquals("300 32: recall=$5(5),$a(10)", c.ask("RECALL //P/254/p/32 $50 2"));
        // Turning recall writes off makes STORE answer 420, and the setting stays off for the rest
        // of this server's tests.
        assertEquals("200 OK.", c.ask("CONFIG SET allow-recall-write no"));
        assertEquals("420 Access denied.", c.ask("STORE //P/254/p/32 $50 6"));
        // SEND passes a raw frame and returns the unit's reply in hex.
        assertEquals("300 Response=86200100890152454C4159202020F2", c.ask("SEND 254 \\4620002101"));
    }

    @Test
    @Order(14)
    void ciReadsAndWritesLevelsAndParameters() throws Exception
    {
        // Every CI answer starts with 310 and the request number 7 given first.
        assertEquals("310 7 3", c.ask("CI 7 get 5 //P/254 0 0"));
        assertEquals("310 7 200", c.ask("CI 7 set 2 //P/254/56 5 1 200"));
        // The CI set reaches the bus, not only the server's own record.
        assertEquals(200, bus.level(56, 5));
        assertEquals("310 7 200", c.ask("CI 7 get 2 //P/254/56 5 1"));
        assertEquals("310 7 32 56", c.ask("CI 7 get 9 //P/254 8224 2"));
    }

    @Test
    @Order(15)
    void getAndSetNetworkAndUnitParameters() throws Exception
    {
        assertEquals("300 //P/254: Units=1,16,32", c.ask("GET 254 Units"));
        assertEquals("200 OK: //P/254", c.ask("SET 254 Retries 4"));
        assertEquals("300 //P/254: Retries=4", c.ask("GET 254 Retries"));
        assertEquals("300 //P/254/p/32: Type=RELAY", c.ask("GET //P/254/p/32 Type"));
        assertEquals("200 OK: //P/254/p/32", c.ask("SET //P/254/p/32 LearnEnable yes"));
        assertEquals("200 OK: //P/254/p/32", c.ask("SET //P/254/p/32 LearnEnable no"));
        assertEquals("300 //P/254/p/32: LearnEnable=no", c.ask("GET //P/254/p/32 LearnEnable"));
    }

    @Test
    @Order(16)
    void networkMethods() throws Exception
    {
        assertEquals("202 Done: //P/254", c.ask("DO 254 AllOn"));
        assertEquals(255, bus.level(56, 5));
        assertEquals("202 Done: //P/254", c.ask("DO 254 AllOff"));
        assertEquals(0, bus.level(56, 5));
        // AllRamp is refused with 402, while AllOn and AllOff drive 56/5 on the bus.
        assertEquals("402 Operation not supported by: //P/254 (Not supported for this application)", c.ask("DO 254 AllRamp"));
        assertEquals("202 Done: //P/254", c.ask("DO 254 Sync"));
        // Close and Open are methods on the network object; NET LIST in between shows it closed.
        assertEquals("202 Done: //P/254", c.ask("DO 254 Close"));
        assertTrue(c.ask("NET LIST").endsWith("InterfaceState=closed"));
        assertEquals("202 Done: //P/254", c.ask("DO 254 Open"));
    }

    @Test
    @Order(17)
    void projectIdentify() throws Exception
    {
        assertEquals("200 OK.", c.ask("NET SET_PROJECT_IDENTIFY 254 MYPROJ"));
        // The network is closed first, so PROJECT_IDENTIFY reaches the interface directly by its
        // cni@host:port address.
        assertEquals("200 OK: 254", c.ask("NET CLOSE 254"));
        assertEquals("305 Project=MYPROJ UnitCount=3", c.ask("NET PROJECT_IDENTIFY cni@127.0.0.1:" + port));
        assertEquals("200 OK: 254", c.ask("NET OPEN 254"));
    }

    @Test
    @Order(18)
    void renamesSavesDeletesAndLoads() throws Exception
    {
        // Renames network 200 from order 4, which is then saved and reloaded from the database.
        assertEquals("200 OK.", c.ask("NET RENAME 200 199"));
        assertEquals("200 OK.", c.ask("NET SAVE DB"));
        assertEquals("200 OK.", c.ask("NET LOAD DB"));
        // After the reload, 199 is listed as new and closed.
        assertTrue(c.send("NET LIST").contains("131 network=199 State=new InterfaceState=closed"));
        assertEquals("200 OK.", c.ask("NET SAVE FILE"));
        assertEquals("200 OK.", c.ask("NET DELETE 199"));
        assertTrue(c.send("NET LIST").stream().noneMatch(l -> l.contains("network=199")));
        // Copying P's networks file to Q's name lets NET LOAD FILE in project Q read the same
        // networks, so Q lists two.
        Files.copy(server.dir.resolve("config/P-networks.txt"), server.dir.resolve("config/Q-networks.txt"));
        c.ask("PROJECT NEW Q");
        c.ask("PROJECT USE Q");
        assertEquals("200 OK.", c.ask("NET LOAD FILE"));
        assertEquals(2, c.send("NET LIST").size());
        assertEquals("300 //Q/199: Options=password secret", c.ask("GET //Q/199 Options")); // the rest of its line in the file
        // Back to P, which the remaining tests address.
        c.ask("PROJECT USE P");
    }

    @Test
    @Order(19)
    void unravelMovesAUnitAndFlushForgetsThem() throws Exception
    {
        assertEquals("200 OK.", c.ask("DBCREATE"));
        // Unravel moves unit 16 to the free address 2.
        assertTrue(c.send("DO 254 Unravel 16").contains("120-Unravel: moving unit at 16 to 2"));
        assertEquals("300 //P/254: Units=1,2,32", c.ask("GET 254 Units"));
        assertTrue(c.ask("DBGET //P/254/p/2/Address").startsWith("401 "), "the moved unit is not in the database yet");
        assertEquals("200 OK.", c.ask("CONFIG SET unit-auto-update-db yes")); // a sync writes each unit it finds to the database
        assertEquals("200 OK.", c.ask("NET SYNC 254"));
        // With auto-update on, the sync wrote the moved unit to the database.
        assertEquals("342 //P/254/p/2/Address=2", c.ask("DBGET //P/254/p/2/Address"));
        assertEquals("200 OK.", c.ask("CONFIG SET unit-auto-update-db no"));
        // FLUSH empties the network's unit list, as the empty Units value shows.
        assertEquals("200 OK.", c.ask("NET FLUSH 254"));
        assertEquals("300 //P/254: Units=", c.ask("GET 254 Units"));
    }

    /** Reads event lines until one contains part. */
    static String awaitLine(BufferedReader events, String part) throws Exception
    {
        // Unlike lineMatching, a line only has to contain part, and the end of stream returns null
        // instead of throwing.
        for (String l; (l = events.readLine()) != null; )
            if (l.contains(part))
                return l;
        return null;
    }

    @Test
    @Order(99)
    void droppedLinkIsNoticed() throws Exception
    {
        // Stopping the bus drops the link; the loop polls NET LIST up to 50 × 100 ms = 5 s, until
        // network 254 no longer reads running.
        bus.stop();
        String net = "InterfaceState=running";
        for (int i = 0; i < 50 && net.endsWith("InterfaceState=running"); i++) {
            Thread.sleep(100);
            net = c.send("NET LIST").stream().filter(l -> l.contains("network=254")).findFirst().orElse("");
        }
        // Either closing or closed passes, since the poll may catch the network mid-close.
        assertTrue(net.matches(".*InterfaceState=(closing|closed)"), net);
    }
}

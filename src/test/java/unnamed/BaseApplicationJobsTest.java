package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import busif.BusInterfaceStandIn;
import com.brinono.cgate.cbus.app.accesscontrol.CBusAccessControlCloseAccessPointCommand;
import com.brinono.cgate.cbus.app.accesscontrol.CBusAccessControlLockAccessPointCommand;
import java.io.BufferedReader;
import java.io.File;
import java.net.Socket;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The catalog, lighting, identify, trigger, enable, clock, temperature, network, ereport, access control and measurement jobs against the bus-interface stand-in (interface 1, unit 16, relay 32). */
class BaseApplicationJobsTest
{
    static BusInterfaceStandIn bus;
    static TestServer server;
    static TestServer.Client c;
    /**
     * Both listening sockets stay open for the whole class, so no event is missed between tests.
     */
    static Socket loadSocket, eventSocket;
    static BufferedReader loads, events;

    @BeforeAll
    static void start() throws Exception
    {
        bus = new BusInterfaceStandIn("1=PCI,16,32=RELAY", null, new File("unitspec/cbusunits.xml"));
        int port = bus.start(0);
        // Learn updates are switched on so that learnUpdatesTagDatabase can see the tag database
        // change.
        server = new TestServer("lighting.learn-update=yes").start();
        c = server.client();
        c.openNetwork("P", port);
        // A tag database must exist for network P before DBGET and tag lookups in the tests can
        // answer.
        assertEquals("200 OK.", c.ask("DBCREATE"));
        // The ports are opened before any test runs, so events from every test reach these
        // readers.
        loadSocket = EventPortsTest.listen(server.loadChangePort);
        eventSocket = EventPortsTest.listen(server.eventPort);
        loads = EventPortsTest.reader(loadSocket);
        events = EventPortsTest.reader(eventSocket);
    }

    @AfterAll
    static void stop() throws Exception
    {
        loadSocket.close();
        eventSocket.close();
        c.close();
        server.close();
        bus.stop();
    }

    /** Types each command (a 2xx reply expected) and returns the SAL the stand-in received for them (header and confirmation left off). */
    static List<String> sal(String... commands) throws Exception
    {
        // The "2.*" pattern is the 2xx reply each command must give before its SAL is collected.
        return c.sal(bus, "2.*", commands);
    }

    /** Puts a bus event on the line (null for none) and returns the first line from reader containing want. */
    static String incoming(String event, BufferedReader reader, String want) throws Exception
    {
        // With a null event nothing is sent and the reader is only searched, which lets a test
        // wait for lines caused by its own commands.
        if (event != null)
            bus.event(event);
        return NetworkJobsTest.awaitLine(reader, want);
    }

    @Test
    void applicationsCatalog() throws Exception
    {
        List<String> reply = c.send("APPLICATIONS GET_CATALOG");
        assertTrue(reply.contains("347-    <Name>lighting</Name>"), reply.toString());
        // The catalog arrives as an XML snippet: its lines carry code 347 and the last line
        // carries 344.
        assertEquals("344 End XML Snippet", reply.get(reply.size() - 1));
    }

    @Test
    void lighting() throws Exception
    {
        String a = "LIGHTING LABEL //P/254/56 ";
        // Each label command uses the prefix a, so group 5 of application 56 gets text, icon,
        // dynamic, language and raw-option labels.
        List<String> sal = sal("LIGHTING ON //P/254/56/5", "LIGHTING OFF //P/254/56/5", "LIGHTING RAMP //P/254/56/5 128 4s", "LIGHTING TERMINATERAMP //P/254/56/5",
                a + "0 5 - TEXT Hall", a + "0 5 - ICON 4660", a + "0 5 - DYNAMIC 1 2 2 0 A0B0C0D0", a + "9 5 - SET_LANGUAGE", a + "0 5 3 F1 8 0102");
        // containsAll ignores order and extra packets, so only the presence of each expected SAL
        // is checked.
        assertTrue(sal.containsAll(List.of("7905", "0105", "0A0580", "0905", "A705000048616C6C", "A6050200011234", "AC0504000001020200A0B0C0D0",
                "A3050609", "A6052903000102")), sal.toString());
        incoming(null, loads, "lighting on //P/254/56/5 ");
        // awaitLine consumed the matching line, so the next readLine must be the off sent second;
        // a missing or extra event breaks this.
        assertTrue(loads.readLine().startsWith("lighting off //P/254/56/5 "), "one event for each message the server sent");
        assertEquals("lighting on //P/254/56/7  #sourceunit=16 OID=", incoming("on 56 7", loads, "//P/254/56/7"));
        assertEquals("300 //P/254/56/7: Level=255", c.ask("GET //P/254/56/7 Level"));
        // As the message below states, one packet carries a ramp and an off for group 6, and both
        // must come out as separate events.
        incoming("sal 56 0A06800106", loads, "lighting ramp //P/254/56/6 ");
        assertTrue(loads.readLine().startsWith("lighting off //P/254/56/6 "), "an off after a ramp in one packet takes no ramp time");
    }

    @Test
    void identify() throws Exception
    {
        List<String> sal = sal("IDENTIFY ON //P/254/205/3", "IDENTIFY OFF //P/254/205/3", "IDENTIFY RAMP //P/254/205/3 100 8s", "IDENTIFY TERMINATERAMP //P/254/205/3");
        assertTrue(sal.containsAll(List.of("7903", "0103", "120364", "0903")), sal.toString());
    }

    @Test
    void trigger() throws Exception
    {
        List<String> sal = sal("TRIGGER EVENT //P/254/202/7 3", "TRIGGER INDICATORKILL //P/254/202/7", "TRIGGER LABEL //P/254/202 0 7 3 TEXT Go");
        assertTrue(sal.containsAll(List.of("020703", "0907", "A607010300476F")), sal.toString());
        // The refusal arrives on the event port, not the load port, and names the application
        // address.
        assertTrue(incoming("sal 202 02", events, "unknown response: 02").contains(" //P/254/202 "), "a short record is refused");
        assertEquals("trigger event //P/254/202/8 3 #sourceunit=16 OID=", incoming("sal 202 020803", loads, "//P/254/202/8"));
    }

    @Test
    void enable() throws Exception
    {
        List<String> sal = sal("ENABLE SET //P/254/203/4 9", "ENABLE REMOVE //P/254/203/4", "ENABLE LABEL //P/254/203 0 4 - TEXT En");
        assertTrue(sal.containsAll(List.of("020409", "A5040000456E")), sal.toString());
        assertTrue(incoming("sal 203 02", events, "unknown response: 02").contains(" //P/254/203 "), "a short record is refused");
        assertEquals("enable set //P/254/203/5 18 #sourceunit=16 OID=", incoming("sal 203 020512", loads, "//P/254/203/5"));
        // The count covers groups 4 and 5, the only groups this test uses on application 203; any
        // other use of 203 would change it.
        assertEquals("310 1 2", c.ask("CI 1 GET 6 //P/254/203 0 0"), "groups 4 and 5 counted");
    }

    @Test
    void clock() throws Exception
    {
        List<String> sal = sal("CLOCK DATE //P/254/223 2026-12-14", "CLOCK TIME //P/254/223 10:20:30", "CLOCK REQUEST_REFRESH //P/254/223");
        assertTrue(sal.containsAll(List.of("0E0207EA0C0E00", "0D010A141EFF", "1103")), sal.toString());
        // The OID is any 36 characters of hex digits and dashes, so it is matched by pattern
        // rather than compared.
        String oid = " OID=[-0-9a-f]{36}";
        // Both events are found by the same marker, #sourceunit=16, so this relies on them
        // arriving in the order they were sent.
        String refresh = incoming("sal 223 1103", loads, "#sourceunit=16"), time = incoming("sal 223 0D01081E0000", loads, "#sourceunit=16");
        assertTrue(refresh.matches("clock request_refresh //P/254/223  #sourceunit=16" + oid), refresh);
        assertTrue(time.matches("clock time //P/254/223 08:30:00 0 #sourceunit=16" + oid), time);
        // A truncated time statement shows up only as an unknown response on the event port.
        assertTrue(incoming("sal 223 11BE0D01081E", events, "unknown response: 11BE0D01081E") != null, "a time statement cut short");
        incoming("sal 223 0E0207B201010000", loads, "clock date //P/254/223 1970-01-01");
        // CLOCK DATE with no value reports, with code 232, the date the event just set.
        assertTrue(c.ask("CLOCK DATE //P/254/223").startsWith("232 Date set to: 1970-01-01"), "an offset past 24 days");
    }

    @Test
    void temperature() throws Exception
    {
        assertTrue(sal("TEMPERATURE BROADCAST //P/254/25/3 21.5").contains("020356"));
        assertTrue(incoming("sal 25 02", events, "unknown response: 02").contains(" //P/254/25 "), "a short record is refused");
        assertTrue(incoming("sal 25 020457", events, "//P/254/25/4").endsWith("broadcast 21.75 sourceUnit=16"));
        assertEquals("300 //P/254/25/4: Temperature=21.75", c.ask("GET //P/254/25/4 Temperature"));
        // Groups 3 and 4 were both used in this test, one by the broadcast sent and one by the
        // broadcast received, hence a count of 2.
        assertEquals("310 1 2", c.ask("CI 1 GET 6 //P/254/25 0 0"), "groups 3 and 4 counted");
    }

    @Test
    void networkLocate() throws Exception
    {
        String a = "NETWORK LOCATE //P/254/255 ";
        List<String> sal = sal(a + "UNIT 16 on", a + "APP 56 1", a + "GROUP 56 5 off", a + "SERIAL 1 100.5 1");
        assertTrue(sal.containsAll(List.of("13FF1001", "1338FF01", "13380500", "16010006400501")), sal.toString());
        // A locate seen on the bus comes back as a load event carrying the unit number and the
        // mode.
        assertEquals("network locate //P/254/255 unit 16 1 #sourceunit=16 OID=", incoming("sal 255 13FF1001", loads, "#sourceunit=16"));
        // The serial must be written as network.unit, like 100.5 above, so a plain number is a
        // syntax error.
        assertEquals("400 Syntax Error: Bad format for serial number", c.ask(a + "SERIAL 1 12345678 1"), "a serial is network.unit");
    }

    @Test
    void errorReport() throws Exception
    {
        // Only the SAL is checked here; no events are read back for error reports.
        List<String> sal = sal("EREPORT SEND //P/254/206 5 y n y 3 16 1 2", "EREPORT MESSAGE //P/254/206 ACK 5 n y n 2 16 0 0");
        assertTrue(sal.containsAll(List.of("05016B100102", "250152100000")), sal.toString());
    }

    @Test
    void accessControlAndMeasurement() throws Exception
    {
        // Access control events go to the load-change port, and startsWith leaves the trailing OID
        // unchecked.
        assertTrue(incoming("sal 213 020102", loads, "close_access_point").startsWith("accesscontrol close_access_point //P/254/213 1 2 #sourceunit=16"));
        assertTrue(incoming("sal 213 0A0102", loads, "lock_access_point").startsWith("accesscontrol lock_access_point //P/254/213 1 2 #sourceunit=16"));
        assertTrue(incoming("sal 213 A50102014142", loads, "access_request_valid").contains("//P/254/213 1 2 1 4142 #sourceunit=16"));
        // assertEquals here needs the OID field empty, unlike the clock events, whose OID carries
        // a value.
        assertEquals("measurement data //P/254/228/1/2 1535 4 3 #sourceunit=16 OID=", incoming("sal 228 0E0102030405FF", loads, "measurement"));
        // The stored Data gains a fourth value, 16, the same number the event gave as source unit.
        assertEquals("300 //P/254/228/1/2: Data=1535,4,3,16", c.ask("GET //P/254/228/1/2 Data"));
        // The count covers only the device 1 that the measurement event above used.
        assertEquals("310 1 1", c.ask("CI 1 GET 6 //P/254/228 0 0"), "device 1 counted");
    }

    @Test
    void missingLastArgument() throws Exception
    {
        // A separate client is used and closed by try-with-resources, so these syntax errors leave
        // the shared client untouched.
        try (TestServer.Client d = server.client()) {
            assertEquals("400 Syntax Error: Missing parameter : <mode>", d.ask("NETWORK LOCATE //P/254/255 UNIT 16"));
            // Both a lone dash and a dash followed by one option value count as a missing
            // <options>.
            assertEquals("400 Syntax Error: Missing parameter : <options>", d.ask("LIGHTING LABEL //P/254/56 0 5 -"));
            assertEquals("400 Syntax Error: Missing parameter : <options>", d.ask("LIGHTING LABEL //P/254/56 0 5 - F1"));
            assertEquals("400 Syntax Error: Missing parameter : <type-id>", d.ask("EREPORT MESSAGE //P/254/206"));
        }
    }

    @Test
    void learnUpdatesTagDatabase() throws Exception
    {
        // get(2) is the third reply line; before learning, group 0 is in the database at its own
        // address.
        assertEquals("342-//P/254/56/0/Address=0", c.send("DBGET //P/254/56/0").get(2));
        bus.param(32, 0x50, 9); // the relay's first output now answers group 9, as a learn at the unit leaves it
        // These two bus events are what lead to the learn-ended line awaited below.
        bus.event("sal 255 04380109");
        bus.event("sal 255 04388109");
        assertTrue(incoming(null, events, "learn ended type=relay group=9").contains("sourceunit=16"));
        // The tag update follows the event asynchronously, so DBGET is retried up to 50 times, 100
        // ms apart, until its reply has a third line.
        for (int i = 0; i < 50 && c.send("DBGET //P/254/56/9").size() < 3; i++)
            Thread.sleep(100);
        assertTrue(c.send("DBGET //P/254/56/9").contains("342-//P/254/56/9/TagName=n254_a56_g0"), "the tag of group 0 moved to group 9");
    }

    @Test
    void salRules() throws Exception
    {
        // The label text arrives as raw hex after the group, options and language fields.
        assertTrue(incoming("sal 56 A705000048616C6C", loads, "label").startsWith("lighting label //P/254/56 5 0 0048616C6C"), "label block: group, options, language, text");
        assertTrue(incoming("sal 56 A705", events, "bad SAL response: A705") != null, "a label block cut short");
        assertTrue(incoming("sal 213 0201FF", events, "bad SAL parameter: 0201FF").endsWith("Access Point out of range"), "point 255 is past the last");
        assertTrue(incoming("sal 213 2A0102", events, "unknown SAL command: 2A0102") != null, "type 5 is no access control command");
        // The commands are built with a null argument and only their command strings are compared.
        CBusAccessControlCloseAccessPointCommand close = new CBusAccessControlCloseAccessPointCommand(null);
        CBusAccessControlLockAccessPointCommand lock = new CBusAccessControlLockAccessPointCommand(null);
        close.build(213, 1, 2);
        lock.build(213, 1, 2);
        // D5 is 213 in hex, and the built strings end in the same 020102 and 0A0102 that
        // accessControlAndMeasurement fed in as events.
        assertEquals(List.of("\\05D500020102", "\\05D5000A0102"), List.of(close.command, lock.command), "close and lock as the decoder reads them");
    }
}

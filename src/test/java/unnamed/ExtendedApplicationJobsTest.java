/*
 * Runs the telephony, security, aircon, media transport and short message commands against one
 * server and one bus. Each test types commands through sal and checks that the SAL strings the bus
 * received contain the expected frames; incoming then puts a SAL event on the bus and reads the
 * decoded line from the load-change port. The load and event readers stay open for the whole
 * class, so lines left unread by one test remain queued, and incoming skips lines until it finds
 * the wanted text. salRules checks encoding and range checking directly on library classes, and
 * checks that bad SAL from the bus is reported on the event port.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import busif.BusInterfaceStandIn;
import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.SALParameterRangeException;
import com.brinono.cgate.cbus.app.mediatransport.CBusMediaTransportSelectTrackCommand;
import java.io.BufferedReader;
import java.io.File;
import java.net.Socket;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The telephony, security, aircon, media transport and short message jobs against the bus-interface stand-in (interface 1, unit 16). */
class ExtendedApplicationJobsTest
{
    static BusInterfaceStandIn bus;
    static TestServer server;
    static TestServer.Client c;
    /**
     * Opened once in start, so both ports see every event the class causes, in order.
     */
    static Socket loadSocket, eventSocket;
    static BufferedReader loads, events;

    @BeforeAll
    static void start() throws Exception
    {
        bus = new BusInterfaceStandIn("1=PCI,16", null, new File("unitspec/cbusunits.xml"));
        int port = bus.start(0);
        server = new TestServer().start();
        c = server.client();
        c.openNetwork("P", port);
        // listen waits before returning, so both ports are registered before any command is typed.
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

    /** Types each command (200 OK expected) and returns the SAL the stand-in received for them (header and confirmation left off). */
    static List<String> sal(String... commands) throws Exception
    {
        // Every command must answer a reply matching "200 OK\\."; frame collection is left to
        // Client.sal.
        return c.sal(bus, "200 OK\\.", commands);
    }

    /** Puts a bus event on the line (null for none) and returns the first line from reader containing want. */
    static String incoming(String event, BufferedReader reader, String want) throws Exception
    {
        // With null, nothing is sent, and a line already caused by a typed command is read.
        if (event != null)
            bus.event(event);
        // awaitLine returns null at end of stream; a silent port fails after listen's 10 s read
        // timeout.
        return NetworkJobsTest.awaitLine(reader, want);
    }

    @Test
    void telephony() throws Exception
    {
        // %s takes the command name, and the path ends in the application number.
        String a = "TELEPHONY %s //P/254/224";
        List<String> sal = sal(String.format(a, "ISOLATE_SECONDARY_OUTLET") + " isolate", String.format(a, "RECALL_LAST_NUMBER_REQUEST") + " in",
                String.format(a, "REJECT_INCOMING_CALL"), String.format(a, "DIVERT") + " 123", String.format(a, "CLEAR_DIVERSION"));
        // containsAll ignores order and any other frames the bus received.
        assertTrue(sal.containsAll(List.of("0A8001", "0A8102", "0982", "A483313233", "0984")), sal.toString());
        // Matching on #sourceunit=16 skips the load lines of the typed commands and finds the line
        // decoded from the injected event.
        assertEquals("telephony line_on_hook //P/254/224  #sourceunit=16 OID=", incoming("sal 224 0901", loads, "#sourceunit=16"));
    }

    @Test
    void security() throws Exception
    {
        String a = "SECURITY %s //P/254/208";
        List<String> sal = sal(String.format(a, "STATUS_REQUEST") + " 1", String.format(a, "ARM") + " away", String.format(a, "TAMPER") + " raise",
                String.format(a, "RAISE_ALARM"), String.format(a, "EMULATE_KEYPAD") + " 65", String.format(a, "DISPLAY_MESSAGE") + " hello",
                String.format(a, "REQUEST_ZONE_NAME") + " 5");
        assertTrue(sal.containsAll(List.of("09A0", "0AA201", "79A3", "79A4", "0AA541", "E6A668656C6C6F", "0AA705")), sal.toString());
        // Besides the load line, the arm event updates ArmState, which GET then reads back.
        assertEquals("# security system_arm //P/254/208 3 #sourceunit=16 OID=", incoming("sal 208 7A8003", loads, "#sourceunit=16"));
        assertEquals("300 //P/254/208: ArmState=3", c.ask("GET //P/254/208 ArmState"));
    }

    @Test
    void aircon() throws Exception
    {
        // The trailing 1 is the first argument to every aircon command built from a.
        String a = "AIRCON %s //P/254/172 1";
        List<String> sal = sal(String.format(a, "REFRESH"), String.format(a, "SET_WARD_ON"), String.format(a, "SET_WARD_OFF"),
                String.format(a, "SET_ZONE_HVAC_MODE") + " 1 1 0 0 0 0 1 5376 0", String.format(a, "SET_ZONE_HUMIDITY_MODE") + " 1 1 0 0 0 0 1 100 0",
                String.format(a, "SET_HVAC_SETBACK_LIMIT") + " 1 20 1 0", String.format(a, "SET_HVAC_UPPER_GUARD_LIMIT") + " 1 25 1 0",
                String.format(a, "SET_HVAC_LOWER_GUARD_LIMIT") + " 1 15 1 0", String.format(a, "SET_HUMIDITY_SETBACK_LIMIT") + " 1 50 1 0",
                String.format(a, "SET_HUMIDITY_UPPER_GUARD_LIMIT") + " 1 60 1 0", String.format(a, "SET_HUMIDITY_LOWER_GUARD_LIMIT") + " 1 40 1 0");
        assertTrue(sal.containsAll(List.of("2101", "7901", "0101", "2F01020101150000", "4701020101006400", "650102001401", "550102001901",
                "5D0102000F01", "7D0102003201", "6D0102003C01", "750102002801")), sal.toString());
        assertEquals("aircon set_ward_on //P/254/172 1 #sourceunit=16 OID=", incoming("sal 172 7901", loads, "#sourceunit=16"));
    }

    @Test
    void mediaTransport() throws Exception
    {
        String a = "MEDIATRANSPORT %s //P/254/192 1";
        List<String> sal = sal(String.format(a, "PLAY"), String.format(a, "STOP"), String.format(a, "PAUSE") + " 255", String.format(a, "FORWARD") + " 2",
                String.format(a, "REWIND") + " 4", String.format(a, "SHUFFLE") + " 255", String.format(a, "REPEAT") + " 1",
                String.format(a, "SELECT_SOURCE") + " 3", String.format(a, "SELECT_PLAYLIST") + " 300", String.format(a, "SELECT_TRACK") + " 70000",
                String.format(a, "NEXT_SOURCE") + " 1", String.format(a, "NEXT_PLAYLIST") + " 1", String.format(a, "NEXT_TRACK") + " 1",
                String.format(a, "SOURCE_NAME") + " 2 5 3 Radio", String.format(a, "PLAYLIST_NAME") + " 0 1 0 Jazz",
                String.format(a, "TRACK_NAME") + " 0 1 0 Song", String.format(a, "SOURCE_POWER") + " 1", String.format(a, "STATUS_REQUEST"));
        assertTrue(sal.containsAll(List.of("7901", "0101", "0A01FF", "520102", "5A0104", "2A01FF", "320101", "120103", "1B01012C", "250100011170",
                "3A0101", "420101", "4A0101", "C701AB526164696F", "A601084A617A7A", "860108536F6E67", "620101", "7101")), sal.toString());
        // The source name line comes from the SOURCE_NAME command typed above, so no bus event is
        // needed.
        assertTrue(incoming(null, loads, "source_name").contains("1 2 5 3 \"Radio\""), "decoded as sent: source name, which name, total, index");
        assertEquals("mediatransport play //P/254/192 3 #sourceunit=16 OID=", incoming("sal 192 7903", loads, "#sourceunit=16"));
    }

    @Test
    void shortMessage() throws Exception
    {
        List<String> sal = sal("SHORTMESSAGE SEND //P/254/225 1 0 5 258 7 hello", "SHORTMESSAGE REFRESH //P/254/225 5");
        assertTrue(sal.containsAll(List.of("8A08C501020768656C6C6F", "0105")), sal.toString());
        // The send line is likewise produced by the typed SHORTMESSAGE SEND, with its numeric
        // fields and quoted text kept as typed.
        assertTrue(incoming(null, loads, "shortmessage send").contains("1 0 5 258 7 \"hello\""), "number and symbol flags decoded as sent");
        assertEquals("shortmessage refresh //P/254/225 5 #sourceunit=16 OID=", incoming("sal 225 0105", loads, "#sourceunit=16"));
    }

    @Test
    void salRules() throws Exception
    {
        // Built with null and used only for its encoder; encodeSelectTrack stores the frame in the
        // command field.
        CBusMediaTransportSelectTrackCommand track = new CBusMediaTransportSelectTrackCommand(null);
        track.encodeSelectTrack(192, 1, 70000);
        assertEquals("\\05C000250100011170", track.command, "header 0x25: select track (4) with 5 data bytes");
        // readBitsInRange throws SALParameterRangeException when the value read from the hex falls
        // outside the given range.
        assertThrows(SALParameterRangeException.class, () -> CBusBaseApplication.readBitsInRange("FF", "Sequence ID", 0, 0, 7, 0, 63));
        // Bad SAL from the bus goes to the event port with its reason at the end of the line.
        assertTrue(incoming("sal 192 0A0305", events, "bad SAL parameter: 0A0305").endsWith("Operation has invalid value 5"), "pause takes 0 or 255");
        // A non-null result means the line arrived before the stream ended.
        assertTrue(incoming("sal 192 6901", events, "unknown SAL command: 6901") != null, "type 13 is no media transport command");
    }
}

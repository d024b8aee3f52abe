/*
 * Starts one server with TLS, an event file, a printer file, a one-second heartbeat, its own lock
 * file, C-Groups and scenes, and wires its network 254 to a BusInterfaceStandIn. The ordered tests
 * then connect to the event, load-change and config-change ports and read lines until one matches
 * a pattern. Setup writes the keystore, the cgroups file and the scene file into the server
 * directory before the server starts, because the server reads them at startup. All tests share
 * the client c and the levels held by the bus, so earlier tests leave state that later ones
 * expect. listen, reader and lineMatching are also used by the other test classes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import busif.BusInterfaceStandIn;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The event, load-change and config-change ports, their TLS twins, the event outputs, C-Groups and scenes of a
 * started server whose network 254 runs through the bus stand-in (interface at 1, units 16 and 32).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EventPortsTest
{
    /**
     * Set once in start and shared by every test; stop closes them in the reverse order of
     * opening.
     */
    static BusInterfaceStandIn bus;
    static TestServer server;
    static TestServer.Client c;
    /**
     * The command TLS port; the event TLS port is secureBase + 1 (see test 4).
     */
    static int secureBase;

    @BeforeAll
    static void start() throws Exception
    {
        // Spec string as given: interface at 1, units 16 and 32, no password, unit definitions
        // read from the XML file.
        bus = new BusInterfaceStandIn("1=PCI,16,32", null, new File("unitspec/cbusunits.xml"));
        // Port 0 lets the bus pick any free port; the port it returns is the one NET CREATE
        // connects to below.
        int port = bus.start(0);
        secureBase = freeRunOfFour();
        // heartbeat-time=1 makes heartbeat lines appear within a test's read timeout (tests 4 and
        // 5), and instance.lock-file names the lock file that test 5 looks for.
        server = new TestServer("secure.enable=yes", "secure.port-base=" + secureBase, "global-event-level=7",
                "use-event-file=yes", "event-printer=printer.txt", "heartbeat-time=1", "instance.lock-file=mine.lock", "instance.lock-timeout=600",
                "use-cgroups=yes", "use-scenes=yes");
        // The keystore must exist before server.start, since the secure ports load it; keytool
        // from the running JDK writes it into key/ with a self-signed key for CN=localhost.
        Files.createDirectories(server.dir.resolve("key"));
        // Output is discarded, so the child never blocks on a full pipe; waitFor returning 0 is
        // the pass condition, and the same store and key password is reused in test 4.
        assertEquals(0, new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "gw", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype",
                "JKS", "-keystore", "key/cis.ks", "-storepass", "amazing", "-keypass", "amazing")
                .directory(server.dir.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
        // One group, lights, of type level with two members; test 6 drives both members through
        // it.
        Files.write(server.dir.resolve("config/cgroups.txt"), List.of("# name type word members", "lights level x //P/254/56/5 //P/254/56/6"));
        Files.createDirectories(server.dir.resolve("scene/main"));
        // Scene evening sets 56/5 to 255 and 56/6 to 100; test 7 plays it and records over it.
        Files.write(server.dir.resolve("scene/main/evening"), List.of("set //P/254/56/5 255", "set //P/254/56/6 100 0"));
        server.start();
        c = server.client();
        // Each setup command must answer exactly "200 OK.", and DBCREATE runs only after the
        // network exists.
        for (String line : new String[] { "PROJECT NEW P", "PROJECT USE P", "NET CREATE 254 cni 127.0.0.1:" + port, "DBCREATE" })
            assertEquals("200 OK.", c.ask(line));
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
    void configChangePortGetsInterfaceStatesAndNewUnitsWithOids() throws Exception
    {
        // listen has already waited 300 ms, so the server has registered this port before NET OPEN
        // raises the state lines.
        try (Socket s = listen(server.configChangePort)) {
            BufferedReader in = reader(s);
            assertEquals("200 OK: 254", c.ask("NET OPEN 254"));
            // Only the first 7 characters are compared, because the sync reply carries more text
            // after them.
            assertEquals("200 OK.", c.ask("NET SYNC 254").substring(0, 7));
            // The OID is matched only by its 36-character hex-and-dash form.
            lineMatching(in, "//P/254 #InterfaceState=running #OID=[0-9a-f-]{36}");
            lineMatching(in, "New Unit Detected NetworkOID=[0-9a-f-]{36} Address=16 UnitType=UNIT FirmwareVersion=9\\.9\\.99 NewUnitOID=null");
        }
        // Switching both groups off gives the server a known level for them; the loop polls up to
        // 50 × 100 ms = 5 s until GET answers 300, and it is not asserted, so it simply falls
        // through after 5 s.
        bus.event("off 56 5");
        bus.event("off 56 6");
        for (int i = 0; i < 50 && !c.ask("GET //P/254/56/6 level").startsWith("300"); i++)
            Thread.sleep(100);
    }

    @Test
    @Order(2)
    void eventPortStreamsEventsAtTheObjectsLevelAndRefusesOthers() throws Exception
    {
        try (Socket s = listen(server.eventPort);
             Socket stranger = new Socket(InetAddress.getLoopbackAddress(), server.eventPort, InetAddress.getByName("127.0.0.2"), 0)) {
            c.ask("ON //P/254/56/5");
            // The 730 line carries the new level 255 and sourceunit=1, the interface the command
            // went through.
            lineMatching(reader(s), "\\d{8}-\\d{6} 730 //P/254/56/5 \\S+ new level=255 sourceunit=1 ramptime=0 sessionId=cmd\\d+ commandId=\\{none\\}");
            stranger.setSoTimeout(10000);
            // read returning -1 means the server closed the stranger's connection; a 10 s timeout
            // instead throws and fails the test.
            assertEquals(-1, stranger.getInputStream().read());
        }
    }

    @Test
    @Order(3)
    void loadChangePortGetsLevelChangesACommandMakes() throws Exception
    {
        try (Socket s = listen(server.loadChangePort)) {
            c.ask("OFF //P/254/56/5");
            // The double space appears where a level would go, since OFF carries no extra
            // arguments.
            lineMatching(reader(s), "lighting off //P/254/56/5  #sourceunit=1 OID=\\S* sessionId=cmd\\d+ commandId=\\{none\\}");
        }
    }

    @Test
    @Order(4)
    void secureTwinsServeTheCommandAndEventStreams() throws Exception
    {
        // The same keystore serves as both key store and trust store, so the client trusts the
        // server's self-signed certificate.
        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(new FileInputStream(server.dir.resolve("key/cis.ks").toFile()), "amazing".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(ks, "amazing".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance("SunX509");
        trust.init(ks);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // Both TLS sockets connect by IP; the certificate check rests on the trust store only,
        // since no hostname check is configured here.
        try (Socket command = tls.getSocketFactory().createSocket("127.0.0.1", secureBase);
             Socket events = tls.getSocketFactory().createSocket("127.0.0.1", secureBase + 1)) {
            command.setSoTimeout(10000);
            events.setSoTimeout(10000);
            // The command port greets with a 201 line before any command is sent.
            assertTrue(reader(command).readLine().startsWith("201 "));
            // With heartbeat-time=1, a heartbeat line arrives on the secure event port within the
            // 10 s timeout.
            lineMatching(reader(events), "\\d{8}-\\d{6} 700 cgate - Heartbeat\\.");
        }
    }

    @Test
    @Order(5)
    void eventFilePrinterHeartbeatDumpAndLockFileFollowTheConfigFile() throws Exception
    {
        // By test 5 the one-second heartbeat has had time to reach event.log; each assertion
        // passes the whole file as its message.
        String events = Files.readString(server.dir.resolve("event.log"));
        assertTrue(events.contains(" 800 cgate - C-Gate started."), events);
        assertTrue(events.contains(" 300 sys dump cgate: Version=v"), events);
        assertTrue(events.contains(" 700 cgate - Heartbeat."), events);
        // The printer file receives the same event lines as the event file.
        assertTrue(Files.readString(server.dir.resolve("printer.txt")).contains(" 800 cgate - C-Gate started."));
        // The lock file takes the configured name, and the default name is never created.
        assertTrue(Files.exists(server.dir.resolve("mine.lock")) && !Files.exists(server.dir.resolve("cgate.lock")));
        // A second server process started in the same directory (output to second.out) must exit
        // with code 2.
        assertEquals(2, server.command("second.out").start().waitFor(), "a second start in the same directory is refused");
        assertTrue(Files.exists(server.dir.resolve("mine.lock")), "and leaves the running server's lock file");
    }

    @Test
    @Order(6)
    void controlGroupMembersFollowIt() throws Exception
    {
        assertEquals("300 lights: Name=lights", c.ask("GET lights Name"));
        // DO on the group returns 202, and both members must then be full on the bus.
        assertEquals("202 Done: lights", c.ask("DO lights On"));
        assertEquals(255, bus.level(56, 5));
        assertEquals(255, bus.level(56, 6));
    }

    @Test
    @Order(7)
    void scenePlaysAndRecordsItsFile() throws Exception
    {
        assertEquals("200 OK.", c.ask("SCENE PLAY evening"));
        // Playback reaches the bus asynchronously, so the loop polls up to 5 s for 56/6 to reach
        // 100.
        for (int i = 0; i < 50 && bus.level(56, 6) != 100; i++)
            Thread.sleep(100);
        assertEquals(100, bus.level(56, 6));
        // SCENE RECORD writes the current levels back into the scene file, so 56/6 is moved to 50
        // first while 56/5 stays at 255.
        c.ask("RAMP //P/254/56/6 50 0");
        assertEquals("200 OK.", c.ask("SCENE RECORD evening"));
        String scene = "";
        // The file is rewritten asynchronously; the update part both counts and sleeps, so the
        // file is reread up to 50 times over 5 s.
        for (int i = 0; i < 50 && !scene.contains("set //P/254/56/6 50 0"); i++, Thread.sleep(100))
            scene = Files.readString(server.dir.resolve("scene/main/evening"));
        assertTrue(scene.contains("set //P/254/56/5 255\nset //P/254/56/6 50 0"), scene);
        // A scene with no file answers 407.
        assertTrue(c.ask("SCENE PLAY morning").startsWith("407 "));
    }

    @Test
    @Order(8)
    void socketModeSendsEventsToTheEventHost() throws Exception
    {
        // Backlog 1 on loopback is enough for the single sender, and the resources close in
        // reverse order, so sender stops before host.
        try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             TestServer sender = new TestServer("event-mode=socket", "event-host=127.0.0.1", "event-port=" + host.getLocalPort())) {
            sender.start();
            host.setSoTimeout(10000);
            try (Socket s = host.accept()) {
                s.setSoTimeout(10000);
                // The startup line is the first event a socket-mode server sends to its host.
                lineMatching(reader(s), "\\d{8}-\\d{6} 800 cgate - C-Gate started\\.");
            }
        }
    }

    /**
     * Opens a client to one of the server's event-style ports; the 10 s read timeout keeps
     * readLine from blocking forever.
     */
    static Socket listen(int port) throws Exception
    {
        Socket s = new Socket("127.0.0.1", port);
        s.setSoTimeout(10000);
        // The sleep gives the server time to add the new listener; events raised before that are
        // never sent to it.
        Thread.sleep(300);
        return s;
    }

    static BufferedReader reader(Socket s) throws IOException
    {
        // Uses the platform default charset, which the ASCII lines these tests read do not depend
        // on.
        return new BufferedReader(new InputStreamReader(s.getInputStream()));
    }

    /** Reads lines until one matches; a read timeout fails the test. */
    static String lineMatching(BufferedReader in, String regex) throws IOException
    {
        // Non-matching lines are skipped; a null from readLine means the stream ended, which turns
        // into the AssertionError below.
        for (String line; (line = in.readLine()) != null; )
            if (line.matches(regex))
                return line;
        throw new AssertionError("stream ended before " + regex);
    }

    /** The first of four free ports in a row, for the TLS twins. */
    static int freeRunOfFour()
    {
        // freePort supplies p, and p+1..p+3 are bound to test that they are free; any IOException
        // means one is taken, so the loop retries with a fresh p.
        for (;;) {
            int p = TestServer.freePort();
            try (ServerSocket a = new ServerSocket(p + 1); ServerSocket b = new ServerSocket(p + 2); ServerSocket d = new ServerSocket(p + 3)) {
                // try-with-resources closes the three probe sockets on return, so the server can
                // bind them.
                return p;
            } catch (IOException taken) {
            }
        }
    }
}

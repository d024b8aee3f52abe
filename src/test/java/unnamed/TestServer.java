/*
 * Runs the server in a separate JVM in a temporary copy of the config and unitspec folders, with a
 * config file naming four free ports plus any extra lines, and start waits until the command port
 * accepts connections. Client wraps one socket to the command port: send writes a line and reads
 * up to the final reply line, ask keeps that last line, and openNetwork and sal chain asks to set
 * up a network or collect the bus traffic they cause. close stops the process and deletes the
 * whole directory, so each server is closed by try-with-resources or an AfterAll.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import busif.BusInterfaceStandIn;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Starts the server (CGate.main) as its own process in a temporary working directory laid out
 * as the repository root is (config/access.txt, unitspec/), on free ports, and talks to its
 * command port as a client would.
 */
final class TestServer implements AutoCloseable
{
    final Path dir;
    /**
     * Chosen when the object is made, so the ports are written into the config and known to tests
     * before start.
     */
    final int commandPort = freePort(), eventPort = freePort(), loadChangePort = freePort(),
            configChangePort = freePort();
    private Process process;

    TestServer(String... configLines) throws IOException
    {
        // config and unitspec are copied from the directory the tests run in, then the config file
        // is replaced by the ports, secure.enable=no and the caller's lines, which come last.
        dir = Files.createTempDirectory("gateway");
        Path root = Paths.get(System.getProperty("user.dir"));
        copyTree(root.resolve("config"), dir.resolve("config"));
        copyTree(root.resolve("unitspec"), dir.resolve("unitspec"));
        List<String> config = new ArrayList<>(List.of("command-port=" + commandPort,
                "event-port=" + eventPort, "load-change-port=" + loadChangePort,
                "config-change-port=" + configChangePort, "secure.enable=no"));
        config.addAll(List.of(configLines));
        Files.write(dir.resolve("config/C-GateConfig.txt"), config);
    }

    /** The server's start command in dir, its output to file. */
    ProcessBuilder command(String file)
    {
        // Uses the java and class path of the test run itself; the export opens an internal XML
        // serializer package to unnamed modules, and stdout and stderr go together to the given
        // file in dir.
        ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-exports", "java.xml/com.sun.org.apache.xml.internal.serialize=ALL-UNNAMED",
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                "com.brinono.cgate.CGate");
        return pb.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve(file).toFile());
    }

    /**
     * Polls the command port every 100 ms for up to 30 seconds; the first connection that succeeds
     * is closed at once, and on timeout the server's output is put in the exception message.
     */
    TestServer start() throws Exception
    {
        process = command("server.out").start();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try (Socket s = new Socket("127.0.0.1", commandPort)) {
                return this;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("server did not start: " + Files.readString(dir.resolve("server.out")));
    }

    Client client() throws IOException
    {
        return new Client(commandPort);
    }

    @Override
    public void close() throws IOException
    {
        if (process != null) {
            // destroy then waitFor, so the process has ended before its directory is deleted; an
            // interrupt is kept as the thread's flag.
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        try (Stream<Path> paths = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is empty by the
            // time it is deleted; a failed delete returns false and is passed over.
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    static int freePort() {
        // Port 0 lets the system pick a free port, and the socket is closed again so the server
        // can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyTree(Path from, Path to) throws IOException
    {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                // Files.walk gives the root first and parents before children, so each directory
                // is made before files are copied into it; the root's empty relative path maps to
                // the target itself.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(target);
                else
                    Files.copy(p, target);
            }
        }
    }

    /** A client on a line port: sends a command line, reads the numbered reply lines. */
    static final class Client implements AutoCloseable
    {
        final Socket socket;
        final BufferedReader in;
        final OutputStream out;
        /** The first line the server sent on connect. */
        final String greeting;

        Client(int port) throws IOException
        {
            socket = new Socket("127.0.0.1", port);
            // Reads wait at most 20 seconds, so a missing reply fails the test instead of hanging
            // it.
            socket.setSoTimeout(20000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = socket.getOutputStream();
            greeting = in.readLine();
        }

        /** Sends one line and returns the reply lines up to the last one ("NNN text", not "NNN-text"). */
        List<String> send(String line) throws IOException
        {
            out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            List<String> reply = new ArrayList<>();
            for (String r; (r = in.readLine()) != null; ) {
                reply.add(r);
                // A fourth character '-' marks a continuation line, as in "200-OK."; any other
                // line, including one under four characters, ends the reply, and if the connection
                // closes the list holds what came.
                if (r.length() < 4 || r.charAt(3) != '-')
                    break;
            }
            return reply;
        }

        /**
         * In a new project, creates network 254 on the stand-in at busPort with its own background
         * sync off (so that NET SYNC is never refused as busy), opens and syncs it.
         */
        void openNetwork(String project, int busPort) throws IOException
        {
            // Every step must reply with a 200 code or the line and its reply are thrown; AutoSync
            // is turned off before NET OPEN so no background sync is running when NET SYNC is
            // sent.
            for (String line : new String[] { "PROJECT NEW " + project, "PROJECT USE " + project,
                    "NET CREATE 254 cni 127.0.0.1:" + busPort, "SET //" + project + "/254 AutoSync no", "NET OPEN 254",
                    "NET SYNC 254" }) {
                String reply = ask(line);
                if (reply == null || !reply.startsWith("200"))
                    throw new IOException(line + ": " + reply);
            }
        }

        /**
         * Types each command (a reply matching the regex reply expected) and returns the SAL that bus
         * received for them (header and confirmation left off).
         */
        List<String> sal(BusInterfaceStandIn bus, String reply, String... commands) throws IOException
        {
            // Counting the bus's received lines first means only lines these commands caused are
            // returned.
            int before = bus.received().size();
            for (String command : commands) {
                String r = ask(command);
                assertTrue(r != null && r.matches(reply), command + ": " + r);
            }
            List<String> sal = new ArrayList<>();
            for (String line : bus.received().subList(before, bus.received().size()))
                sal.add(line.replaceAll("^\\\\05[0-9A-F]{2}00|[g-z]$", ""));
            return sal;
        }

        /** Sends one line and returns the last reply line. */
        String ask(String line) throws IOException
        {
            List<String> reply = send(line);
            // null only when the server closed the connection before sending any reply line.
            return reply.isEmpty() ? null : reply.get(reply.size() - 1);
        }

        @Override
        public void close() throws IOException
        {
            socket.close();
        }
    }
}

/*
 * Checks session-level command words on one server started for the whole class. Each test opens
 * and closes its own client, so tests share only server state: access entries, projects, config
 * and the macro file. ask returns just the final reply line and send all of them, and replies are
 * judged by their three-digit code or, where fixed, by their full text.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The session jobs, typed at a client on the command port of a started server. */
class SessionJobsTest
{
    /**
     * No test order is set here, so each test makes the state it needs rather than relying on
     * another.
     */
    static TestServer server;

    @BeforeAll
    static void start() throws Exception
    {
        server = new TestServer().start();
    }

    @AfterAll
    static void stop() throws Exception
    {
        server.close();
    }

    @Test
    void greetsAnswersNoopHelpAndRefusesUnknownWords() throws Exception
    {
        try (TestServer.Client c = server.client()) {
            // The greeting was read by the Client constructor before any command was sent.
            assertTrue(c.greeting.startsWith("201 "), c.greeting);
            assertEquals("200 OK.", c.ask("NOOP"));
            assertTrue(c.ask("NO_SUCH_WORD").startsWith("400 "));
            assertTrue(c.ask("HELP").startsWith("101 "));
            assertTrue(c.ask("?").startsWith("101 "));
            List<String> apiver = c.send("APIVER");
            // APIVER answers in several lines, the first a 138 continuation line, so send is used
            // rather than ask.
            assertTrue(apiver.size() > 1 && apiver.get(0).startsWith("138-"), apiver.toString());
            assertEquals("204 Closing connection.", c.ask("QUIT"));
        }
        // Shutting only the output side gives the server end of input; read must then return -1
        // within 3 seconds, which shows the server closed its end.
        try (TestServer.Client gone = server.client()) {
            gone.socket.shutdownOutput();
            gone.socket.setSoTimeout(3000);
            assertEquals(-1, gone.in.read(), "a client that goes away has its socket closed");
        }
    }

    @Test
    void sessionIdentityAndEvents() throws Exception
    {
        try (TestServer.Client c = server.client()) {
            // The session ID is "cmd" plus digits; a "[tag]" prefix on a command comes back in
            // front of its reply.
            assertTrue(c.ask("SESSION_ID").matches("300 sessionID=cmd\\d+"));
            assertTrue(c.ask("OID").startsWith("301 OID="));
            assertEquals("200 OK.", c.ask("EVENT e7s0c0"));
            assertTrue(c.ask("[tag] NOOP").startsWith("[tag] 200"));
            String id = c.ask("SESSION_ID").substring("300 sessionID=".length());
            // the event comes from the event thread, so it may come before or after the reply
            List<String> two = List.of(c.ask("BROADCAST_EVENT hello"), c.in.readLine());
            // The event line ends with 703, this session's ID and the broadcast text followed by a
            // space, so both lines are read before either is checked.
            assertTrue(two.contains("200 OK.") && two.stream().anyMatch(l -> l.endsWith(" 703 " + id + " - broadcast_event hello ")), two.toString());
        }
    }

    @Test
    void loginByUserEntryAndLogoutByAddress() throws Exception
    {
        try (TestServer.Client c = server.client()) {
            // A user entry with Monitor level is added; a wrong password gets 422, and at Monitor
            // level SESSION_ID is refused with 420 until LOGOUT returns the session to Program.
            assertEquals("200 OK.", c.ask("ACCESS ADD user bob secret Monitor"));
            assertTrue(c.ask("ACCESS LIST").contains("user bob"));
            assertEquals("422 Username and Password do not match.", c.ask("LOGIN bob wrong"));
            assertEquals("211 Access level set to: Monitor", c.ask("LOGIN bob secret"));
            assertEquals("210 Access level: Monitor", c.ask("LOGIN"));
            assertTrue(c.ask("SESSION_ID").startsWith("420 "));
            assertEquals("211 Access level set to: Program", c.ask("LOGOUT"));
            assertTrue(c.ask("SESSION_ID").startsWith("300 "));
        }
    }

    @Test
    void licenceChallengeRefusesAWrongResponse() throws Exception
    {
        try (TestServer.Client c = server.client()) {
            // Any 234 challenge is accepted; the arbitrary response must be refused with 420.
            assertTrue(c.ask("LIC_CHALLENGE").startsWith("234 "));
            assertTrue(c.ask("LIC_RESPONSE 1234").startsWith("420 "));
        }
    }

    @Test
    void objectParametersMethodsAndLocks() throws Exception
    {
        try (TestServer.Client c = server.client()) {
            // The cgate object answers GET, SET, DO and DEBUG; a lock needs a started project.
            assertTrue(c.ask("GET cgate Version").startsWith("300 cgate: Version="));
            assertEquals("200 OK: cgate", c.ask("SET cgate EventLevel 5"));
            assertEquals("202 Done: cgate", c.ask("DO cgate gc"));
            assertTrue(c.ask("DEBUG cgate").startsWith("300 "));
            assertEquals("200 OK.", c.ask("PROJECT NEW LOCKS"));
            assertEquals("200 OK.", c.ask("PROJECT START LOCKS"));
            assertEquals("225 //LOCKS: Locked.", c.ask("LOCK //LOCKS"));
            try (TestServer.Client other = server.client()) {
                // While c holds the lock a second client's LOCK gets 425; that client is closed
                // again before c unlocks.
                assertTrue(other.ask("LOCK //LOCKS").startsWith("425 "));
            }
            assertEquals("226 //LOCKS: Unlocked.", c.ask("UNLOCK //LOCKS"));
        }
    }

    @Test
    void configGetSetInfoAndSave() throws Exception
    {
        try (TestServer.Client c = server.client()) {
            // CONFIG GET returns the command port that the test config wrote.
            assertEquals("303 command-port=" + server.commandPort, c.ask("CONFIG GET command-port"));
            assertEquals("200 OK.", c.ask("CONFIG SET sync-time 200"));
            // CONFIG INFO reports when a setting takes effect; for sync-time the expected answer
            // is closeopen.
            assertEquals("304 effective=closeopen", c.ask("CONFIG INFO sync-time"));
            assertEquals("200 OK.", c.ask("CONFIG SAVE global"));
            // The global save rewrites the config file in the server's working directory, so the
            // new value can be read from disk.
            assertTrue(Files.readString(server.dir.resolve("config/C-GateConfig.txt")).contains("sync-time=200"));
            assertEquals("408 Operation failed: No project in use", c.ask("CONFIG SAVE project"));
            // A project save needs a project in use, hence NEW and USE before the "all" save.
            assertEquals("200 OK.", c.ask("PROJECT NEW SAVES"));
            assertEquals("200 OK.", c.ask("PROJECT USE SAVES"));
            // A path leading out of the directory makes the global part fail; the reply must
            // report it even though the project part may succeed.
            assertTrue(c.ask("CONFIG SAVE all ../outside.txt").startsWith("408 Operation failed: Global config save to ../outside.txt failed:"), "a failed global save is not masked by the project's");
            // This command must get its own reply, which shows the failed save sent no extra final
            // line.
            assertEquals("303 command-port=" + server.commandPort, c.ask("CONFIG GET command-port"), "one final reply each");
        }
    }

    @Test
    void macroRunsEachLineAndCriticalCommandsWaitForConfirm() throws Exception
    {
        // Macros are read from the macros directory under the server's working directory; the "#"
        // line is a comment and the two commands run in turn.
        Files.createDirectories(server.dir.resolve("macros"));
        Files.write(server.dir.resolve("macros/two.txt"), List.of("# a comment", "NOOP", "GET cgate Version"));
        try (TestServer.Client c = server.client()) {
            List<String> run = c.send("RUN two.txt");
            assertEquals("110-Starting macro file: two.txt", run.get(0));
            // Each macro command's reply comes back as a continuation line, and the run ends with
            // a final 200 OK.
            assertEquals("200-OK.", run.get(2));
            assertEquals("200 OK.", run.get(run.size() - 1));
            // A macro file that does not exist is refused with 413.
            assertTrue(c.ask("RUN missing.txt").startsWith("413 "));
            // SHUTDOWN gets only a 600 reply waiting for confirmation; the server keeps running,
            // as the following NOOP shows.
            assertTrue(c.ask("SHUTDOWN").startsWith("600 "));
            assertEquals("200 OK.", c.ask("NOOP"));
        }
    }
}

package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The session jobs, typed at a client on the command port of a started server. */
class SessionJobsTest
{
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
    void greetsAndAnswersNoopAndUnknownWords() throws Exception
    {
        try (TestServer.Client c = server.client()) {
            assertTrue(c.greeting.startsWith("201 "), c.greeting);
            assertEquals("200 OK.", c.ask("NOOP"));
            assertTrue(c.ask("NO_SUCH_WORD").startsWith("400 "));
        }
    }
}

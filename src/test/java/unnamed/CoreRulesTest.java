/*
 * Checks the rules the session jobs rest on, each against real objects. They cover how
 * CommandSession frames held replies, how AccessControl ranks matching entries for a live loopback
 * socket, and how ConfigRegistry saves and reloads a file under strict and lenient loading. The
 * access and config tests change static state, so each resets it when it ends.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinono.cgate.access.AccessNoMatchException;
import com.brinono.cgate.config.ConfigUnknownParameterException;

import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the session jobs rest on: reply framing, access matching, the config file. */
class CoreRulesTest
{
    @Test
    void repliesAreHeldUntilTheNextSoOnlyTheLastEndsInASpace()
    {
        StringWriter out = new StringWriter();
        CommandSession session = new CommandSession(out);
        session.sendResponse(300, "first");
        session.sendResponse(300, "second");
        session.sendResponse(200, null);
        session.finishCommand();
        // Each reply is held until the next arrives, so earlier lines get a dash after the code.
        // Only the last, released by finishCommand, gets a space, and a null text becomes OK.
        assertEquals("300-first\r\n300-second\r\n200 OK.\r\n", out.toString());
    }

    @Test
    void accessTakesTheHighestMatchingEntryByAddressWildcardOrUser() throws Exception
    {
        // The static entry list is replaced for this test and set back to null in finally, so
        // other tests never see these entries.
        AccessControl.entries = new Vector();
        try {
            AccessControl.addEntry(new StringTokenizer("remote 127.255.255.255 Monitor"));
            AccessControl.addEntry(new StringTokenizer("user bob secret Admin"));
            // A real loopback connection gives checkAccess a socket with an IPv4 client address to
            // match.
            try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                 Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
                 Socket accepted = server.accept()) {
                assertEquals(2, AccessControl.checkAccess(null, null, accepted));
                // Correct credentials add the Admin entry at 4, which beats Monitor's 2.
                assertEquals(4, AccessControl.checkAccess("bob", "secret", accepted));
                AccessControl.addEntry(new StringTokenizer("remote 7f00:1:: Program"));
                assertEquals(2, AccessControl.checkAccess(null, null, accepted), "an IPv6 entry never matches an IPv4 client");
                AccessControl.addEntry(new StringTokenizer("remote 127.0.0.1 Program"));
                assertEquals(5, AccessControl.checkAccess(null, null, accepted));
            }
            // A wrong password with no socket matches nothing and throws.
            assertThrows(AccessNoMatchException.class, () -> AccessControl.checkAccess("bob", "wrong", null));
        } finally {
            AccessControl.entries = null;
        }
    }

    @Test
    void configFileIsWrittenAndReadBackAndStrictLoadRefusesUnknownKeys(@TempDir Path dir) throws Exception
    {
        // Starting from defaults keeps settings from earlier tests out of the saved file.
        ConfigRegistry.initDefaults();
        ConfigRegistry.setParameter("config-path", dir.toString());
        ConfigRegistry.setParameter("sync-time", "123");
        ConfigRegistry.saveConfigFile("saved.txt");
        // The leading newline in the search shows that sync-time is on a line of its own.
        assertTrue(Files.readString(dir.resolve("saved.txt")).contains("\nsync-time=123"));

        ConfigRegistry.setParameter("sync-time", "300");
        // The strict load restores 123 over the 300 set just before.
        ConfigRegistry.loadConfigFile("saved.txt", true);
        assertEquals("123", ConfigRegistry.getParameter("sync-time"));

        Files.write(dir.resolve("odd.txt"), List.of("sync-time=9", "no-such-setting=1"));
        assertThrows(ConfigUnknownParameterException.class, () -> ConfigRegistry.loadConfigFile("odd.txt", true));
        // One unknown key fails the strict load as a whole: the known sync-time=9 line before it
        // is not applied, so 123 stays.
        assertEquals("123", ConfigRegistry.getParameter("sync-time"));
        assertTrue(!ConfigRegistry.loadConfigFile("odd.txt", false).flagged);
        // The lenient load applies the known key, giving 9, and its result is not flagged.
        assertEquals("9", ConfigRegistry.getParameter("sync-time"));
        // Defaults are restored for later tests.
        ConfigRegistry.initDefaults();
    }
}

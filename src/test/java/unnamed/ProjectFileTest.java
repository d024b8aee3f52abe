/*
 * Runs the project jobs as one script: a single server and client are shared by all tests, and
 * each ordered test relies on the files and project state the earlier ones left. start opens the
 * server and then its client, exists looks for files the jobs should write in the server's
 * temporary working directory, and stop closes the client before the server. The tenth test runs
 * its own bus interface and pair of servers instead of the shared one. The last test has no order
 * and calls the name checks directly in the test's own JVM.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import busif.BusInterfaceStandIn;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectNameInvalidException;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The PROJECT jobs typed at a client, in order on one server; a project file written by the server
 * from a live network is read back by a fresh server; then the project name checks.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProjectFileTest
{
    /**
     * Static and shared, so a project made in one test is still there in the next; set once in
     * start.
     */
    static TestServer server;
    static TestServer.Client c;

    @BeforeAll
    static void start() throws Exception
    {
        server = new TestServer().start();
        c = server.client();
    }

    @AfterAll
    static void stop() throws Exception
    {
        c.close();
        server.close();
    }

    /**
     * A path such as "tag/HOME.xml" is resolved against the server's working directory, where
     * saved projects are written.
     */
    static boolean exists(String file)
    {
        return Files.exists(server.dir.resolve(file));
    }

    @Test
    @Order(1)
    void newUseAndList() throws Exception
    {
        // NEW alone is followed by USE; LIST then ends with a single final line naming HOME as
        // stopped.
        assertEquals("200 OK.", c.ask("PROJECT NEW HOME"));
        assertEquals("200 OK.", c.ask("PROJECT USE HOME"));
        assertEquals(List.of("123 project=HOME state=stopped"), c.send("PROJECT LIST"));
    }

    @Test
    @Order(2)
    void saveAndDir() throws Exception
    {
        assertEquals("200 OK.", c.ask("PROJECT SAVE"));
        // SAVE with no name writes the project in use, HOME, which DIR then reports from its file.
        assertTrue(exists("tag/HOME.xml"));
        assertEquals(List.of("123 project=HOME"), c.send("PROJECT DIR"));
    }

    @Test
    @Order(3)
    void startAndStop() throws Exception
    {
        assertEquals("200 OK.", c.ask("PROJECT START HOME"));
        // ask keeps only the last reply line, which is enough since HOME is the only project
        // loaded.
        assertEquals("123 project=HOME state=started", c.ask("PROJECT LIST"));
        // HOME must be left stopped, since loadAndClose expects LIST to show it so.
        assertEquals("200 OK.", c.ask("PROJECT STOP HOME"));
    }

    @Test
    @Order(4)
    void copy() throws Exception
    {
        assertEquals("200 OK.", c.ask("PROJECT COPY HOME COPY1"));
        assertTrue(exists("tag/COPY1.xml"));
    }

    @Test
    @Order(5)
    void rename() throws Exception
    {
        assertEquals("200 OK.", c.ask("PROJECT RENAME COPY1 COPY2"));
        // One assertion: the new file must exist and the old one must be gone.
        assertTrue(exists("tag/COPY2.xml") && !exists("tag/COPY1.xml"));
    }

    @Test
    @Order(6)
    void delete() throws Exception
    {
        assertEquals("200 OK.", c.ask("PROJECT DELETE COPY2"));
        assertFalse(exists("tag/COPY2.xml"));
    }

    @Test
    @Order(7)
    void archiveAndRestore() throws Exception
    {
        // The name given to ARCHIVE decides the result: a .zip name lands in tag/archived under
        // that name, while an .xml name shows in DIR archived as project H2.
        assertEquals("200 OK.", c.ask("PROJECT ARCHIVE HOME home.zip"));
        assertTrue(exists("tag/archived/home.zip"));
        assertEquals("200 OK.", c.ask("PROJECT ARCHIVE HOME H2.xml"));
        assertEquals(List.of("123 project=H2"), c.send("PROJECT DIR archived"));
        assertEquals("200 OK.", c.ask("PROJECT RESTORE OLD home.zip"));
        // The restored OLD.xml must have the same text as HOME.xml.
        assertEquals(Files.readString(server.dir.resolve("tag/HOME.xml")), Files.readString(server.dir.resolve("tag/OLD.xml")));
    }

    @Test
    @Order(8)
    void loadAndClose() throws Exception
    {
        assertEquals("200 OK.", c.ask("PROJECT LOAD OLD"));
        assertEquals("342 //OLD/Project/Address=OLD", c.ask("DBGET //OLD/Project/Address"));
        assertEquals("200 OK.", c.ask("PROJECT CLOSE OLD"));
        // After CLOSE, OLD no longer appears, so LIST is back to HOME alone and still stopped.
        assertEquals(List.of("123 project=HOME state=stopped"), c.send("PROJECT LIST"));
    }

    @Test
    @Order(9)
    void anInvalidNameIsRefused() throws Exception
    {
        // A slash, a star and a nine-character name are refused; NEW and USE word the failure
        // differently.
        assertEquals("408 Operation failed: Project creation failed: Bad project name", c.ask("PROJECT NEW bad/n"));
        assertEquals("408 Operation failed: Project creation failed: Bad project name", c.ask("PROJECT NEW AB*"));
        assertEquals("408 Operation failed: Project use failed: Invalid project name", c.ask("PROJECT USE NINECHARS"));
    }
    @Test
    @Order(10)
    void savedProjectLoadsAgainWithItsNetworkUnitsAndGroups() throws Exception
    {
        // Its own bus interface with units at 1 and 16, started on port 0; the port start returns
        // is the one the network connects to.
        BusInterfaceStandIn bus = new BusInterfaceStandIn("1=PCI,16=RELAY", null, new File("unitspec/cbusunits.xml"));
        int port = bus.start(0);
        // second is made but not started, so its directory exists and the saved file can be placed
        // before that server reads it.
        try (TestServer first = new TestServer().start(); TestServer.Client c = first.client();
             TestServer second = new TestServer()) {
            c.openNetwork("HOME", port);
            // Only the three-digit code is compared, as these replies may carry more text than
            // "OK.".
            for (String line : new String[] { "DBCREATE", "PROJECT SAVE HOME" })
                assertEquals("200", c.ask(line).substring(0, 3), line);
            Files.createDirectories(second.dir.resolve("tag"));
            Files.copy(first.dir.resolve("tag/HOME.xml"), second.dir.resolve("tag/HOME.xml"));
            second.start();
            try (TestServer.Client d = second.client()) {
                assertEquals("200 OK.", d.ask("PROJECT LOAD HOME"));
                // With no network opened on it, the fresh server must rebuild the units, the
                // relay's type and group 0's generated tag name from the file alone.
                assertTrue(d.send("DBGET //HOME/254").contains("342-//HOME/254/Unit[2]={}"));
                assertEquals("342 //HOME/254/p/16/UnitType=RELAY", d.ask("DBGET //HOME/254/p/16/UnitType"));
                assertEquals("342 //HOME/254/56/0/TagName=n254_a56_g0", d.ask("DBGET //HOME/254/56/0/TagName"));
            }
        } finally {
            // In finally, so the bus stops even when a server fails to start.
            bus.stop();
        }
    }

    @Test
    void projectNameChecks() throws Exception
    {
        // validateName strips leading and trailing slashes and returns null for a space, a star or
        // a name left empty, while getProject throws for a nine-character name or a star.
        assertEquals("HOME", Project.validateName("//HOME/"));
        assertNull(Project.validateName("A B"));
        assertNull(Project.validateName("AB*"));
        assertNull(Project.validateName("//"));
        assertThrows(ProjectNameInvalidException.class, () -> ProjectManager.getProject("NINECHARS"));
        assertThrows(ProjectNameInvalidException.class, () -> ProjectManager.getProject("A*"));
    }
}

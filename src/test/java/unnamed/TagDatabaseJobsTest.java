/*
 * Runs the DB jobs in a fixed order on one server with tag-name output on, one client and a bus
 * interface. start opens network 254 of project HOME and turns group 7 on before any tag database
 * exists. Later tests rely on earlier ones: the added groups, the tag Hall, network far and the
 * saved files are all used further on. The unordered tests load small tag databases straight into
 * TagModel from temporary files and need no server.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import busif.BusInterfaceStandIn;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.Group;
import java.io.BufferedReader;
import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The DB jobs typed at a client, on a project whose tag database DBCREATE made from a live network
 * (stand-in: interface at 1, relay at 16; group 7 exists only as a phantom, made by ON); then the
 * address and tag-name resolution of TagModel and the OIDs it gives. Tag names show in replies.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TagDatabaseJobsTest
{
    /**
     * Stopped last in stop, after the server whose network connects to it.
     */
    static BusInterfaceStandIn bus;
    static TestServer server;
    static TestServer.Client c;

    @BeforeAll
    static void start() throws Exception
    {
        bus = new BusInterfaceStandIn("1=PCI,16=RELAY", null, new File("unitspec/cbusunits.xml"));
        int port = bus.start(0);
        // The extra line goes at the end of the server config and makes replies name elements by
        // tag name, such as Hall in place of //HOME/254/56/7.
        server = new TestServer("tag-name-output=yes").start();
        c = server.client();
        c.openNetwork("HOME", port);
        // Turning group 7 on makes it known on the network only; DBCREATE later copies it into the
        // database as a phantom group.
        assertEquals("200", c.ask("ON //HOME/254/56/7").substring(0, 3));
    }

    @AfterAll
    static void stop() throws Exception
    {
        c.close();
        server.close();
        bus.stop();
    }

    /** Sends a command with a "<< END" block and returns the last reply line. */
    static String withBlock(String line, String block) throws Exception
    {
        // The command and its block are written in one go without a flush; ask then sends the
        // closing END line, flushes, and reads the single reply that comes after the block ends.
        c.out.write((line + " << END\r\n" + block + "\r\n").getBytes(StandardCharsets.UTF_8));
        return c.ask("END");
    }

    @Test
    @Order(1)
    void dbcreateCopiesTheLiveNetwork() throws Exception
    {
        assertEquals("200 OK.", c.ask("DBCREATE"));
        assertEquals("342 //HOME/254/p/16/UnitType=RELAY", c.ask("DBGET //HOME/254/p/16/UnitType"));
        assertEquals("342 //HOME/254/56/7/Phantom=true", c.ask("DBGET //HOME/254/56/7/Phantom"));
    }

    @Test
    @Order(2)
    void dbverifyReportsEachDifference() throws Exception
    {
        // The first run passes because the database was just copied; turning group 9 on adds a
        // network group the database lacks, so the second run lists one difference and fails with
        // the count 1.
        assertEquals("200 OK.", c.ask("DBVERIFY"));
        c.ask("ON //HOME/254/56/9");
        assertEquals(List.of("345-Difference: //HOME/254/56/9 missing from tag database (Group not defined in tag database)",
                "408 Operation failed: (Verify failed: 1 differences)"), c.send("DBVERIFY"));
    }

    @Test
    @Order(3)
    void dbgetByAddressAndByTagName() throws Exception
    {
        // "n254_a56" is the generated tag name of application 56, and with tag names on the reply
        // echoes the name used.
        assertEquals("342 n254_a56/Address=56", c.ask("DBGET n254_a56/Address"));
        // DBGET on a network lists its child elements by index, here the second Unit, shown empty.
        assertTrue(c.send("DBGET //HOME/254").contains("342-//HOME/254/Unit[2]={}"));
    }

    @Test
    @Order(4)
    void dbgetmeta() throws Exception
    {
        List<String> meta = c.send("DBGETMETA //HOME/254/56");
        assertEquals("342-//HOME/254/56/Type=Application", meta.get(2));
        assertEquals("342 //HOME/254/56/ApplicationName=lighting", meta.get(3));
    }

    @Test
    @Order(5)
    void dbgetxml() throws Exception
    {
        List<String> xml = c.send("DBGETXML //HOME/254/56/Group");
        // Only groups 0 and 7 are in the database (group 9 is on the network only), each giving a
        // begin line, two body lines and an end line; the generated OID is matched as any 36
        // characters.
        assertEquals(8, xml.size(), "one snippet for each of groups 0 and 7: " + xml);
        assertEquals("343-Begin XML snippet", xml.get(4));
        assertTrue(xml.get(6).matches("347-<Group><OID>.{36}</OID><TagName>n254_a56_g7</TagName><Address>7</Address>"
                + "<Area>false</Area><Phantom>true</Phantom></Group>"), xml.get(6));
        assertEquals("344 End XML snippet", xml.get(7));
    }

    @Test
    @Order(6)
    void dbtaglist() throws Exception
    {
        // DBTAGLIST finds elements whose tag name contains the given text and replies with the
        // address without the project part.
        assertEquals(List.of("342 254/56/7/TagName=n254_a56_g7"), c.send("DBTAGLIST a56_g7"));
    }

    @Test
    @Order(7)
    void dbvalidate() throws Exception
    {
        assertEquals("233 Group: Valid", c.ask("DBVALIDATE //HOME/254/56/7"));
        // Giving the element set Group validates every group, one line each.
        assertEquals(List.of("233-Group: Valid", "233 Group: Valid"), c.send("DBVALIDATE //HOME/254/56/Group"));
    }

    @Test
    @Order(8)
    void dbsetxmlGivesANewTagThatWorksAsAnAddress() throws Exception
    {
        // The event port is listened on before the change, so the 751 event is not missed;
        // afterwards Hall works as an address in GET, and replies are named by it.
        try (Socket s = EventPortsTest.listen(server.eventPort)) {
            BufferedReader events = EventPortsTest.reader(s);
            assertTrue(withBlock("DBSETXML //HOME/254/56/7", "<Group><TagName>Hall</TagName><Address>7</Address></Group>")
                    .startsWith("301 OID="));
            String l = NetworkJobsTest.awaitLine(events, " 751 ");
            assertTrue(l.endsWith(" Tag information changed at tag address: //HOME/254/56/7"), l);
        }
        assertEquals("300 Hall: level=255", c.ask("GET //HOME/254/56/7 level"));
        assertEquals("300 Hall: level=255", c.ask("GET Hall level"));
    }

    @Test
    @Order(9)
    void dbaddGivesAnElementWithANewOid() throws Exception
    {
        String reply = c.ask("DBADD //HOME/254/56 Group");
        assertTrue(reply.matches("301 OID=.{36}"), reply);
        // "301 OID=" is 8 characters, so substring(8) leaves the 36-character OID; "!" before an
        // OID addresses that element directly.
        String oid = reply.substring(8);
        assertEquals("342 !" + oid + "/Type=Group", c.ask("DBGETMETA !" + oid));
    }

    @Test
    @Order(10)
    void dbcopy() throws Exception
    {
        String reply = c.ask("DBCOPY //HOME/254/56/7 //HOME/254/56");
        assertTrue(reply.matches("301 OID=.{36}"), reply);
        // Group[4] exists after the copy: groups 0 and 7, the one DBADD added and this copy make
        // four.
        assertTrue(c.send("DBGET //HOME/254/56").contains("342-//HOME/254/56/Group[4]={}"));
        assertEquals("342 !" + reply.substring(8) + "/Type=Group", c.ask("DBGETMETA !" + reply.substring(8)));
    }

    @Test
    @Order(11)
    void dbnetworkpathThroughABridgeUnit() throws Exception
    {
        // DBNETWORKPATH must reach network 200 through a BRIDGE1 unit at address 200 on network
        // 254; in COMPACT form the path is C8, which is 200 in hex, and in OID form one
        // 36-character OID.
        assertTrue(c.ask("DBADD //HOME/Project Network").startsWith("301"));
        assertTrue(withBlock("DBSETXML //HOME/Project/Network[2]", "<Network><TagName>far</TagName><Address>200</Address></Network>")
                .startsWith("301"));
        assertTrue(c.ask("DBADD //HOME/254 Unit").startsWith("301"));
        // This reply is left unchecked; the path query below shows whether the unit was set.
        withBlock("DBSETXML //HOME/254/Unit[3]", "<Unit><TagName>br</TagName><Address>200</Address><UnitType>BRIDGE1</UnitType></Unit>");
        assertEquals("136 C8", c.ask("DBNETWORKPATH 254 200 COMPACT"));
        assertTrue(c.ask("DBNETWORKPATH 254 200 OID").matches("137 .{36}"));
    }

    @Test
    @Order(12)
    void dbsaveAndDbload() throws Exception
    {
        assertEquals("200 OK.", c.ask("DBSAVE tag/a%b.xml")); // saved under the name load reads
        assertTrue(Files.exists(server.dir.resolve("tag/a%b.xml")));
        assertEquals("200 OK.", c.ask("DBLOAD tag/a%b.xml"));
        assertEquals("200 OK.", c.ask("DBSAVE tag/copy.xml"));
        assertEquals("200 OK.", c.ask("DBLOAD tag/copy.xml"));
        // Network far, set in the bridge test, must survive a save and reload.
        assertEquals("342 far/Address=200", c.ask("DBGET far/Address"));
        // DBSAVE with no name writes back to copy.xml, the file last loaded, and keeps the
        // previous content as copy.xml.old.
        assertEquals("200 OK.", c.ask("DBSAVE"));
        assertTrue(Files.exists(server.dir.resolve("tag/copy.xml.old")));
    }

    @Test
    @Order(13)
    void dbrenamenetSavesTheNewAddress() throws Exception
    {
        // The renamed address is written to copy.xml as well as changed in memory.
        assertEquals("200 OK.", c.ask("DBRENAMENET //HOME/200 201"));
        assertEquals("342 far/Address=201", c.ask("DBGET far/Address"));
        assertTrue(Files.readString(server.dir.resolve("tag/copy.xml")).contains("<Address>201</Address>"));
    }

    @Test
    @Order(14)
    void dbnewGivesABlankProject() throws Exception
    {
        // DBNEW leaves only the project element, so far no longer resolves and the reply carries
        // the TagAddressException message.
        assertEquals("200 OK.", c.ask("DBNEW"));
        assertEquals("342 //HOME/Project/Address=HOME", c.ask("DBGET //HOME/Project/Address"));
        assertEquals("401 Bad object or device ID: com.brinono.cgate.tag.TagAddressException: Element far not found.",
                c.ask("DBGET far"));
    }

    // ---- address and tag-name resolution (TagModel, in process)

    static TagModel model(String networkBody) throws Exception
    {
        // Wraps the body in an installation with one network 254 tagged net, loads it into a fresh
        // TagModel as project HOME and deletes the file once loaded.
        Path f = Files.createTempFile("tagdb", ".xml");
        Files.writeString(f, "<Installation><DBVersion>2.2</DBVersion><Project><Network><TagName>net</TagName><Address>254</Address>"
                + networkBody + "</Network></Project></Installation>");
        TagModel m = new TagModel();
        m.load("HOME", f.toUri().toURL());
        Files.delete(f);
        return m;
    }

    @Test
    void addressesTagNamesAndOidsFindTheSameElement() throws Exception
    {
        TagModel m = model("<Application><TagName>light</TagName><Address>56</Address><Group><TagName>Hall</TagName>"
                + "<Address>7</Address><Area>false</Area><Phantom>false</Phantom></Group></Application>"
                + "<Unit><TagName>relay</TagName><Address>16</Address><Output><TagName>o1</TagName><Address>1</Address></Output></Unit>");
        // The group found by its relative address must be the very same object (assertSame) when
        // reached by full address, by tag name, by index under the application's tag name and by
        // "!" plus its OID.
        Object hall = m.findObjects("254/56/7").get(0);
        assertTrue(hall instanceof Group);
        for (String a : new String[] { "//HOME/254/56/7", "Hall", "light/Group[1]", "!" + ((Group) hall).getOID() })
            assertSame(hall, m.findObjects(a).get(0), a);
        // A unit path may put p either before or after the network number.
        assertSame(m.findObjects("254/p/16/1").get(0), m.findObjects("p/254/16/1").get(0));
        // getLabels maps a tag name to its addresses and getTagName maps back; group 8 is not
        // defined, so its lookup throws.
        assertArrayEquals(new String[] { "254/56/7" }, m.getLabels("Hall"));
        assertEquals("Hall", m.getTagName("//HOME/254/56/7"));
        assertThrows(TagAddressException.class, () -> m.findObjects("254/56/8"));
    }

    @Test
    void aTagNameSharedByTwoElementsIsNotUnique() throws Exception
    {
        TagModel m = model("<Application><TagName>same</TagName><Address>56</Address></Application>"
                + "<Application><TagName>same</TagName><Address>48</Address></Application>");
        // getLabels gives both addresses for the shared name, but findObjects refuses it because
        // it cannot pick one.
        assertEquals(2, m.getLabels("same").length);
        assertEquals("Address is not unique", assertThrows(TagAddressException.class, () -> m.findObjects("same")).getMessage());
    }

    @Test
    void oidsCarryDistinctTimes()
    {
        // The first 18 characters of a generated OID are taken as its time part; 5000 calls in
        // quick succession must still give 5000 different prefixes.
        Set<String> times = new HashSet<>();
        for (int i = 0; i < 5000; i++)
            times.add(UuidGenerator.generate().substring(0, 18));
        assertEquals(5000, times.size());
    }
}

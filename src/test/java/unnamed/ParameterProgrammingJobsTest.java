package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import busif.BusInterfaceStandIn;
import com.brinono.cgate.cbus.pp.patch.PatchException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The PP and CALCULATOR jobs through a started server, on a network of the bus-interface stand-in. */
class ParameterProgrammingJobsTest
{
    static BusInterfaceStandIn bus;
    static TestServer server;
    static TestServer.Client c;

    @BeforeAll
    static void openNetwork() throws Exception
    {
        bus = new BusInterfaceStandIn("1=PCI,16=RELAY,17=RELAY", null, new File("unitspec/cbusunits.xml"));
        int port = bus.start(0);
        server = new TestServer();
        // Written before start. Each entry's content is written as raw string bytes, and
        // ZipOutputStream closes an entry when the next is put.
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(server.dir.resolve("unitspec/patchset.zip")))) {
            // Version 1.2 is what PATCH_VERSION and CGate -pv print later; patchinfo.xml offers p1
            // as patch version 01 for RELAY units of versions 0 to 9.9.99.
            String[][] entries = { { "Version", "1.2" }, { "p1", ":02003000AABB69\n:0000000000\n" }, { "patchinfo.xml",
                    "<PatchInfo xmlns=\"http://www.brinono.com/cis/schema/2004/patchinfo.xsd\"><PatchInfoVersion>1</PatchInfoVersion>"
                    + "<PatchTargets><PatchTarget><UnitType>RELAY</UnitType><MinVersion>0</MinVersion><MaxVersion>9.9.99</MaxVersion>"
                    + "<CurrentPatchVersion>00</CurrentPatchVersion><Patches><Patch><PatchVersion>01</PatchVersion>"
                    + "<PatchDescription>first</PatchDescription><PatchFileName>p1</PatchFileName></Patch></Patches></PatchTarget>"
                    + "</PatchTargets></PatchInfo>" } };
            for (String[] e : entries) {
                z.putNextEntry(new ZipEntry(e[0]));
                z.write(e[1].getBytes());
            }
        }
        // One Param element per row: name, type and address, then that row's extra elements (bit
        // size, bit address, range, array size or endianness), and Protection none on all of them.
        String spec = "";
        for (String[] p : new String[][] { { "Nibble", "int", "16", "<BitSize>4</BitSize><BitAddress>2</BitAddress><MinValue>0</MinValue><MaxValue>15</MaxValue>" },
                { "Word", "int", "17", "<BitSize>12</BitSize>" }, { "Serial", "long", "20", "<BitSize>32</BitSize><MinValue>0</MinValue>"
                + "<MaxValue>4294967295</MaxValue><Endian>big</Endian>" }, { "Flags", "bit", "24", "<ArraySize>4</ArraySize><BitAddress>6</BitAddress>" },
                { "Label", "string", "32", "<ArraySize>8</ArraySize>" }, { "Name", "sixbit", "40", "<ArraySize>8</ArraySize>" },
                { "Levels", "int", "48", "<ArraySize>3</ArraySize>" }, { "Words", "int", "56", "<ArraySize>2</ArraySize><BitSize>16</BitSize>" } })
            spec += "<Param><Name>" + p[0] + "</Name><Type>" + p[1] + "</Type><Address>" + p[2] + "</Address>" + p[3] + "<Protection>none</Protection></Param>";
        Files.writeString(server.dir.resolve("unitspec/rules.xml"), "<Parameters>" + spec + "</Parameters>");
        // relay.xml must already exist in the server's unitspec directory; replacing its closing
        // tag appends Tail, a 20-byte string at address 96, as the last parameter.
        Files.writeString(server.dir.resolve("unitspec/relay.xml"), Files.readString(server.dir.resolve("unitspec/relay.xml")).replace("</Parameters>",
                "<Param><Name>Tail</Name><Type>string</Type><Address>96</Address><ArraySize>20</ArraySize><Protection>none</Protection>"
                + "<ProgramMethod>goc2</ProgramMethod></Param></Parameters>")); // a first-page goc2 block longer than one 12-byte read
        c = server.start().client();
        c.openNetwork("P", port);
    }

    @AfterAll
    static void close() throws Exception
    {
        c.close();
        server.close();
        bus.stop();
    }

    @Test
    void sessionsAndLocks() throws Exception
    {
        // A lock is held by name. B cannot take //P/254 while A holds it, and a second START under
        // the same session name fails. After CANCEL_LOCK the lock is gone, so UNLOCK A fails but
        // LOCK B succeeds.
        assertEquals("200 OK.", c.ask("PP LOCK A //P/254"));
        assertEquals("425 Lock failed", c.ask("PP LOCK B //P/254"));
        assertEquals("200 OK.", c.ask("PP START s A"));
        assertEquals("408 Operation failed: PP START failed", c.ask("PP START s A"));
        assertEquals("121 name=s address=//P/254", c.ask("PP UNITS"));
        assertEquals("200 OK.", c.ask("PP END s"));
        assertEquals("122 no open sessions", c.ask("PP UNITS"));
        assertEquals("200 OK.", c.ask("PP CANCEL_LOCK //P/254"));
        assertEquals("426 Unlock failed", c.ask("PP UNLOCK A"));
        assertEquals("200 OK.", c.ask("PP LOCK B //P/254"));
        assertEquals("200 OK.", c.ask("PP UNLOCK B"));
    }

    @Test
    void newImageIsEditedSavedToAUnitAndCopiedToAnother() throws Exception
    {
        // Each command must reply 200 OK, and the command is the failure message. The first SAVE
        // goes to unit 16, the second goes to its /db/ address after DBCREATE, and COPY then takes
        // unit 16's image to unit 17.
        for (String line : new String[] { "PP LOCK L //P/254", "PP START n L", "PP NEW n RELAY 9.9.99 RELAY", "PP SET n Area 7",
                "PP SET_RAW_DATA n 80 0102", "PP SAVE n //P/254/p/16", "DBCREATE", "PP SAVE n /db///P/254/p/16", "PP COPY L //P/254/p/16 //P/254/p/17" })
            assertEquals("200 OK.", c.ask(line), line);
        assertEquals("315 Area=0x7", c.ask("PP GET n Area"));
        // Bytes 80 and 81 hold the raw 01 02, and the two unwritten bytes after them read ff.
        assertEquals("316 RawData=0102ffff", c.ask("PP GET_RAW_DATA n 80 4"));
        assertTrue(c.send("PP INFO n Area").contains("347-<Param><Name>Area</Name><Type>int</Type><Address>67</Address><MinValue>0</MinValue>"
                + "<MaxValue>255</MaxValue><Protection>none</Protection><DefaultValue>255</DefaultValue><CurrentValue>0x7</CurrentValue></Param>"));
        // The fifth reply line is the current-image row starting at 0x43, which is Area's address
        // 67, so its first byte 07 is Area; 01 02 sit 13 bytes on at 0x50, the decimal 80 given to
        // SET_RAW_DATA.
        assertEquals("199- current>07|00|00|00|00|00|00|00|00|00|00|00|00|01|02|ff|", c.send("PP DEBUG MEM n 43").get(4));
        // Area returns to the DefaultValue 255 shown in the INFO reply.
        assertEquals("200 OK.", c.ask("PP RESET_TO_DEFAULTS n"));
        assertEquals("315 Area=0xff", c.ask("PP GET n Area"));
        // An array parameter prints its values space-separated.
        assertEquals("200 OK.", c.ask("PP LOAD_FROM_FILE n relay.xml"));
        assertEquals("315 Application=0x38 0xff", c.ask("PP GET n Application"));
        // Fills unit 17's addresses 96 to 115 with A to T, so loading from the unit must read the
        // whole 20-byte Tail.
        for (int k = 0; k < 20; k++)
            bus.param(17, 96 + k, 'A' + k);
        // Session n ends first; m loads from unit 17, which got the COPY, and d loads from the
        // database copy of unit 16.
        for (String line : new String[] { "PP END n", "PP START m L", "PP LOAD m //P/254/p/17", "PP START d L", "PP LOAD d /db///P/254/p/16" })
            assertEquals("200 OK.", c.ask(line), line);
        assertEquals("315 Tail=ABCDEFGHIJKLMNOPQRST", c.ask("PP GET m Tail"));
        // The first two entries are the 01 02 written as raw data, carried to unit 17 by the COPY.
        assertEquals("315 GroupAddress=0x1 0x2 0xff 0xff 0xff 0xff 0xff 0xff 0xff 0xff 0xff 0xff", c.ask("PP GET m GroupAddress"));
        assertEquals("315 Area=0x7", c.ask("PP GET d Area"));
        assertEquals("200 OK.", c.ask("PP END m"));
        assertEquals("200 OK.", c.ask("PP END d"));
        assertEquals("200 OK.", c.ask("PP UNLOCK L"));
    }

    @Test
    void patchSetIsListedSimulatedAndWritten() throws Exception
    {
        // The debug listing shows the zip's Version entry and p1's records in the same text form
        // that PatchFile.toString gives below.
        assertEquals(List.of("301-version=1.2", "347-p1:", "347-type: 0 start add: $30 bytes: $aa $bb", "200 OK."), c.send("PP PATCH_VERSION debug"));
        assertEquals("327 Version=01 Name=p1 Special=false Description=first", c.ask("PP CHECK_PATCH //P/254/p/16 list"));
        assertEquals(List.of("343-Begin XML Snippet", "347-<?xml version=\"1.0\" encoding=\"utf-8\"?>", "347-<Patches><Patch><PatchVersion>01"
                + "</PatchVersion><PatchDescription>first</PatchDescription><PatchFileName>p1</PatchFileName></Patch></Patches>",
                "344 End XML Snippet"), c.send("PP CHECK_PATCH //P/254/p/16 xml"));
        // Order matters: patching is disabled and the version set to $ff before p1's bytes are
        // written and verified, and the new version and the enable come only after that.
        assertEquals(List.of("120-PatchWrite: patch disable", "120-writing to $70:ff, ff", "120-setting patch version to $ff",
                "120-writing to $30:aa, bb", "120-verifying $30:aa, bb", "120-setting patch version to $1", "120-PatchWrite: patch enable",
                "120-writing to $70:9d, 40", "200 OK."), c.send("PP WRITE_PATCH //P/254/p/16 01 simulate"));
        assertEquals("200 OK.", c.ask("PP WRITE_PATCH //P/254/p/16 01"));
        // The traffic of the real write is joined into one string and matched with (?s) and .*
        // between the fragments, so only their order is checked, not what lies between them.
        assertTrue(String.join(" ", bus.received()).matches("(?s).*A47085FFFF.*A3F286FF.*A43000AABB.*1A3002.*A3F28601.*A470859D40.*"));
        // A separate JVM with the same class path, run in the server directory, must print the
        // zip's Version 1.2 and exit with 0.
        Process pv = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), "com.brinono.cgate.CGate", "-pv").directory(server.dir.toFile()).start();
        assertEquals("1.2", new String(pv.getInputStream().readAllBytes()).trim());
        assertEquals(0, pv.waitFor());
    }

    @Test
    void unitCatalogAndSpecificationsAreServed() throws Exception
    {
        List<String> catalog = c.send("PP GET_UNIT_CATALOG");
        assertEquals("344 End XML Snippet", catalog.get(catalog.size() - 1));
        assertTrue(String.join("", catalog).contains("<CatalogNumber>RELAY</CatalogNumber>"));
        assertTrue(c.send("PP GET_UNIT_SPEC relay.xml").contains("347-  <Name>GroupAddress</Name>"));
        // In a multi-line reply every line but the last has a dash after the code; the last has a
        // space.
        assertEquals(List.of("133-SpecVersion=1.0", "133-Author=null", "133-Status=null", "133 ApprovalDate=null"), c.send("PP CATALOG_INFO"));
        assertEquals("133 RELAY", c.ask("PP GET_CATALOG_NUMBERS RELAY 9.9.99"));
        assertEquals("200 OK.", c.ask("PP RELOAD_CATALOG"));
    }

    @Test
    void calculatorSumsTheNetworksUnitsFromTheCatalog() throws Exception
    {
        assertEquals(List.of("134-Units=3", "134-CurrentDrawn=54", "134-CurrentSupplied=200", "134-Impedance=909", "134 Result=OK"),
                c.send("CALCULATOR TEST //P/254"));
    }

    @Test
    void parametersOfEachTypeAreParsedIntoMemoryAndFormatted() throws Exception
    {
        // An index in brackets is 1-based and sets one element: Levels 1 2 3 followed by Levels[2]
        // 9 reads 1 9 3, and Words[2] 0x9abc replaces the second word.
        for (String line : new String[] { "PP LOCK R //P/254", "PP START r R", "PP LOAD_FROM_FILE r rules.xml", "PP SET r Nibble 5",
                "PP SET r Word 0xabc", "PP SET r Serial 305419896", "PP SET r Flags 1 0 1 1", "PP SET r Label Hall",
                "PP SET r Name kitchen", "PP SET r Levels 1 2 3", "PP SET r Levels[2] 9", "PP SET r Words 0x1234 0x5678",
                "PP SET r Words[2] 0x9abc", "PP SET_RAW_DATA r 2047 5a" })
            assertEquals("200 OK.", c.ask(line), line);
        // Name comes back upper-cased and padded with a trailing space.
        assertEquals(List.of("315-Nibble=0x5", "315-Word=0xabc", "315-Serial=0x12345678", "315-Flags=1 0 1 1", "315-Label=Hall",
                "315-Name=KITCHEN ", "315-Levels=0x1 0x9 0x3", "315 Words=0x1234 0x9abc"), c.send("PP GET r *"));
        // Reads bytes 16 to 47; ?? marks bytes nothing has set. Nibble 5 at bit address 2 gives 5
        // << 2 = 0x14, and Word 0xabc is stored low byte first as bc 0a. Serial is big-endian
        // 12345678 at 20. Flags 1 0 1 1 from bit 6 set bits 6, 8 and 9, giving 40 at 24 and 03 at
        // 25. Label is eight bytes from 32, zero-padded after its four characters.
        assertEquals("316 RawData=14bc0a??123456784003????????????48616c6c00000000aa8ce29e4b5e????", c.ask("PP GET_RAW_DATA r 16 32"));
        // Only byte 2047 was written; 2046 reads ??.
        assertEquals("316 RawData=??5a", c.ask("PP GET_RAW_DATA r 2046 2"));
        // Nibble's range 0 to 15 is inclusive, so 16 is one past it.
        assertEquals("462 Value out of range in parameter Nibble (rules.xml)", c.ask("PP SET r Nibble 16"));
        assertEquals("463 sixbit string too long", c.ask("PP SET r Name toolongname"));
        // Label holds 8 bytes, and "ninechars" has 9.
        assertEquals("463 Value too long for parameter in Label (rules.xml)", c.ask("PP SET r Label ninechars"));
        // Levels has three elements and indexes are 1-based, so 4 is out of range.
        assertEquals("461 Array index out of range in Levels (rules.xml)", c.ask("PP GET r Levels[4]"));
        assertEquals("200 OK.", c.ask("PP END r"));
        assertEquals("200 OK.", c.ask("PP UNLOCK R"));
    }

    @Test
    void patchRecordsMergeByTypeUpToTheWindowAndStopAtProtectedAddresses() throws Exception
    {
        // Parsed directly, without the server. A type-0 record that starts where the last one
        // ended merges into it ($30 and $32), and a type-1 record starts its own entry. The $1e
        // and $20 records are contiguous yet stay separate. The 14-byte record at $50 splits after
        // 12 bytes, and its remainder starts at $5c.
        PatchFile f = new PatchFile("p");
        f.parse(new ByteArrayInputStream((":02003000AABB69\n:020032000102C9\n:0100340103C7\n:02001E001111BE\n:0200200022229A\n"
                + ":0E005000000102030405060708090A0B0C0D47\n:0000000000\n").getBytes()));
        assertEquals("p:\ntype: 0 start add: $30 bytes: $aa $bb $1 $2\ntype: 1 start add: $34 bytes: $3\ntype: 0 start add: $1e bytes: $11 $11\n"
                + "type: 0 start add: $20 bytes: $22 $22\ntype: 0 start add: $50 bytes: $0 $1 $2 $3 $4 $5 $6 $7 $8 $9 $a $b\n"
                + "type: 0 start add: $5c bytes: $c $d", f.toString());
        // The record is the good file's first record with only its last byte changed; the message
        // names the file and the 1-based line.
        assertEquals("Bad record in q line 1", assertThrows(PatchException.class,
                () -> new PatchFile("q").parse(new ByteArrayInputStream(":02003000AABB68".getBytes()))).getMessage());
    }
}

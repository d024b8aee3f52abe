package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import busif.BusInterfaceStandIn;
import com.brinono.cgate.cbus.dev.CBus2Bridge;
import com.brinono.cgate.cbus.dev.CBusDinProRelayUnit;
import java.io.File;
import org.junit.jupiter.api.Test;

/** The shipped unit catalog, and parameter programming of a unit of it against the bus-interface stand-in. */
class UnitCatalogTest
{
    @Test
    void catalogTypeResolvesToItsClassAndSpecification()
    {
        assertTrue(UnitCatalog.createUnit(null, 16, "RELAY", "1.0", null) instanceof CBusDinProRelayUnit);
        assertEquals("relay.xml", UnitCatalog.lookupUnitTag("RELAY", "1.0"));
        assertTrue(UnitCatalog.createUnit(null, 5, "BRIDGE2A", "1.0", null) instanceof CBus2Bridge);
    }

    @Test
    void programmingSetsAnArrayElementByItsOneBasedIndexAndSavesItToTheUnit() throws Exception
    {
        BusInterfaceStandIn bus = new BusInterfaceStandIn("1=PCI,16=RELAY", null, new File("unitspec/cbusunits.xml"));
        int port = bus.start(0);
        try (TestServer server = new TestServer().start(); TestServer.Client c = server.client()) {
            c.openNetwork("P", port);
            for (String line : new String[] { "PP LOCK L //P/254", "PP START p L", "PP LOAD p //P/254/p/16",
                    "PP SET p GroupAddress[2] 9", "PP SAVE p", "PP END p", "PP START q L", "PP LOAD q //P/254/p/16" })
                assertTrue(c.ask(line).startsWith("200 "), line);
            // Setting GroupAddress[2] to 9 shows up as the second element, so the index counts
            // from one. Session q loaded the unit afresh after p ended, so the 9 it sees must have
            // been saved to the unit.
            assertEquals("315 GroupAddress=0x0 0x9 0x0 0x0 0x0 0x0 0x0 0x0 0x0 0x0 0x0 0x0", c.ask("PP GET q GroupAddress"));
            // The four raw bytes from offset 80 give the same array with 9 as the second byte, so
            // the value reached the unit's own storage.
            assertEquals("316 RawData=00090000", c.ask("PP GET_RAW_DATA q 80 4"));
        } finally {
            bus.stop();
        }
    }
}

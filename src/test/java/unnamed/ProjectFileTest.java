package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import busif.BusInterfaceStandIn;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** A project file written by the server from a live network is read back by a fresh server. */
class ProjectFileTest
{
    @Test
    void savedProjectLoadsAgainWithItsNetworkUnitsAndGroups() throws Exception
    {
        BusInterfaceStandIn bus = new BusInterfaceStandIn("1=PCI,16=RELAY", null, new File("unitspec/cbusunits.xml"));
        int port = bus.start(0);
        try (TestServer first = new TestServer().start(); TestServer.Client c = first.client();
             TestServer second = new TestServer()) {
            for (String line : new String[] { "PROJECT NEW HOME", "PROJECT USE HOME", "NET CREATE 254 cni 127.0.0.1:" + port,
                    "NET OPEN 254", "NET SYNC 254", "DBCREATE", "PROJECT SAVE HOME" })
                assertEquals("200", c.ask(line).substring(0, 3), line);
            Files.createDirectories(second.dir.resolve("tag"));
            Files.copy(first.dir.resolve("tag/HOME.xml"), second.dir.resolve("tag/HOME.xml"));
            second.start();
            try (TestServer.Client d = second.client()) {
                assertEquals("200 OK.", d.ask("PROJECT LOAD HOME"));
                assertTrue(d.send("DBGET //HOME/254").contains("342-//HOME/254/Unit[2]={}"));
                assertEquals("342 //HOME/254/p/16/UnitType=RELAY", d.ask("DBGET //HOME/254/p/16/UnitType"));
                assertEquals("342 //HOME/254/56/0/TagName=n254_a56_g0", d.ask("DBGET //HOME/254/56/0/TagName"));
            }
        } finally {
            bus.stop();
        }
    }
}

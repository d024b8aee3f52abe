/*
 * Checks, without a running server, the rules the event ports rest on. Log passes each event to
 * every registered EventSink, and each sink filters by its own level and writes through a worker
 * thread and a bounded queue. A sink whose writer fails is expected to drop out of both Log and
 * EventBus, and CGroupsLoader turns a cgroups file under config-path into ControlGroups. Log and
 * ConfigRegistry hold global state, so each test removes its sink or resets the defaults.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PipedWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the event ports rest on: the event line and its level filter, the sink buffer, the C-Groups file. */
class EventRulesTest
{
    @Test
    void eventLinesCarryTimeCodeTagAndTextAndPassTheSinksLevel() throws Exception
    {
        StringWriter out = new StringWriter();
        EventSink sink = new EventSink(out, "T");
        Log.addSink(sink);
        try {
            // Level 7 is above the sink's starting filter and never appears, level 5 passes with
            // its newline turned into a space, and every line ends in CRLF.
            Log.logEvent(7, 822, null, "hidden");
            Log.logEvent(5, 822, null, "x\ny");
            sink.setFilterLevel(9);
            Log.logEvent(7, 899, null, "shown");
            // The worker thread writes asynchronously, so the loop polls up to 50 × 20 ms = 1 s
            // for the last line.
            for (int i = 0; i < 50 && !out.toString().contains("shown"); i++)
                Thread.sleep(20);
            assertTrue(out.toString().matches("\\d{8}-\\d{6} 822 sys Unit error: x y\r\n\\d{8}-\\d{6} 899 sys Debug: shown\r\n"), out.toString());
        } finally {
            Log.removeSink(sink);
        }
    }

    @Test
    void aFullSinkQueuesOneOverflowMarkerAndDropsTheRest() throws Exception
    {
        EventSink sink = new EventSink(new StringWriter(), "T");
        // The worker is stopped and joined first, so nothing drains the queue while the test fills
        // it.
        Thread worker = sink.thread;
        sink.stop();
        worker.join();
        // With room for 2, a and b are queued, c is replaced by one overflow marker that names the
        // sink, and d is dropped with no second marker.
        sink.setBufferSize(2);
        for (String event : List.of("a", "b", "c", "d"))
            sink.log(event);
        assertEquals(List.of("a", "b", "###!!!Event buffer overflow. Events have been missed. (buffer=T_" + sink.sinkNumber + " size=2)!!!###"), sink.queue);
    }

    @Test
    void aSinkWhoseWriterFailsLeavesTheListsAndStops() throws Exception
    {
        // An unconnected PipedWriter throws on its first write, which is the failing writer this
        // test needs.
        EventSink sink = new EventSink(new PipedWriter(), "T");
        Thread worker = sink.thread;
        Log.addSink(sink);
        EventBus.addListener(sink);
        sink.log("to nobody");
        // Waits up to 5 s for the worker to end.
        worker.join(5000);
        assertFalse(worker.isAlive() || Log.listeners.contains(sink) || EventBus.listeners.contains(sink));
    }

    @Test
    void cgroupsFileGivesEachLineANamedTypedGroupOfMembers(@TempDir Path dir) throws Exception
    {
        // Defaults are reset before and after, so the temporary config-path does not leak into
        // other tests.
        ConfigRegistry.initDefaults();
        ConfigRegistry.setParameter("config-path", dir.toString());
        Files.write(dir.resolve("cg.txt"), List.of("# name type word members", "lights level x //P/254/56/5 //P/254/56/6", "",
                "meters power y //P/254/p/16", "broken", "after x y //P/254/56/7"));
        CGroupsLoader loader = new CGroupsLoader();
        loader.loadGroups("cg.txt");
        ConfigRegistry.initDefaults();
        // Of the six lines, only lights and meters become groups; the comment, the blank line,
        // broken and the after line with type x give none.
        assertEquals(2, loader.groups.size());
        ControlGroup lights = (ControlGroup) loader.groups.get(0), meters = (ControlGroup) loader.groups.get(1);
        assertEquals("lights", lights.name.value);
        assertEquals(List.of("//P/254/56/5", "//P/254/56/6"), lights.members);
        assertEquals(ControlGroup.TYPE_LEVEL, lights.mode);
        assertEquals(ControlGroup.TYPE_POWER, meters.mode);
    }
}

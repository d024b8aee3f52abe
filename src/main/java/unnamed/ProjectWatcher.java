/*
 * Runs as a worker thread over a directory of scene files. The constructor names the object after
 * the directory and registers it with HandlerRegistry. run loads a SceneFile for each plain file
 * and then loops forever, taking actions from a BlockQueue. startByName and stopByName find a
 * loaded entry by case-insensitive name and queue an action of type 1 or 2, which run turns into a
 * call to play or record on that entry.
 */
package unnamed;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public final class ProjectWatcher extends PropertyHolder implements Runnable {

    public BlockQueue queue = new BlockQueue();
    public File directory;

    public Vector entries = new Vector();

    public ProjectWatcher(File directory) {

        this.directory = directory;

        //
        // Register self with handler registry
        //
        settings.setName(directory.getName());
        HandlerRegistry.register(directory.getName(), this);
    }

    public final void run() {

        // Entries are loaded on the worker thread when run starts. Until then the entries list is
        // empty, so name lookups return false.
        loadEntries();

        while (true) {
            QueuedAction qa = queue.dequeue();

            // A null action is ignored and the loop carries on. The loop has no exit.
            if (qa != null) {
                // 1 = start, 2 = stop
                switch (qa.type) {
                case 1:
                    qa.target.play(qa.argument);
                    break;

                case 2:
                    qa.target.record(qa.argument);
                    break;
                }
            }
        }

    }

    private void loadEntries() {
        // Subdirectories are skipped, and each plain file becomes one SceneFile named after the
        // file.
        String[] files = directory.list();

        for (int i=0; i< files.length; i++) {

            File file = new File(directory, files[i]);

            if (file.isFile()) {
                loadFile(file);
            }
        }
    }

    private void loadFile(File file) {

        SceneFile sf = new SceneFile(this, file.getName());
        sf.load(file);
        entries.addElement(sf);
    }

    public final void enqueue(QueuedAction qa) {
        queue.enqueue(qa);
    }

    public final boolean startByName(String name, CommandContext2 ctx)
    {
        Enumeration e = entries.elements();
        SceneFile f = null;
        while (e.hasMoreElements())
        {
            SceneFile tf = (SceneFile)e.nextElement();
            // If two entries share a name apart from case, the first one loaded wins.
            if (tf.name.equalsIgnoreCase(name))
            {
                f = tf;
                break;
            }
        }
        if (f != null)
        {
            // The action only records the entry, the type and the context. The work happens later
            // on the worker thread, so true means the action was queued, not that it has run.
            QueuedAction qa = new QueuedAction(f, 1, ctx);
            enqueue(qa);
            return true;
        }
        return false;
    }

    public final boolean stopByName(String name, CommandContext2 ctx)
    {
        Enumeration e = entries.elements();
        SceneFile f = null;
        while (e.hasMoreElements())
        {
            SceneFile tf = (SceneFile)e.nextElement();
            if (tf.name.equalsIgnoreCase(name))
            {
                f = tf;
                break;
            }
        }
        if (f != null)
        {
            QueuedAction qa = new QueuedAction(f, 2, ctx);
            enqueue(qa);
            return true;
        }
        return false;
    }

}

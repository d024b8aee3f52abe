package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 *  A customized ThreadGroup that traps uncaught exceptions in
 *  the server thread tree and writes their details to a file.
 */
public final class ServerExceptionGroup
    extends ThreadGroup
{
    // The exception info files written
    public static final String EXCEPTION_FILE = "exception.info";
    public static final String OLD_EXCEPTION_FILE = "oldexception.info";
    public static final int MAX_EXCEPTION_FILE_SIZE = 1000000;

    /**
     *  The constructor
     */
    public ServerExceptionGroup(String p_name)
    {
        super(p_name);
    }

    /**
     *  Perform the exception logging 
     */
    @Override
    public final void uncaughtException(Thread p_thread, Throwable p_t)
    {
        // Appends the details to the file, then raises the alarm whether or not the file could be
        // written.
        try
        {
            File l_file;
            PrintWriter l_writer;

            l_file = new File(EXCEPTION_FILE);

            // Check if the file has got too big
            if (l_file.length() > MAX_EXCEPTION_FILE_SIZE)
            {
                File l_oldFile;

                l_oldFile = new File(OLD_EXCEPTION_FILE);
                l_oldFile.delete();
                l_file.renameTo(l_oldFile);
                l_file = new File(EXCEPTION_FILE);
            }

            // Append mode, so reports accumulate until the next rotation.
            l_writer = new PrintWriter(new FileWriter(l_file, true));
            Date l_now;

            l_now = new Date();

            l_writer.println("-***- C-Gate Server Exception -***-");
            l_writer.println("Version:   " + BuildInfo.getVersion());
            l_writer.println("Time:      " + l_now.toString());
            l_writer.println("Thread:    " + p_thread.toString());
            l_writer.println("Group:     " + getName());
            l_writer.println("Exception: " + p_t.toString());
            l_writer.println("Stack Details Below:");
            p_t.printStackTrace(l_writer);
            l_writer.println("-----------------------------------");
            l_writer.flush();
            l_writer.close();

            // Also print the stack trace to the console
            p_t.printStackTrace();
        }
        catch (Exception l_e)
        {
            // The file could not be written; print the stack trace only
            p_t.printStackTrace();
        }

        // Raise a critical alarm
        Log.logEvent(1,
                     903,
                     null,
                     "Critical Server Exception: refer " +
                     EXCEPTION_FILE + " for details");
    }
}

/*
 * Appends events to a file through the EventSink base writer and rotates the file once it grows
 * past a configured size. openEventFile builds the sink and registers it with Log. Each write
 * first goes to the base sink, then the file size is checked. If rotation is due, the writer is
 * closed, the numbered parts are shifted, and a fresh file is reopened under the original name.
 */
package unnamed;

import com.brinono.cgate.cmd.CgateSocketIOException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes every event to the event file (use-event-file, event-filename). When event-file.split
 * is yes, a file that has reached event-file.split-size bytes is moved aside as name.1, older
 * parts move up one number, and at most event-file.split-count parts are kept.
 */
public final class EventFileLogger extends EventSink
{
	public File file;

	private EventFileLogger(File file) throws IOException
	{
		super(new FileWriter(file, true), "EventFile");
		this.file = file;
	}

	/** Opens the event file and adds it to the event sinks. A failure is logged. */
	public static void openEventFile(String name)
	{
		try
		{
			EventFileLogger logger = new EventFileLogger(new File(name));
			// A non-numeric buffer size ends in the NumberFormatException branch, so this sink is
			// never added to Log.
			logger.setBufferSize(Integer.parseInt(ConfigProperties.getParameter("event-file.buffer-size", "2000")));
			Log.addSink(logger);
		}
		catch (IOException e)
		{
			Log.logEvent(1, 911, null, "event file " + name + " (" + e.getMessage() + ")");
		}
		catch (NumberFormatException e)
		{
			Log.logEvent(1, 935, null, "Syntax error: bad event-file.buffer-size value in C-Gate config");
		}
	}

	@Override
	public void write(String s) throws CgateSocketIOException
	{
		super.write(s);
		try
		{
			// The size is checked after each write, so a part may end slightly past split-size;
			// with the defaults, rotation happens once the file reaches 5000000 bytes.
			if (!ConfigProperties.getParameter("event-file.split", "yes").equalsIgnoreCase("yes")
				|| file.length() < Long.parseLong(ConfigProperties.getParameter("event-file.split-size", "5000000")))
				return;
			int count = Integer.parseInt(ConfigProperties.getParameter("event-file.split-count", "50"));
			writer.close();
			new File(file.getPath() + "." + count).delete();
			// Shifting starts from the highest number so no rename overwrites a part not yet
			// moved: with count 3, .3 is deleted, .2 becomes .3, .1 becomes .2, then the live file
			// becomes .1.
			for (int n = count - 1; n >= 1; n--)
				new File(file.getPath() + "." + n).renameTo(new File(file.getPath() + "." + (n + 1)));
			file.renameTo(new File(file.getPath() + ".1"));
			// The writer field is replaced, so later writes go to a new empty file at the original
			// path.
			writer = new FileWriter(file, true);
		}
		catch (Exception e)
		{
			// Any failure while rotating, including a non-numeric split-size or split-count, is
			// rethrown as a CgateSocketIOException that names this sink.
			throw new CgateSocketIOException("EventSink-" + name + ": ERROR ENCOUNTERED WHILE SPLITTING: " + e.getMessage());
		}
	}
}

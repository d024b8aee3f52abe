/*
 * Opens the named device or file for appending and registers an EventSink over it with Log; an
 * open failure is logged with code 911 rather than thrown.
 */
package unnamed;

import java.io.FileWriter;
import java.io.IOException;

/** Prints every event to a device or file named by event-printer (e.g. LPT1). */
public final class FileEventPrinter
{
	public EventSink sink = null;

	/** Opens the device and adds it to the event sinks. A failure is logged. */
	public final void openLog(String device)
	{
		try
		{
			sink = new EventSink(new FileWriter(device, true), "EventPrinter");
			Log.addSink(sink);
		}
		catch (IOException e)
		{
			Log.logEvent(1, 911, null, "event printer " + device + " (" + e.getMessage() + ")");
		}
	}
}

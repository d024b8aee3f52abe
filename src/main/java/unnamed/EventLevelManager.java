/*
 * Holds one session's three event streams as EventSink objects, each registered with a different
 * source: Log for events, EventBus for status changes and EventLogger for configuration changes.
 * setMode replaces a stream by first unregistering and dropping its old sink. Unless the new level
 * is 0, it then creates a fresh sink on the shared writer and registers it. writer must be set
 * before any mode turns a stream on. Both mode methods are synchronized, so a mode change and a
 * mode read never interleave.
 */
package unnamed;

import com.brinono.cgate.cmd.EventManagerException;

import java.io.Writer;

/**
 * The event streams of one command session, all written to the session's writer. A mode is a
 * list of letter-setting pairs: e for events (Log), s for status changes (EventBus) and c for
 * configuration changes (EventLogger). A setting of 0 turns the stream off, + turns it on with
 * each object's own event level, and 1 to 9 turns it on at that level. For example "e+s0c0"
 * streams events only. Streams not named keep their setting.
 */
public final class EventLevelManager
{
	public Writer writer = null;

	public EventSink events = null;

	public EventSink statusChanges = null;

	public EventSink configChanges = null;

	public final synchronized void setMode(String mode) throws EventManagerException
	{
		// Lower-casing lets "E+S0" be accepted exactly like "e+s0".
		mode = mode.toLowerCase();
		// The whole mode is checked before any stream is changed.
		for (int i = 0; i < mode.length(); i += 2)
		{
			// Each pair must be a stream letter followed by a setting, so an odd-length mode such
			// as "e+s" fails the i + 1 check; an empty mode passes and changes nothing.
			if ("esc".indexOf(mode.charAt(i)) < 0 || i + 1 >= mode.length()
				|| "+0123456789".indexOf(mode.charAt(i + 1)) < 0)
				throw new EventManagerException("Bad event mode: " + mode);
		}
		for (int i = 0; i < mode.length(); i += 2)
		{
			char stream = mode.charAt(i);
			char setting = mode.charAt(i + 1);
			// '+' maps to -1, the value getModeString reads back as '+'; a digit maps to its
			// value, so '3' gives 3.
			int level = (setting == '+') ? -1 : setting - '0';
			if (stream == 'e')
			{
				if (events != null)
					Log.removeSink(events);
				events = null;
				if (level != 0)
				{
					events = new EventSink(writer, "SessionEvents");
					// Only the event sink is given a filter level; for status and configuration
					// streams any nonzero setting just turns them on, which is why getModeString
					// reports those as '+'.
					events.setFilterLevel(level);
					Log.addSink(events);
				}
			}
			else if (stream == 's')
			{
				if (statusChanges != null)
				{
					EventBus.removeListener(statusChanges);
					statusChanges.stop();
				}
				statusChanges = null;
				if (level != 0)
				{
					statusChanges = new EventSink(writer, "SessionStatusChanges");
					EventBus.addListener(statusChanges);
				}
			}
			else
			{
				if (configChanges != null)
				{
					EventLogger.removeListener(configChanges);
					configChanges.stop();
				}
				configChanges = null;
				if (level != 0)
				{
					configChanges = new EventSink(writer, "SessionConfigChanges");
					EventLogger.addListener(configChanges);
				}
			}
		}
	}

	/** The current mode, in the form setMode takes, e.g. "e+s0c0". */
	public final synchronized String getModeString()
	{
		// A filter level of 3 gives "e3", and a level of -1 gives "e+".
		String level = (events == null) ? "0"
			: (events.getFilterLevel() == -1) ? "+" : Integer.toString(events.getFilterLevel());
		return "e" + level + "s" + ((statusChanges == null) ? "0" : "+")
			+ "c" + ((configChanges == null) ? "0" : "+");
	}

	/** Turns every stream off. */
	public final void closeAll()
	{
		try
		{
			// This fixed mode always passes validation, so the exception branch is left empty.
			setMode("e0s0c0");
		}
		catch (EventManagerException e)
		{
		}
	}
}

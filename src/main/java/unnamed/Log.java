/*
 * Formats event lines and hands them to registered EventSink listeners. Each event becomes
 * "timestamp code tag text". The tag is the object's display name, plus its description when
 * displayOids is set, or "sys" when there is no object. The text joins the description registered
 * for the code with the sanitized message. logEvent delivers to the listener list, while
 * logEventFile passes the destination "EventFile" so that at most one listener receives the line.
 * The millisecond and OID settings are read from ConfigProperties when the class initializes, and
 * the enabled flag gates all delivery.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

public final class Log extends PropertyHolder
{
	/**
	 * Maps event codes to descriptive prefixes. A code that is absent, or mapped to an empty
	 * string, produces a line with the message alone.
	 */
	public static Hashtable eventDescriptions = null;
	
	public static SimpleDateFormat dateFormat;
	public static TimeZone timeZone;
	public static Calendar calendar;



	public static Vector listeners = new Vector();
	public static boolean millisEnabled = false;
	public static boolean displayOids = false;

	public static boolean enabled = true;


	static {

		// set some persistent defaults
		initTimeZone();
		// This is read only in the static initializer, so a later change to event-millis does not
		// reach this field. Any value other than "yes", ignoring case, turns milliseconds off.
		millisEnabled = ConfigProperties.getParameter("event-millis", "no").equalsIgnoreCase("yes");

		// set display oids according to config parameter
		String dispOids = ConfigProperties.getParameter("event.display-oids", "yes");
		// The default is "yes", so OIDs are shown unless the parameter is set to something else.
		displayOids = dispOids.equalsIgnoreCase("yes");
			
		if (eventDescriptions == null) {
			eventDescriptions = new Hashtable();
			
			eventDescriptions.put(new Integer(700), "Heartbeat");
			eventDescriptions.put(new Integer(701), "");
			
			eventDescriptions.put(new Integer(720), "");
			eventDescriptions.put(new Integer(760), "Socket options");
			
			eventDescriptions.put(new Integer(800), "C-Gate started");
			eventDescriptions.put(new Integer(801), "C-Gate shutdown");
			eventDescriptions.put(new Integer(802), "C-Gate will restart");
			eventDescriptions.put(new Integer(803), "");
			eventDescriptions.put(new Integer(804), "");
			eventDescriptions.put(new Integer(805), "");
			eventDescriptions.put(new Integer(806), "");
			eventDescriptions.put(new Integer(807), "");
			eventDescriptions.put(new Integer(808), "");
			eventDescriptions.put(new Integer(810), "");
			eventDescriptions.put(new Integer(810), "");
			eventDescriptions.put(new Integer(810), "");
			eventDescriptions.put(new Integer(820), "");
			eventDescriptions.put(new Integer(821), "");
			eventDescriptions.put(new Integer(822), "Unit error");

			// Debugging
			eventDescriptions.put(new Integer(899), "Debug");
			
			// Internal faults
			eventDescriptions.put(new Integer(900), "Internal error");
			eventDescriptions.put(new Integer(901), "Recommend restart");
			
			// file or interface faults
			eventDescriptions.put(new Integer(910), "Can't open event interface");
			eventDescriptions.put(new Integer(911), "Can't open");
			eventDescriptions.put(new Integer(931), "Can't open networks file");

			new SimpleDateFormat("yyyyMMdd'-'HHmmss");

		}
	}

	private static void logDebug(String msg) {
		if (BuildInfo.isPreRelease()) {
			logEvent(9, 899, (TagNode) null, msg);
		}
	}

	public static void logx(int msgKey) {
		log(msgKey, "");
	}

	/**
	 * Uses level 9 and no object, so the tag becomes "sys".
	 */
	private static synchronized void log(int msgKey, String msg) {
		logEvent(9, msgKey, (TagNode) null, msg);
	}

	public static synchronized void logEvent(int level, int msgKey, TagNode obj, String msg) {
		formatAndLog(level, msgKey, obj, msg, null);
	}

	public static synchronized void logEventFile(int level, int msgKey, TagNode obj, String msg) {
		formatAndLog(level, msgKey, obj, msg, "EventFile");
	}

	private static synchronized void formatAndLog(int level, int msgKey, TagNode obj, String msg, String dest) {

		Integer key = new Integer(msgKey);
		String tagName;
		int obj_level = 0;

		// With no object, the tag is "sys" and the depth comes from TagNode.getDefaultDepth().
		// With an object, its own depth is passed through to logAtLevel.
		if (obj == null) {
			tagName = "sys";
			obj_level = TagNode.getDefaultDepth();
		} else {
			obj_level = obj.depth;

			tagName = obj.getDisplayName();

			// add object unique id as an option
			if (displayOids) {
				String id=null;
				id = obj.getDescription();
				if (id == null) {
					id = "-";
				}
				tagName = tagName + " " + id;
			}
		}

		String description = null;
		if (eventDescriptions != null) {

			description = (String) eventDescriptions.get(key);

		}
		if (description == null) {
			description = "";
		}

		String line2 = timestamp() + " " + key.toString() + " " + tagName + " ";

		// Example for code 822, whose description is "Unit error": the message "bad" gives "...
		// 822 tag Unit error: bad", and an empty message gives "... 822 tag Unit error.". A code
		// with no description gives only the sanitized message.
		if (description.length() > 0) {
			if (msg.length() > 0) {
				line2 = line2 + description + ": " + sanitize(msg);
			} else {
				line2 = line2 + description + ".";
			}
		} else {
			line2 = line2 + sanitize(msg);
		}

		if (dest != null) {
			deliverTo(level, obj_level, line2, dest);
		} else {
			deliver(level, obj_level, line2);
		}

	}

	public static void addSink(EventSink listener) {
		listeners.addElement(listener);
	}

	public static void removeSink(EventSink listener) {
		listener.stop();
		// Loops until removeElement returns false, so a listener added more than once loses every
		// occurrence. The listener is stopped before it is removed.
		while (listeners.removeElement(listener))
			;
	}

	private static void deliver(int level, int obj_level, String msg) {

		if (isEnabled()) {

			for (Enumeration n = listeners.elements(); n.hasMoreElements();) {
				((EventSink)n.nextElement()).logAtLevel(level, obj_level, msg);
			}
		}
	}

	private static void deliverTo(int level, int obj_level, String msg, String dest) {

		if (isEnabled()) {

			for (Enumeration n = listeners.elements(); n.hasMoreElements();) {
				EventSink listener = (EventSink)n.nextElement();

				if ( (dest == null) || (dest == "") || (dest == listener.name)) {

					listener.logAtLevel(level, obj_level, msg);
					// Delivery stops at the first listener that is accepted, so with a null
					// destination only the first listener in the list receives the line.
					return;

				}
			}
		}
	}

	private static void initTimeZone() {
		timeZone = TimeZone.getDefault();
		calendar = new GregorianCalendar(timeZone);
	}

	private static String timestamp() {
		String field;
		// A single shared Calendar is reset to the current time on each call; the only caller is
		// the synchronized formatAndLog.
		calendar.setTime(new Date());
		String out = "";

		// YYYYMMDD-HHMMSS with optional .sss milliseconds
		out = Integer.toString(calendar.get(Calendar.YEAR));

		// Calendar.MONTH is zero-based, so March (2) becomes "3" and is padded to "03". Each field
		// here is padded to two digits the same way; for example, 9:04:07 gives "090407".
		out += (field=(Integer.toString(calendar.get(Calendar.MONTH)+1))).length() < 2 ? "0" + field : field;
		out += (field=(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)))).length() < 2 ? "0" + field : field;

		out += "-";

		out += (field=(Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)))).length() < 2 ? "0" + field : field;
		out += (field=(Integer.toString(calendar.get(Calendar.MINUTE)))).length() < 2 ? "0" + field : field;
		out += (field=(Integer.toString(calendar.get(Calendar.SECOND)))).length() < 2 ? "0" + field : field;

		if (millisEnabled) {
			out += ".";

			field=Integer.toString(calendar.get(Calendar.MILLISECOND));

			// Pads milliseconds to three digits in two steps: 7 becomes "07" and then "007", 45
			// becomes "045", and 123 stays unchanged.
			if (field.length() < 2) {
				field = "0" + field;
			}
			if (field.length() < 3) {
				field = "0" + field;
			}

			out += field;
		}

		return out;

	}

	public static String sanitize(String s) {
		StringBuffer buf=new StringBuffer(s);
		for (int x=0; x<buf.length(); x++) {
			// Control characters such as newlines and tabs become spaces, which keeps each event
			// on one line without changing its length.
			if (Character.isISOControl(buf.charAt(x))) {
				buf.setCharAt(x, ' ');
			}
		}
		return buf.toString();
	}

	private static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean b) {
		enabled = b;
	}

}

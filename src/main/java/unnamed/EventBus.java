/*
 * Fans text messages out to a shared static list of EventSink listeners. broadcast passes a
 * message through unchanged. broadcastEntry builds one line from an object change and sends it the
 * same way. Registering a listener also sets its bufferSize from the load-change.buffer-size
 * parameter.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 *	Sends messages to connected listeners.
 */

public final class EventBus {

	public static Vector listeners = new Vector();

	public static void addListener(EventSink listener) {
		listeners.addElement(listener);

		// A missing parameter and a non-numeric one both give 500; for example, "abc" fails
		// parseInt and falls back to 500. The parameter is read again at each registration.
		String algoNumber = ConfigProperties.getParameter("load-change.buffer-size", "500");
		int buffersize;

		try {
			buffersize = Integer.parseInt(algoNumber);
		} catch (NumberFormatException e) {
			buffersize = 500;
		}

		listener.bufferSize = buffersize;
	}

	public static void removeListener(EventSink listener) {
		listeners.removeElement(listener);
	}

	private static void dispatchMessage(String msg) {
		for (Enumeration n = listeners.elements(); n.hasMoreElements();) {
			((EventSink)n.nextElement()).log(msg);
		}
	}

	public static void broadcast(String msg) {
		dispatchMessage(msg);
	}

	public static void broadcastEntry(boolean attributesPoke, String msgKey, String what, TagNode obj,
										String newValue, int sourceUnit, CommandContext2 context) {
		StringBuffer buf = new StringBuffer();

		// Example: attributesPoke false, key "K", what "W", name "A", value "255" and unit 3 give
		// "# K W A 255 #sourceunit=3 OID=", followed by the description and the context's log
		// string.
		if (!attributesPoke) {
			buf.append("# ");
		}
		buf.append(msgKey);
		buf.append(" ");
		buf.append(what);
		buf.append(" ");
		buf.append(obj.getDisplayName());
		buf.append(" ");
		buf.append(newValue);
		buf.append(" ");

		buf.append("#sourceunit=");
		buf.append(Integer.toString(sourceUnit));

		buf.append(" OID=");

		String oid = obj.getDescription();
		// A null description leaves "OID=" empty instead of appending the text "null".
		if (oid != null) {
			buf.append(oid);
		}

		if (context != null) {
			buf.append(context.toLogString());
		}

		dispatchMessage(buf.toString());
	}
}

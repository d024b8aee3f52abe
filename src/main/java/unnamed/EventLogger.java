/*
 * Formats unit, unit-state and interface events as single text lines and passes each line to every
 * registered EventSink through its log method. The listener list and the two display flags are
 * static and shared by all callers. The flags are set once, when the class is first loaded, from
 * configuration. They decide whether OIDs and unit states appear in the output.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Broadcasts unit and interface events to the registered listeners.
 */
public final class EventLogger {
	/**
	 * Sinks receive lines in the order they were added. A sink added twice logs each line twice,
	 * and removeListener drops only its first occurrence.
	 */
	public static Vector listeners = new Vector();

    // in what form should the object references be displayed?
    public static boolean showOids = false;
    public static boolean showState = false;

    public static void addListener(EventSink obj) { listeners.addElement(obj); }
	public static void removeListener(EventSink obj) { listeners.removeElement(obj); }

	private static void broadcast(String text) {
		Enumeration e = listeners.elements();
		EventSink s;
		while (e.hasMoreElements()) {
			s = (EventSink)e.nextElement();
			s.log(text);
		}
	}

    static {
        // A missing parameter defaults to "yes", so both flags end up true unless configured
        // otherwise. Any value other than "yes" (case ignored) turns a flag off, overriding the
        // false initializers.
        showOids = ConfigProperties.getParameter("ccp.display-oids", "yes").equalsIgnoreCase("yes");
        showState = ConfigProperties.getParameter("ccp.display-state", "yes").equalsIgnoreCase("yes");
    }

	/**
	 * networkTag and child must be non-null. For address 12 the line reads "New Unit Detected
	 * NetworkOID=<network description> Address=12 UnitType=... FirmwareVersion=...
	 * NewUnitOID=<child description>".
	 */
	public static void logNewUnit(int address, TagNode child, TagNode networkTag, String unitType, String firmware) {
        // Determine the network
        String networkOid = networkTag.getDescription();

        // An object has been found at the type given
		String childOid = child.getDescription();
		String text = "New Unit Detected NetworkOID=" + networkOid
                                        + " Address=" + Integer.toString(address)
                                        + " UnitType=" + unitType
                                        + " FirmwareVersion=" + firmware
                                        + " NewUnitOID=" + childOid;
		broadcast(text);
	}

    public static void logUnit(TagNode settings) {
        if (settings != null) {
            String oid  = settings.getDescription();
            String text = settings.getDisplayName();
            // The OID suffix is added only when OID display is on and the tag has a description.
            if (showOids && (oid != null)) {
                text += " #OID=" + oid;
            }

            broadcast(text);
        }
    }

	public static void logUnitState(CBusObject2 obj) {
        // Nothing is broadcast when state display is off or when the object or its settings are
        // null.
        if (showState && (obj != null)) {
            TagNode settings = obj.settings;
            if (settings != null) {
                String oid  = settings.getDescription();
                String text = settings.getDisplayName() + " #State=" + obj.getStateName();
                if (showOids && (oid != null)) {
                    text += " #OID=" + oid;
                }
                broadcast(text);
            }
        }
	}

	public static void logInterfaceState(TagNode settings, String state) {
        if (settings != null) {
			String oid = settings.getDescription();
            String text = settings.getDisplayName() + " #InterfaceState=" + state;
            if (showOids && (oid != null))
                text += " #OID=" + oid;

			broadcast(text);
		}
	}
}

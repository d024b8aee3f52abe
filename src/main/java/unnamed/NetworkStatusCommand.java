/*
 * Answers a network status request by resolving an address argument and sending a series of 320
 * responses for each CBusNetwork it names. Each report gives the network's name, interface and
 * state, a line per unit, then each application with its groups or items, and ends with "-end-".
 * Resolution problems give 401, and a resolved object that is not a network gives 402 with its
 * display name. The constructor only sets the access level.
 */
package unnamed;

import com.brinono.cgate.cbus.app.CBusPhantomGroup;
import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.sys.AddressParseException;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Output the status of a network.
 *
 */
public final class NetworkStatusCommand extends CommandBase {

    public NetworkStatusCommand () {
        accessControl = new AccessLevel(2);
    }

    @Override
    public final boolean execute (CommandContext context, StringTokenizer st, CommandSession session) {

        // get the next token
        String token = nextArg(st);
        if (token == null) {
            reportBadRequest(session);
            return false;
        }

        // does the named network exist?
        ParsedArgs networkList = null;
        // A parse exception, a null result and an empty result each end the command with 401
        // before any output.
        try {
            networkList = AddressResolver.resolve(context.getDefaultTarget(), token,
                                                  false, null);
        } catch (AddressParseException e) {
            // badly formed address
            session.sendResponse(401, e.getMessage());
            return false;
        }
        if (networkList == null) {
            // report an error
            session.sendResponse(401, null);
            return false;
        }

        if (networkList.size() < 1) {
            // report an error
            session.sendResponse(401, null);
            return false;
        }

        // there should only be one network
        Enumeration e = networkList.elements();
	// Each resolved object is reported in turn, so an address that names several networks produces
	// several reports.
	while (e.hasMoreElements()) {
	    CBusObject2 object = (CBusObject2) e.nextElement();
	    CBusNetwork network = null;
	    if (object instanceof CBusNetwork) {

	        network = (CBusNetwork) object;
	        if (network == null) {
		    // report an error
		    session.sendResponse(401, null);
		    return false;
	        }

                // status for the network itself
	        session.sendResponse(320, " Network name:"+network.name+
                    " type="+network.interfaceType+" address="+network.interfaceAddress+
                    " state="+network.getState());
                session.sendResponse(320, "  Unit count="+
                    Integer.toString(network.unitCount));

                // each defined unit on the network
                session.sendResponse(320, " Units:");
                // Unit addresses 0..255 are scanned and empty slots skipped. Numbers print in
                // lowercase hex without padding, so unit 10 shows as ($a). The two application
                // numbers come from the first two entries of unit.applications.
                for (int i = 0; i < 256; i++) {
                    CBusUnit unit = network.getUnit(i);
                    if (unit != null) {
                        String unitStatus = unit.settings.getDisplayName() +
                            " ($"+Integer.toString(i,16)+")" +
                            " type="+unit.type+
                            " app="+unit.applications[0]+"($"+Integer.toString(unit.applications[0],16)+"),"+
                            unit.applications[1]+"($"+Integer.toString(unit.applications[1],16)+")"+
                            " state="+unit.getState()+
                            " groups="+unit.describe();
                        session.sendResponse(320, unitStatus);
                    }
                }

                // each defined application on the network
                session.sendResponse(320, "Applications:");
                // Application numbers run 0..254. getOrCreateApplication is called with false, and
                // a null result skips that number.
                for (int i = 0; i < 255; i++) {
                    ApplicationHandler2 app = null;
                    app = network.getOrCreateApplication(i, false);
                    // Lighting applications list groups 0..255 with level, state, unit list and a
                    // note.
                    if (app instanceof CBusLightingApplication) {
                        session.sendResponse(320, " Application "+Integer.toString(i)+
                            " ($"+Integer.toString(i,16)+")"+
                            " ["+app.getShortName()+"]");

                        session.sendResponse(320, " Groups:");
                        for (int g = 0; g < 256; g++) { 
                            String note = "";
                            Group2 status = app.getStatus(g);
                            if (status != null) {
                                // A phantom group's note replaces the area note because it is
                                // checked second.
                                if (status.isArea)
                                    note = "(area)";
                                if (status instanceof CBusPhantomGroup)
                                    note = "(phantom)";
                                session.sendResponse(320, "  "+
                                    status.settings.getDisplayName() + 
                                    " ($" + Integer.toString(g,16)+")"+
                                    " level="+Integer.toString(status.getValue()) +
                                    " state="+status.getState()+
                                    " units="+status.getUnitList()+
                                    " "+note);
                            }
                        }
                    } else if (app != null) {

                        session.sendResponse(320, " Application "+Integer.toString(i)+
                            " ($"+Integer.toString(i,16)+")"+
                            " ["+app.getShortName()+"]");

                        // extract information for each defined slot
                        session.sendResponse(320, " Net Vars:");
                        // Other applications list items from 0 up to one less than getTimeout(),
                        // skipping null entries.
                        for (int g = 0; g < app.getTimeout(); g++) {
                            ApplicationHandler status = app.getItem(g);
                            if (status != null) {
                                session.sendResponse(320, "  "+
                                    status.settings.getDisplayName() +
                                    " ($" + Integer.toString(g,16)+")"+
                                    " level="+Integer.toString(status.getValue()) +
                                    " state="+status.getState());
                            }
                        }
                    }
                }
                // end of report
                session.sendResponse(320, "-end-");
 	    } else {
		// report an error
		session.sendResponse(402, object.settings.getDisplayName());
	    }
	}
        // Returns false on every path, including after a full report.
        return false;
    }

}

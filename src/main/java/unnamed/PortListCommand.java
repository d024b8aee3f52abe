/*
 * Runs PORT LIST. It reports each serial port known to the port supporter and whether that port is
 * in use.
 */
package unnamed;

import com.brinono.cgate.cbus.net.CBusSerialNetwork;

import java.util.StringTokenizer;

public final class PortListCommand extends CommandBase
{
    public PortListCommand() {
        this.accessControl = new AccessLevel(4);
        this.description = "Return a list of local serial ports";
        this.helpLines = new String[] { "syntax: PORT LIST", "Return a list of local serial ports interfaces on the server." };
    }
    
    @Override
    public final boolean execute(final CommandContext commandContext, final StringTokenizer stringTokenizer, final CommandSession commandSession) {
        // This is called before the argument check, so it runs even when the command is then
        // rejected.
        CBusSerialNetwork.tryBeginOperation();
        if (stringTokenizer != null && stringTokenizer.hasMoreTokens()) {
            commandSession.sendResponse(400, null);
            return false;
        }
        final String[] d;
        // A missing supporter, a null port list or an empty one all end in a single 126 reply.
        // Otherwise each port gets its own 125 line, for example port=<name> status=inuse.
        if (PortPowerSupport.getInstance().supporter != null && (d = PortPowerSupport.getInstance().supporter.getPortNames()) != null && d.length != 0) {
            for (int length = d.length, i = 0; i < length; ++i) {
                final String str = d[i];
                String status = "available";
                if (PortPowerSupport.getInstance().supporter.isInUse(str)) {
                    status = "inuse";
                }
                commandSession.sendResponse(125, "port=" + str + " status=" + status);
            }
            return false;
        }
        commandSession.sendResponse(126, "no ports found");
        return false;
    }
}

/*
 * Handles NET PINGU: resolves one network address, runs a single MMI scan on that network through
 * NetworkUnitScanner and replies with the unit numbers that answered.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.sys.AddressParseException;

import java.util.StringTokenizer;

public final class NetPingCommand extends CommandBase
{
  public NetPingCommand()
  {
    accessControl = new AccessLevel(4);
    description = "Perform a quick single-MMI network ping returning a list of unit addresses";

    helpLines = new String [] {
    "syntax: NET PINGU <net-address>",
    "Perform a quick single-MMI network ping returning a list of unit addresses",
    " <net-address> is a valid network address."
    };
  }

  @Override
  public final boolean execute(CommandContext c, StringTokenizer st, CommandSession s)
  {
    // Exactly one argument is accepted; anything else gets a 400 response.
    if(null == st || st.countTokens() != 1)
    {
      s.sendResponse(400, null);
      return false;
    }

    CBusObject2 o;
    ParsedArgs target;
    String targetAddr = st.nextToken();
    try { target = AddressResolver.resolve(c.getDefaultTarget(), targetAddr, false, null); }
    catch (AddressParseException e)
    { s.sendResponse(401, e.getMessage()); return false; }

    // The address must resolve to exactly one object, and that object must be a CBusNetwork, or
    // the reply is 401.
    if(null == target || target.size()!=1 || !((o = target.get(0)) instanceof CBusNetwork))
    {
      s.sendResponse(401, null);
      return false;
    }
    CBusNetwork network = (CBusNetwork)o;

    try
    {
      NetworkUnitScanner scanner = new NetworkUnitScanner(network);
      MmiResults r = scanner.runMMIWithOptions(1, null, false, true);
      String units = null;
      // Set indices are joined with ", ", so units 3, 10 and 17 give "Units=3, 10, 17"; with none
      // set, units stays null and the text reads "Units=null".
      for (int i = 0; i < r.size; i++)
      if (r.getValue(i))
        units = (units==null)?Integer.toString(i):units + ", " + Integer.toString(i);
      s.sendResponse(302, "Units=" + units);
      reportOk(s);
    }
    catch (CBusNetworkException e)
    { s.sendResponse(408, "net pingu failed: " + e.getMessage()); }
    return false;
  }
}

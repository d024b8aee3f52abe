package unnamed;

import java.util.StringTokenizer;

/** {@code PORT CNISCAN}
*/
public final class CniScanCommand extends CommandBase
{
  public CniScanCommand()
  {
    accessControl = new AccessLevel(4);
    description = "Scan an IP address range for C-Bus Network Interfaces";

    helpLines = new String [] {
    "syntax: PORT CNISCAN [<ip-address>] [FAST]",
    "Scan an IP address range for any C-Bus Network Interfaces",
    " <ip-address> (optional) an IP address or broadcast address",
    "  that will be scanned.",
    " [FAST] do not attempt to connect to each CNI"
    };
  }

  @Override
  public final boolean execute(CommandContext c, StringTokenizer st, CommandSession s)
  {
    String ip = null;
    boolean fast = false;
    try
    {
      ip = nextArg(st);
      // FAST may come first, in which case the address is read from the token after it.
      if (matchesOrFail(ip, s, "[fast]", "fast", false))
      {
        ip = nextArg(st);
        fast = true;
      }
      if (ip==null) ip = "255.255.255.255";
      if (!fast && matchesOrFail(nextArg(st), s, "[fast]", "fast", false))
      {
        nextArg(st);
        fast = true;
      }
      requireNoMoreTokens(st, s);
    }
    catch (CommandArgumentException e) { return false;}

    CNIScanner scanner = new CNIScanner();

    // A scan exception becomes a 408 response; this path returns false, as argument errors do.
    try { scanner.scanNetwork(ip, s, fast); }
    catch (Exception f) { s.sendResponse(408, "scan failed: " + f.getMessage()); }
    return false;
  }
}

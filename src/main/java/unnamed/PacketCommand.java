/*
 * Builds a SAL command string for one address and merges later commands for the same address into
 * it while the data stays within 12 bytes. It then sends the string over a CBusNetwork and
 * classifies the outcome. Merged commands are kept in members so that completion marks them
 * answered, and transmit throws when a send goes unconfirmed.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

import java.util.Vector;

/**
 SAL packet command that can merge related commands into one packet.
*/
public class PacketCommand extends SelectableObject
{
  public String addressHex;
  public String dataHex;
  public int dataLength = 0;
  public static final int MAX_DATA_LENGTH = 12;
  public Vector members = new Vector(); // Contains related PendingCommands
  public PacketCommand(CommandContext2 c)
  {
    super(c);
    flagged = true;
    notResponding = true;
  }

  public final void setup(int subnetOrGroup, int opCode, String data)
  {
    addressHex = toHexByte(subnetOrGroup);
    dataHex = toHexByte(opCode) + data;
    // Counts hex digit pairs, so a six-character dataHex gives 3, opcode included.
    dataLength = dataHex.length() / 2;
    command = "\\05" + addressHex + "00" + dataHex;
    expectedCount = 0;
  }

  /**
   * Merges p into this packet when both share a network, p needs confirmation, p is a
   * PacketCommand, the address matches and the combined data stays within MAX_DATA_LENGTH.
   */
  @Override
  public final boolean isRelated(PendingCommand p)
  {
    if(p.network != network)
      return false;
    if(p.getConfirmRequired())
    {
      if(p instanceof PacketCommand)
      {
        if(!((PacketCommand)p).addressHex.equals(addressHex))
          return false;
        // Example: 8 bytes held plus a 5-byte candidate make 13, over 12, so it is refused.
        if(((PacketCommand)p).dataLength + dataLength > MAX_DATA_LENGTH)
          return false;
      } else
        return false;
      // Merging changes this packet, so a true return means p's data is already appended and p's
      // first parameter joins this packet's parameters.
      dataLength += ((PacketCommand)p).dataLength;
      command += ((PacketCommand)p).dataHex;
      members.add(p);
      parameters[parameterCount] = p.getParameter(0);
      parameterCount++;
      return true;
    } else
    {
      return false;
    }
  }

  @Override
  public final void transmit(int flags)
    throws CBusCommandException
  {
    previousCommand = command;
    startTime = System.currentTimeMillis();
    if(network == null)
    {
      // With no network yet, the one named by networkName is looked up; a missing or non-network
      // handler gives a 401 error.
      CBusObject2 n = HandlerRegistry.findHandler(networkName);
      if(n != null && n instanceof CBusNetwork)
      {
        network = (CBusNetwork)n;
      }
      else
      {
        throw new CBusCommandException(0, "Network not defined or available", 401, "Network not defined or available");
      }
    } 
    
    setConfirmFromNetwork(network);
    timeout = network.responseDelayMs;
    try
    {
      network.sendCommand(this);
    }
    finally
    {
      // Runs even when sendCommand throws, so each attempt is classified.
      handleSendFailure(flags);
    }
    // Unconfirmed counts as an error when confirmation is required and the first parameter is on,
    // or when none is required, provided nothing responded.
    if((confirmRequired && isFirstParameterOn() || !confirmRequired) && notResponding && !responded)
      throw new CBusCommandException(827, "C-Bus Send Error: Send failed (no confirm)", 408, "Send failed (no confirm)");
    else
      return;
  }

  @Override
  public final void send()
    throws CBusCommandException
  {
    transmit(0);
  }

  @Override
  public final void onComplete()
  {
    if(members.size() > 0)
    {
      for(int i = 0; i < members.size(); i++)
      {
        PendingCommand o = (PendingCommand)(members.get(i));
        o.responded = true;
      }

    }
  }

  /* Hook for printing Queued message on timeout. */
  @Override
  public final void onTimeout()
  {
    boolean issueOutput;
    CommandContext2 c = parameters[0];
    issueOutput = isFirstParameterOn() && c != null;
    // Logged only on the first attempt, while retryCount is still 0.
    if(issueOutput && retryCount == 0)
      c.logOutput(208, "Queued for sending");
  }

  @Override
  public final void handleSendFailure(int flags)
  {
    // Only plain sends (flags 0) that were not aborted are classified: sent but incomplete records
    // no response, unanswered without confirmation records no confirm, and anything else reports
    // the command sent.
    if(flags == 0 && !aborted)
      if(sent && !complete)
      {
        network.recordFailure(index, "no response (SAL)");
      } else
      {
        if(notResponding && !responded && !confirmRequired)
        {
          if(retryNetwork != null)
            retryNetwork.recordFailure(index, "no confirm (SAL)");
        } else
        {
          network.onCommandSent(!deferred);
          return;
        }
      }
  }

  @Override
  public final boolean setCommandId(String id)
  {
    return false;
  }
}

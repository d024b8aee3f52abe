/*
 * Reads a C-Bus interface stream on its own thread, splitting it into lines that are matched
 * against pending commands or handed to the network, while control characters, '+', '=' and
 * confirmation pairs are dispatched as they arrive. The thread starts in the constructor and loops
 * until stop clears receiverThread. An end of stream or I/O error interrupts it, and run then
 * schedules a reopen. checkTimeouts, called from outside, resends or fails due commands from the
 * queue.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

public final class CBusReceiver
  implements Runnable
{
  private Thread receiverThread;
  public BufferedReader reader;
  public InputStream input;
  public CommandQueue queue;
  public CBusNetwork network;
  public int pollInterval;
  public boolean logTraffic;
  public PrintWriter logWriter;

  public CBusReceiver(CBusNetwork n, InputStream s)
  {
    pollInterval = 10;
    logTraffic = false;
    network = n;
    input = s;
    queue = new CommandQueue();
    Log.logEvent(9, 790, n.settings, "rx thread init");
    logTraffic = n.commsDebug;
    if(logTraffic)
      logWriter = n.commsDebugWriter;
    receiverThread = new Thread(this, "CBusReceiver");
    receiverThread.setPriority(7);
    receiverThread.start();
  }

  public final CommandQueue getQueue()
  {
    return queue;
  }

  public final void run()
  {
    Thread t = Thread.currentThread();
    do
    {
      // stop sets receiverThread to null, so this check ends the loop after a stop.
      if(receiverThread != t)
        break;
      try
      {
        String s = readResponse(input);
        if(s != null)
        {
          Log.logEvent(9, 734, network.settings, "response: " + s);
          handleResponse(s);
        } else
        {
          // An empty read waits pollInterval ms (10 by default); after an end of stream the
          // interrupt flag is already set, so sleep throws at once.
          Thread.sleep(pollInterval);
        }
      }
      catch(InterruptedException e)
      {
        // Only an interrupt not caused by stop reopens the network; after stop the loop exits at
        // the top check.
        if(t == receiverThread)
        {
          Log.logEvent(4, 826, network.settings, "cbus receive exception: " + e);
          network.setSequenceCounter(826);
          network.scheduleDefaultReopen();
          return;
        }
      }
    } while(true);
  }

  public final void remove(PendingCommand c)
  {
    queue.remove(c);
  }

  private void handleResponse(String s)
  {
    CBusCommandPacket p = new CBusCommandPacket(s, network, null);
    // A packet claimed by a queued command is not passed on as an unsolicited response.
    if(!queue.containsMatch(p))
      network.handleResponse(p);
  }

  private String readResponse(InputStream i)
  {
    // These flags last one call, so pairs count only within a line: "++" calls onPowerUp once, on
    // the first '+', and "==" calls onPciReset once, on the second '='.
    boolean upluspending = false;
    boolean resetpending = false;
    char buffer[] = new char[1024];
    char rxf[] = new char[2];
    int j = 0;
    try
    {
      for(; j < buffer.length;)
      {
        int k = i.read();
        // -1 is the end of the stream: the link is gone. The thread is interrupted, so run ends
        // it as it ends an interrupt, scheduling a reopen.
        if(k == -1)
        {
          Thread.currentThread().interrupt();
          return null;
        }
        char ch = (char)k;
        if (logTraffic)
        {
          logWriter.print(ch);
          logWriter.flush();
        }
        if(ch == '\n' || ch == '\r')
          break;
        if(Character.isISOControl(ch))
        {
          network.handleFlowControl(ch);
        }
        else if(ch == '+')
        {
          if(upluspending)
            upluspending = false;
          else
          {
            upluspending = true;
            network.onPowerUp();
          }
        }
        else if(ch == '=')
        {
          if(resetpending)
          {
            resetpending = false;
            network.onPciReset();
          }
          else
          {
            resetpending = true;
          }
        }
        else if(ch >= 'g' && ch <= 'z')
        {
          // confirmation character followed by its status character
          rxf[0] = ch;
          // Control characters between the confirmation letter and its status go to flow control;
          // the first other character completes the pair.
          do
          {
            int next = i.read();
            if(next == -1)
            {
              Thread.currentThread().interrupt();
              return null;
            }

            if(Character.isISOControl((char)next))
            {
              network.handleFlowControl((char)next);
              if(logTraffic)
              {
                logWriter.print((char)next);
                logWriter.flush();
              }
            }
            if(!Character.isISOControl((char)next))
            {
              rxf[1] = (char)next;
              if(logTraffic)
              {
                logWriter.print(rxf[1]);
                logWriter.print("<cfm>");
                logWriter.flush();
              }
              handleConfirm(rxf);
              break;
            }
          } while(true);
        } else
        {
          // The loop stops when the buffer is full, so a longer line arrives in 1024-character
          // pieces.
          buffer[j++] = ch;
        }
      }

      if(j == 0)
        return null;
      return new String(buffer, 0, j);
    }
    catch(IOException e)
    {
      Thread.currentThread().interrupt();
      return null;
    }
    catch(Exception e)
    {
      // Other exceptions drop the partial line without stopping the thread.
      return null;
    }
  }

  private void handleConfirm(char c[])
  {
    if(network.syncFastPci)
      network.writeChars(c);
    Log.logEvent(8, 765, network.settings, "got packet confirm: " + new String(c));
    PendingCommand match = queue.findMatch(c);
    if (null != match)
    {
      if (!match.processConfirmation(c))
        Log.logEvent(9, 765, network.settings, "Unexpected failure for packet confirm: "+new String(c));
    }
  }

  public final void checkTimeouts(long time)
  {
    if(queue == null)
      return;
    // Each due command gets its expected character plus '#' written to its retry network, then is
    // resent if canRetry allows, else logged as failed; a send error is logged and the loop goes
    // on.
    for(PendingCommand cmd = queue.nextRetry(); cmd != null; cmd = queue.nextRetry())
    {
      char c[] = new char[2];
      c[0] = cmd.expectedChar;
      c[1] = '#';
      cmd.retryNetwork.writeChars(c);
      if(cmd.canRetry())
      {
        try
        {
          cmd.send();
        }
        catch(CBusCommandException e)
        {
          Log.logEvent(2, 827, cmd.retryNetwork.settings, "C-Bus Send Error: " + e);
        }
        Log.logEvent(2, 827, cmd.retryNetwork.settings, "C-Bus Send Error: Command timed out, resending");
      } else
      {
        Log.logEvent(2, 835, cmd.retryNetwork.settings, "C-Bus Send Error: Command timed out, failed");
      }
    }

  }

  final public void stop()
  {
    Thread t = receiverThread;
    // Cleared before the interrupt so run treats it as a stop rather than a link failure.
    receiverThread = null;
    t.interrupt();
  }
}

/*
 * Sends commands to a C-Bus network over an output stream. The constructor starts the CBusSender
 * thread, whose loop takes commands from txQueue, may copy them to the echo queue, and sends each
 * through sendPacket; other threads may also call sendPacket directly. Without a PCI address, or
 * for a closed command, sendRaw sends plainly, spaced delay milliseconds apart. Otherwise each
 * packet gets a trailing character from g to z, a repeated prefix may be stripped, and sending
 * waits on txEnabled. disableTx, checkEcho and checkStuck switch that flag.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
* The MessageSender class is responsible for transmitting all messages to the C-Bus network.
*  It runs it's own thread, as it can be blocked waiting for bytes to be sent.
*/
public final class MessageSender implements Runnable {

	public CBusNetwork network;
	private Thread thread;
	public OutputStream output;
	public CommandQueue txQueue;
	public CommandQueue echoQueue;

	public boolean txEnabled = true;
	public int delay;
	public long lastStop;
	public long lastSent;
	/**
	 * Milliseconds the transmitter may stay disabled before checkStuck re-enables it. The field is
	 * static, so every sender shares it.
	 */
	public static long timeout = 10 * 1000;

	// Fast PCI for CNI stuff..

	// 'nextChar' and the 'lastChar' fields are used for keeping track of which characters we've
	// sent so that we can detect the tailing characters that indicate that the PCI has finished
	// transmitting.

	public char nextChar = 'g';
	public char lastChar;

	public boolean logTraffic = false;
	public PrintWriter logWriter;

	/**
	 * Prefix of the last packet sent with a prefix. stripPrefix compares against it, and
	 * clearPrefix sets it to null so the next packet goes out in full.
	 */
	public String lastPrefix = null;

	/**
	Create a MessageSender with the passed network, output stream and delay.
	**/
	public MessageSender(CBusNetwork aNetwork, OutputStream aOutput, int aDelay, CommandQueue delayedCommandsQueue) {
		network = aNetwork;
		output = aOutput;
		txQueue = new CommandQueue();
		delay = aDelay;
		echoQueue = delayedCommandsQueue;
		// Discover if we should do tx logging..
		logTraffic = network.commsDebug;

		thread = new Thread(this, "CBusSender");
		thread.setPriority(Thread.NORM_PRIORITY + 1);
		thread.start(); // Go.
	}

	/**
	Runnable interface.
	This is the main loop for this network sender.
	**/

	public final void run() {
		PendingCommand nextCommand;

		txEnabled = true;
		logWriter = network.commsDebugWriter;

		Thread current = Thread.currentThread();

		// stop nulls the thread field, so this test ends the loop after the current pass.
		while(thread == current) {

			if((nextCommand = txQueue.dequeue()) != null) {

				if(echoQueue != null) {

					// Without a PCI address the command is marked responded, so the echo-queue
					// test below depends only on sent.
					nextCommand.responded = (network.pciAddressFound) ? nextCommand.responded : true;

					// && binds tighter than ||, so this copies any command already sent, or one
					// flagged notResponding that has not yet responded.
					if(nextCommand.sent || nextCommand.notResponding && !nextCommand.responded) {
						echoQueue.enqueue(nextCommand, false);
					}
				}

				sendPacket(nextCommand, true);
				nextCommand.updateActivityTime();

				// Without a PCI address, a command needing confirmation gets a response built
				// locally from its own command and parameters.
				if(!network.pciAddressFound && nextCommand.getConfirmRequired()) {
					network.handleResponse(new CBusCommandPacket(nextCommand.command, network, nextCommand.parameters));
				}
			}
		}
	}

	/**
	Sends a command string followed by a carriage return, keeping the configured delay between sends.
	**/

	private synchronized void sendRaw(String outBytes, boolean isQueueSender) {
		long current = System.currentTimeMillis();
		long delayTime = current - lastSent;

		// A negative gap, from the clock moving backwards, counts as zero.
		if (delayTime < 0) {
			delayTime = 0;
		}

		Thread callingThread = Thread.currentThread();
		// Only the sender thread sleeps to keep the gap; e.g. with delay 50 and the last send 20
		// ms ago, it sleeps 30 ms. Other threads send at once.
		if(delayTime < delay && callingThread == thread) {
			try {
				Thread.sleep(delay - delayTime);
			} catch(InterruptedException ex) {
			}
		}

		// A queue send made on any thread but the current sender thread, as after stop, writes
		// nothing.
		if(!isQueueSender || callingThread == thread) {
			try {
				output.write((outBytes + "\r").getBytes());

				if(isQueueSender && callingThread != thread) {
					return;
				}

				output.flush();

				if(logTraffic) {
					logWriter.print("[" + outBytes + "\r" + "]");
					logWriter.flush();
				}

			} catch(Exception ex) {
				// Errors on the queue path or the sender thread are logged and schedule a network
				// reopen; other errors return silently.
				if(isQueueSender || callingThread == thread) {
					Log.logEvent(4, 827, network.settings, "cbus send error: " + ex);
					network.setSequenceCounter(827);
					network.scheduleDefaultReopen();
				}
				return;
			}
		} else {
			return;
		}
		Log.logEvent(9, 735, network.settings, "sent cmd: " + outBytes);
		// lastSent moves only after a successful write, so a failed send does not delay the next
		// one.
		lastSent = System.currentTimeMillis();
	}

	/**
	* sends a packet to the Fast RS232-CNI
	*/

	public final synchronized void sendPacket(PendingCommand command, boolean isQueueSender) {

		// Plain path: the command is marked responded and sent whole through sendRaw, with no
		// trailing character.
		if(!network.pciAddressFound || command.closed) {
			command.responded = true;
			sendRaw(command.command, isQueueSender);
			return;
		}

		int i;
		Thread callingThread = Thread.currentThread();
		char lastChar = ' ';
		byte[] outBytes;
		String commandToSend = command.command;

		try {
			// false means a queue send is no longer on the sender thread. Clearing the prefix
			// makes the next packet go out in full.
			if(!waitForFlow(callingThread, isQueueSender, 5, false)) {
				clearPrefix();
				return;
			}

			// Generate a character to use for this command.
			lastChar = nextCharacter();
			command.expectedChar = lastChar;

			// Strip a repeated prefix unless the command needs it, then append the return character.
			commandToSend = (command.isLocked() ? commandToSend : stripPrefix(commandToSend)) + String.valueOf(lastChar);

			// With local flow control each byte is written on its own. Before each byte it waits
			// in 10 ms steps while the transmitter is disabled or the network has input bytes
			// waiting.
			if(network.localFlowControl) {

				outBytes = (commandToSend + "\r").getBytes();

				if(!waitForFlow(callingThread, isQueueSender, 5, false)) {
					clearPrefix();
					return;
				}

				for(i = 0; i < outBytes.length; i++) {

					if(!waitForFlow(callingThread, isQueueSender, 10, true)) {
						clearPrefix();
						return;
					}

					output.write(outBytes[i]);
					output.flush();

					if(logTraffic) {
						logWriter.print("[" + ((char) outBytes[i]) + "]");
						logWriter.flush();
					}
				}
			} else {
				if(callingThread == this.thread || !isQueueSender) {
					output.write((commandToSend + "\r").getBytes());
				} else {
					return;
				}

				if(callingThread == this.thread || !isQueueSender) {
					output.flush();
				} else {
					return;
				}

				if(logTraffic) {
					logWriter.print("[(" + ((txEnabled) ? "e" : "d") + ")" + commandToSend + "\r" + "]");
					logWriter.flush();
				}
			}

			Log.logEvent(9, 735, network.settings, "sent cmd (fastpci): " + commandToSend);

		} catch(Exception ex) {

			if(callingThread == this.thread || isQueueSender) {
				Log.logEvent(4, 827, network.settings, "cbus send error (fast pci): " + ex);
				network.setSequenceCounter(827);
				network.scheduleDefaultReopen();
			}

			return;
		}

		// With syncFastPci the transmitter stays off after each packet. It comes back on when
		// checkEcho sees this trailing character, or when checkStuck times out.
		if(network.syncFastPci) {
			this.lastChar = lastChar;
			disableTx();
		}
	}

	/**
	Enqueue a command from this network to be sent.
	Does not check for duplicates or block.
	**/
	public final void enqueue(PendingCommand command) {
		txQueue.enqueue(command, true);
	}

	/**
	For Fast PCI, allocates the return character to use for this command.
	**/
	private synchronized char nextCharacter() {
		// Cycles from 'g' to 'z' and wraps. After 'y' is returned nextChar is 'z'; the next call
		// returns 'z' and resets nextChar to 'g'.
		char lastChar = nextChar;
		if(nextChar == 'z') {
			nextChar = 'g';
			lastChar = 'z';
		} else {
			nextChar++;
		}
		return lastChar;
	}

	/**
	* dumpQueue
	* Displays all the commands on the the command Queue
	* @param	 which    identifies which queue: either tx or echo
	* @returns	 a string containing all the items currently on the command queue
	*/

	public final String dumpQueue(String which) {
		String retStr = "";

		CommandQueue qToDump = null;

		// Any value other than "tx" (case ignored) selects the echo queue, which may be null.
		if(which.equalsIgnoreCase("tx")) {
			qToDump = txQueue;
		} else {
			qToDump = echoQueue;
		}

		if(qToDump != null) {
			retStr = qToDump.describe();
		} else {
			retStr = "[queue not available]";
		}

		return retStr;
	}

	/**
	Enable the transmitter.
	**/
	public final void enableTx() {
		txEnabled = true;
	}

	/**
	Disable the transmitter.
	**/
	public final void disableTx() {
		txEnabled = false;
		lastStop = System.currentTimeMillis();
	}

	/**
	Look at the passed-in bytes, and if we seen the last character we wait for then
	enable the transmitter again.
	**/
	public final void checkEcho(char[] bytesToCheck) {
		// Needs at least two characters. A second character other than '.' clears the stored
		// prefix; a first character equal to lastChar re-enables sending.
		if(bytesToCheck[1] != '.') {

			// clear the last prefix record...

			clearPrefix();
		}

		if(bytesToCheck[0] == lastChar) {
			enableTx();
		}
	}

	/**
	Returns the txEnabled flag for this thread.
	**/
	public final boolean isTxEnabled() { return txEnabled; }

	/**
	check if this thread's transmitter is disabled too long.
	**/
	public final void checkStuck() {
		long current = System.currentTimeMillis();
		// With the 10 000 ms timeout, a transmitter disabled at time t is re-enabled by the first
		// call after t + 10 000.
		if(!txEnabled && (current - lastStop) > timeout) {
			enableTx();
			Log.logEvent(2, 834, network.settings, "Restarting stuck transmitter");
		}
	}

	/**
	Stop this MessageSender from running.
	This method does not wait for the thread to stop.
	**/
	public final void stop() {
		// Call once: the thread field is null afterwards.
		Thread t = thread;
		thread = null;
		t.interrupt();
	}

	// ****************************************
	// private methods for Fast PCI operation
	// ****************************************

	/**
	* Strips the session-id prefix from the front of a packet string
	*
	* @param	aPacket	the packet string begining with the length and session prefix
	* @return	aPacket without its prefix if the prefix equals the last one sent, else aPacket
	**/

	private String stripPrefix(String aPacket) {

		String returnPacket;

		// Only a packet longer than 7 characters that starts with a backslash has a prefix; any
		// other packet clears lastPrefix and is sent unchanged.
		if(aPacket.length() > 7 && aPacket.startsWith("\\")) {

			// The length is 7 plus 2 for each whole 9 in the value setSessionId returns for
			// characters 5 and 6; e.g. 18 gives 11.
			int prefixLen = 7 + 2 * (PendingCommand.setSessionId(aPacket.substring(5,7)) / 9);

			// When consecutive packets share a prefix (case ignored), it is sent only with the
			// first of them.
			if(aPacket.substring(0, prefixLen).equalsIgnoreCase(lastPrefix)) {
				returnPacket = aPacket.substring(prefixLen);

			} else {
				lastPrefix = aPacket.substring(0,prefixLen);
				returnPacket = aPacket;
			}

		} else {
			clearPrefix();
			returnPacket = aPacket;
		}

		return returnPacket;
	}

	/**
	clears the lastPrefix field which contains the last prefix sent
	**/

	private void clearPrefix() {
		lastPrefix = null;
	}

	/**
	private routine that does all the checking for tx flow
	**/

	private boolean waitForFlow(Thread callingThread, boolean isQueueSender, int waitTime, boolean checkBytesAvailable) {

		long waitStart = System.currentTimeMillis();
		long waitCheck;

		// Waits in waitTime-millisecond sleeps while the transmitter is disabled, or, when
		// checkBytesAvailable is set, while input bytes are waiting. Interrupts are ignored.
		while(!txEnabled || checkBytesAvailable && network.getAvailableBytes() >= 1) {
			try {
				Thread.sleep(waitTime);
			} catch(InterruptedException ex) {
			}

			// A queue send no longer on the sender thread gives up; any other caller waits with no
			// limit.
			if(callingThread != this.thread && isQueueSender) {
				return false;
			}

			// if we've waited over 10 seconds tell the world about it...

			if((waitCheck = System.currentTimeMillis() - waitStart) > 10000L) {
				Log.logEvent(9, 827, network.settings, "CBusSender waiting for flow control.  txEnabled=" + txEnabled + " serialInputBytes=" + network.getAvailableBytes());
				waitStart = System.currentTimeMillis();
			}
		}

		return true;
	}
}

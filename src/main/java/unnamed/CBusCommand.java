/*
 * Builds one command string addressed to a unit and recognises the replies that belong to it. A
 * setup method fills the hex fields and the two reply prefixes. setCommandId is then given each
 * incoming reply, and a match on the report prefix sets reportFlag, which notifyWaiters returns.
 * setBits pairs a register read through AddressedPacket with a write built by setupCommand.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

public class CBusCommand extends PendingCommand {

	public String getPrefix;
	public String reportPrefix;
	public boolean reportFlag= false;
	public String sourceHex, targetHex;
	public String addressHex;
	public boolean extended= false;
	
	public CBusCommand() {
		super(null);
	}

	public final boolean notifyWaiters() {
		return reportFlag;
	}
	
	public void setupCommand(int add, int app, int group, int data) {		
		clearWaiting();
		index = add;
		targetHex= toHexByte(group);
		sourceHex= toHexByte(app);
		addressHex= toHexByte(add);
		getPrefix = "32" + sourceHex + targetHex;
		reportPrefix = "3B" + sourceHex + targetHex;
		command = "\\46" + addressHex + "00" + waitMillis(3)+ sourceHex + targetHex + toHexByte(data);
		sent = true;
		expectedCount = 1;
	}

	public void setupMulti(int add, int app, int g, int[] data, int count) {		
		clearWaiting();
		targetHex= toHexByte(g & 0xff);
		sourceHex= toHexByte(app);
		addressHex= toHexByte(add);
		getPrefix = "32" + sourceHex + targetHex;
		reportPrefix = "3B" + sourceHex + targetHex;
		// waitMillis gets 2 plus the data count, so three data bytes give waitMillis(5).
		command = "\\46" + addressHex + "00" + waitMillis(2+count)+ sourceHex + targetHex;
		for (int i = 0; i < count; i++) {
			command+= toHexByte(data[i]);
		}
		sent = true;
		expectedCount = 1;
	}

	public final void setupWithParam(int ga, int app, int g,int data,int data2) {		
		clearWaiting();
		setupCommand(ga,app,g,data);
		command+=toHexByte(data2);
		// This overwrites the address set by setupCommand, so replies are then matched at
		// characters 2 to 4 against data rather than ga.
		addressHex= toHexByte(data);
	}

	public final void setupExtended(int ga, int app, int g,int data,int data2) {		
		clearWaiting();
		setupCommand(ga,app,g,data);
		command+=toHexByte(data2);
		addressHex= toHexByte(data);
		extended=true;
	}
	
	public static String waitMillis(int i) {
		// ORs 0xA0 into the value, so 3 becomes 0xA3.
		i|=0xa0;
		return toHexByte(i);
	}
	 
	/**
	 * @see unnamed.PendingCommand#setCommandId(java.lang.String)
	 */
	
	@Override
	public boolean setCommandId(String commandId) {

		// If extended the address byte is not compared
		if (commandId.length()>=14 && isSixCode(commandId) && (extended || (commandId.substring(2,4).equals(addressHex)))) {
			// A reply of 14 or more characters is matched on characters 8 to 14 and sets waiting.
			// Shorter or unmatched replies fall through to a check of the prefixes at the start of
			// the string.
			if (commandId.substring(8,14).equals(getPrefix)) {
				waiting=true;
				return true;
			}
			if (commandId.substring(8,14).equals(reportPrefix)) {
				waiting=true;
				reportFlag=true;
				return true;
			}
		}
		if (commandId.length()>=6) {
			if (commandId.startsWith(getPrefix)) {
				return true;
			}
			if (commandId.startsWith(reportPrefix)) {
				reportFlag=true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Set or clear bits in register.
	 * @param ga			routing group address.
	 * @param reg			register.
	 * @param bits			bits to look at.
	 * @param set			set these bits or unset them.
	 * @return <code>true</code> if successful.
	 */
	
	public final boolean setBits(int ga, int reg, int bits, boolean set) {
		AddressedPacket gp= new AddressedPacket();
		gp.network= network;
		gp.configure(ga,reg,1);
		try {
			gp.send();
		} catch (Exception ex) {
			return false;
		}
		int[] data= gp.getValues(reg, 1);
		if (data == null) {
			return false;
		}
		int d= data[0];
		if (set) {
			d|=bits;
		} else {
			d&= (~bits);
		}
		// Keeps the value to one byte. For example, register value 0x05 with bits 0x04 cleared
		// gives 0x01, which differs, so it is written.
		d&= 0x00ff;
		if (data[0]!=d) {
			setupCommand(ga,reg,reg,d);
			try {
				send();
			} catch (CBusCommandException ex) {
				return false;
			}
		}
		// True when no write was needed, or when the write completed without a report reply.
		return (data[0]==d || (complete && ! reportFlag));
	}

}

/*
 * Represents one channel of a DSI dimmer that holds a status index and exposes it as the text
 * parameter DSIChannelStatus. Whatever calls setStatusIndex decides what the parameter shows the
 * next time its start() recomputes it, and out-of-range indexes show "Unknown".
 */
package com.brinono.cgate.cbus.dev;

import unnamed.ParameterMethod;
import unnamed.StringParameter;

public class DSITerminal extends CBusDinProTerminal {
	
	public int statusIndex = -1;
	
	public static final int STATUS_OK = 0;
	
	public static final int STATUS_CLEAR = STATUS_OK;
	
	public static final int STATUS_UNKNOWN =1;
	
	public static final int STATUS_LAMP_FAULT = 2;
	
	public static final int STATUS_CURRENT_LIMIT = 3;
	
	public static final int STATUS_NONE = -1;
	
	public static final int STATUS_MAX_INDEX = 3;
	
	/**
	 * Indexed by the STATUS_ constants, so its order must match them, and STATUS_MAX_INDEX must
	 * equal its last index, 3.
	 */
	public static String[] statusNames = new String[] { "OK", "Unknown", "LampFault",
			"CurrentLimit" };
	
	public StringParameter channelStatus;
	
	public DSITerminal(CBusDSIDimmer parentUnit, int terminalAddress) {
		super(parentUnit, terminalAddress);
		channelStatus = new StringParameter("DSIChannelStatus",
			"DSI Status for this Channel", 2,
			8, new ParameterMethod() {
				@Override
				public void start() {
					channelStatus.value = statusText();
				}
			}, "Unknown");
		parameters.addParameter(channelStatus);
	}
	
	public final int getStatusIndex() {
		return statusIndex;
	}
	
	public final void setStatusIndex(int idx) {
		statusIndex = idx;
	}
	
	private String statusText() {
		// Covers STATUS_NONE (-1) and any index above 3, such as 4, by returning "Unknown" instead
		// of indexing outside the array.
		if ((statusIndex < 0) || (statusIndex > STATUS_MAX_INDEX))
			return "Unknown";
		return statusNames[statusIndex];
	}
}
